// Stand-in for the actor runtime's universal actor name (see README: stubs/).
package salsa.naming;

public class UAN {
	private final String name;

	public UAN(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
