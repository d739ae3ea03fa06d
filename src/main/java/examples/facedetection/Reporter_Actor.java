/*
 * Runs as a SALSA actor that prints the text sent to it. report queues a println message to this
 * theater's standardOutput. The constructor either asks another theater to build the actor or
 * builds and registers a State locally. process dispatches each incoming message to report or
 * construct by name and argument count. ExternalSort sends it report messages only when its
 * reporting flag is on.
 */
package examples.facedetection;

import gc.WeakReference;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import salsa.language.ActorReference;
import salsa.language.Message;
import salsa.language.ServiceFactory;
import salsa.language.UniversalActor;
import salsa.language.exceptions.CurrentContinuationException;
import salsa.naming.UAL;
import salsa.naming.UAN;

/** Prints the reports of an experiment's actors on its theater's standard output. */
public class Reporter_Actor extends UniversalActor {

    /**
     * Makes a reference bound to a ual with no State. updateSelf uses it to build self, and
     * byReference is ignored.
     */
    public Reporter_Actor( boolean byReference, UAL ual ) {
        super( false, ual );
    }

    /** Creates the actor here, at another theater, or on behalf of the reference that asked for it. */
    public Reporter_Actor( UAN uan, UAL ual, Object creator ) {
        // A null creator means a top-level launch and a State creator means a parent. A creator
        // that is neither a State nor an ActorReference leaves the actor without a registered
        // State.
        if ( creator == null || creator instanceof UniversalActor.State ) {
            UniversalActor.State parent = (UniversalActor.State) creator;
            // For a ual on another theater, the parent stores the new name and becomes the source.
            // Creation then goes there by the class name string, which must match this class's
            // full name.
            if ( ual != null && !ual.getLocation().equals( ServiceFactory.getTheater().getLocation() ) ) {
                WeakReference parentReference = null;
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
                createRemotely( uan, ual, "examples.facedetection.Reporter_Actor", parentReference );
                return;
            }
            State state = new State( uan, ual );
            muteGC();
            if ( parent == null ) {
                state.getActorMemory().getInverseList().putInverseReference( "rmsp://me" );
            } else {
                activateGC();
                setSource( parent.getUAN(), parent.getUAL() );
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
     * updateSelf runs first because the getUAN check reads the uan it copies from the State.
     */
    private void register( State state ) {
        state.updateSelf( this );
        ServiceFactory.getNaming().setEntry( state.getUAN(), state.getUAL(), state );
        if ( getUAN() != null )
            ServiceFactory.getNaming().update( state.getUAN(), state.getUAL() );
    }

    /**
     * Queues construct and returns before it runs, so report messages sent at once follow it.
     */
    public UniversalActor construct() {
        send( new Message( this, this, "construct", new Object[0], null, null ) );
        return this;
    }

    public class State extends UniversalActor.State {
        /**
         * Source of the println messages. It is set by updateSelf and null before registration.
         */
        public Reporter_Actor self;

        /**
         * Gives the caller's reference the State's names and builds self as a separate handle to
         * the same ual.
         */
        public void updateSelf( ActorReference reference ) {
            ((Reporter_Actor) reference).setUAL( getUAL() );
            ((Reporter_Actor) reference).setUAN( getUAN() );
            self = new Reporter_Actor( false, getUAL() );
            self.setUAN( getUAN() );
            self.setUAL( getUAL() );
            self.activateGC();
        }

        public State( UAN uan, UAL ual ) {
            super( uan, ual );
            addClassName( "examples.facedetection.Reporter_Actor$State" );
            addMethodsForClasses();
        }

        // Dispatches the message by reflection to the method with a matching name and arity
        public void process( Message message ) {
            // Candidates come from getMatches by name; null means no method has the name.
            Method[] methods = getMatches( message.getMethodName() );
            Exception thrown = null;
            if ( methods != null ) {
                // Arguments of every message except die have collection turned on.
                if ( !message.getMethodName().equals( "die" ) )
                    activateArgsGC( message );
                for ( int i = 0; i < methods.length; i++ ) {
                    Object result;
                    try {
                        // A method is tried only if its arity matches. A type mismatch makes
                        // invoke throw, and the loop goes on to the next candidate.
                        if ( methods[i].getParameterTypes().length != message.getArguments().length )
                            continue;
                        result = methods[i].invoke( this, message.getArguments() );
                    } catch ( Exception e ) {
                        // A CurrentContinuationException sends the queued messages and returns
                        // without resolving continuations.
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
                    // On success, the queued println goes out before continuations receive the
                    // return value.
                    sendGeneratedMessages();
                    currentMessage.resolveContinuations( result );
                    return;
                }
            }
            // Reached only when no method completed; it prints sender, receiver, message and the
            // cause.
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
         * Empty match for the zero-argument construct message.
         */
        public void construct() {
        }

        // Prints the text on this theater's standard output
        public void report( String text ) {
            // The text is queued unchanged, one println per report, and leaves when process calls
            // sendGeneratedMessages.
            Object[] message_args = {text};
            __messages.add( new Message( self, standardOutput, "println", message_args, null, null ) );
        }
    }
}
