/*
 * Defines an actor whose RandTest method queues 100000 message pairs: one asking the actor itself
 * for a random long through GRandom, and one asking standardOutput to println a Token that each
 * pair creates afresh. The outer class is a handle to the actor; the inner State holds memory and
 * methods and runs each incoming message through process, which selects a method by name and
 * argument count using reflection. The three-argument constructor either creates the actor
 * remotely, when the location is on another theater, or builds a local State, records parent and
 * child references for garbage collection, and registers it with the naming service. main reads
 * system properties to pick the name and location, then sends the first message.
 */
package examples.idle;

import gc.WeakReference;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

import salsa.language.ActorReference;
import salsa.language.Message;
import salsa.language.RunTime;
import salsa.language.ServiceFactory;
import salsa.language.Token;
import salsa.language.UniversalActor;
import salsa.language.exceptions.CurrentContinuationException;
import salsa.naming.UAL;
import salsa.naming.UAN;

public class GenRandom extends UniversalActor {
	/**
	 * The boolean is ignored; these build handles to an existing actor with no State of their own.
	 */
	public GenRandom(boolean dummy, UAN name) {
		super(false, name);
	}
	public GenRandom(boolean dummy, UAL location) {
		super(false, location);
	}
	public GenRandom(UAN name, UniversalActor.State state) {
		this(name, null, state);
	}
	public GenRandom(UAL location, UniversalActor.State state) {
		this(null, location, state);
	}
	public GenRandom(UniversalActor.State state) {
		this(null, null, state);
	}
	public GenRandom() {
	}
	/**
	 * state is null for a top-level actor, a parent State, or an ActorReference the new actor is
	 * made for; other objects match neither branch.
	 */
	public GenRandom(UAN name, UAL location, Object state) {
		// make actor
		if (state != null && !(state instanceof UniversalActor.State)) {
			// created on behalf of another actor reference
			if (state instanceof ActorReference) {
				ActorReference reference = (ActorReference) state;
				State actorState = new State(name, location);
				muteGC();
				actorState.getActorMemory().getInverseList().putInverseReference("rmsp://me");
				// Only one inverse reference is recorded for the referencing actor, its UAN when
				// present, otherwise its UAL.
				if (reference.getUAN() != null) {
					actorState.getActorMemory().getInverseList().putInverseReference(reference.getUAN());
				}
				else if (reference.getUAL() != null) {
					actorState.getActorMemory().getInverseList().putInverseReference(reference.getUAL());
				}
				actorState.updateSelf(this);
				ServiceFactory.getNaming().setEntry(actorState.getUAN(), actorState.getUAL(), actorState);
				if (getUAN() != null) {
					ServiceFactory.getNaming().update(actorState.getUAN(), actorState.getUAL());
				}
			}
		}
		else {
			UniversalActor.State parentState = (state != null ? (UniversalActor.State) state : null);
			// A null location, or one on the local theater, leads to local creation.
			if (location != null && !location.getLocation().equals(ServiceFactory.getTheater().getLocation())) {
				WeakReference weakParent = null;
				if (parentState != null && parentState.getUAL() != null) {
					weakParent = new WeakReference(parentState.getUAN(), parentState.getUAL());
				}
				if (parentState != null) {
					if (name != null) {
						parentState.getActorMemory().getForwardList().putReference(name);
					}
					else if (location !=null ) {
						parentState.getActorMemory().getForwardList().putReference(location);
					}
					setSource(parentState.getUAN(), parentState.getUAL());
					activateGC();
				}
				// Must match this class's fully qualified name for the remote theater to build it.
				createRemotely (name, location, "examples.idle.GenRandom", weakParent);
			}
			else {
				// Create local actor
				State actorState = new State(name, location);
				muteGC();
				if (parentState == null)  {
					actorState.getActorMemory().getInverseList().putInverseReference("rmsp://me");
				}
				else if (parentState instanceof UniversalActor.State) {
						activateGC();
						setSource(parentState.getUAN(), parentState.getUAL());
						String parentReference = null;
						if (parentState.getUAN() != null) {
							parentReference = parentState.getUAN().toString();
						}
						else if (parentState.getUAL() != null) {
							parentReference = parentState.getUAL().toString();
						}

						if (name != null) {
							parentState.getActorMemory().getForwardList().putReference(name);
						}
						else if (location != null ) {
							parentState.getActorMemory().getForwardList().putReference(location);
						}
						else {
							// The child's own UAL is the last fallback for the parent's forward
							// list when it has no name or location.
							parentState.getActorMemory().getForwardList().putReference(actorState.getUAL());
						}
						if (parentReference != null) {
							actorState.getActorMemory().getInverseList().putInverseReference(parentReference);
						}
					}
				// Must follow the parent bookkeeping and precede registration, since it sets the
				// handle's UAN used by the check below.
				actorState.updateSelf(this);
				ServiceFactory.getNaming().setEntry(actorState.getUAN(),actorState.getUAL(), actorState);
				if (getUAN() != null) {
					ServiceFactory.getNaming().update(actorState.getUAN(), actorState.getUAL());
				}
			}
		}
	}
	public UniversalActor construct() {
		send (new Message(this, this, "construct", new Object[0], null, null));
		return this;
	}
	public class State extends UniversalActor.State {
		/**
		 * Handle made by updateSelf and used as sender and target of RandTest's GRandom messages.
		 */
		public GenRandom self;
		public void updateSelf(ActorReference reference) {
			((GenRandom) reference).setUAL(getUAL());
			((GenRandom) reference).setUAN(getUAN());
			self = new GenRandom(false, getUAL());
			self.setUAN(getUAN());
			self.setUAL(getUAL());
			self.activateGC();
		}
		public State() {
			this(null,null);
		}
		public State(UAN name, UAL location) {
			super(name, location);
			this.addClassName("examples.idle.GenRandom$State");
			addMethodsForClasses();
		}
		public void construct() {
		}
		public void process(Message message) {
			// Same dispatch as other actors: overloads with the wrong argument count are skipped,
			// an overload whose invoke throws for wrong argument types gives way to the next, an
			// exception from inside the method ends the search and is reported, and on success
			// queued messages are sent before continuations receive the result.
			Method [] matchingMethods = getMatches(message.getMethodName());
			Exception exception = null;
			Object result = null;

			if (matchingMethods != null) {
				if (message.getMethodName().equals("die") == false) {
					activateArgsGC(message);
				}
				for (int i =0; i < matchingMethods.length; i++) {
					try {
						if (matchingMethods[i].getParameterTypes().length != message.getArguments().length) {
							continue;
						}
						result = matchingMethods[i].invoke(this, message.getArguments());
					}
					catch (Exception e) {
						if (e.getCause() instanceof CurrentContinuationException) {
							result = null;
							sendGeneratedMessages();
							return;
						}
						else if (e instanceof InvocationTargetException) {
							// The method's own exception is kept so that the report below can
							// print its stack trace.
							exception = (Exception) e.getCause();
							result = null;
							sendGeneratedMessages();
							break;
						}
						continue;
					}
					sendGeneratedMessages();
					// For a GRandom message this passes the random long on to whatever is tied to
					// the message's continuations.
					currentMessage.resolveContinuations(result);
					return;
				}

			}
			// Also reached when the name matched but no overload took the given arguments.
			System.err.println("Message processing exception:");
			if (message.getSource() != null) {
				System.err.println("\tSent by: "+message.getSource().toString());
			}
			else {
				System.err.println("\tSent by: unknown");
			}
			System.err.println("\tReceived by actor: "+ this.toString());
			System.err.println("\tMessage: "+message.toString());
			if (exception != null) {
				System.err.println("\tThrew exception: "+ exception);
				exception.printStackTrace();
			}
			else if(matchingMethods == null) {
				System.err.println("\tNo methods with the same name found.");
			}
			else {
				System.err.println("\tDid not match any of the following: ");
				for (int i =0; i < matchingMethods.length; i++) {
					System.err.print("\t\tMethod: " + matchingMethods[i].getName() + "( ");
					Class [] paramArray = matchingMethods[i].getParameterTypes();
					for (int j = 0; j < paramArray.length; j++) {
						System.err.print(paramArray[j].getName() +" ");
					}
					System.err.println(")");
				}
			}
		}
		public long GRandom() {
		    // A new Random per call, so draws come from independently seeded generators; the
		    // result spans the full long range, negatives included.
		    Random rand = new Random();
		    return rand.nextLong();
		}
		public long CalcRand(long r) {
		    // nextInt(10) gives 0 to 9, so with r = 7 and a draw of 3 the result is 21, and a draw
		    // of 0 gives 0; large r can wrap past the long range.
		    Random rand = new Random();
		    return r * rand.nextInt(10);
		}

		public void RandTest() {
		    // Each iteration adds two messages, so 200000 are queued and are only sent after
		    // RandTest returns.
		    for (int i=0; i < 100000; i++) {
		// t is the GRandom message's last constructor argument and both the println argument and
		// its fifth constructor argument, tying each println to the value its own GRandom returns.
		Token t = new Token();
		__messages.add(new Message(self, self, "GRandom", new Object[]{
		}, null, t));
		__messages.add(new Message(self, standardOutput, "println", new Object[]{
		t
		}, t, null));
	    }
		}
	}
	/**
	 * Static lookups give bare handles; the String forms convert to UAN or UAL first.
	 */
	public static ActorReference getReferenceByName(UAN name) {
		return new GenRandom(false, name);
	}
	public static ActorReference getReferenceByName(String name) {
		return GenRandom.getReferenceByName(new UAN(name));
	}
	public static ActorReference getReferenceByLocation(UAL location) {
		return new GenRandom(false, location);
	}
	public static ActorReference getReferenceByLocation(String location) {
		return GenRandom.getReferenceByLocation(new UAL(location));
	}
	public static void main(String[] args) {
		UAN name = null;
		UAL location = null;
		if (System.getProperty("uan") != null) {
			name = new UAN(System.getProperty("uan"));
			ServiceFactory.getTheater();
			RunTime.receivedUniversalActor();
		}
		// A ual without a uan is rejected before the actor is made.
		if (System.getProperty("ual") != null) {
			location = new UAL(System.getProperty("ual"));
			if (name == null) {
				System.err.println("Actor Creation Error:");
				System.err.println("\tuan: "+name);
				System.err.println("\tual: "+location);
				System.err.println("\tIdentifier: "+System.getProperty("identifier"));
				System.err.println("\tCannot specify an actor to have a ual at runtime without a uan.");
				System.err.println("\tTo give an actor a specific ual at runtime, use the identifier system property.");
				System.exit(0);
			}
			RunTime.receivedUniversalActor();
		}
		if (System.getProperty("identifier") != null) {
			if (location != null) {
				System.err.println("Actor Creation Error:");
				System.err.println("\tuan: "+name);
				System.err.println("\tual: "+location);
				System.err.println("\tIdentifier: "+System.getProperty("identifier"));
				System.err.println("\tCannot specify an identifier and a ual with system properties when creating an actor.");
				System.exit(0);
			}
			// The identifier is appended directly to the local theater's location to form the UAL.
			location = new UAL(ServiceFactory.getTheater().getLocation()+System.getProperty("identifier"));
		}
		RunTime.receivedMessage();
		UniversalActor actor = (new GenRandom(name, location, null)).construct();
		WeakReference reference = new WeakReference(name, location);
		Object[] messageArguments = new Object[1];
		messageArguments[0] = args;
		// An actor on another theater is sent act, and a local one preAct, with the whole args
		// array as the single argument.
		if (location != null && !location.getLocation().equals(ServiceFactory.getTheater().getLocation())) {
			actor.send(new Message(reference, reference, "act", messageArguments, false));
		}
		else {
			actor.send(new Message(reference, reference, "preAct", messageArguments, false));
		}
		RunTime.finishedProcessingMessage();
	}
}
