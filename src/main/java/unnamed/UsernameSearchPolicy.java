/*
 * Passes USERNAME display names through unchanged and defers other participant types to the parent
 * filter. It is enabled only when the parent is enabled and in-app sounds are on.
 */
package unnamed;

/**
 * Display name provider that leaves usernames unfiltered.
 */
public class UsernameSearchPolicy extends DisplayNameProvider {

    @Override
    public String filter(String rawDisplayName, CommunicationsRequest.ParticipantType participantType) {
        if (participantType == CommunicationsRequest.ParticipantType.USERNAME) {
            return rawDisplayName;
        } else {
            return super.filter(rawDisplayName, participantType);
        }
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled() && AppSettings.NotificationSettings.isInAppSounds();
    }
}
