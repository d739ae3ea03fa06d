// Stand-in for the actor runtime's token (see README: stubs/): a value that messages wait on.
package salsa.language;

import java.util.ArrayList;
import java.util.List;

public class Token {
	private boolean resolved;
	private Object value;
	private List<Runnable> waiting = new ArrayList<>();
	private List<Object> results;
	private int unresolvedMembers;
	private boolean closed;

	/** From now on, until addJoinToken closes it, each message naming this token as its continuation is a member. */
	public void setJoinDirector() {
		results = new ArrayList<>();
	}

	/** The token a new message that names this one as its continuation resolves. */
	synchronized Token member() {
		if (results == null || closed) {
			return this;
		}
		int index = results.size();
		results.add(null);
		unresolvedMembers++;
		Token member = new Token();
		member.whenResolved(() -> memberResolved(index, member.value));
		return member;
	}

	private void memberResolved(int index, Object result) {
		boolean done;
		synchronized (this) {
			results.set(index, result);
			done = --unresolvedMembers == 0 && closed;
		}
		if (done) {
			resolve(results.toArray());
		}
	}

	void close() {
		boolean done;
		synchronized (this) {
			closed = true;
			done = unresolvedMembers == 0;
		}
		if (done) {
			resolve(results.toArray());
		}
	}

	void resolve(Object value) {
		List<Runnable> run;
		synchronized (this) {
			this.value = value;
			resolved = true;
			run = waiting;
			waiting = new ArrayList<>();
		}
		run.forEach(Runnable::run);
	}

	void whenResolved(Runnable action) {
		synchronized (this) {
			if (!resolved) {
				waiting.add(action);
				return;
			}
		}
		action.run();
	}

	synchronized Object getValue() {
		return value;
	}
}
