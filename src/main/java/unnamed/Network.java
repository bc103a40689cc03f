/*
 * Lists networks, each exposing its name string through getNetworkName.
 */
package unnamed;

public enum Network {

	MANGO("mango");

	private String networkName;

	Network(String networkName) {
		this.networkName = networkName;
	}

	public String getNetworkName() {
		return networkName;
	}
}
