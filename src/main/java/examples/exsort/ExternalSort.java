/*
 * Sorts the lines of a text file into an output file inside a SALSA actor, repeating the sort a
 * set number of times and timing each pass. The outer class handles creation and registration.
 * construct carries a reporter and a reporting flag into the State. start_up then drives sort and
 * report, and finally queues wrap_up to the manager. sort reads the input in runs of at most
 * RUN_LINES lines and sorts each run in memory into a temporary file. It then merges the runs
 * through a priority queue that holds each run's current line, and deletes the runs afterwards.
 */
package examples.exsort;

import examples.facedetection.Reporter_Actor;

import gc.WeakReference;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import salsa.language.ActorReference;
import salsa.language.Message;
import salsa.language.ServiceFactory;
import salsa.language.UniversalActor;
import salsa.language.exceptions.CurrentContinuationException;
import salsa.naming.UAL;
import salsa.naming.UAN;

/** Sorts a text file's lines into another file, as an external sort: sorted runs of bounded size, then merged. */
public class ExternalSort extends UniversalActor {

    /**
     * Binds a reference to a ual without building a State; updateSelf uses it for self.
     * byReference is ignored.
     */
    public ExternalSort( boolean byReference, UAL ual ) {
        super( false, ual );
    }

    /** Creates the actor here, at another theater, or on behalf of the reference that asked for it. */
    public ExternalSort( UAN uan, UAL ual, Object creator ) {
        // A null creator means a top-level creation and a State creator means a parent actor. Any
        // other creator type, except ActorReference, leaves the actor without a registered State.
        if ( creator == null || creator instanceof UniversalActor.State ) {
            UniversalActor.State parent = (UniversalActor.State) creator;
            // For a ual at another theater, the parent records the name and becomes the source.
            // createRemotely then builds the class named by the string there, so the string must
            // equal this class's full name.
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
                createRemotely( uan, ual, "examples.exsort.ExternalSort", parentReference );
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
     * updateSelf copies the State's uan onto this reference, which the getUAN check then reads.
     * Only an actor with a uan sends the naming update.
     */
    private void register( State state ) {
        state.updateSelf( this );
        ServiceFactory.getNaming().setEntry( state.getUAN(), state.getUAL(), state );
        if ( getUAN() != null )
            ServiceFactory.getNaming().update( state.getUAN(), state.getUAL() );
    }

    /**
     * The flag is boxed into the argument array and unboxed when process invokes State.construct.
     * That method's two parameters give the arity match. The call returns before either field is
     * set.
     */
    public UniversalActor construct( Reporter_Actor reporter_actor, boolean isReporting ) {
        Object[] message_args = {reporter_actor, isReporting};
        send( new Message( this, this, "construct", message_args, null, null ) );
        return this;
    }

    public class State extends UniversalActor.State {
        /**
         * Source of the wrap_up and report messages. It is set by updateSelf during registration.
         */
        public ExternalSort self;

        public void updateSelf( ActorReference reference ) {
            ((ExternalSort) reference).setUAL( getUAL() );
            ((ExternalSort) reference).setUAN( getUAN() );
            self = new ExternalSort( false, getUAL() );
            self.setUAN( getUAN() );
            self.setUAL( getUAL() );
            self.activateGC();
        }

        public State( UAN uan, UAL ual ) {
            super( uan, ual );
            addClassName( "examples.exsort.ExternalSort$State" );
            addMethodsForClasses();
        }

        // Dispatches the message by reflection to the method with a matching name and arity
        public void process( Message message ) {
            // Tries each same-named method whose arity fits. A type mismatch moves on to the next
            // candidate, and a thrown CurrentContinuationException ends processing quietly. Any
            // other thrown exception sends the queued messages and is then printed with the
            // sender, receiver and message.
            Method[] methods = getMatches( message.getMethodName() );
            Exception thrown = null;
            if ( methods != null ) {
                if ( !message.getMethodName().equals( "die" ) )
                    activateArgsGC( message );
                for ( int i = 0; i < methods.length; i++ ) {
                    Object result;
                    try {
                        if ( methods[i].getParameterTypes().length != message.getArguments().length )
                            continue;
                        // If start_up throws IOException, it arrives here wrapped in
                        // InvocationTargetException. The reports queued before the failure are
                        // still sent, and the exception is printed.
                        result = methods[i].invoke( this, message.getArguments() );
                    } catch ( Exception e ) {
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
                    // Messages that a method adds to __messages leave only here, after it returns,
                    // so the reports of all passes go out together when start_up ends.
                    sendGeneratedMessages();
                    currentMessage.resolveContinuations( result );
                    return;
                }
            }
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

        // Lines held in memory at once: each run of the input sorted in a temporary file
        static final int RUN_LINES = 1000;

        /**
         * Null until the construct message is processed. report reads it only when isReporting is
         * true.
         */
        Reporter_Actor reporter_actor;
        boolean isReporting;

        public void construct( Reporter_Actor reporter_actor, boolean isReporting ) {
            this.reporter_actor = reporter_actor;
            this.isReporting = isReporting;
        }

        // Sorts the input into the output iterations times, then tells the manager it is done
        public void start_up( Phone_App_Manager manager, String input_filename, String output_filename, int iterations ) throws IOException {
            // Passes are numbered from 1. If iterations is 0 or negative, no sort runs but wrap_up
            // is still queued. Each pass rewrites the same output file, so iterations 3 sorts the
            // input three times and leaves one output.
            for ( int pass = 1; pass <= iterations; pass++ ) {
                // The time measured in milliseconds covers reading the input, writing the runs,
                // the merge and deleting the runs.
                long start_time = System.currentTimeMillis();
                sort( input_filename, output_filename );
                report( getUAN() + " --> pass " + pass + " of " + iterations + " sorted <" + input_filename + "> into <" + output_filename + "> in time: " + ( System.currentTimeMillis() - start_time ) );
            }
            // A pass that throws leaves the method before this line, so wrap_up is queued only
            // after every pass has succeeded.
            __messages.add( new Message( self, manager, "wrap_up", new Object[0], null, null ) );
        }

        /**
         * For example, 2500 input lines make runs of 1000, 1000 and 500 lines in three temporary
         * files. The merge writes all 2500 lines in String natural order.
         */
        private void sort( String input_filename, String output_filename ) throws IOException {
            List<Path> runs = new ArrayList<>();
            // A missing or unreadable input file throws here, before any temporary file is made.
            // The reader is closed before the merge starts.
            try ( BufferedReader in = Files.newBufferedReader( Paths.get( input_filename ) ) ) {
                List<String> run = new ArrayList<>();
                for ( String line = in.readLine(); line != null; line = in.readLine() ) {
                    run.add( line );
                    // A run is written as soon as it holds exactly RUN_LINES lines, so at most
                    // 1000 lines sit in memory. clear lets the next run reuse the list.
                    if ( run.size() == RUN_LINES ) {
                        runs.add( writeRun( run ) );
                        run.clear();
                    }
                }
                // The last, shorter run is written only if it is non-empty. An empty input leaves
                // runs empty, and the merge then produces an empty output file.
                if ( !run.isEmpty() )
                    runs.add( writeRun( run ) );
            }
            // Merge: always write the least of the runs' first unwritten lines
            PriorityQueue<Map.Entry<String, BufferedReader>> heads = new PriorityQueue<>( Map.Entry.comparingByKey() );
            // newBufferedWriter creates the output file or truncates an existing one.
            try ( BufferedWriter out = Files.newBufferedWriter( Paths.get( output_filename ) ) ) {
                for ( Path run : runs ) {
                    BufferedReader reader = Files.newBufferedReader( run );
                    // Every run file holds at least one line, so this first readLine always gives
                    // a real line as the key.
                    heads.add( new AbstractMap.SimpleEntry<>( reader.readLine(), reader ) );
                }
                while ( !heads.isEmpty() ) {
                    // The heap holds one line for each run not yet finished. If the heads are "b"
                    // and "a", then "a" is written and the next line of its run takes its place.
                    Map.Entry<String, BufferedReader> head = heads.poll();
                    out.write( head.getKey() );
                    out.newLine();
                    String next = head.getValue().readLine();
                    // A run's reader is closed as soon as the run is exhausted. All readers are
                    // therefore closed by the time the loop ends.
                    if ( next != null )
                        heads.add( new AbstractMap.SimpleEntry<>( next, head.getValue() ) );
                    else
                        head.getValue().close();
                }
            }
            // Deletion runs only after the output writer has closed and every run has been read to
            // its end.
            for ( Path run : runs )
                Files.delete( run );
        }

        /**
         * Sorts the list in place, which the caller's clear makes harmless. It writes the lines to
         * a new file in the default temporary directory, named with the run prefix and the .txt
         * suffix. Files.write and newBufferedReader both use UTF-8.
         */
        private Path writeRun( List<String> run ) throws IOException {
            Collections.sort( run );
            Path file = Files.createTempFile( "run", ".txt" );
            Files.write( file, run );
            return file;
        }

        // Method to report processing status
        public void report( String message ) {
            // When reporting is off, the text is dropped. Otherwise a report message to
            // reporter_actor is queued and sent after the current method returns.
            if ( isReporting ) {
                Object[] message_args = {message};
                __messages.add( new Message( self, reporter_actor, "report", message_args, null, null ) );
            }
        }
    }
}
