// Stand-in for the actor runtime (see README: stubs/): counts the messages in flight and ends
// the program when none is left, unless it runs as a theater.
package salsa.language;

public class RunTime {
	private static int messages;
	private static boolean universalActor;

	public static synchronized void receivedMessage() {
		messages++;
	}

	public static synchronized void finishedProcessingMessage() {
		if (--messages == 0 && !universalActor) {
			System.out.flush();
			System.exit(0);
		}
	}

	public static synchronized void receivedUniversalActor() {
		universalActor = true;
	}
}
