package unnamed;

import java.util.List;

/**
 * Creates an unnamed group of the members (debug screen action); runs off the main thread.
 */
public class CreateGroupRunnable implements Runnable {
    final CreateGroupClickListener listener;
    final List<ContactAddress> members;

    public CreateGroupRunnable(CreateGroupClickListener listener, List<ContactAddress> members) {
        this.listener = listener;
        this.members = members;
    }

    @Override
    public void run() {
        GroupsHelper.createGroup("", members);
    }
}
