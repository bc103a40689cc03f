/*
 * Describes one provider's configuration through overridable getters. Subclasses must implement
 * only the abstract ones, and each of the others returns a fixed default.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * Base settings with permissive defaults: supported, visible, allowed, secure, cacheable and
 * auto-retrying. Subclasses must supply the sender id, names and the registration, group and send
 * switches. Many getters return null by
 * default, so callers must check.
 */
public abstract class ProviderSettings {
	/**
	 * Defaults to null, meaning there is no pending result to wait on.
	 */
	public FutureTask<Boolean> getFutureResult(){return null;}

    public abstract String getGcmSenderId();

	public ItemList getItemList(){ return null; }
	public boolean isSupported(){ return true; }
	public boolean isVisible(){ return true; }
	public boolean isAllowed(){ return true;  }
	/**
	 * Both the contact type and the identifier type below default to phone, so subclasses that use
	 * another identifier must override both.
	 */
	public ContactType getContactType(){ return ContactType.PHONE; }
	public abstract String getProductName();
	public abstract String getDisplayName();
	public List<ContentType> getContentTypes(){ return null; }
    public boolean isSecure() { return true;  }

	public NetworkInfoPayload getProfile() {
		return null;
	}

	/**
	 * Unlike the object-valued defaults that return null, this builds a new ContactFactory on
	 * every call.
	 */
	public ContactFactory getContactFactory() {
		return new ContactFactory();
	};

	public Network getNetwork() {
		return null;
	}
	
	public ContactIdentifier.ContactIdentifierType getIdentifierType() {
		return ContactIdentifier.ContactIdentifierType.PHONE;
	}
	
	public boolean isLegacyMode() {
		return false;
	}

	public boolean isAutoRetry() {
        return true;
    }

	public AccountMatcher getAccountMatcher() {
		return null;
	}

	public String getStoredString(){
    	return null;
	}

	public boolean isHidden(){return false;}

	public boolean isCacheable() {
	    return true;
    }

	public boolean isDeprecated() {
	    return false;
    }

    /**
     * Defaults to no listener.
     */
    public InboxManager.SimpleMessageListener getMessageListener(){return  null;}

    public abstract boolean isRegistrationEnabled();
    public abstract boolean supportsGroups();
    public abstract boolean usesExtendedSend();
    public abstract boolean isDirectResendEnabled();
    public abstract boolean shouldRestorePreLogin();
}
