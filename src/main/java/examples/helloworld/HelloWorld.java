/*
 * Defines an actor that, once started, sends itself a hello message and then a world message, and
 * these ask standardOutput to print "Hello " and "World!". The outer class is a handle to the
 * actor; the inner State holds the actor's memory and methods and receives messages through
 * process, which picks a method by name and argument count using reflection. The three-argument
 * constructor either asks for remote creation, when the location names another theater, or builds
 * a local State, records garbage-collection references and registers the State with the naming
 * service. Messages that a method builds are collected in __messages and dispatched by process
 * after the method returns.
 */
package examples.helloworld;

import gc.WeakReference;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import salsa.language.ActorReference;
import salsa.language.Message;
import salsa.language.RunTime;
import salsa.language.ServiceFactory;
import salsa.language.UniversalActor;
import salsa.language.exceptions.CurrentContinuationException;
import salsa.naming.UAL;
import salsa.naming.UAN;

public class HelloWorld extends UniversalActor {
	/**
	 * The boolean is ignored; these two constructors only pass a name or location to the
	 * superclass and create no State, giving a bare handle to an actor that already exists.
	 */
	public HelloWorld(boolean dummy, UAN name) {
		super(false, name);
	}
	public HelloWorld(boolean dummy, UAL location) {
		super(false, location);
	}
	/**
	 * The next three constructors fill in a null name, a null location or both, and delegate to
	 * the three-argument constructor.
	 */
	public HelloWorld(UAN name, UniversalActor.State state) {
		this(name, null, state);
	}
	public HelloWorld(UAL location, UniversalActor.State state) {
		this(null, location, state);
	}
	public HelloWorld(UniversalActor.State state) {
		this(null, null, state);
	}
	public HelloWorld() {
	}
	/**
	 * state is null for a top-level actor (as in main), the creating parent's State, or an
	 * ActorReference on whose behalf the actor is made; any other non-null object matches neither
	 * branch, and no State is built.
	 */
	public HelloWorld(UAN name, UAL location, Object state) {
		// make actor
		if (state != null && !(state instanceof UniversalActor.State)) {
			// created on behalf of another actor reference
			if (state instanceof ActorReference) {
				ActorReference reference = (ActorReference) state;
				State actorState = new State(name, location);
				// GC is muted while the inverse list is filled; the referencing actor's UAN is
				// preferred over its UAL, so only one of the two is recorded.
				muteGC();
				actorState.getActorMemory().getInverseList().putInverseReference("rmsp://me");
				if (reference.getUAN() != null) {
					actorState.getActorMemory().getInverseList().putInverseReference(reference.getUAN());
				}
				else if (reference.getUAL() != null) {
					actorState.getActorMemory().getInverseList().putInverseReference(reference.getUAL());
				}
				// updateSelf copies the State's UAN and UAL onto this handle, which is why
				// getUAN() below sees the new actor's name.
				actorState.updateSelf(this);
				ServiceFactory.getNaming().setEntry(actorState.getUAN(), actorState.getUAL(), actorState);
				// Only named actors are updated in the naming service; an unnamed actor is
				// registered by its UAL through setEntry alone.
				if (getUAN() != null) {
					ServiceFactory.getNaming().update(actorState.getUAN(), actorState.getUAL());
				}
			}
		}
		else {
			UniversalActor.State parentState = (state != null ? (UniversalActor.State) state : null);
			// Remote only when a location is given and its theater location differs from the local
			// theater's; a null location always creates the actor here.
			if (location != null && !location.getLocation().equals(ServiceFactory.getTheater().getLocation())) {
				WeakReference weakParent = null;
				// The remote child gets a weak parent reference only if the parent has a UAL.
				if (parentState != null && parentState.getUAL() != null) {
					weakParent = new WeakReference(parentState.getUAN(), parentState.getUAL());
				}
				if (parentState != null) {
					// The parent's forward list records the child by name in preference to
					// location.
					if (name != null) {
						parentState.getActorMemory().getForwardList().putReference(name);
					}
					else if (location !=null ) {
						parentState.getActorMemory().getForwardList().putReference(location);
					}
					setSource(parentState.getUAN(), parentState.getUAL());
					activateGC();
				}
				// The class-name string must equal this class's fully qualified name so that the
				// other theater can build the same actor type.
				createRemotely (name, location, "examples.helloworld.HelloWorld", weakParent);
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
						// The parent is recorded as a string, UAN first, then UAL; if it has
						// neither, no inverse reference is added.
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
							parentState.getActorMemory().getForwardList().putReference(actorState.getUAL());
						}
						if (parentReference != null) {
							actorState.getActorMemory().getInverseList().putInverseReference(parentReference);
						}
					}
				actorState.updateSelf(this);
				ServiceFactory.getNaming().setEntry(actorState.getUAN(),actorState.getUAL(), actorState);
				if (getUAN() != null) {
					ServiceFactory.getNaming().update(actorState.getUAN(), actorState.getUAL());
				}
			}
		}
	}
	public UniversalActor construct() {
		// Returns at once; the construct message is handled later by process, and State.construct
		// does nothing.
		send (new Message(this, this, "construct", new Object[0], null, null));
		return this;
	}
	public class State extends UniversalActor.State {
		/**
		 * A separate handle made by updateSelf; every message a method builds uses it as sender,
		 * and hello, world and act also target it.
		 */
		public HelloWorld self;
		public void updateSelf(ActorReference reference) {
			((HelloWorld) reference).setUAL(getUAL());
			((HelloWorld) reference).setUAN(getUAN());
			// Built through the dummy constructor, so no second State is made; unlike the bare
			// handles from getReferenceByName/Location, this one gets activateGC.
			self = new HelloWorld(false, getUAL());
			self.setUAN(getUAN());
			self.setUAL(getUAL());
			self.activateGC();
		}
		public void preAct(String [] args) {
			// main sends preAct to a local actor; it drops the startup inverse entry, then
			// forwards the whole args array as act's single argument.
			getActorMemory().getInverseList().removeInverseReference("rmsp://me", 1);
			self.send (new Message(self, self, "act", new Object[]{args}, null, null, false));
		}
		public State() {
			this(null,null);
		}
		public State(UAN name, UAL location) {
			super(name, location);
			// The string follows Java's Outer$Inner binary name for this inner class.
			this.addClassName("examples.helloworld.HelloWorld$State");
			addMethodsForClasses();
		}
		public void construct() {
		}
		public void process(Message message) {
			// getMatches returns null when no method has that name, which is reported below. Each
			// overload is tried in turn: for "act" with arguments {args}, act(String[]) has one
			// parameter and is invoked; for "hello" with no arguments, hello() is invoked.
			Method [] matchingMethods = getMatches(message.getMethodName());
			Exception exception = null;
			Object result = null;

			if (matchingMethods != null) {
				// A "die" message skips activateArgsGC.
				if (message.getMethodName().equals("die") == false) {
					activateArgsGC(message);
				}
				for (int i =0; i < matchingMethods.length; i++) {
					try {
						// Only the argument count is checked here; a type mismatch makes invoke
						// throw IllegalArgumentException, which is not an
						// InvocationTargetException, so the loop moves on to the next overload.
						if (matchingMethods[i].getParameterTypes().length != message.getArguments().length) {
							continue;
						}
						result = matchingMethods[i].invoke(this, message.getArguments());
					}
					catch (Exception e) {
						// A CurrentContinuationException from the method flushes queued messages
						// and returns without resolving continuations.
						if (e.getCause() instanceof CurrentContinuationException) {
							result = null;
							sendGeneratedMessages();
							return;
						}
						else if (e instanceof InvocationTargetException) {
							exception = (Exception) e.getCause();
							result = null;
							sendGeneratedMessages();
							break;
						}
						continue;
					}
					// Queued messages are sent before continuations are resolved with the return
					// value, which is null for void methods.
					sendGeneratedMessages();
					currentMessage.resolveContinuations(result);
					return;
				}

			}
			// Reached when no method has the name, when no overload accepts the arguments, or when
			// the method threw.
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
		public void hello() {
			// print without a newline, so "Hello " and "World!" can share one output line.
			Message message = new Message(self, standardOutput, "print", new Object[]{
					"Hello "
			}, null, null)
			;
			__messages.add(message);
		}
		public void world() {
			Message message = new Message(self, standardOutput, "println", new Object[]{
					"World!"
			}, null, null)
			;
			__messages.add(message);
		}
		public void act(String [] args) {
			// Both messages carry null tokens, so neither waits on a result; they are sent only
			// after act returns.
			Message message = new Message(self, self, "hello", new Object[]{
			}, null, null)
			;
			__messages.add(message);
			message = new Message(self, self, "world", new Object[]{
			}, null, null)
			;
			__messages.add(message);
		}
	}
	/**
	 * Static lookups return bare handles; the String overloads wrap the text in a UAN or UAL
	 * first.
	 */
	public static ActorReference getReferenceByName(UAN name) {
		return new HelloWorld(false, name);
	}
	public static ActorReference getReferenceByName(String name) {
		return HelloWorld.getReferenceByName(new UAN(name));
	}
	public static ActorReference getReferenceByLocation(UAL location) {
		return new HelloWorld(false, location);
	}
	public static ActorReference getReferenceByLocation(String location) {
		return HelloWorld.getReferenceByLocation(new UAL(location));
	}
	/**
	 * Reads the uan, ual and identifier system properties. A ual needs a uan, and identifier
	 * excludes ual; both errors exit with status 0. With a theater location L and identifier "a1",
	 * the UAL is L followed by "a1".
	 */
	public static void main(String[] args) {
		UAN name = null;
		UAL location = null;
		if (System.getProperty("uan") != null) {
			name = new UAN(System.getProperty("uan"));
			// Called only for its effect; the returned theater is not used here.
			ServiceFactory.getTheater();
			RunTime.receivedUniversalActor();
		}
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
			location = new UAL(ServiceFactory.getTheater().getLocation()+System.getProperty("identifier"));
		}
		// receivedMessage and finishedProcessingMessage bracket the creation of the actor and its
		// first message.
		RunTime.receivedMessage();
		UniversalActor actor = (new HelloWorld(name, location, null)).construct();
		WeakReference reference = new WeakReference(name, location);
		Object[] messageArguments = new Object[1];
		messageArguments[0] = args;
		// A remote actor is sent act directly, while a local one is sent preAct, which clears the
		// startup inverse entry before act runs.
		if (location != null && !location.getLocation().equals(ServiceFactory.getTheater().getLocation())) {
			actor.send(new Message(reference, reference, "act", messageArguments, false));
		}
		else {
			actor.send(new Message(reference, reference, "preAct", messageArguments, false));
		}
		RunTime.finishedProcessingMessage();
	}
}
