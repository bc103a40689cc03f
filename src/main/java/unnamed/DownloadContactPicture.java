/*
 * Downloads a contact picture through the inherited media download flow, then files the local path
 * according to its source. It is matched to an address-book entry for NAB, set as the thread photo
 * for that address for the conversation fallback, or put in the profile image cache for temporary
 * storage. The address, its type and the source must be set through setAddressInfo or the JSON
 * constructor before completion, because onDownloadComplete asserts all three. toJson and the JSON
 * constructor carry the three values across serialization, and a bus message with code 4013
 * announces the address once the picture is filed.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadContactPicture extends DownloadMediaObjectRunnable
{
    public enum PictureSource
    {
        CONVERSATION_FALLBACK(1),
        NAB(2),
        TEMP_STORAGE(3);

        private int _code;

        private PictureSource(int code)
        {
            this._code = code;
        }

        public int getCode()
        {
            return this._code;
        }

        /**
         * Linear search over the three codes; an unknown code fails the check and then falls back
         * to NAB, so code 5 yields NAB.
         */
        public static PictureSource fromCode(int code)
        {
            for (PictureSource type : values())
            {
                if (type.getCode() == code)
                {
                    return type;
                }
            }

            boolean enabled = DebugFlags.enabled;
            Checks.require(false, "not found: " + code);

            return NAB;
        }
    }

    private ContactFactory.ContactType addressType;
    private PictureSource pictureSource;
    private String address;

    public DownloadContactPicture(ContactPictureMedia contactPictureMedia)
    {
        super(contactPictureMedia);
    }

    public DownloadContactPicture(JSONObject json) throws JSONException
    {
        // The keys must match those written by toJson; getString and getInt throw JSONException
        // when a key is missing.
        super(json);
        address = json.getString("address");
        pictureSource = PictureSource.fromCode(json.getInt("picSource"));
        addressType = ContactFactory.ContactType.fromCode(json.getInt("unknownAddressType"));
    }

    @Override
    protected MediaObject getMediaObject()
    {
        return downloadFile();
    }


    public void setAddressInfo(String address, ContactFactory.ContactType addressType, PictureSource pictureSource)
    {
        this.address = address;
        this.pictureSource = pictureSource;
        this.addressType = addressType;
    }

    @Override
    protected JSONObject toJson() throws JSONException
    {
        // pictureSource and addressType must be non-null here, because their codes are read
        // directly.
        JSONObject json = super.toJson();
        json.put("address", address);
        json.put("picSource", pictureSource.getCode());
        json.put("unknownAddressType", addressType.getCode());
        return json;
    }

    protected ContactPictureMedia downloadFile()
    {
        return (ContactPictureMedia) super.getMediaObject();
    }

    @Override
    protected void onDownloadComplete()
    {
        Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(address), "address can't be empty!");
        Assertions.check(DebugFlags.enabled && pictureSource != null, "invalid source");
        Assertions.check(DebugFlags.enabled && addressType != null, "invalid address type");

        // The downloaded media is read again for each use; the path is taken once for the
        // address-book case and for the log line.
        String filePath = downloadFile().getLocalPath();
        switch (pictureSource)
        {
            case NAB:
                DbQueries.addressMatches(address, filePath, addressType);
                break;

            case CONVERSATION_FALLBACK:
                ConversationDatabase db = null;
                try
                {
                    db = ConversationDatabase.getInstance().acquire();
                    db.setThreadPhotoByAddress(address, downloadFile());
                }
                finally
                {
                    IoUtils.DbUtils.close(db);
                }
                break;

            case TEMP_STORAGE:
                ProfileImageCache.getInstance().putMedia(address, downloadFile());
                break;
            default:
                Checks.require(false, "invalid source: " + pictureSource);
        }

        AppLogger.getLogger().log(Level.INFO,
                "DownloadContactPictureRunnable: saving local contact picture: " + filePath);

        Message msg = Message.obtain();
        msg.obj = address;
        msg.what = 4013;
        // arg1 is 1 only for the conversation fallback source and 0 for the other two.
        msg.arg1 = pictureSource == PictureSource.CONVERSATION_FALLBACK ? 1 : 0;
        EventBus.getInstance().post(msg);
    }
}
