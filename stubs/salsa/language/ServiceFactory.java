// Stand-in for the actor runtime's services (see README: stubs/).
package salsa.language;

import salsa.naming.Naming;

public class ServiceFactory {
	private static final Naming naming = new Naming();
	private static Theater theater;

	/** Starts this process's theater on the first call. */
	public static synchronized Theater getTheater() {
		if (theater == null) {
			theater = new Theater();
			theater.standardOutput = new StandardOutput();
		}
		return theater;
	}

	public static Naming getNaming() {
		return naming;
	}
}
