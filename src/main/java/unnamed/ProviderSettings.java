package unnamed;

import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * Base settings with permissive defaults: supported, visible, allowed, secure, cacheable and
 * auto-retrying. Subclasses must supply only the client id and names. Many getters return null by
 * default, so callers must check.
 */
public abstract class ProviderSettings {
	public FutureTask<Boolean> getFutureResult(){return null;}

    public abstract String getClientId();

	public ItemList getItemList(){ return null; }
	public boolean isSupported(){ return true; }
	public boolean isVisible(){ return true; }
	public boolean isAllowed(){ return true;  }
	public ContactType getDefaultChannel(){ return ContactType.PHONE; }
	public abstract String getName();
	public abstract String getDisplayName();
	public List<ContentType> getContentTypes(){ return null; }
    public boolean isSecure() { return true;  }

	public NetworkInfoPayload getProfile() {
		return null;
	}

	/**
	 * Unlike the other object getters, this one builds a new instance on each call.
	 */
	public ContactFactory getOptions() {
		return new ContactFactory();
	};

	public Network getFilter() {
		return null;
	}
	
	public ContactIdentifier.ContactIdentifierType getDefaultMode() {
		return ContactIdentifier.ContactIdentifierType.PHONE;
	}
	
	public boolean isLegacy() {
		return false;
	}

	public boolean isAutoRetry() {
        return true;
    }

	public AccountMatcher getListener() {
		return null;
	}

	public String getLabel(){
    	return null;
	}

	public boolean isHidden(){return false;}

	public boolean isCacheable() {
	    return true;
    }

	public boolean isDeprecated() {
	    return false;
    }

    public InboxManager.SimpleMessageListener getFormat(){return  null;}
}
