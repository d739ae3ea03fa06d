// Stand-in for the actor runtime's theater (see README: stubs/). Its location comes from the
// host and port system properties; it listens on no port.
package salsa.language;

import java.util.concurrent.atomic.AtomicLong;

import salsa.naming.UAL;

public class Theater {
	private final String location = "rmsp://" + System.getProperty("host", "localhost") + ":" + System.getProperty("port", "4040") + "/";
	private final AtomicLong actors = new AtomicLong();
	UniversalActor.State standardOutput;

	public String getLocation() {
		return location;
	}

	UAL newLocation() {
		return new UAL(location + "actor" + actors.incrementAndGet());
	}
}
