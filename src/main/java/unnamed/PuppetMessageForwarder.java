/*
 * SMS code listener that relays each received code to its owner as command 1003.
 */
package unnamed;

class PuppetMessageForwarder implements SmsRegistrationManager.SmsCodeListener {

    final MangoAuthorization owner;

    PuppetMessageForwarder(MangoAuthorization owner) {
        this.owner = owner;
    }

    @Override
    public void onCodeReceived(String code) {
        owner.relayCommand(1003, code);
    }
}
