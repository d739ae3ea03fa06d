/*
 * Runs one parallel face detection experiment as an actor. main reads the uan, ual and identifier
 * system properties, creates the actor and sends it preAct or act. The nested State holds the
 * behaviour: start_app parses the arguments, creates a Reporter_Actor and local and remote
 * Face_Detector workers, and sends each worker start_up. Workers then pull image names through
 * get_image, and the last worker to find the list empty triggers wrap_up, which reports the run
 * time and status to the Exp_Starter. Messages a method adds to __messages go out only after it
 * returns, when process calls sendGeneratedMessages.
 */
package examples.facedetection;

import gc.WeakReference;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import salsa.language.ActorReference;
import salsa.language.Message;
import salsa.language.RunTime;
import salsa.language.ServiceFactory;
import salsa.language.Token;
import salsa.language.UniversalActor;
import salsa.language.exceptions.CurrentContinuationException;
import salsa.naming.UAL;
import salsa.naming.UAN;

public class Phone_App_Manager extends UniversalActor {

    
    /**
     * Rules for the system properties: ual needs uan, and identifier cannot be combined with ual.
     * Any breach prints the values and exits with status 0 before an actor is created.
     */
    public static void main( String[] args ) {
        UAN uan = null;
        UAL ual = null;
        
        if ( System.getProperty("uan") != null ) {
            uan = new UAN( System.getProperty("uan") );
            ServiceFactory.getTheater();
            RunTime.receivedUniversalActor();
        }

        if ( System.getProperty("ual") != null ) {
            ual = new UAL( System.getProperty("ual") );
            if ( uan == null ) {
                System.err.println( "Actor Creation Error:" );
                System.err.println( "\tuan: "+uan );
                System.err.println( "\tual: "+ual );
                System.err.println( "\tIdentifier: "+System.getProperty("identifier") );
                System.err.println( "\tCannot specify an actor to have a ual at runtime without a uan." );
                System.err.println( "\tTo give an actor a specific ual at runtime, use the identifier system property." );
                System.exit(0);
            }
            RunTime.receivedUniversalActor();
        }
        
        if ( System.getProperty("identifier") != null ) {
            if ( ual != null ) {
                System.err.println( "Actor Creation Error:" );
                System.err.println( "\tuan: "+uan );
                System.err.println( "\tual: "+ual );
                System.err.println( "\tIdentifier: "+System.getProperty("identifier") );
                System.err.println( "\tCannot specify an identifier and a ual with system properties when creating an actor." );
                System.exit(0);
            }
            // The identifier is appended to the local theater location, so a location ending in
            // "/" plus identifier "mgr" gives a UAL ending in "/mgr".
            ual = new UAL( ServiceFactory.getTheater().getLocation()+System.getProperty("identifier") );
        }
        
        RunTime.receivedMessage();
        Phone_App_Manager phone_app_manager = (Phone_App_Manager)(new Phone_App_Manager(uan,ual,null)).construct();
        
        WeakReference reference = new WeakReference(uan,ual);
        Object[] arguments = {args};
        // preAct is sent when the actor has no UAL or lives on this theater; act is sent when the
        // UAL points to another theater.
        if ( ual == null || ual.getLocation().equals(ServiceFactory.getTheater().getLocation()) ) 
            phone_app_manager.send(new Message(reference,reference,"preAct",arguments,false));
        else
            phone_app_manager.send(new Message(reference,reference,"act",arguments,false));
            
        RunTime.finishedProcessingMessage();
    }
    
    /**
     * These lookups only build a reference to an existing actor through the (boolean, UAN/UAL)
     * constructors, so no State or naming entry is created.
     */
    public static ActorReference getReferenceByName( UAN uan ) { 
        return new Phone_App_Manager(false,uan);
    }
    public static ActorReference getReferenceByName( String uan ) {
        return getReferenceByName( new UAN(uan) );
    }
    
    public static ActorReference getReferenceByLocation( UAL ual ) {
        return new Phone_App_Manager(false,ual);
    }
    public static ActorReference getReferenceByLocation( String ual ) {
        return getReferenceByLocation( new UAL(ual) );
    }

  /**
   * Constructor for a reference to an existing actor.
   */
  public Phone_App_Manager( boolean usedForRemoteCreation, UAN uan ) {
    // The usedForRemoteCreation flag is ignored; super always receives false.
    super( false, uan );
  }

  /**
   * Constructor for a reference to an existing actor.
   */
  public Phone_App_Manager( boolean usedForRemoteCreation, UAL ual ) {
    super( false, ual );
  }
    
    
    public Phone_App_Manager( UAN uan, UniversalActor.State creator ) {
        this(uan,null,creator);
    }

    public Phone_App_Manager( UAL ual, UniversalActor.State creator ) {
        this(null,ual,creator);
    }

    public Phone_App_Manager( UniversalActor.State creator ) {
        this(null,null,creator);
    }

    public Phone_App_Manager( ) {
    }
    
    public Phone_App_Manager( UAN uan, UAL ual, Object creator ) {
        
        // The three branches cover a UniversalActor.State or null creator (local or remote
        // creation), and an ActorReference creator.
        if ( creator instanceof UniversalActor.State || creator == null) {
        UniversalActor.State state = (UniversalActor.State)creator;
        // A UAL on another theater means the actor is built there by createRemotely; this object
        // stays a plain reference, and the early return skips local State creation.
        if ( ual != null && !ual.getLocation().equals(ServiceFactory.getTheater().getLocation()) ) {
            WeakReference context = null;
            if (state != null && state.getUAL() != null) {
                context = new WeakReference(state.getUAN(),state.getUAL());
            }

            if (state != null) {
            if (uan != null) {
                // The creator's forward list records the new actor for garbage collection, using
                // the UAN when there is one and otherwise the UAL.
                state.getActorMemory().getForwardList().putReference(uan);
            } else if (ual != null) {
                state.getActorMemory().getForwardList().putReference(ual);
            }

            setSource(state.getUAN(),state.getUAL());
            activateGC();
            }

            createRemotely(uan,ual,"examples.facedetection.Phone_App_Manager",context);
            return;
        }

        State gc_state = new State(uan,ual);
        
        
        muteGC();
        if (state==null) {
            gc_state.getActorMemory().getInverseList().putInverseReference("rmsp://me");
        } else if (state instanceof UniversalActor.State) {
            
            activateGC();
            
            setSource(state.getUAN(),state.getUAL());
            
            String sourceName = null;
            if (state.getUAN() != null) {
                sourceName = state.getUAN().toString();
            } else if (state.getUAL() != null) {
                sourceName = state.getUAL().toString();
            }
            
            if (uan != null) {
                state.getActorMemory().getForwardList().putReference(uan);
            } else if (ual != null) {
                state.getActorMemory().getForwardList().putReference(ual);
            } else {
                // With neither a UAN nor a UAL supplied, the forward reference uses the UAL the
                // new State assigned itself.
                state.getActorMemory().getForwardList().putReference(gc_state.getUAL());
            }

            if (sourceName != null) {
                gc_state.getActorMemory().getInverseList().putInverseReference(sourceName);
            }
        }
        
        // updateSelf copies the State's UAN and UAL onto this reference before the naming service
        // stores the State; the naming update runs only for named actors.
        gc_state.updateSelf(this);
        ServiceFactory.getNaming().setEntry(gc_state.getUAN(),gc_state.getUAL(),gc_state);
        if (getUAN() != null) {
            ServiceFactory.getNaming().update(gc_state.getUAN(),gc_state.getUAL());
        }
        
        } else if ( creator instanceof ActorReference ) {
        ActorReference ref = (ActorReference)creator;
        State gc_state = new State(uan,ual);
        
        
        muteGC();
        gc_state.getActorMemory().getInverseList().putInverseReference("rmsp://me");
        
            if (ref.getUAN() != null) {
                gc_state.getActorMemory().getInverseList().putInverseReference(ref.getUAN());
            } else if (ref.getUAL() != null) {
                gc_state.getActorMemory().getInverseList().putInverseReference(ref.getUAL());
            }
        
        
        gc_state.updateSelf(this);
        ServiceFactory.getNaming().setEntry(gc_state.getUAN(),gc_state.getUAL(),gc_state);
        if (getUAN() != null) {
            ServiceFactory.getNaming().update(gc_state.getUAN(),gc_state.getUAL());
        }
        
        }
    }

    
    /**
     * Queues a "construct" message with no arguments, which process dispatches to State.construct.
     * Returning this lets callers cast and use the reference at once.
     */
    public UniversalActor construct() {
        send(new Message(this,this,"construct",new Object[0],null,null));

        return this;
    }

    public class State extends UniversalActor.State {

        
    public Phone_App_Manager self;

    
    /**
     * Points the outside reference at this State's identity and builds a separate self reference,
     * which every queued Message uses as its sender.
     */
    public void updateSelf( ActorReference ref ) {
        ((Phone_App_Manager)ref).setUAL(getUAL());
        ((Phone_App_Manager)ref).setUAN(getUAN());
        self = new Phone_App_Manager(false,getUAL());
        self.setUAN(getUAN());
        self.setUAL(getUAL());
        self.activateGC();
    }

        public State() {
            this(null,null);
        }

        public State( UAN uan, UAL ual ) {
            super(uan,ual);
            // The class name and method table are registered here so that getMatches in process
            // can look methods up by name.
            addClassName( "examples.facedetection.Phone_App_Manager$State" );
            addMethodsForClasses();
        }

        // Dispatches the message by reflection to the method with a matching name and arity
        public void process( Message _message ) {
            
            Method selectedMethod = null;
            Object returnObject = null;
            Exception methodThrowDown = null;
            // Candidates are chosen by name only; a null result means no method has that name.
            Method[] methods = getMatches( _message.getMethodName() );
            if( methods != null ) {
                // Argument garbage-collection bookkeeping is done for every message except "die".
                if( !_message.getMethodName().equals( "die" ) ) {
                    activateArgsGC( _message );
                }
                for( int i = 0; i < methods.length; i++ ) {
                    try {
                        Class[] types = methods[i].getParameterTypes();
                        // Only the argument count is compared. The first method with the right
                        // arity is invoked, and an exception from invoke itself (for example wrong
                        // argument types) falls through to the next candidate.
                        if( types.length != _message.getArguments().length ) {
                            continue;
                        }

                        selectedMethod = methods[i];
                        returnObject = selectedMethod.invoke( this, _message.getArguments() );
                    } catch( Exception e ) {
                        // A CurrentContinuationException means the method passed its result on to
                        // another message. Queued messages are sent, but continuations are not
                        // resolved here.
                        if( e.getCause() instanceof CurrentContinuationException ) {
                            sendGeneratedMessages();
                            return;
                        } 
                        else if( e instanceof InvocationTargetException ) {
                            sendGeneratedMessages();
                            methodThrowDown = (Exception)e.getCause();
                            break;
                        }
                        continue;
                    }

                    sendGeneratedMessages();

                    // The return value resolves the continuations of the current message, so any
                    // tokens waiting on it receive the result.
                    currentMessage.resolveContinuations( returnObject );
                    return;
                }
            }
            // This report is reached only when no candidate ran successfully, either because no
            // arity matched or because the method threw an exception.
            System.err.println( "Message processing exception:" );
            if( _message.getSource() != null ) {
                System.err.println( "\tSent by: "+_message.getSource().toString() );
            } else {
                System.err.println( "\tSent by: unknown" );
            }
            System.err.println( "\tReceived by actor: "+toString() );
            System.err.println( "\tMessage: "+_message.toString() );
            if( methodThrowDown == null ) {
                if( methods == null ) {
                    System.err.println( "\tNo methods with the same name found." );
                    return;
                } 
                else {
                    System.err.println( "\tDid not match any of the following: ");
                    for( int i = 0; i < methods.length; i++ ) {
                        System.err.print("\t\tMethod: "+methods[i].getName()+"( " );
                        Class[] types = methods[i].getParameterTypes();
                        for( int j = 0; j < types.length; j++ ) {
                            System.err.print( types[j].getName()+" " );
                        }
                        System.err.println(")");
                    }
                }
            } 
            else {
                System.err.println( "\tThrew exception: "+methodThrowDown );
                methodThrowDown.printStackTrace();
            }
            
        }
        

        

long serialVersionUID = 1L;

 

	String name_server;
	String phone_theater;
	String remote_theater;
        String[] image_names; 
        
        
    /**
     * A FIFO queue of image names that workers drain through get_image.
     */
    ArrayList<String> images = new ArrayList<>();
        int no_local_workers;
        int no_remote_workers;
        ArrayList face_detector_workers = new ArrayList();
        
        /**
         * Counts the get_image calls that found the queue empty, which is one per finished worker.
         */
        int finished_face_detector_workers;
        boolean isReporting;
        String report_theater;
        
        Exp_Starter exp_starter = null;
        String status;
        
        Reporter_Actor reporter_actor;
        long startTime;
        long finalTime;
        long total_run_time;

        
        public void construct() {
            
            
            // -1 marks start, end and total time as not yet measured.
            total_run_time = -1;
            startTime = finalTime = total_run_time;
            
            no_local_workers = 0;
            no_remote_workers = 0;
            finished_face_detector_workers = 0;
        }
        
        /**
         * The layout of args is name_server, phone_theater, remote_theater, local worker count,
         * remote worker count, one or more image names, the report flag and report_theater. For
         * example, 9 args give 9-7=2 images (args[5], args[6]), with the flag in args[7] and the
         * theater in args[8].
         */
        public void start_app (Exp_Starter exp_starter, String[] args) {
            
            // Start the whole thing!
            
            
            

            
            setStatus("RUNNING");            

            this.exp_starter = exp_starter;
            
            
            
            // The token makes the second println wait for the first, so the two start lines print
            // in order.
            salsa.language.Token token = new salsa.language.Token();
            __messages.add(new Message(self,standardOutput,"println",new Object[] {"PHONE_APP: App started."},null,token));

            __messages.add(new Message(self,standardOutput,"println",new Object[] {"PHONE_APP: Experiment 22 Ver. 3"},token,null));
            
            
            

            
            int arr_length;
            arr_length = args.length;
        // With fewer than 8 args there is not even one image name. The status becomes FAILED, and
        // no reporter or workers are created.
        if (arr_length<8) {
            __messages.add(new Message(self,standardOutput,"println",new Object[] {"PHONE_APP: Correct call requires following arguments: [name_server] [phone_theater] [remote_theater]  [no_local_actors] [no_remote_actors] [image_names] [report_on/report_off] [report_theater]"},null,null));
            setStatus("FAILED: Wrong number of initial calling arguments.");
            return;
        }
        
            
            
            //  - set up local roles
            name_server = args[ 0 ];
            phone_theater = args[ 1 ];
            remote_theater = args[ 2 ];

            //  - number of local and remote workers
            no_local_workers = Integer.parseInt( args[ 3 ] );
            no_remote_workers= Integer.parseInt( args[ 4 ] );
            
            //  - collect the image names
            image_names = new String[ arr_length - 7 ];
            for (int i = 0; i < image_names.length; i++ ) {
                image_names[i] = args[ 5 + i ];
                images.add(args[5+i]);
            }
            
            // Reporting is on only for "report_on", ignoring case; any other value turns it off.
            if ( args[arr_length-2].equalsIgnoreCase("report_on") ) {
                isReporting = true;
            }
            else
                isReporting = false;
            
            report_theater = args[arr_length-1];
            
            // *************************************************************
            // add the report actor
            reporter_actor = (Reporter_Actor) (new Reporter_Actor(new UAN(name_server+"reporter"),new UAL(report_theater+"reporter"),this)).construct();
            
            
            __messages.add(new Message(self,standardOutput,"println",new Object[] {"PHONE_APP: Par. Face Det. Comp. started..."},null,null));
            // *************************************************************
            
            report("Starting Parallel Face Detection Experiment");

            // mark the starting time
            this.startTime = System.currentTimeMillis();
            
            // create locally a given number of actors
            for ( int i=0; i< no_local_workers; i++) {
                // Local workers get only a UAN, so they are created on this theater. Remote
                // workers also get a UAL under remote_theater.
                Face_Detector a = (Face_Detector) (new Face_Detector(new UAN(name_server+"LocalFaceDetector"+i),this)).construct(reporter_actor,isReporting);
                face_detector_workers.add(a);
            }
            
            // create on remote theater actors as well
            for ( int i=0; i< no_remote_workers; i++) {
                Face_Detector a = (Face_Detector) (new Face_Detector(new UAN(name_server+"RemoteFaceDetector"+i), new UAL(remote_theater+"RemoteFaceDetector"+i), this)).construct(reporter_actor,isReporting);
                face_detector_workers.add(a);
            }
            
            
            // The start_up messages wait in __messages and are sent once start_app returns.
            for ( int i = 0; i < face_detector_workers.size(); i++) {
                // hand each worker a reference to this manager
                __messages.add(new Message(self,face_detector_workers.get(i),"start_up",new Object[] {self},null,null));
            }
            
        }
        
        
        
        /**
         * Hands out the oldest remaining name. Once the queue is empty, each call counts one more
         * finished worker and returns null. With 3 workers, the third null reply queues wrap_up;
         * with no workers, wrap_up is never queued.
         */
        public String get_image() {
            if ( images.size() > 0) {
                return images.remove(0);
            }
            else {
                finished_face_detector_workers++;
                if ( finished_face_detector_workers == face_detector_workers.size() ) {
                __messages.add(new Message(self,self,"wrap_up",new Object[0],null,null));
                }
                return null;
            }
        }
        
        
        /**
         * endTimer runs first so that total_run_time is set before it is sent to exp_starter
         * together with the SUCCESS status.
         */
        public void wrap_up() {

            endTimer();
            
            
            this.setStatus("SUCCESS");
            report("PHONE_APP: Phone App. Manager Finished.");
            __messages.add(new Message(self,standardOutput,"println",new Object[] {"PHONE_APP: Phone App. Manager Finished."},null,null));
            __messages.add(new Message(self,exp_starter,"wrap_up",new Object[] {total_run_time,status},null,null));
        }
        

        /**
         * Does nothing when reporting is off; otherwise the text goes to reporter_actor as a
         * "report" message.
         */
        public void report(String text) {
            // forward the text to the reporter actor when reporting is on
            if ( isReporting ) {
                __messages.add(new Message(self,reporter_actor,"report",new Object[] {text},null,null));
            }
        }
        
        
        // ----------------------------------------------------------------------------
    
        public void setStatus (String status) {
            this.status = status;
        }
        
        public String getStatus () {
            return status;
        }
        
        /**
         * For example, a start of 1000 ms and a finish of 4500 ms give total_run_time 3500 ms.
         */
        public void endTimer() {
            finalTime = System.currentTimeMillis();
            total_run_time =  this.finalTime - this.startTime;
        }
        
        /**
         * Does nothing; a message to it only resolves its continuations in process.
         */
        public void dummy( ) {
        }
        
        
        public void dummy_collectToken(Object[] object ) {
        }
        
        }
}
