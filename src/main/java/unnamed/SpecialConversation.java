/*
 * Four fixed conversations, each tied to a sender address string and a string resource for its
 * display name; lookups scan values() in declaration order and return the first match or null.
 */
package unnamed;

import android.content.Context;

public enum SpecialConversation {
    FACEBOOK_CONVERSATION("5", NumericResourceIds.StringIds.facebook), TWITTER_CONVERSATION("6", NumericResourceIds.StringIds.twitter), INSTAGRAM_CONVERSATION("7", NumericResourceIds.StringIds.instagram), PINGER_CONVERSATION("8", NumericResourceIds.StringIds.pinger);

    SpecialConversation(String address, int senderNameStringId) {
        this.address = address;
        this.senderNameStringId = senderNameStringId;
    }

    public boolean matchAddress(final String address) {
        // Calls equals on the stored address, so a null argument matches nothing.
        return this.address.equals(address);
    }
    
    public boolean matchSenderName(final String senderName, final Context context) {
        // Compares against the resource string for the Context's current configuration, so the
        // result depends on its locale.
        return getSenderName(context).equals(senderName);
    }
    
    public String getSenderName(final Context context) {
        return context.getResources().getString(senderNameStringId);
    }
    
    /**
     * Example: "6" returns TWITTER_CONVERSATION and "9" returns null.
     */
    public static SpecialConversation getSpecialConversationByAddress(final String address) {
        final SpecialConversation[] conversations = values();
        for (final SpecialConversation conversation : conversations) {
            if (conversation.matchAddress(address)) {
                return conversation;
            }
        }

        return null;
    }

    public static SpecialConversation getSpecialConversationBySenderName(final String senderName, final Context context) {
        final SpecialConversation[] conversations = values();
        for (final SpecialConversation conversation : conversations) {
            if (conversation.matchSenderName(senderName, context)) {
                return conversation;
            }
        }
        
        return null;
    }
    
    /**
     * Same value that matchAddress compares against.
     */
    public String getSenderId() {
    	return address;
    }
    
    private String address;
    private int senderNameStringId;
}
