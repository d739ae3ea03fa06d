package examples.numbers;

import android.content.ContentResolver;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import androidsalsa.resources.AndroidProxy;

import java.lang.reflect.InvocationTargetException;
import java.util.Random;

import salsa.naming.UAL;
import salsa.naming.UAN;

public class Numbers extends salsa.language.UniversalActor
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
		Numbers myRef = (Numbers) new Numbers(uan, ual, null).construct();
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
		return new Numbers(false, name);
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
		return new Numbers(false, ual);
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
	public Numbers(boolean dummy, salsa.naming.UAN name){
		super(false, name);
	}
	
	/**
	 * Creates a reference to this actor by location.
	 * @param dummy Only distinguishes this constructor.
	 * @param ual Sets the UAL of this actor reference.
	 */
	public Numbers(boolean dummy, salsa.naming.UAL ual){
		super(false, ual);
	}
	
	/**
	 * Creates an actor as used in the "new        ...(...)" command.
	 * @param name The name of this actor.
	 * @param creator The state of the actor that created this actor.
	 */
	public Numbers(salsa.naming.UAN name, salsa.language.UniversalActor.State creator){
		this(name, null, creator);
	}
	
	/**
	 * Creates an actor as used in the "new @    ...(...)" command.
	 * @param ual The location on which this actor is created.
	 * @param creator The state of the actor that created this actor.
	 */
	public Numbers(salsa.naming.UAL ual, salsa.language.UniversalActor.State creator){
		this(null, ual, creator);
	}
	
	/**
	 * Creates an actor as used in the "new         (...)" command.
	 * @param creator The state of the actor that created this actor.
	 */
	public Numbers(salsa.language.UniversalActor.State creator){
		this(null, null, creator);
	}
	
	/**
	 * Creates an empty actor.
	 */
	public Numbers(){
		super();
	}
	
	/**
	 * Creates an actor and its state, locally or remotely depending on the UAL.
	 * @param name The UAN of this actor.
	 * @param ual The UAL of this actor.
	 * @param arg Is a reference to the actor that created this actor or a state object passed in.
	 */
	public Numbers(salsa.naming.UAN name, salsa.naming.UAL ual, Object arg) {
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
				createRemotely(name, ual, "examples.numbers.Numbers", returnRef);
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
		public Numbers self;
		int brightness;
		ContentResolver cResolver;
		Window window;
		WindowManager.LayoutParams layoutpars;
		
		/**
		 * Points the given reference and self at the UAN and UAL of this state.
		 * @param reference The actor reference owning this state.
		 */
		public void updateSelf(salsa.language.ActorReference reference){
			((Numbers)reference).setUAL(getUAL());
			((Numbers)reference).setUAN(getUAN());
			self = new Numbers(false, getUAL());
			self.setUAN(getUAN());
			self.setUAL(getUAL());
			self.activateGC();
		}
		
		public void preAct(String[] args)
		{
			getActorMemory().getInverseList().removeInverseReference("rmsp://me", 1) ;
			Object arguments[] = {args};
			self.send(new salsa.language.Message(self, self, "act", arguments, null, null, false));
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
			addClassName("examples.numbers.Numbers$State");
			addMethodsForClasses();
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
		
		public void construct() {
		}
	
    public void initSetting(){
    	 cResolver = AndroidProxy.ContentResolverCall();
    	 window = AndroidProxy.WindowCall();
     }

	 //Setting System Values to manual
	  public void SystemFun() {
         Settings.System.putInt(cResolver,Settings.System.SCREEN_BRIGHTNESS_MODE,Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

     // Sets the screen brightness to seed, waits t milliseconds and sets it again.
     public void PrintBright(int brightness,int t,int seed){
			   try{
				   brightness=seed;
				   Settings.System.putInt(cResolver,Settings.System.SCREEN_BRIGHTNESS,brightness);
				   layoutpars = window.getAttributes();
				   layoutpars.screenBrightness = brightness / (float)255;
				   window.setAttributes(layoutpars);
			   }catch(Exception e){
				   salsa.language.Message msg =new salsa.language.Message(self, standardOutput,  "println", new Object[] {"Thread Sleep Error Test"}, null, null);
				   __messages.add(msg);
			   }
			   try{
				   Thread.sleep(t);
			   }catch(Exception e){
				   salsa.language.Message msg =new salsa.language.Message(self, standardOutput,  "println", new Object[] {"Thread Sleep Error test 0"}, null, null);
				   __messages.add(msg);
			   }
			   try{
				   Settings.System.putInt(cResolver,Settings.System.SCREEN_BRIGHTNESS,brightness);
				   layoutpars = window.getAttributes();
				   layoutpars.screenBrightness = brightness / (float)255;
				   window.setAttributes(layoutpars);
			   }catch(Exception ex){
				   salsa.language.Message msg=new salsa.language.Message(self, standardOutput,  "println", new Object[] {"Thread Sleep Error Test 1"}, null, null);
				   __messages.add(msg);
			   }
  		
     }
      public int Bright(){
  		try{
  			return Settings.System.getInt(cResolver,Settings.System.SCREEN_BRIGHTNESS);
  		}catch(Exception e){
  			salsa.language.Message msg=new salsa.language.Message(self, standardOutput,  "println", new Object[] {"Brightness error"}, null, null);
			__messages.add(msg);
  		}
  		return -1;
  	}
      public long getDiffTime(long before){
  		return System.currentTimeMillis() - before;
  	}
	// Busy-waits for loopTime milliseconds generating random numbers.
	public void Dummy(int loopTime,int few,int i){
  		long before = System.currentTimeMillis();
  		int r;
  		Random dumr = new Random();
  		for(r = 0;r < 1;r++){
  			dumr = new Random();
  			dumr.nextLong();
  		}
  		long afterFew = System.currentTimeMillis();
  		long loopDummyStart = afterFew + loopTime;
  		do{//Random number generation
  			dumr.nextLong();
  		}while(loopDummyStart > System.currentTimeMillis());
  		//Random number generation
  		for(r = 0;r < 1;r++){
  			dumr = new Random();
  			dumr.nextLong();
  		}
  		long diffTime = System.currentTimeMillis() - before;
		if (i == 0){
			salsa.language.Message msg =new salsa.language.Message(self, standardOutput,  "println", new Object[] {"Thread time" + diffTime + "Current time" + System.currentTimeMillis()}, null, null);
			__messages.add(msg);
		}
	}
  	public void act(String[] args){
  		
  		//creating the children
  		int noChildren = Integer.parseInt(args[2]); //number of children
  		Numbers childRef []  = new Numbers[noChildren];
  		//random number generation inorder to create UAN and ual at runtime
  		Random r1 = new Random();
  		
  		salsa.language.Token parToken = new salsa.language.Token();
  		
  		salsa.language.Token thrToken = new salsa.language.Token();
  		// The children start after this message; thrToken joins all of them.
  		salsa.language.Message msg =new salsa.language.Message(self, standardOutput,  "println", new Object[] {"Time to sleep " + args[3]+"State "+args[4]}, null, parToken);
		__messages.add(msg);
  		thrToken.setJoinDirector();
  		for(int count1 = 0;count1 < childRef.length;count1++){
  			int ranRefInt = r1.nextInt(2000) * noChildren + count1;
  			childRef[count1]= (Numbers) new Numbers(new UAN("uan://"+"nameserver.example"+":3030/nqchild"+ranRefInt),new UAL("rmsp://"+args[5]+":4040/nqchildloc"+ranRefInt), this).construct();
  			msg =new salsa.language.Message(self, childRef[count1],  "Dummy", new Object[] {Integer.parseInt(args[1]), Integer.parseInt(args[0]),count1}, parToken, thrToken);
  			__messages.add(msg);
  		}//for loop to create children
  		addJoinToken(thrToken);
		
		msg =new salsa.language.Message(self, standardOutput,  "println", new Object[] {}, thrToken, null);
   		__messages.add(msg);
  	}
    	
    }
      
}//end of class Numbers
