// Stand-in for the actor runtime's garbage-collection reference (see README: stubs/).
package gc;

import salsa.language.ActorReference;
import salsa.naming.UAL;
import salsa.naming.UAN;

public class WeakReference extends ActorReference {
	public WeakReference(UAN uan, UAL ual) {
		setUAN(uan);
		setUAL(ual);
	}
}
