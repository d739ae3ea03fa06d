// Stand-in for the actor runtime's naming service and name server, kept in this process
// (see README: stubs/).
package salsa.naming;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import salsa.language.ActorReference;
import salsa.language.UniversalActor;

public class Naming {
	private final Map<String, UniversalActor.State> states = new ConcurrentHashMap<>();
	private final Map<String, String> locations = new ConcurrentHashMap<>();

	public void setEntry(UAN uan, UAL ual, UniversalActor.State state) {
		states.put(ual.toString(), state);
	}

	/** The name server's entry: the name now stands for that location. */
	public void update(UAN uan, UAL ual) {
		locations.put(uan.toString(), ual.toString());
	}

	/** The state a reference reaches: by its UAL, else by its UAN; null when there is none. */
	public UniversalActor.State lookup(ActorReference reference) {
		String location = reference.getUAL() != null ? reference.getUAL().toString() : locations.get(reference.getUAN().toString());
		return location == null ? null : states.get(location);
	}
}
