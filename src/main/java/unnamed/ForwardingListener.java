/*
 * Forwards each received SMS code to the AuthorizationManager as command 1003 with the code
 * attached.
 */
package unnamed;

class ForwardingListener implements SmsRegistrationManager.SmsCodeListener {

	final AuthorizationManager manager;

	ForwardingListener(AuthorizationManager manager) {
		this.manager = manager;
	}

	@Override
	public void onCodeReceived(String code) {
		this.manager.sendCommand(1003, code);
	}
}
