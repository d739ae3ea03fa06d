/*
 * Launches the external-sort experiment as a SALSA actor. main reads the uan, ual and identifier
 * system properties, builds the actor through the three-argument constructor, and sends it a first
 * message. That message is preAct when the actor sits on this theater and act when it was placed
 * elsewhere. The constructor either passes creation to another theater, or builds a State, records
 * the garbage-collection references between creator and created, and registers the State with the
 * naming service. Every later message reaches State.process, which picks a method by name and
 * argument count. act hands the launch arguments to a new Phone_App_Manager, and wrap_up prints
 * whatever result comes back.
 */
package examples.exsort;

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

/** Starts the external-sort experiment: a Phone_App_Manager beside it runs it and reports back. */
public class Exp_Starter extends UniversalActor {

    /**
     * uan and ual stay null unless their properties are set, and the identifier property can stand
     * in for a ual. The two checks below reject the property combinations that conflict before any
     * actor exists.
     */
    public static void main( String[] args ) {
        UAN uan = null;
        UAL ual = null;
        // The result of getTheater is dropped here; only the call itself is made before the actor
        // is counted as received.
        if ( System.getProperty("uan") != null ) {
            uan = new UAN( System.getProperty("uan") );
            ServiceFactory.getTheater();
            RunTime.receivedUniversalActor();
        }
        if ( System.getProperty("ual") != null ) {
            ual = new UAL( System.getProperty("ual") );
            // A fixed ual without a uan is refused. The error lists all three property values and
            // the process exits with status 0.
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
            // identifier and ual both decide the actor's ual, so they are exclusive. The
            // identifier text is appended directly to the theater's location string, with nothing
            // added between: location loc and identifier id give the ual text loc followed by id.
            if ( ual != null ) {
                System.err.println( "Actor Creation Error:" );
                System.err.println( "\tuan: "+uan );
                System.err.println( "\tual: "+ual );
                System.err.println( "\tIdentifier: "+System.getProperty("identifier") );
                System.err.println( "\tCannot specify an identifier and a ual with system properties when creating an actor." );
                System.exit(0);
            }
            ual = new UAL( ServiceFactory.getTheater().getLocation()+System.getProperty("identifier") );
        }
        // Creating the actor and sending its first message count as one message being processed,
        // closed by finishedProcessingMessage at the end of main.
        RunTime.receivedMessage();
        // construct sends a zero-argument construct message to the actor before preAct or act is
        // sent, and returns the same object.
        Exp_Starter starter = (Exp_Starter)(new Exp_Starter(uan,ual,null)).construct();
        // The first message uses a weak reference built from the same uan and ual as both its
        // source and its target, not the actor object.
        WeakReference reference = new WeakReference(uan,ual);
        Object[] message_args = {args};
        if ( ual == null || ual.getLocation().equals(ServiceFactory.getTheater().getLocation()) )
            starter.send(new Message(reference,reference,"preAct",message_args,false));
        else
            starter.send(new Message(reference,reference,"act",message_args,false));
        RunTime.finishedProcessingMessage();
    }

    /**
     * Binds a reference to a ual without building or registering a State. updateSelf uses it for
     * the self handle. byReference is ignored and false is always passed up.
     */
    public Exp_Starter( boolean byReference, UAL ual ) {
        super( false, ual );
    }

    /** Creates the actor here, at another theater, or on behalf of the reference that asked for it. */
    public Exp_Starter( UAN uan, UAL ual, Object creator ) {
        // A null creator comes from main; a State creator is a parent actor. A creator that is
        // neither a State nor an ActorReference matches no branch, so no State is built or
        // registered.
        if ( creator == null || creator instanceof UniversalActor.State ) {
            UniversalActor.State parent = (UniversalActor.State) creator;
            // When the requested ual points at another theater, nothing is built here. A parent,
            // if there is one, records the new name in its forward list and becomes the source.
            // createRemotely then names the class by the string, which must equal this class's
            // full name.
            if ( ual != null && !ual.getLocation().equals( ServiceFactory.getTheater().getLocation() ) ) {
                WeakReference parentReference = null;
                // The parent is passed along only when it has a ual. A parent with only a uan is
                // still added to the forward list.
                if ( parent != null && parent.getUAL() != null )
                    parentReference = new WeakReference( parent.getUAN(), parent.getUAL() );
                if ( parent != null ) {
                    if ( uan != null )
                        parent.getActorMemory().getForwardList().putReference( uan );
                    else
                        parent.getActorMemory().getForwardList().putReference( ual );
                    setSource( parent.getUAN(), parent.getUAL() );
                    activateGC();
                }
                createRemotely( uan, ual, "examples.exsort.Exp_Starter", parentReference );
                return;
            }
            State state = new State( uan, ual );
            // Collection is muted first. With no parent it stays muted; with a parent, activateGC
            // is called before the references are recorded.
            muteGC();
            if ( parent == null ) {
                state.getActorMemory().getInverseList().putInverseReference( "rmsp://me" );
            } else {
                activateGC();
                setSource( parent.getUAN(), parent.getUAL() );
                // The parent's forward list gets the uan if given, otherwise the requested ual,
                // otherwise the ual the new State received. The child's inverse list then gets the
                // parent's uan text, or its ual text when the parent has no uan.
                if ( uan != null )
                    parent.getActorMemory().getForwardList().putReference( uan );
                else if ( ual != null )
                    parent.getActorMemory().getForwardList().putReference( ual );
                else
                    parent.getActorMemory().getForwardList().putReference( state.getUAL() );
                state.getActorMemory().getInverseList().putInverseReference( parent.getUAN() != null ? parent.getUAN().toString() : parent.getUAL().toString() );
            }
            register( state );
        } else if ( creator instanceof ActorReference ) {
            ActorReference reference = (ActorReference) creator;
            State state = new State( uan, ual );
            muteGC();
            state.getActorMemory().getInverseList().putInverseReference( "rmsp://me" );
            if ( reference.getUAN() != null )
                state.getActorMemory().getInverseList().putInverseReference( reference.getUAN() );
            else if ( reference.getUAL() != null )
                state.getActorMemory().getInverseList().putInverseReference( reference.getUAL() );
            register( state );
        }
    }

    /**
     * updateSelf must come first, because the getUAN check reads the uan it has just copied from
     * the State onto this reference.
     */
    private void register( State state ) {
        state.updateSelf( this );
        ServiceFactory.getNaming().setEntry( state.getUAN(), state.getUAL(), state );
        if ( getUAN() != null )
            ServiceFactory.getNaming().update( state.getUAN(), state.getUAL() );
    }

    /**
     * Returns at once. The State's construct runs when the queued message is processed, so the
     * caller holds the reference before that happens.
     */
    public UniversalActor construct() {
        send( new Message( this, this, "construct", new Object[0], null, null ) );
        return this;
    }

    public class State extends UniversalActor.State {
        /**
         * Source and target for the messages this State sends. It is null until updateSelf runs
         * during registration.
         */
        public Exp_Starter self;

        /**
         * Copies the State's uan and ual onto the caller's reference. It then builds self as a
         * separate by-reference actor for the same ual, with collection on.
         */
        public void updateSelf( ActorReference reference ) {
            ((Exp_Starter) reference).setUAL( getUAL() );
            ((Exp_Starter) reference).setUAN( getUAN() );
            self = new Exp_Starter( false, getUAL() );
            self.setUAN( getUAN() );
            self.setUAL( getUAL() );
            self.activateGC();
        }

        public State( UAN uan, UAL ual ) {
            super( uan, ual );
            addClassName( "examples.exsort.Exp_Starter$State" );
            addMethodsForClasses();
        }

        /**
         * Runs only for an actor created on this theater. It drops the root holder set by the
         * constructor and passes the same arguments on to act.
         */
        public void preAct( String[] args ) {
            getActorMemory().getInverseList().removeInverseReference( "rmsp://me", 1 );
            Object[] message_args = {args};
            self.send( new Message( self, self, "act", message_args, null, null, false ) );
        }

        // Dispatches the message by reflection to the method with a matching name and arity
        public void process( Message message ) {
            // getMatches yields every method registered under this name, possibly several
            // overloads, or null when there are none.
            Method[] methods = getMatches( message.getMethodName() );
            Exception thrown = null;
            if ( methods != null ) {
                // Every message except die has the garbage collection of its arguments turned on
                // before the call.
                if ( !message.getMethodName().equals( "die" ) )
                    activateArgsGC( message );
                for ( int i = 0; i < methods.length; i++ ) {
                    Object result;
                    try {
                        // Only arity is checked here. If a method of the right arity has parameter
                        // types that do not fit, invoke throws an exception that is neither of the
                        // two handled kinds, and the loop tries the next candidate.
                        if ( methods[i].getParameterTypes().length != message.getArguments().length )
                            continue;
                        result = methods[i].invoke( this, message.getArguments() );
                    } catch ( Exception e ) {
                        // A wrapped CurrentContinuationException ends processing without an error
                        // report. Messages queued so far are sent, and continuations are left
                        // unresolved.
                        if ( e.getCause() instanceof CurrentContinuationException ) {
                            sendGeneratedMessages();
                            return;
                        } else if ( e instanceof InvocationTargetException ) {
                            sendGeneratedMessages();
                            thrown = (Exception) e.getCause();
                            break;
                        }
                        continue;
                    }
                    // On success, the queued messages go out first. Then continuations waiting on
                    // this message get the return value, which is null for a void method.
                    sendGeneratedMessages();
                    currentMessage.resolveContinuations( result );
                    return;
                }
            }
            // Reached only when no candidate finished. The report names the sender (or "unknown"),
            // the receiver and the message, then shows the thrown exception, the missing name, or
            // each signature that was tried.
            System.err.println( "Message processing exception:" );
            System.err.println( "\tSent by: " + ( message.getSource() != null ? message.getSource().toString() : "unknown" ) );
            System.err.println( "\tReceived by actor: " + toString() );
            System.err.println( "\tMessage: " + message.toString() );
            if ( thrown != null ) {
                System.err.println( "\tThrew exception: " + thrown );
                thrown.printStackTrace();
            } else if ( methods == null ) {
                System.err.println( "\tNo methods with the same name found." );
            } else {
                System.err.println( "\tDid not match any of the following: " );
                for ( int i = 0; i < methods.length; i++ ) {
                    System.err.print( "\t\tMethod: " + methods[i].getName() + "( " );
                    for ( Class type : methods[i].getParameterTypes() )
                        System.err.print( type.getName() + " " );
                    System.err.println( ")" );
                }
            }
        }

        /**
         * Has no body. It gives the construct message a zero-argument method to match.
         */
        public void construct() {
        }

        // Makes the manager beside this actor and hands it the experiment's arguments
        public void act( String[] args ) {
            // The State itself is passed as creator of the manager. start_app then carries self
            // first and the launch arguments second.
            Phone_App_Manager manager = (Phone_App_Manager) new Phone_App_Manager( this ).construct();
            Object[] message_args = {self, args};
            __messages.add( new Message( self, manager, "start_app", message_args, null, null ) );
        }

        /**
         * Only queues a println to standardOutput. For example, 1520 and "done" print
         * "EXP_STARTER: Experiment ended with status done in 1520 ms."
         */
        public void wrap_up( long total_run_time, String status ) {
            Object[] message_args = {"EXP_STARTER: Experiment ended with status " + status + " in " + total_run_time + " ms."};
            __messages.add( new Message( self, standardOutput, "println", message_args, null, null ) );
        }
    }
}
