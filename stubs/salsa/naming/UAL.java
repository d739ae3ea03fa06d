// Stand-in for the actor runtime's universal actor location (see README: stubs/).
package salsa.naming;

public class UAL {
	private final String location;

	public UAL(String location) {
		this.location = location;
	}

	/** The theater part of the address: rmsp://host:port/ */
	public String getLocation() {
		int end = location.indexOf('/', location.indexOf("://") + 3);
		return end < 0 ? location + "/" : location.substring(0, end + 1);
	}

	public String toString() {
		return location;
	}
}
