// Stand-in for the actor runtime's actor reference (see README: stubs/).
package salsa.language;

import salsa.naming.UAL;
import salsa.naming.UAN;

public class ActorReference {
	private UAN uan;
	private UAL ual;

	public UAN getUAN() {
		return uan;
	}

	public UAL getUAL() {
		return ual;
	}

	public void setUAN(UAN uan) {
		this.uan = uan;
	}

	public void setUAL(UAL ual) {
		this.ual = ual;
	}

	/** Sends the message to the actor this reference names. */
	public void send(Message message) {
		message.deliver(this);
	}

	public String toString() {
		return uan != null ? uan.toString() : String.valueOf(ual);
	}
}
