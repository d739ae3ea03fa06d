// Stand-in for the actor runtime's universal actor (see README: stubs/). Other theaters and the
// name server are stood in by this process: createRemotely makes the actor here, under the name
// and location it was given, and nothing connects to another host.
package salsa.language;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import gc.WeakReference;
import salsa.naming.UAL;
import salsa.naming.UAN;

public class UniversalActor extends ActorReference {
	private boolean collected = true;
	private ActorReference source;

	public UniversalActor() {
	}

	public UniversalActor(boolean notFullReference, UAN uan) {
		setUAN(uan);
	}

	public UniversalActor(boolean notFullReference, UAL ual) {
		setUAL(ual);
	}

	public void muteGC() {
		collected = false;
	}

	public void activateGC() {
		collected = true;
	}

	public void setSource(UAN uan, UAL ual) {
		source = new WeakReference(uan, ual);
	}

	/** Makes the actor of that class here, with the creator in its inverse list, and points this reference at it. */
	public void createRemotely(UAN uan, UAL ual, String className, WeakReference creator) {
		try {
			Class.forName(className, true, getClass().getClassLoader()).getConstructor(UAN.class, UAL.class, Object.class)
					.newInstance(uan, ual, creator != null ? creator : new WeakReference(null, null));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		setUAN(uan);
		setUAL(ual);
	}

	public abstract static class State {
		public final ArrayList<Message> __messages = new ArrayList<>();
		public Message currentMessage;
		public final State standardOutput;
		private final UAN uan;
		private final UAL ual;
		private final ActorMemory memory = new ActorMemory();
		private final List<String> classNames = new ArrayList<>();
		private final Map<String, Method[]> methods = new HashMap<>();
		private final LinkedBlockingQueue<Message> mailbox = new LinkedBlockingQueue<>();
		private Thread worker;

		/** A state without a location gets a fresh one at this theater. */
		public State(UAN uan, UAL ual) {
			Theater theater = ServiceFactory.getTheater();
			this.uan = uan;
			this.ual = ual != null ? ual : theater.newLocation();
			standardOutput = theater.standardOutput;
		}

		public abstract void process(Message message);

		public UAN getUAN() {
			return uan;
		}

		public UAL getUAL() {
			return ual;
		}

		public ActorMemory getActorMemory() {
			return memory;
		}

		public void addClassName(String className) {
			classNames.add(className);
		}

		public void addMethodsForClasses() {
			Map<String, List<Method>> byName = new HashMap<>();
			for (String className : classNames) {
				try {
					for (Method method : Class.forName(className, false, getClass().getClassLoader()).getDeclaredMethods()) {
						byName.computeIfAbsent(method.getName(), name -> new ArrayList<>()).add(method);
					}
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			byName.forEach((name, list) -> methods.put(name, list.toArray(new Method[0])));
		}

		/** The methods of that name declared by the named classes, or null. */
		public Method[] getMatches(String methodName) {
			return methods.get(methodName);
		}

		public void activateArgsGC(Message message) {
			for (Object argument : message.getArguments()) {
				if (argument instanceof UniversalActor) {
					((UniversalActor) argument).activateGC();
				}
			}
		}

		/** Sends what the method queued, in queue order. */
		public void sendGeneratedMessages() {
			for (Message message : __messages) {
				message.deliver(message.getTarget());
			}
			__messages.clear();
		}

		/** Closes the join token's membership. */
		public void addJoinToken(Token token) {
			token.close();
		}

		/** Queues the message in this actor's mailbox; the actor handles one message at a time. */
		void receive(Message message) {
			synchronized (mailbox) {
				if (worker == null) {
					worker = new Thread(this::handleMessages);
					worker.start();
				}
			}
			mailbox.add(message);
		}

		private void handleMessages() {
			while (true) {
				try {
					currentMessage = mailbox.take();
				} catch (InterruptedException e) {
					return;
				}
				process(currentMessage);
				RunTime.finishedProcessingMessage();
			}
		}

		public String toString() {
			return uan != null ? uan.toString() : ual.toString();
		}
	}
}
