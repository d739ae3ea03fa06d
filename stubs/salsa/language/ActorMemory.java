// Stand-in for the actor runtime's garbage-collection memory (see README: stubs/): plain
// bookkeeping of references; nothing is collected.
package salsa.language;

import java.util.ArrayList;
import java.util.List;

public class ActorMemory {
	private final References forwardList = new References();
	private final References inverseList = new References();

	public References getForwardList() {
		return forwardList;
	}

	public References getInverseList() {
		return inverseList;
	}

	public static class References {
		private final List<Object> references = new ArrayList<>();

		public synchronized void putReference(Object reference) {
			references.add(reference);
		}

		public synchronized void putInverseReference(Object reference) {
			references.add(reference);
		}

		public synchronized void removeInverseReference(String reference, int count) {
			for (int i = 0; i < count; i++) {
				references.remove(reference);
			}
		}
	}
}
