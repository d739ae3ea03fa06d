/*
 * A SALSA universal actor that runs an external-sort experiment: it parses nine command-line
 * arguments, creates a reporter actor and a set of ExternalSort worker actors, and sends each
 * worker a start_up message with its own output file name. The outer class is the actor's address
 * wrapper, with constructors that either refer to an existing actor or build its State locally or
 * remotely. The inner State holds all experiment data and runs each incoming message by reflection
 * in process. Messages built inside a State method are queued in __messages, and process hands
 * them to sendGeneratedMessages after the method returns. wrap_up stops the timer and sends the
 * run time and status to the Exp_Starter that start_app stored.
 */
package examples.exsort;

import examples.facedetection.Reporter_Actor;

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
   * Starts the actor from the command line: the uan, ual and identifier system properties set its
   * identity, then argv is delivered as the single argument of the first message.
   */
  public static void main(String argv[]) {
    {
      UAN uan=null;
      UAL ual=null;
      // A uan alone is allowed; it only makes this run register as a universal actor.
      if ( System.getProperty( "uan" ) != null ) {
        uan = new UAN( System.getProperty( "uan" ) );
        ServiceFactory.getTheater();
        RunTime.receivedUniversalActor();
      }
      // A ual needs a uan, so this branch exits when uan is still null.
      if ( System.getProperty( "ual" ) != null ) {
        ual = new UAL( System.getProperty( "ual" ) );
        if ( uan == null ) {
          System.err.println( "Actor Creation Error:" );
          System.err.println( "\tuan: " + uan );
          System.err.println( "\tual: " + ual );
          System.err.println( "\tIdentifier: " + System.getProperty( "identifier" ) );
          System.err.println( "\tCannot specify an actor to have a ual at runtime without a uan." );
          System.err.println( "\tTo give an actor a specific ual at runtime, use the identifier system property." );
          System.exit( 0 );
        }
        RunTime.receivedUniversalActor();
      }
      // identifier and ual are exclusive, and identifier builds the ual by appending its value
      // directly to the current theater's location, with no separator added.
      if ( System.getProperty( "identifier" ) != null ) {
        if ( ual != null ) {
          System.err.println( "Actor Creation Error:" );
          System.err.println( "\tuan: " + uan );
          System.err.println( "\tual: " + ual );
          System.err.println( "\tIdentifier: " + System.getProperty( "identifier" ) );
          System.err.println( "\tCannot specify an identifier and a ual with system properties when creating an actor." );
          System.exit( 0 );
        }
        ual = new UAL( ServiceFactory.getTheater().getLocation() + System.getProperty( "identifier" ) );
      }
      // receivedMessage and finishedProcessingMessage bracket the creation and first send.
      RunTime.receivedMessage();
      Phone_App_Manager phone_app_manager =
          (Phone_App_Manager) new Phone_App_Manager( uan, ual, null ).construct();
      WeakReference waddress = new WeakReference( uan, ual );
      Object args[] = new Object[ 1 ];
      args[ 0 ] = argv;
      // A ual on another theater means the actor was created remotely, so it gets "act";
      // otherwise, and always when ual is null, it gets "preAct".
      if ( ual != null && !ual.getLocation().equals( ServiceFactory.getTheater().getLocation() ) )
          phone_app_manager.send( new Message( waddress, waddress, "act", args, false ) );
      else
        phone_app_manager.send( new Message( waddress, waddress, "preAct", args, false ) );
      RunTime.finishedProcessingMessage();
    }
  }

  /**
   * Builds a wrapper that only points at an actor that already exists by name; no State is created
   * here.
   */
  public static ActorReference getReferenceByName( UAN uan ) {
    return new Phone_App_Manager( false, uan );
  }

  public static ActorReference getReferenceByName( String name ) {
    return Phone_App_Manager.getReferenceByName( new UAN(name) );
  }

  public static ActorReference getReferenceByLocation( UAL ual ) {
    return new Phone_App_Manager( false, ual );
  }

  public static ActorReference getReferenceByLocation( String location ) {
    return Phone_App_Manager.getReferenceByLocation( new UAL(location) );
  }

  public Phone_App_Manager( boolean byReference, UAN uan ) {
    super( false, uan );
  }

  public Phone_App_Manager( boolean byReference, UAL ual ) {
    super( false, ual );
  }

  /**
   * These three delegate to the three-argument constructor with the given state as the creating
   * source.
   */
  public Phone_App_Manager( UAN uan, UniversalActor.State state ) {
    this( uan, null, state );
  }

  public Phone_App_Manager( UAL ual, UniversalActor.State state ) {
    this( null, ual, state );
  }

  public Phone_App_Manager( UniversalActor.State state ) {
    this( null, null, state );
  }

  public Phone_App_Manager() {}

  /**
   * Holds the actor's data and runs its methods; the outer class only carries the address.
   */
  public class State extends UniversalActor.State {
    public Phone_App_Manager self;

    /**
     * Copies this state's UAL and UAN onto the wrapper that created it, and builds self as a
     * separate reference-only wrapper with the same identity, which the methods below use as
     * sender.
     */
    public void updateSelf( ActorReference actor_reference ) {
      ((Phone_App_Manager)actor_reference).setUAL( getUAL() );
      ((Phone_App_Manager)actor_reference).setUAN( getUAN() );
      self=new Phone_App_Manager( false, getUAL() );
      self.setUAN( getUAN() );
      self.setUAL( getUAL() );
      self.activateGC();
    }

    public State() {
      this( null, null );
    }

    public State( UAN uan, UAL ual ) {
      super( uan, ual );
      // The class name is registered before addMethodsForClasses, the step that lets getMatches
      // find this class's methods by name.
      addClassName( "examples.exsort.Phone_App_Manager$State" );
      addMethodsForClasses();
    }

    /**
     * Tries each method whose name matches and whose parameter count equals the argument count;
     * for example "start_app" with two arguments reaches start_app(Exp_Starter, String[]) only.
     * The first call that returns flushes queued messages and resolves continuations with its
     * result.
     */
    public void process( Message __msg ) {
      Method[] methods_array = getMatches( __msg.getMethodName() );
      Object __rslt = null;
      Exception __exception = null;
      if ( methods_array != null ) {
        // The die message is the only one excluded from activateArgsGC.
        if ( !__msg.getMethodName().equals( "die" ) )
          activateArgsGC( __msg );
        for ( int i = 0; i < methods_array.length; i++ ) {
          try {
            if ( methods_array[ i ].getParameterTypes().length ==
                 __msg.getArguments().length )
              __rslt = methods_array[ i ].invoke( this, __msg.getArguments() );
            else
              continue;
          } catch ( Exception exc ) {
            // A CurrentContinuationException cause flushes the queued messages and returns without
            // resolving the continuation with a result.
            if ( exc.getCause() instanceof CurrentContinuationException ) {
              sendGeneratedMessages();
              return;
            } else if ( exc instanceof InvocationTargetException ) {
              sendGeneratedMessages();
              __exception = (Exception) exc.getCause();
              break;
            } else
              continue;
          }
          sendGeneratedMessages();
          currentMessage.resolveContinuations( __rslt );
          return;
        }
      }
      // Reached when no name matched, no candidate fit the arguments, or the invoked method threw.
      System.err.println( "Message processing exception:" );
      if ( __msg.getSource() != null )
        System.err.println( "\tSent by: " + __msg.getSource().toString() );
      else
        System.err.println( "\tSent by: " + "unknown" );
      System.err.println( "\tReceived by actor: " + this.toString() );
      System.err.println( "\tMessage: " + __msg.toString() );
      // Without an exception, the report says either that no method has that name or lists every
      // candidate with its parameter types.
      if ( __exception == null )
        if ( methods_array == null )
          System.err.println( "\tNo methods with the same name found." );
        else {
          System.err.println( "\tDid not match any of the following: " );
          for ( int i = 0; i < methods_array.length; i++ ) {
            System.err.print( "\t\tMethod: " + methods_array[ i ].getName() + "( " );
            Class[] parameters_array = methods_array[ i ].getParameterTypes();
            for ( int j = 0; j < parameters_array.length; j++ )
              System.err.print( parameters_array[ j ].getName() + " " );
            System.err.println( ")" );
          }
        }
      else {
        System.err.println( "\tThrew exception: " + __exception );
        __exception.printStackTrace();
      }
    }

    long serialVersionUID = 1L;
    String name_server;
    String phone_theater;
    String execution_theater;
    String input_filename;
    String output_filename;
    boolean isReporting;
    String report_theater;
    int iterations;
    String status;
    Reporter_Actor reporter_actor;
    int no_instances;
    /**
     * The three times stay at -1 until start_app records startTime and endTimer sets the other
     * two.
     */
    long startTime, finalTime, total_run_time;
    /**
     * Holds one ExternalSort reference per instance, in creation order; the index later picks each
     * worker's output file suffix.
     */
    ArrayList workers = new ArrayList();
    Exp_Starter exp_starter = null;

    /**
     * Runs as the "construct" message sent by the outer construct, resetting counters and marking
     * the times as not yet measured.
     */
    public void construct() {
      total_run_time = -1L;
      finalTime = -1L;
      startTime = -1L;
      no_instances = 0;
      iterations = 0;
    }

    /**
     * Status becomes RUNNING first, so a failed argument check can replace it with a FAILED text.
     */
    public void start_app( Exp_Starter starter, String[] args ) {
      setStatus( "RUNNING" );
      exp_starter = starter;
      Token token0 = new Token();
      { Object[] arguments=new Object[1];
        arguments[0]="PHONE_APP: App started.";
        // token0 is the output token of the first println and the wait token of the second, so
        // "App started" prints before the version line.
        Message msg=new Message(self,standardOutput,"println",arguments, null,token0);
        __messages.add(msg); }
      { Object[] arguments=new Object[1];
        arguments[0]="PHONE_APP: Experiment 33 Ver. 3";
        Message msg=new Message(self,standardOutput,"println",arguments,token0,null);
        __messages.add(msg); }
      /* Parsing Arguments */
      int arr_length=args.length;
      // Exactly nine arguments are required; otherwise the usage line is queued and the method
      // returns before any reporter or worker exists.
      if ( arr_length != 9 ) {
        { Object[] arguments=new Object[1];
          arguments[0]="PHONE_APP: Correct call requires following arguments: [name_server] [phone_theater] [execution location] [no simultaneous instances] [no_iterations] [input_fileName] [output_fileName] [report_on/report_off] [report_theater]";
          Message msg=new Message(self,standardOutput,"println",arguments, null,null);
          __messages.add(msg); }
        setStatus( "FAILED: Wrong number of initial calling arguments." );
        return; }
      name_server = args[ 0 ];
      phone_theater = args[ 1 ];
      execution_theater = args[ 2 ];
      // Integer.parseInt throws on non-numeric text, which process receives as an
      // InvocationTargetException and prints.
      no_instances = Integer.parseInt( args[ 3 ] );
      iterations = Integer.parseInt( args[ 4 ] );
      input_filename = args[ 5 ];
      output_filename = args[ 6 ];
      // With nine arguments, arr_length - 2 is index 7 and arr_length - 1 is index 8; any text
      // other than report_on, in any letter case, turns reporting off.
      if ( args[ arr_length - 2 ].equalsIgnoreCase( "report_on" ) )
        isReporting= true ;
      else
        isReporting= false ;
      report_theater = args[ arr_length - 1 ];
      /* Experiment Init */
      reporter_actor=(Reporter_Actor)new Reporter_Actor(new UAN(name_server+"reporter"), new UAL(report_theater+"reporter") ,this ).construct();
      { Object[] arguments=new Object[1];
        arguments[0]="PHONE_APP: I/O App. started...";
        Message msg=new Message(self,standardOutput,"println",arguments, null,null);
        __messages.add(msg); }
      // report sends nothing unless isReporting was set above.
      report( "Starting Pure I/O application Experiment for Text file " + input_filename );
      // Timing starts after the reporter is created and before any worker is created.
      startTime = System.currentTimeMillis();
      /* EXTERNAL SORT STARTER */
      for ( int index = 0; index < no_instances; index++ ) {
        // Each worker gets a distinct name and location by appending "ExternalSort" and its index,
        // and receives the reporter and the reporting flag.
        ExternalSort worker=(ExternalSort)new ExternalSort(new UAN(name_server+"ExternalSort"+index), new UAL(execution_theater+"ExternalSort"+index), this ).construct(reporter_actor,isReporting);
        workers.add( worker ); }
      // Each worker gets self as a reference to this manager and the output name with its index
      // appended, so "out.txt" becomes "out.txt0", "out.txt1", and so on; iterations is boxed to
      // an Integer.
      for ( int index = 0; index < workers.size(); index++ ) {
        { Object[] arguments=new Object[4];
          arguments[0]=self;
          arguments[1]=input_filename;
          arguments[2]=output_filename + index;
          arguments[3]= iterations ;
          Message msg=new Message(self,workers.get(index),"start_up",arguments, null,null);
          __messages.add(msg); } }
    }

    /**
     * endTimer runs before anything is queued, so total_run_time is already set when it is copied
     * into the message to exp_starter.
     */
    public void wrap_up() {
      endTimer();
      setStatus( "SUCCESS" );
      report( "PHONE_APP: Phone App. Manager Finished." );
      { Object[] arguments=new Object[1];
        arguments[0]="PHONE_APP: Phone App. Manager Finished.";
        Message msg=new Message(self,standardOutput,"println",arguments, null,null);
        __messages.add(msg); }
      { Object[] arguments=new Object[2];
        // The long is boxed when stored; status is "SUCCESS" here because setStatus ran above.
        arguments[0]= total_run_time ;
        arguments[1]=status;
        Message msg=new Message(self,exp_starter,"wrap_up",arguments,null,null);
        __messages.add(msg); }
    }

    public void report( String message ) {
      // When reporting is off every report call is silently dropped.
      if ( isReporting ) {
        { Object[] arguments=new Object[1];
          arguments[0]=message;
          Message msg=new Message(self,reporter_actor,"report",arguments, null,null);
          __messages.add(msg); } }
    }

    public void setStatus( String status ) {
      this.status = status;
    }

    public String getStatus () {
      return status;
    }

    /**
     * Run time is the difference in milliseconds; a start of 1000 and an end of 4500 gives 3500.
     */
    public void endTimer() {
      finalTime = System.currentTimeMillis();
      total_run_time = finalTime - startTime;
    }

    public void dummy() {}
    public void dummy_collectToken( Object[] args ) {}

  }

  /*  Used for static and/or remote actor creation */
  public UniversalActor construct() {
    // Sends a "construct" message with no arguments to itself and returns the wrapper at once, so
    // State.construct runs as a message rather than inside this call.
    Object [] args= new Object[0];
    send( new Message( this,this,"construct",args,null,null ) );
    return this;
  }

  /*  Used for local and/or named actor creation */
  public Phone_App_Manager( UAN uan, UAL ual, Object source ) {
    // A null or State source means creation from main or from another actor's code; an
    // ActorReference source is handled in the last branch.
    if ( ( source instanceof UniversalActor.State ) || ( source == null ) ) {
      UniversalActor.State state;
      if ( source != null )
        state = (UniversalActor.State) source;
      else
        state = null;
      // For a ual on another theater the creator's forward list records the new name, and
      // createRemotely builds the actor there; no local State is made.
      if ( ual != null && !ual.getLocation().equals( ServiceFactory.getTheater().getLocation() ) ) {
        WeakReference waddress= null;
        if ( state != null && state.getUAL() != null )
          waddress = new WeakReference( state.getUAN() , state.getUAL() );
        if ( state != null ) {
          if ( uan != null )
            state.getActorMemory().getForwardList().putReference( uan );
          else if ( ual != null )
            state.getActorMemory().getForwardList().putReference( ual );
          setSource( state.getUAN(), state.getUAL() );
          activateGC();
        }
        createRemotely( uan, ual, "examples.exsort.Phone_App_Manager", waddress );
      } else {
        // Local creation: the new State is built here, and GC is muted while its references are
        // set up.
        Phone_App_Manager.State __state=new Phone_App_Manager.State( uan, ual );
        muteGC();
        if ( state == null ) {
          // With no creating actor, the new state's inverse list gets a fixed self entry instead
          // of a creator name.
          __state.getActorMemory().getInverseList().putInverseReference( "rmsp://me" );
        } else if ( state instanceof UniversalActor.State ) {
          activateGC();
          setSource( state.getUAN(), state.getUAL() );
          String inverseName= null;
          if ( state.getUAN() != null )
            inverseName = state.getUAN().toString();
          else if ( state.getUAL() != null )
            inverseName = state.getUAL().toString();
          // The creator's forward list records the uan if given, else the ual, else the UAL the
          // new state was given.
          if ( uan != null )
            state.getActorMemory().getForwardList().putReference( uan );
          else if ( ual != null )
            state.getActorMemory().getForwardList().putReference( ual );
          else
            state.getActorMemory().getForwardList().putReference( __state.getUAL() );
          if ( inverseName != null )
            __state.getActorMemory().getInverseList().putInverseReference( inverseName );
        }
        // updateSelf ties this wrapper to the state's identity before the naming service entry is
        // set; the update call runs only when a UAN exists.
        __state.updateSelf( this );
        ServiceFactory.getNaming().setEntry( __state.getUAN(), __state.getUAL(), __state );
        if ( getUAN() != null )
          ServiceFactory.getNaming().update( __state.getUAN(), __state.getUAL() );
      }
    } else if ( source instanceof ActorReference ) {
      // Creation through a reference: the inverse list gets the fixed self entry plus the
      // creator's UAN, or its UAL when it has no UAN.
      ActorReference creator = (ActorReference) source;
      Phone_App_Manager.State __state=new Phone_App_Manager.State( uan, ual );
      muteGC();
      __state.getActorMemory().getInverseList().putInverseReference( "rmsp://me" );
      if ( creator.getUAN() != null )
        __state.getActorMemory().getInverseList().putInverseReference( creator.getUAN() );
      else if ( creator.getUAL() != null )
        __state.getActorMemory().getInverseList().putInverseReference( creator.getUAL() );
      __state.updateSelf( this );
      ServiceFactory.getNaming().setEntry( __state.getUAN(), __state.getUAL(), __state );
      if ( getUAN() != null )
        ServiceFactory.getNaming().update( __state.getUAN(), __state.getUAL() );
    }
    return;

  }
}
