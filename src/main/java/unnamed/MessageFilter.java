package unnamed;

import android.text.TextUtils;

/** Matches non-rich content that is not Mango Light and has no image url. */
public class MessageFilter implements AccountMatcher {

    @Override
    public boolean matches(CommunicationsRequest.ContentAttributes args, String entityIdentifier,
        String entityImgUrl) {

        // Rich messages never match, whatever their content type or image url.
        if(args instanceof CommunicationsRequest.RichMessageAttributes) {
            return false;
        }

        // The content type comparison ignores case, and a null image url counts as empty.
        return !args.getContentType().equalsIgnoreCase(ContentType.MANGO_LIGHT.getContentTypeName()) &&
               TextUtils.isEmpty(entityImgUrl);
    }
}
