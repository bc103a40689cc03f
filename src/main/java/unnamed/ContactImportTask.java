package unnamed;

import java.util.List;

final class ContactImportTask
        implements AsyncOperations.Operation {
    final List items;
    final ContactDatabase database;

    ContactImportTask(List items,
        ContactDatabase dbHelper) {
        this.items = items;
        database = dbHelper;
    }

    @Override
    public Object call() {
        return saveAll();
    }

    /**
     * Every item must be a StatusResult. When code is 1 (an email) the name is used unchanged; otherwise it
     * is phone-formatted before matching. Always returns true, whatever the updates report.
     */
    public Boolean saveAll() {
        for (Object result : items) {
            String name = ((StatusResult) result).getCode() == 1
                ? ((StatusResult) result).getName() : IoUtils.AvatarLoader.toE164(ProfileManager.getInstance().getProfile().getCountryCode(), ((StatusResult) result).getName()); //format number.

            database.updateAddressByE164OrUsername(name,
                ((StatusResult) result).getStatus(),
                ((StatusResult) result).getMessage(),
                ((StatusResult) result).getExtra(),
                ((StatusResult) result).getCode());
        }
        return true;
    }
}
