package examples.numbers;

import java.lang.reflect.InvocationTargetException;

import salsa.naming.UAL;
import salsa.naming.UAN;

public class Printer extends salsa.language.UniversalActor

{

	
	/**
	 * Creates this actor from the uan, ual and identifier system properties and
	 * sends it the command line arguments.
	 */
	public static void main(String[] args)
	{
		UAN uan = null;
		UAL ual = null;
		
		if(System.getProperty("uan") != null) {
			uan = new UAN(System.getProperty("uan"));
			salsa.language.ServiceFactory.getTheater();
			salsa.language.RunTime.receivedUniversalActor();
		}
		
		if(System.getProperty("ual") != null) {
			ual = new UAL(System.getProperty("ual"));
			if(uan == null) {
				System.err.println("Actor Creation Error:");
				System.err.println("	uan: " + uan + "");
				System.err.println("	ual: " + ual + "");
				System.err.println("	Identifier: " + System.getProperty("identifier"));
				System.err.println("	Cannot specify an actor to have a ual at runtime without a uan.");
				System.err.println("	To give an actor a specific ual at runtime, use the identifier system property.");
				System.exit(0);
			}
			salsa.language.RunTime.receivedUniversalActor();
		}
		
		if(System.getProperty("identifier") != null) {
			if(ual != null) {
				System.err.println("Actor Creation Error:");
				System.err.println("	uan: " + uan + "");
				System.err.println("	ual: " + ual + "");
				System.err.println("	Identifier: " + System.getProperty("identifier"));
				System.err.println("	Cannot specify an identifier and a ual with system properties when creating an actor.");
				System.exit(0);
			}
			ual = new UAL(salsa.language.ServiceFactory.getTheater().getLocation() +
					System.getProperty("identifier"));
		}
		
		salsa.language.RunTime.receivedMessage();
		Printer myRef = (Printer) new Printer(uan, ual, null).construct();
		gc.WeakReference reference = new gc.WeakReference(uan, ual);
		salsa.language.Message msg = null;
		Object arguments[] = {args};
		
		if(ual != null && !ual.getLocation().equals(salsa.language.ServiceFactory.getTheater().getLocation())){
			// Actor lives on another theater.
			msg = new salsa.language.Message(reference, reference, "act", arguments, false);
		} else {
			// Actor lives on this theater.
			msg = new salsa.language.Message(reference, reference, "preAct", arguments, false);
		}
 		myRef.send(msg);
		salsa.language.RunTime.finishedProcessingMessage();
	}
	
	/**
	 * Gets an ActorReference to an actor through the actors name.
	 * @param name The actor name in URI form.
	 * @return The actor reference created.
	 */
	public static salsa.language.ActorReference getReferenceByName(salsa.naming.UAN name) {
		return new Printer(false, name);
	}
	
	/**
	 * Gets an ActorReference to an actor through the actors name.
	 * @param name The actor name in String form.
	 * @return The actor reference created.
	 */
	public static salsa.language.ActorReference getReferenceByName(String name){
		return getReferenceByName(new salsa.naming.UAN(name));
	}
	
	/**
	 * Gets an ActorReference to an actor through the actors location (ual).
	 * @param ual The actor ual.
	 * @return The actor reference created.
	 */
	public static salsa.language.ActorReference getReferenceByLocation(salsa.naming.UAL ual){
		return new Printer(false, ual);
	}
	
	/**
	 * Gets an ActorReference to an actor through the actors location (ual).
	 * @param ual The actor ual in String form.
	 * @return The actor reference created.
	 */
	public static salsa.language.ActorReference getReferenceByLocation(String ual){
		return getReferenceByLocation(new salsa.naming.UAL(ual));
	}
	
	/**
	 * Creates a reference to this actor by name.
	 * @param dummy Only distinguishes this constructor.
	 * @param name Sets the UAN of this actor reference.
	 */
	public Printer(boolean dummy, salsa.naming.UAN name){
		super(false, name);
	}
	
	/**
	 * Creates a reference to this actor by location.
	 * @param dummy Only distinguishes this constructor.
	 * @param ual Sets the UAL of this actor reference.
	 */
	public Printer(boolean dummy, salsa.naming.UAL ual){
		super(false, ual);
	}
	
	/**
	 * Creates an actor as used in the "new        ...(...)" command.
	 * @param name The name of this actor.
	 * @param creator The state of the actor that created this actor.
	 */
	public Printer(salsa.naming.UAN name, salsa.language.UniversalActor.State creator){
		this(name, null, creator);
	}
	
	/**
	 * Creates an actor as used in the "new @    ...(...)" command.
	 * @param ual The location on which this actor is created.
	 * @param creator The state of the actor that created this actor.
	 */
	public Printer(salsa.naming.UAL ual, salsa.language.UniversalActor.State creator){
		this(null, ual, creator);
	}
	
	/**
	 * Creates an actor as used in the "new         (...)" command.
	 * @param creator The state of the actor that created this actor.
	 */
	public Printer(salsa.language.UniversalActor.State creator){
		this(null, null, creator);
	}
	
	/**
	 * Creates an empty actor.
	 */
	public Printer(){
		super();
	}
	
	/**
	 * Creates an actor and its state, locally or remotely depending on the UAL.
	 * @param name The UAN of this actor.
	 * @param ual The UAL of this actor.
	 * @param arg Is a reference to the actor that created this actor or a state object passed in.
	 */
	public Printer(salsa.naming.UAN name, salsa.naming.UAL ual, Object arg) {
		salsa.language.UniversalActor.State state;
		if(arg instanceof salsa.language.UniversalActor.State || arg == null){
			// Use the given state reference if a state reference is given.
			if(arg != null){
				state = (salsa.language.UniversalActor.State) arg;
			} else {
				state = null;
			}
			if(ual != null && !ual.getLocation().equals(salsa.language.ServiceFactory.getTheater().getLocation())){
				// Remotely create this actor.
				gc.WeakReference returnRef = null;
				if(state != null && state.getUAL() != null){
					returnRef = new gc.WeakReference(state.getUAN(), state.getUAL());
				}
				if(state != null) {
					if(name != null) {
						state.getActorMemory().getForwardList().putReference(name);
					} else if(ual != null) {
						state.getActorMemory().getForwardList().putReference(ual);
					}
					setSource(state.getUAN(), state.getUAL());
					activateGC();
				}
				createRemotely(name, ual, "examples.numbers.Printer", returnRef);
			} else {
				// Create this actor locally.
				
				State newState = new State(name, ual);
				
				muteGC();
				if(state == null) {
					newState.getActorMemory().getInverseList().putInverseReference("rmsp://me");
				} else if (state instanceof salsa.language.UniversalActor.State) {
					activateGC();
					setSource(state.getUAN(), state.getUAL());
					String s = null;
					if(state.getUAN() != null) {
						s = state.getUAN().toString();
					} else if (state.getUAL() != null) {
						s = state.getUAL().toString();
					}
					if(name != null) {
						state.getActorMemory().getForwardList().putReference(name);
					} else if(ual != null) {
						state.getActorMemory().getForwardList().putReference(ual);
					} else {
						state.getActorMemory().getForwardList().putReference(newState.getUAL());
					}
					if(s != null) {
						newState.getActorMemory().getInverseList().putInverseReference(s);
					}
				}
				newState.updateSelf(this);
				
				salsa.language.ServiceFactory.getNaming().setEntry(newState.getUAN(), newState.getUAL(), newState);
				
				if(getUAN() != null) {
					salsa.language.ServiceFactory.getNaming().update(newState.getUAN(), newState.getUAL());
				}
				
			}
		} else if (arg instanceof salsa.language.ActorReference) {
			salsa.language.ActorReference actorRef = (salsa.language.ActorReference) arg;
			
			State newState = new State(name, ual);
			
			muteGC();
			newState.getActorMemory().getInverseList().putInverseReference("rmsp://me");
			
			if(actorRef.getUAN() != null) {
				newState.getActorMemory().getInverseList().putInverseReference(actorRef.getUAN());
			} else if (actorRef.getUAL() != null) {
				newState.getActorMemory().getInverseList().putInverseReference(actorRef.getUAL());
			}
			newState.updateSelf(this);
			salsa.language.ServiceFactory.getNaming().setEntry(newState.getUAN(), newState.getUAL(), newState);
			if(getUAN() != null) {
				salsa.language.ServiceFactory.getNaming().update(newState.getUAN(), newState.getUAL());
			}
		}
	}
	
	/**
	 * Sends the construct message with the given number to this actor.
	 * @param number The number stored by the state.
	 * @return This actor.
	 */
	public salsa.language.UniversalActor construct(Number number) {
		Object arguments[] = {number};
		send(new salsa.language.Message(this, this, "construct", arguments, null, null));
		return this;
	}
	
	/**
	 * Sends the construct message to this actor.
	 * @return This actor.
	 */
	public salsa.language.UniversalActor construct() {
		Object arguments[] = {};
		send(new salsa.language.Message(this, this, "construct", arguments, null, null));
		return this;
	}
	
	public class State extends salsa.language.UniversalActor.State {
		/**
		 * Used by the actor to refer to itself.
		 */
		public Printer self;
		Number number;
		
		/**
		 * Points the given reference and self at the UAN and UAL of this state.
		 * @param reference The actor reference owning this state.
		 */
		public void updateSelf(salsa.language.ActorReference reference){
			((Printer)reference).setUAL(getUAL());
			((Printer)reference).setUAN(getUAN());
			self = new Printer(false, getUAL());
			self.setUAN(getUAN());
			self.setUAL(getUAL());
			self.activateGC();
		}
		
		/**
		 * Creates a state without name or location.
		 */
		public State() {
			this(null, null);
		}
		
		/**
		 * Creates a state from the name of this actor and the UAL this actor lives on.
		 * @param name The UAN of this actor.
		 * @param ual The UAL of this actor.
		 */
		public State(salsa.naming.UAN name, salsa.naming.UAL ual){
			super(name, ual);
			addClassName("examples.numbers.Printer$State");
			addMethodsForClasses();
		}
		
		public void construct() {
		}
		
		/**
		 * Invokes the first method matching the message name and argument count.
		 * @param msg The message to process.
		 */
		public void process(salsa.language.Message msg ){
			java.lang.reflect.Method[] methods = getMatches(msg.getMethodName());
			Object result = null;
			Exception e = null;
			
			if(methods != null) {
				if(!msg.getMethodName().equals("die")) {
					activateArgsGC(msg);
				}
				for(int i = 0; i < methods.length; i++){
					try {
						if(methods[i].getParameterTypes().length != msg.getArguments().length){
							continue;
						}
						result = methods[i].invoke(this, msg.getArguments());
					} catch (Exception ex) {
						if(ex.getCause() instanceof salsa.language.exceptions.CurrentContinuationException) {
							sendGeneratedMessages();
							return;
						} else if (ex instanceof InvocationTargetException){
							sendGeneratedMessages();
							e = ((Exception)ex.getCause());
							break;
						}
						continue;
					}
					sendGeneratedMessages();
					currentMessage.resolveContinuations(result);
					return;
				}
			}
			System.err.println("Message processing exception:");
			if(msg.getSource() != null) {
				System.err.println("	Sent by: " + msg.getSource().toString());
			} else {
				System.err.println("	Sent by: unknown");
			}
			System.err.println("	Received by actor: " + toString());
			System.err.println("	Message: " + msg.toString());
			if(e == null) {
				if(methods == null) {
					System.err.println("	No methods with the same name found.");
				} else {
					System.err.println("	Did not match any of the following: ");
					for(int i = 0; i < methods.length; i++){
						System.err.print("		Method: " + methods[i].getName() + "( ");
						for(int j = 0, k = methods[i].getParameterTypes().length; j < k; j++){
							System.err.print(methods[i].getParameterTypes()[j].getName() + " ");
						}
						System.err.println(")");
					}
				}
			} else {
				System.err.println("	Threw exception: " + e);
				e.printStackTrace();
			}
		}
		
		void construct(Number number) {
			this.number = number;
		}
		
		// Asks the stored number to print itself ten times.
		public void go() {
			for(int i = 0; i < 10; i++) {
				Object arguments[] = {};
				salsa.language.Message msg = new salsa.language.Message(self, number, "print", arguments, null, null);
				__messages.add(msg);
			}
		}
	}
	
}//end of class Printer
