package examples.numbers;

import gc.WeakReference;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import salsa.language.ActorReference;
import salsa.language.Message;
import salsa.language.RunTime;
import salsa.language.ServiceFactory;
import salsa.language.Token;
import salsa.language.UniversalActor;
import salsa.language.exceptions.CurrentContinuationException;
import salsa.naming.UAL;
import salsa.naming.UAN;

public class Incrementer extends UniversalActor {
	public static void main( String args[] ) {
		UAN uan = null;
		UAL ual = null;
		
		if (System.getProperty("uan") != null) {
			uan = new UAN(System.getProperty("uan") );
			ServiceFactory.getTheater();
			RunTime.receivedUniversalActor();
		}
		
		if (System.getProperty("ual") != null) {			
			ual = new UAL(System.getProperty("ual"));
			
			if (uan == null) {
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
		
		if (System.getProperty("identifier") != null) {			
			if (ual != null) {
				System.err.println("Actor Creation Error:");
				System.err.println("\tuan: " + uan);
				System.err.println("\tual: " + ual);
				System.err.println("\tIdentifier: " + System.getProperty("identifier"));
				System.err.println("\tCannot specify an identifier and a ual with system properties when creating an actor.");
				System.exit(0);
			} else {			
				ual = new UAL(ServiceFactory.getTheater().getLocation() + System.getProperty("identifier"));
			}
			
		}
		
		RunTime.receivedMessage();
		Incrementer incrementer = (Incrementer) ( new Incrementer (uan, ual, null )).construct();
		ActorReference ref;
		
		ref = new WeakReference(uan,ual);
		final Object[] arguments = new Object[] { args };
			
		if (ual == null || ual.getLocation().equals(ServiceFactory.getTheater().getLocation()))
			incrementer.send(new Message( ref, ref, "preAct", arguments, false ));
		else
			incrementer.send(new Message( ref, ref, "act", arguments, false ));

		
		RunTime.finishedProcessingMessage();
	}
	
	
	/**
	* Get a reference to an actor by name.
	* Does not ensure that the corresponding actor exists at the given address.
	*
	* @param uan Unique Actor Name to point reference at.
	* @return Actor Reference to the described actor.
	*/
	public static ActorReference getReferenceByName(UAN uan) {
		return new Incrementer(false, uan);
	}
	

	/**
	* Get a reference to an actor by name.
	* Does not ensure that the corresponding actor exists at the given address.
	*
	* @param uan Unique Actor Name to point reference at.
	* @return Actor Reference to the described actor.
	*/
	public static ActorReference getReferenceByName(String uan) {
		return Incrementer.getReferenceByName(new UAN(uan));
	}


	/**
	* Get a reference to an actor by location.
	* Does not ensure that the corresponding actor exists at the given address.
	*
	* @param ual UAL to point the reference at.
	* @return Actor Reference to the described actor.
	*/
	public static ActorReference getReferenceByLocation(UAL ual) {
		return new Incrementer(false, ual);
	}


	/**
	* Get a reference to an actor by location.
	* Does not ensure that the corresponding actor exists at the given address.
	*
	* @param ual UAL to point the reference at.
	* @return Actor Reference to the described actor.
	*/
	public static ActorReference getReferenceByLocation(String ual) {
		return Incrementer.getReferenceByLocation(new UAL(ual));
	}

	
	/**
	* Pass-through constructor using just a UAN.
	* Must have a context tell a message to construct it before it can process messages.
	*/
	public Incrementer(boolean dummy, UAN uan) {
		super(false, uan);
	}


	/**
	* Pass-through constructor using just a UAL.
	* Must have a context tell a message to construct it before it can process messages.
	*/
	public Incrementer(boolean dummy, UAL ual) {
		super(false, ual);
	}

	/**
	 * Initial behavior constructor using UAN and State.
	 */
	public Incrementer( UAN uan, UniversalActor.State __state) {
		this(uan, null, __state);
	}

	/**
	 * Initial behavior constructor using UAL and State.
	 */
	public Incrementer( UAL ual, UniversalActor.State __state) {
		this(null, ual, __state);
	}

	/**
	 * Initial behavior constructor using just a State.
	 */
	public Incrementer( UniversalActor.State __state ) {
		this(null, null, __state );
	}

	/**
	 * Pass-through constructor.
	 */
	public Incrementer() {
		super();
	}

	

	public Incrementer(UAN uan, UAL ual, Object currentBehavior ) {
		UniversalActor.State __currentBehavior = null;

		if (currentBehavior instanceof UniversalActor.State || currentBehavior == null) {
			if (currentBehavior != null)
				__currentBehavior = (UniversalActor.State)currentBehavior;
			else
				__currentBehavior = null;

			if (ual != null && ual.getLocation().equals(ServiceFactory.getTheater().getLocation()) == false) {
				WeakReference __creator = null;
				if (__currentBehavior != null && __currentBehavior.getUAL() != null)
					__creator = new WeakReference( __currentBehavior.getUAN(), __currentBehavior.getUAL() );

				if (__currentBehavior != null) {
					if (uan != null) {
						__currentBehavior.getActorMemory().getForwardList().putReference(uan);
					} else
					if (ual != null) {
						__currentBehavior.getActorMemory().getForwardList().putReference(ual);
					}
					setSource(__currentBehavior.getUAN(), __currentBehavior.getUAL());
					activateGC();
				}
				createRemotely(uan, ual, "examples.numbers.Incrementer", __creator);
			} else {
				State newBehavior = new State( uan, ual );
				muteGC();

				if (__currentBehavior == null) {
					newBehavior.getActorMemory().getInverseList().putInverseReference( "rmsp://me" );
				} else {

					if (__currentBehavior instanceof UniversalActor.State) {
						activateGC();
						setSource(__currentBehavior.getUAN(), __currentBehavior.getUAL());

						String sourceName = null;

						if (__currentBehavior.getUAN() != null) {
							sourceName = __currentBehavior.getUAN().toString();
						} else if (__currentBehavior.getUAL() != null) {
							sourceName = __currentBehavior.getUAL().toString();
						}

						if (uan != null) {
							__currentBehavior.getActorMemory().getForwardList().putReference(uan);
						} else
						if (ual != null) {
							__currentBehavior.getActorMemory().getForwardList().putReference(ual);
						} else {
							__currentBehavior.getActorMemory().getForwardList().putReference(newBehavior.getUAL());
						}

						if ( sourceName != null )
							newBehavior.getActorMemory().getInverseList().putInverseReference( sourceName );
					}
				}


				newBehavior.updateSelf(this);

				ServiceFactory.getNaming().setEntry(newBehavior.getUAN(), newBehavior.getUAL(), newBehavior);
		
				if (getUAN() != null) {
					ServiceFactory.getNaming().update(newBehavior.getUAN(), newBehavior.getUAL());
				}
			}
		} else
		if (currentBehavior instanceof ActorReference) {
			ActorReference ref = (ActorReference)currentBehavior;

			State newBehavior = new State(uan, ual);
			muteGC();
			newBehavior.getActorMemory().getInverseList().putInverseReference( "rmsp://me" );
			if (ref.getUAN() != null) {
				newBehavior.getActorMemory().getInverseList().putInverseReference(ref.getUAN());
			} else
			if (ref.getUAL() != null) {
				newBehavior.getActorMemory().getInverseList().putInverseReference( ref.getUAL() );
			}

			newBehavior.updateSelf(this);

			ServiceFactory.getNaming().setEntry(newBehavior.getUAN(), newBehavior.getUAL(), newBehavior);
			if (getUAN() != null) {
				ServiceFactory.getNaming().update(newBehavior.getUAN(), newBehavior.getUAL());
			}
		}
	}


	public UniversalActor construct(Number  number) {
		final Object[] arguments = new Object[] { number };

		send(new Message( this, this, "construct", arguments, null, null ));
		return this;
	}

	

	public UniversalActor construct() {
		final Object[] arguments = new Object[] {};

		send(new Message( this, this, "construct", arguments, null, null ));
		return this;
	}

	
	public class State extends UniversalActor.State {
		
		public Incrementer self;
			
		
		Number number ;
int i ;
		

		public void updateSelf(ActorReference behaviorReference) {
			((Incrementer)behaviorReference).setUAL( getUAL() );
			((Incrementer)behaviorReference).setUAN( getUAN() );

			self = new Incrementer(false, getUAL() );
			self.setUAN( getUAN() );
			self.setUAL( getUAL() );
			self.activateGC();
		}
		

		/**
		 * NULL Constructor declared here, for use by creators which do not specify a UAN.
		 */
		public State() {
			this(null, null);
		}		

		/**
		 * Constructor for behavior class.
		 */
		public State(UAN uan, UAL ual) {
			super(uan, ual);
			addClassName("examples.numbers.Incrementer$State");
			addMethodsForClasses();		
		}

			
		public void construct() {
				
		}
			

		/**
		 * All processing is done in this method.  Message passed in must be processed and
		 * the appropriate method must be invoked.
		 */
		public void process(Message msg) {
			Method[] m = getMatches(msg.getMethodName());
			Exception caughtException = null;
			Object retObject = null;
			

			if (m != null) {
				if ( msg.getMethodName().equals("die") == false )
					activateArgsGC(msg);
				

				for (int i = 0; i < m.length; i++) {
					try {
						if ( m [i].getParameterTypes().length != msg.getArguments().length)
							continue;
						retObject = m [i].invoke(this, msg.getArguments() );
					} catch (Exception e) {

						if (e.getCause() instanceof CurrentContinuationException) {
							
							sendGeneratedMessages();

							return;
						} else if (e instanceof InvocationTargetException) {
							sendGeneratedMessages();
							caughtException = (Exception) e.getCause();
							break;

						} else
							continue;

						
					}

					
					sendGeneratedMessages();
					currentMessage.resolveContinuations( retObject );

					return;
				}

					
			}
			System.err.println("Message processing exception:");

			if (msg.getSource() != null) {
				System.err.println("\tSent by: " + msg.getSource().toString());
			} else {
				System.err.println("\tSent by: unknown");
			}

			System.err.println("\tReceived by actor: " + toString());
			System.err.println("\tMessage: " + msg.toString());

			if (caughtException == null) {

				if (m == null) {
					System.err.println("\tNo methods with the same name found.");

				} else {

					System.err.println("\tDid not match any of the following: ");

					for (int i = 0; i < m .length; i++) {

						System.err.print("\t\tMethod: " + m [i].getName() + "( ");
						Class[] p = m [i].getParameterTypes();
						for (int k = 0; k < p.length; k++) {
							System.err.print(p[k].getName() + " ");
						}
							
						System.err.println(")");
					}	
				}

			} else {
				System.err.println("\tThrew exception: " + caughtException);
				caughtException.printStackTrace();
			}
				

			
		}
			
 				

			
		void construct(  Number number  ) {
			{
{

	this.number = number ;
	this.i = 0;

}

				
			}
		}
		
	

	

			

		public void go(  ) {
			{
{

	if (i++ == 100) return;
	Token token = new Token();
	Token token2 = new Token();
	__messages.add(new Message(self, number, "print", new Object[] {}, null, token));
	__messages.add(new Message(self, number, "inc", new Object[] {}, token, token2));
	__messages.add(new Message(self, this, "go", new Object[] {}, token2, null));
	

}

				
			}

		}
	}

	
}
