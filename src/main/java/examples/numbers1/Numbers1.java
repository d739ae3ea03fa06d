/*
 * Defines an actor that burns CPU and prints two lines through standardOutput. The outer Numbers1
 * object is a reference: main and the constructors decide between local and remote creation,
 * register the new State with the naming service and queue construct, then preAct or act. The
 * inner State holds the behaviour; process matches an incoming message to a State method by name
 * and argument count through reflection, invokes it, then calls sendGeneratedMessages and resolves
 * continuations. Messages the methods add to __messages go out through that call, after the method
 * has returned.
 */
package examples.numbers1;

import gc.WeakReference;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

import salsa.language.ActorReference;
import salsa.language.Message;
import salsa.language.RunTime;
import salsa.language.ServiceFactory;
import salsa.language.UniversalActor;
import salsa.naming.UAL;
import salsa.naming.UAN;

public class Numbers1 extends salsa.language.UniversalActor {

	/**
	 * Reads the uan, ual and identifier system properties, creates the actor and sends it its
	 * first message. A ual is rejected without a uan, and an identifier is rejected together with
	 * a ual; both errors exit with status 0.
	 */
	public static void main(String[] args) {
		salsa.naming.UAN __creation_uan = null;
		salsa.naming.UAL __creation_ual = null;

		if (System.getProperty("uan") != null) {
			__creation_uan = new salsa.naming.UAN(System.getProperty("uan"));
			// The theater returned here is not used; only the call itself matters at this point.
			salsa.language.ServiceFactory.getTheater();
			salsa.language.RunTime.receivedUniversalActor();
		}
		if (System.getProperty("ual") != null) {
			__creation_ual = new salsa.naming.UAL(System.getProperty("ual"));
			if (__creation_uan == null) {
				System.err.println("Actor Creation Error:");
				System.err.println("\tuan: " + __creation_uan);
				System.err.println("\tual: " + __creation_ual);
				System.err.println("\tIdentifier: " + System.getProperty("identifier"));
				System.err.println("\tCannot specify an actor to have a ual at runtime without a uan.");
				System.err.println("\tTo give an actor a specific ual at runtime, use the identifier system property.");
				System.exit(0);
			}
			salsa.language.RunTime.receivedUniversalActor();
		}
		if (System.getProperty("identifier") != null) {
			if (__creation_ual != null) {
				System.err.println("Actor Creation Error:");
				System.err.println("\tuan: " + __creation_uan);
				System.err.println("\tual: " + __creation_ual);
				System.err.println("\tIdentifier: " + System.getProperty("identifier"));
				System.err.println("\tCannot specify an identifier and a ual with system properties when creating an actor.");
				System.exit(0);
			}
			// The identifier is appended straight onto the theater location string, with no
			// separator added by this code.
			__creation_ual = new UAL(ServiceFactory.getTheater().getLocation()+ System.getProperty("identifier"));
		}
		// Paired with finishedProcessingMessage below, so the creation and the first send happen
		// between the two calls.
		RunTime.receivedMessage();
		Numbers1 actor = (Numbers1) new Numbers1(__creation_uan, __creation_ual, null).construct();
		WeakReference __args_reference = new gc.WeakReference(__creation_uan, __creation_ual);
		Object[] __args = new Object[] { args };
		if (__creation_ual != null && !__creation_ual.getLocation().equals(ServiceFactory.getTheater().getLocation()) )
			actor.send(new Message(__args_reference, __args_reference, "act", __args, false));
		else
			actor.send(new Message(__args_reference, __args_reference, "preAct", __args, false));
		RunTime.finishedProcessingMessage();
	}

	/**
	 * Builds a reference only, through the boolean constructor, so no State is created and nothing
	 * is registered.
	 */
	public static ActorReference getReferenceByName(salsa.naming.UAN uan) {
		return new examples.numbers1.Numbers1(false, uan);
	}

	public static ActorReference getReferenceByName(String uan) {
		return getReferenceByName(new salsa.naming.UAN(uan));
	}

	public static ActorReference getReferenceByLocation(salsa.naming.UAL ual) {
		return new examples.numbers1.Numbers1(false, ual);
	}

	public static ActorReference getReferenceByLocation(String ual) {
		return getReferenceByLocation(new salsa.naming.UAL(ual));
	}

	/**
	 * The boolean argument is ignored; false is always passed to the superclass.
	 */
	public Numbers1(boolean notFullReference, UAN uan) {
		super(false, uan);
	}

	public Numbers1(boolean notFullReference, UAL ual) {
		super(false, ual);
	}

	public Numbers1(UAN uan, salsa.language.UniversalActor.State __creation_state) {
		this(uan, null, __creation_state);
	}

	public Numbers1(UAL ual, salsa.language.UniversalActor.State __creation_state) {
		this(null, ual, __creation_state);
	}

	public Numbers1(salsa.language.UniversalActor.State __creation_state) {
		this(null, null, __creation_state);
	}

	public Numbers1() {
		super();
	}

	/**
	 * Handles three cases. A ual on another theater is created remotely. Otherwise, for a null or
	 * State creator, a local State is built and wired to any parent. For an ActorReference
	 * creator, a local State records that creator in its inverse list. A creation state of any
	 * other type matches neither branch, so nothing is set up.
	 */
	public Numbers1(salsa.naming.UAN uan, salsa.naming.UAL ual, Object __creation_state) {

		if (__creation_state instanceof UniversalActor.State
		|| __creation_state == null)
		{
			salsa.language.UniversalActor.State __state = null;
			if (__creation_state != null)
			__state = (salsa.language.UniversalActor.State) __creation_state;
			if (ual != null
			&& !(ual.getLocation().equals(ServiceFactory.getTheater().getLocation()))) {
				WeakReference __state_reference = null;
				// The parent is passed on only when it has a UAL; otherwise createRemotely
				// receives null.
				if (__state != null && __state.getUAL() != null) {
					__state_reference = new gc.WeakReference(__state.getUAN(), __state.getUAL());
				}
				if (__state != null) {
					// The parent's forward list records the new actor by its uan when present. ual
					// is known non-null in this branch, so it is used otherwise.
					if (uan != null) {
						__state.getActorMemory().getForwardList().putReference(uan);
					} else if (ual != null) {
						__state.getActorMemory().getForwardList().putReference(ual);
					}
					super.setSource(__state.getUAN(), __state.getUAL());
					super.activateGC();
				}
				super.createRemotely(uan, ual, "examples.numbers1.Numbers1", __state_reference);
			} else {
				Numbers1.State __creation_state_local = new Numbers1.State(uan, ual);
				// GC is muted while references are wired; only the parent path turns it back on
				// for this reference.
				super.muteGC();
				if (__state == null) {
					/*
					 * This actor has no parent (__creation_state == null). This
					 * actor came from a-la or remote creation and must have a
					 * reference to "rmsp://me".
					 */
					__creation_state_local.getActorMemory().getInverseList().putInverseReference("rmsp://me");
				} else if (__state instanceof salsa.language.UniversalActor.State) {
					super.activateGC();
					super.setSource(__state.getUAN(), __state.getUAL());
					// The parent is named by its UAN when it has one, otherwise by its UAL, and
					// that string becomes the child's inverse reference.
					String __inverseRef = null;
					if (__state.getUAN() != null) {
						__inverseRef = __state.getUAN().toString();
					} else if (__state.getUAL() != null) {
						__inverseRef = __state.getUAL().toString();
					}
					if (uan != null) {
						__state.getActorMemory().getForwardList().putReference(uan);
					} else if (ual != null) {
						__state.getActorMemory().getForwardList().putReference(ual);
					} else {
						// With neither uan nor ual given, the parent records the UAL that the new
						// State reports.
						__state.getActorMemory().getForwardList().putReference(__creation_state_local.getUAL());
					}
					if (__inverseRef != null) {
						// Put InverseReference object into the dynamic
						// scope of this new actor's constructor.
						__creation_state_local.getActorMemory().getInverseList().putInverseReference(__inverseRef);
					}
				}
				// updateSelf must run before registration so that this reference and the State
				// share the same UAN and UAL.
				__creation_state_local.updateSelf(this);
				salsa.language.ServiceFactory.getNaming().setEntry(__creation_state_local.getUAN(),__creation_state_local.getUAL(), __creation_state_local);
				// The naming update is made only for actors that have a UAN.
				if (super.getUAN() != null) {
					salsa.language.ServiceFactory.getNaming().update(__creation_state_local.getUAN(),__creation_state_local.getUAL());
				}
			}
		}
		else if( __creation_state instanceof salsa.language.ActorReference ) {
				salsa.language.ActorReference reference = ( salsa.language.ActorReference ) __creation_state;
				Numbers1.State __creation_state_local = new Numbers1.State( uan, ual );
				super.muteGC();
				__creation_state_local.getActorMemory().getInverseList().putInverseReference("rmsp://me");
				if(reference.getUAN() != null) {
					__creation_state_local.getActorMemory().getInverseList().putInverseReference(reference.getUAN());
				} else if(reference.getUAL() != null) {
					__creation_state_local.getActorMemory().getInverseList().putInverseReference(reference.getUAL());
				}
				__creation_state_local.updateSelf(this);
				salsa.language.ServiceFactory.getNaming().setEntry(__creation_state_local.getUAN(), __creation_state_local.getUAL(), __creation_state_local);
				if(super.getUAN() != null)
					salsa.language.ServiceFactory.getNaming().update(__creation_state_local.getUAN(), __creation_state_local.getUAL());
			}
	
	}

	/**
	 * Queues a zero-argument construct message, which process matches to State.construct();
	 * returning this lets main chain the call.
	 */
	public UniversalActor construct() {
		Object[] __args = new Object[] {};
		send(new Message(this, this, "construct", __args, null, null ) );
		return this;
	}

	public class State
	extends salsa.language.UniversalActor.State
	{
		/**
		 * Reference to this actor that the State uses as the sender and receiver of its own
		 * messages; set by updateSelf.
		 */
		public Numbers1 self;

		/**
		 * The argument is cast to Numbers1, so any other ActorReference type throws
		 * ClassCastException.
		 */
		public void updateSelf(ActorReference updated) {
			(( Numbers1 )updated).setUAL( this.getUAL() );
			(( Numbers1 )updated).setUAN( this.getUAN() );
			self = new Numbers1( false, super.getUAL() );
			self.setUAN( this.getUAN() );
			self.setUAL( this.getUAL() );
			self.activateGC();
		}

		public void
		preAct(String[] args){
			super.getActorMemory().getInverseList().removeInverseReference("rmsp://me", 1);
			Object[] __args = new Object[] {
			args
			};
			self.send(new Message( self, self, "act", __args, null, null, false));
		}

		public State() {
			this(null, null);
		}

		public State(UAN uan, UAL ual) {
			super(uan, ual);
			addClassName("examples.numbers1.Numbers1$State");
			addMethodsForClasses();
		}

		public void construct() {
		}

		/**
		 * Tries each method returned by getMatches whose parameter count equals the argument
		 * count; for example, act with one String[] skips candidates that take zero parameters. A
		 * CurrentContinuationException cause sends the queued messages and returns without
		 * resolving continuations. An InvocationTargetException sends them, records the cause and
		 * stops. Any other exception, such as an argument type mismatch, moves on to the next
		 * candidate.
		 */
		public void process(Message msg) {
			int i;
			Method[] methodList = getMatches(msg.getMethodName());
			Object obj = null;
			Exception e = null;
			int result = 0;
			if (methodList != null) {
				// Argument GC activation is skipped only for die.
				if( ! msg.getMethodName().equals( "die" ) ) {
					activateArgsGC(msg);
				}
				for (i = 0; i < methodList.length; i++) {
					try {
						if (methodList[i].getParameterTypes().length != msg.getArguments().length) {
							continue;
						}
						obj = methodList[i].invoke(this, msg.getArguments());
					} catch (Exception esp) {
						if (esp.getCause() instanceof salsa.language.exceptions.CurrentContinuationException) {
							sendGeneratedMessages();
							return;
						} else {
							if (esp instanceof InvocationTargetException) {
								this.sendGeneratedMessages();
								result = 1;
								e = (Exception) esp.getCause();
								break;
							} else {
								continue;
							}
						}
					}
					this.sendGeneratedMessages();
					// AFTER all th messages have been sent, answer all
					// continuations that have been registered during this
					// message processing
					this.currentMessage.resolveContinuations(obj);
					return;
				}
			}
			System.err.println("Message processing exception:");
			if (msg.getSource() != null) {
				System.err.println("\tSent by: " + msg.getSource().toString());
			} else {
				System.err.println("\tSent by: unknown");
			}
			System.err.println("\tReceived by actor: " + this.toString());
			System.err.println("\tMessage: " + msg.toString());
			// result 0 means no candidate was invoked successfully, either because none shared the
			// name or because none accepted the arguments.
			if (result == 0) {
				if (methodList == null) {
					System.err.println("\tNo methods with the same name found.");
				} else {
					System.err.println("\tDid not match any of the following: ");
					for (i = 0; i < methodList.length; i++) {
						System.err.print("\t\tMethod: " + methodList[i].getName() + "( ");
						Class[] tmpClassArray = methodList[i].getParameterTypes();
						for (int j = 0; j < tmpClassArray.length; j++) {
							System.err.print(tmpClassArray[j].getName() + " ");
						}
						System.err.println(")");
					}
				}
			} else {
				System.err.println("\tThrew exception: " + e);
				e.printStackTrace();
			}
		}

		/**
		 * Both println messages only reach __messages here, so neither is sent until this method
		 * returns. "Thread 1 First Part" therefore appears only after the full 900 ms wait and the
		 * second loop.
		 */
		public void
		Dummy1()
		{

			Object dummy = new Long(0);
			Message tmpMessage;
			// Consume CPU cycles
			for(int i = 0; i < 500; i++){
				dummy = new Random().nextLong();
			}
			Object[] __args = new Object[] {
				"Thread 1 First Part"
			};
			tmpMessage = new Message( self, standardOutput, "println", __args, null, null);
			__messages.add(tmpMessage);

			try{
				// Busy-wait for 900 ms
				long millis = System.currentTimeMillis() + 900;
				// Spins on the clock instead of sleeping, so the actor's thread stays busy for the
				// whole wait.
				while(millis > System.currentTimeMillis()){
				}
			}catch(Exception e){
				Object[] __args1 = new Object[] {
					"Thread sleep error"
				};
				Message temp = new Message( self, standardOutput, "println", __args1, null, null);
				__messages.add(temp);
			}
			for(int i = 0; i < 500; i++){
				dummy = new Random().nextLong();
			}
			Object[] __args1 = new Object[] {
				"Thread1 Done"
			};
			tmpMessage = new Message( self, standardOutput, "println", __args1, null, null);
			__messages.add(tmpMessage);
		}

		/**
		 * Queues Dummy1 to self and then a println with no arguments; both are sent only after act
		 * returns, in the order they were added.
		 */
		public void
		act(String[] arg)
		{
			Message tmpMessage;

			Object[] __args1 = new Object[] {
			};
			tmpMessage = new Message( self, self, "Dummy1", __args1, null, null);
			__messages.add(tmpMessage);
			__args1 = new Object[] {
			};
			tmpMessage = new Message( self, standardOutput, "println", __args1, null, null);
			__messages.add(tmpMessage);

		}

	}
}
