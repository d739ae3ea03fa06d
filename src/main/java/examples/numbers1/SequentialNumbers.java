package examples.numbers1;

import examples.numbers.AdderPrinter;
import examples.numbers.Number;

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

public class SequentialNumbers extends UniversalActor{
    
    public static void main(String args[]){
		UAN uan = null;
		UAL ual = null;
		if ( System.getProperty("uan")!=null ) {
			uan = new UAN(System.getProperty("uan"));
			ServiceFactory.getTheater();
			RunTime.receivedUniversalActor();
		}
		if (System.getProperty("ual")!=null) {
			ual = new UAL(System.getProperty("ual"));
			if ( uan == null ) {
				System.err.println("Actor Creation Error:");
				System.err.println("\tuan: " + uan);
				System.err.println("\tual: " + ual);
				System.err.println("\tIdentifier: " + System.getProperty("identifier"));
				System.err.println("\tCannot specify an actor to have a ual at runtime without a uan.");
				System.err.println("\tTo give an actor a specific ual at runtime, use the identifier system property.");
				System.exit(0);
			}
			RunTime.receivedUniversalActor();
		}

		if ( System.getProperty("identifier")!=null ) {
			if ( ual != null ) {
				System.err.println("Actor Creation Error:");
				System.err.println("\tuan: " + uan);
				System.err.println("\tual: " + ual);
				System.err.println("\tIdentifier: " + System.getProperty("identifier"));
				System.err.println("\tCannot specify an identifier and a ual with system properties when creating an actor.");
				System.exit(0);
			}
			ual = new UAL(ServiceFactory.getTheater().getLocation() + System.getProperty("identifier"));
		}
		RunTime.receivedMessage();
		SequentialNumbers actor = (SequentialNumbers) new SequentialNumbers(uan,ual,null).construct();
		WeakReference source = new WeakReference(uan,ual);
		Message message;
		Object[] messageArguments;
		messageArguments = new Object[]{args};
		if ( ual != null && !ual.getLocation().equals(ServiceFactory.getTheater().getLocation()) )
			message = new Message( source, source, "act", messageArguments, false);
		else
			message = new Message( source, source, "preAct", messageArguments, false);
		actor.send( message );
		
		RunTime.finishedProcessingMessage();
	}

	/**
	 * Allows the creation of an ActorReference for this Actor Type at the specified UAN.
	 * 	 It is generally the case that all code should refer to getReferenceByName(UAN uan)
	 *   except for the reference returned by the getUAN() method of ActorReferences.  In 
	 *   this case, the UAN is an actual UAL and this method will create an ActorReference
	 *   with the UAN from the UAL so that the actor can be located.  If the actor is not 
	 *   currently at the original location designated by the UAN, then a tracker should be
	 *   found.  If a tracker can not be found, a special error handler is invoked.
	 *   In general, the use of a name server is suggested to demonstrate a slightly more
	 *   correct use of Salsa.
	 *     
	 *     @uan The UAN for which to create the UniversalActor Reference for.
	 *     @return Return the appropriate ActorReference for this UniversalActor.
	 */
    public static ActorReference getReferenceByName(UAN uan){
        return new SequentialNumbers(false,uan); 
    }
	/**
	 * Allows the creation of an ActorReference for this Actor Type at the specified UAN.
	 * 	 It is generally the case that all code should refer to getReferenceByName(UAN uan)
	 *   except for the reference returned by the getUAN() method of ActorReferences.  In 
	 *   this case, the UAN is an actual UAL and this method will create an ActorReference
	 *   with the UAN from the UAL so that the actor can be located.  If the actor is not 
	 *   currently at the original location designated by the UAN, then a tracker should be
	 *   found.  If a tracker can not be found, a special error handler is invoked.
	 *   In general, the use of a name server is suggested to demonstrate a slightly more
	 *   correct use of Salsa.
	 *     
	 *     @uan The UAN for which to create the UniversalActor Reference for.
	 *     @return Return the appropriate ActorReference for this UniversalActor.
	 */
    public static ActorReference getReferenceByName(String uan){
        return getReferenceByName(new UAN(uan)); 
    }
	/**
	 * Allows the creation of an ActorReference for this Actor Type at the specified UAL.
	 * 	 This method should rarely be used, usually only for bootstrapping on a remote node.
	 *   For a more correct use of Salsa, one should use a name server and 
	 *   getReferenceByName(UAN uan) which will remove the need for this special combination
	 *   of creation and booting of a actor system.
	 *     
	 *     @ual The UAL for which to create the UniversalActor Reference for.
	 *     @return Return the appropriate ActorReference for this UniversalActor.
	 */
	public static ActorReference getReferenceByLocation(UAL ual){
		return new SequentialNumbers(false,ual);
	}
	/**
	 * Allows the creation of an ActorReference for this Actor Type at the specified UAL.
	 * 	 This method should rarely be used, usually only for bootstrapping on a remote node.
	 *   For a more correct use of Salsa, one should use a name server and 
	 *   getReferenceByName(UAN uan) which will remove the need for this special combination
	 *   of creation and booting of a actor system.
	 *     
	 *     @ual The UAL for which to create the UniversalActor Reference for.
	 *     @return Return the appropriate ActorReference for this UniversalActor.
	 */
	public static ActorReference getReferenceByLocation(String ual){
		return getReferenceByLocation(new UAL(ual));
	}
	/**
	 * Used to create a dummy SequentialNumbers in order to send a message to it.
	 *     
	 *     @param dummy A dummy boolean used to create a UniversalActor ActorReference.
	 *     @param uan The UAN for which to create the UniversalActor Reference for.
	 */
    public SequentialNumbers(boolean dummy, UAN uan){
        super(false,uan);
    }
    /**
     * Used to create a dummy SequentialNumbers in order to send a message to it.
     *     
     *     @param dummy A dummy boolean used to create a UniversalActor ActorReference.
     *     @param ual The UAL for which to create the UniversalActor Reference for.
     */
    public SequentialNumbers(boolean dummy, UAL ual){
        super(false,ual);
    }
    /**
     * This constructor can be used to force local creation.  However, the user should
     *   be aware that the source field of the message can not be initialized correctly with
     *   this method of construction.
     *       
     *     @param uan  The UAN to give the created SequentialNumbers.
     *     @param state The actor state representing the SequentialNumbers.
     */
    public SequentialNumbers(UAN uan, UniversalActor.State state) {
        this(uan,null,state);
    }
    /**
     * This constructor can be used to force local creation.  However, the user should
     *   be aware that the source field of the message can not be initialized correctly with
     *   this method of construction.
     *      
     *     @param ual  The UAL to give the created SequentialNumbers.
     *     @param state The actor state representing the SequentialNumbers.
     */
    public SequentialNumbers(UAL ual, UniversalActor.State state) {
        this(null,ual,state);
    }
    /**
     * This constructor can be used to force local creation.  However, the user should
     *   be aware that the source field of the message can not be initialized correctly with
     *   this method of construction.
     *          
     *     @param state The actor state representing the SequentialNumbers.
     */
    public SequentialNumbers(UniversalActor.State state) {
        this(null,null,state);
    }
    /**
     * Default Constructor for creating an empty actor.
     */
    public SequentialNumbers(){
    }
    /**
     * Constructor for creating a SequentialNumbers.
     *     
     *     @param uan  The UAN to give the created SequentialNumbers.
     *     @param ual  The UAL to give the created SequentialNumbers.
     *     @param stateOrRef The actor state to use in the creation or an ActorReference
     *     			which will represent this actor while constructing.
     */
    public SequentialNumbers(UAN uan,UAL ual, Object stateOrRef){
        if ( (stateOrRef instanceof UniversalActor.State) || stateOrRef == null ){
        	UniversalActor.State state;
        	if ( stateOrRef != null )
            	state = (UniversalActor.State) stateOrRef;
        	else
        		state = null;
            //Place to create an actor remotely.
            if ( ual != null && !ual.getLocation().equals(ServiceFactory.getTheater().getLocation()) ){
            	WeakReference source;
            	if ( state != null && state.getUAL() != null )
            		source = new WeakReference(state.getUAN(),state.getUAL());
            	else
            		source = null;
                ///////Remote Creation.
                //Send message to chosen theater.
                if ( state != null ){
                    if ( uan != null ){
                        state.getActorMemory().getForwardList().putReference(uan);
                    } else if ( ual != null ){
                        state.getActorMemory().getForwardList().putReference(ual);
                    }    
                    setSource(state.getUAN(),state.getUAL());
                    activateGC();
                }
                createRemotely(uan,ual,"examples.numbers1.SequentialNumbers", source);
            } else {
                SequentialNumbers.State actorState = new SequentialNumbers.State(uan,ual);
                //Avoid active GC to avoid questions from other actors about this actor.
                muteGC();
                //Update inverse list.
                if ( state == null ){
                    actorState.getActorMemory().getInverseList().putInverseReference("rmsp://me");
                } else if ( state instanceof UniversalActor.State ){
                    activateGC();
                    setSource(state.getUAN(),state.getUAL());
                    String sourceName = null;
                    if ( state.getUAN() != null ){
                        sourceName = state.getUAN().toString();
                    } else if ( state.getUAL() != null ){
                        sourceName = state.getUAL().toString();
                    }
                    //Update forward list.
                    if ( uan != null ){
                        state.getActorMemory().getForwardList().putReference(uan);
                    } else if ( ual != null ){
                        state.getActorMemory().getForwardList().putReference(ual);
                    } else {
                        state.getActorMemory().getForwardList().putReference(actorState.getUAL());
                    }
                    if ( sourceName != null )
                        actorState.getActorMemory().getInverseList().putInverseReference(sourceName);
                }
                //Create a self reference within the actor.
                actorState.updateSelf(this);
                //Declares state of the Actor in the hash table.
                ServiceFactory.getNaming().setEntry(actorState.getUAN(),actorState.getUAL(),actorState);
                if ( getUAN() != null ){
                    ServiceFactory.getNaming().update(actorState.getUAN(),actorState.getUAL());
                }
            }
        } else if ( stateOrRef instanceof ActorReference ){
            //Create a dummy actor state and get the source as well.
            ActorReference source = (ActorReference) stateOrRef;
            SequentialNumbers.State actorState = new SequentialNumbers.State(uan,ual);
            //Avoid active GC to avoid questions from other actors about this actor.
            muteGC();
            //Update inverse list.
            actorState.getActorMemory().getInverseList().putInverseReference("rmsp://me");
            //Use the source's name so the inverse list can be updated.
            if ( source.getUAN() != null ){
                actorState.getActorMemory().getInverseList().putInverseReference(source.getUAN());
            } else if (source.getUAL() != null){
                actorState.getActorMemory().getInverseList().putInverseReference(source.getUAL());
            }
            //Create a self reference within the actor.
            actorState.updateSelf(this);
            //Declares state of the Actor in the hash table.
            ServiceFactory.getNaming().setEntry(actorState.getUAN(),actorState.getUAL(),actorState);
            if ( getUAN() != null ){
                ServiceFactory.getNaming().update(actorState.getUAN(),actorState.getUAL());
            }
        }
    }
    /**
     * Sends the construction message and returns the SequentialNumbers for local actors
     *   or the SequentialNumbers reference for remote actors.
     *   
     *		@return Returns the SequentialNumbers or SequentialNumbers reference.     	
     */
	public UniversalActor construct() {
		Object[] arguments;

		arguments = new Object[]{};
		send(new Message(this,this,"construct",arguments,null,null));

		return this;
	}

	/**
	 * Primary State field for this SequentialNumbers.
	 */
	public class State extends UniversalActor.State{
	public SequentialNumbers self;
	/**
	 * Updates the self reference of this actor.
	 * 
	 * @param ref
	 * 		The ActorReference to use as the self reference.
	 */
	public void updateSelf(ActorReference ref){
		((SequentialNumbers)ref).setUAL(getUAL());
		((SequentialNumbers)ref).setUAN(getUAN());
		self = new SequentialNumbers(false,getUAL());
		self.setUAN(getUAN());
		self.setUAL(getUAL());
		self.activateGC();
	}
	public void preAct(String[] args){
		getActorMemory().getInverseList().removeInverseReference("rmsp://me",1);
		Object[] arguments;
		arguments = new Object[]{args};
		self.send(new Message(self,self,"act",arguments,null,null,false));
	}

	/**
	 * Default Constructor for creating a SequentialNumbers.
	 */
	public State(){
        this(null,null);
    }
	/**
	 * Constructor for creating a UniversalActor SequentialNumbers locally.
	 * 
	 *		@param uan
	 *			The UAN to associate with SequentialNumbers's State.
	 *		@param ual
	 *			The UAL to associate with SequentialNumbers's State.
	 */
	public State(UAN uan,UAL ual){
		super(uan,ual);
		addClassName("examples.numbers1.SequentialNumbers$State");
		addMethodsForClasses();
	}

	/**
	 * Processes the specified message.  This overrides the process method of 
	 *   the SequentialNumbers's super class in order to perform specific SequentialNumbers
	 *   garbage collection.
	 *    
	 *		@param	message	
	 *			Fully constructed Message ready for processing.
	 */
	public void process(Message message){
        Method[] methods = getMatches(message.getMethodName());
        Object returnVal = null;
        Exception ex = null;
        if ( methods != null ){
            if ( !message.getMethodName().equals("die") )
                activateArgsGC(message);
            for ( int i = 0; i < methods.length; i++ ){
                //Attempt to invoke the message on the actor.
                try{
                    if ( methods[i].getParameterTypes().length != message.getArguments().length ){
                        continue;
                    }
                    returnVal = methods[i].invoke(this,message.getArguments());
                } catch ( Exception e ){
                    //Check to see if this is a manual exception for continuation handling.
                    if ( e.getCause() instanceof CurrentContinuationException ){
                        sendGeneratedMessages();
                        return;
                    } else if ( e instanceof InvocationTargetException ){
                        sendGeneratedMessages();
                        ex = (Exception) e.getCause();
                        break;
                    } else {
                        //Attempt another method invocation.
                        continue;
                    }
                }
                //Send any generated messages from processing the method.
                sendGeneratedMessages();
                //Resolves the continuation of the currently processing message.
                currentMessage.resolveContinuations(returnVal);
                return;
            }
        }
        //Output error messages.
        System.err.println("Message processing exception:");
        if ( message.getSource() != null ){
            System.err.println("\tSent by: " + message.getSource().toString());
        } else {
            System.err.println("\tSent by: unknown");
        }
        System.err.println("\tReceived by actor: " + toString());
        System.err.println("\tMessage: " + message.toString());
        if ( ex == null ){
            if ( methods == null ){
                System.err.println("\tNo methods with the same name found.");
            } else {
                System.err.println("\tDid not match any of the following: ");
                for ( int i = 0; i < methods.length; i++ ){
                    System.err.print("\t\tMethod: " + methods[i].getName() + "( ");
                    Class[] parameterTypes = methods[i].getParameterTypes();
                    for ( int j = 0; j < parameterTypes.length; j++ ){
                        System.err.print(parameterTypes[j].getName() + " ");
                    }
                    System.err.println(")");
                }
            }
        } else {
            System.err.println("\tThrew exception: " + ex);
            ex.printStackTrace();
        }
    }
 	public void construct(){
	}
 	public void act(String[] args){
 	
 		Object[] arguments;

 		Number number = (Number) new Number( this ).construct( 0L );

 		AdderPrinter printer = (AdderPrinter) new AdderPrinter( this ).construct( number );

 		for (int i = 0; i < 10; i++) {
 			arguments = new Object[]{};
            __messages.add(new Message(self,printer,"go",arguments,null,null));
                 		} 
        arguments = new Object[]{};
        __messages.add(new Message(self,standardOutput,"println",arguments,null,null));
 		

 	}

	} //End of State definition for SequentialNumbers.
}
