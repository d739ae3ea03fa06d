/*
 * Starts an AdderPrinter actor and, in go, queues ten print-then-inc message pairs addressed to
 * the value held in n. main, the reference factories and the constructors follow the same startup,
 * remote-creation and GC-bookkeeping paths as Adder, with "examples.numbers.AdderPrinter" as the
 * class created remotely. State.process matches each incoming message to a State method by name
 * and argument count, invokes it reflectively and then sends the messages that method queued. go
 * returns normally, so process resolves the go message's continuations with a null result once all
 * twenty messages are out.
 */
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

public class AdderPrinter extends UniversalActor{
	public static void main(String args[]){
      UAN	uan 			= null;
      UAL 	ual 			= null;
      if(System.getProperty("uan") != null){
      	uan = new UAN(System.getProperty("uan"));
			ServiceFactory.getTheater();
			RunTime.receivedUniversalActor(); 
      }
      if(System.getProperty("ual") != null){
      	ual = new UAL(System.getProperty("ual"));
      	// A ual is refused unless a uan was also given; the process then exits with status 0 after
      	// printing the three values.
      	if(uan == null){
      	   System.err.println("Actor Creation Error:");
      	   System.err.println("\tuan: "+uan);
      	   System.err.println("\tual: "+ual);
      	   System.err.println("\tIdentifier: "+System.getProperty("identifier"));
		   System.err.println("\tCannot specify an actor to have a ual at runtime without a uan.");
		   System.err.println("\tTo give an actor a specific ual at runtime, use the identifier system property.");
           System.exit(0);
		}
		RunTime.receivedUniversalActor(); 
      }
      if(System.getProperty("identifier") != null){
		  // An identifier and a ual cannot be combined. The identifier alone yields a UAL made of
		  // the theater location with the identifier appended directly.
		  if(ual != null){
			System.err.println("Actor Creation Error:");
			System.err.println("\tuan: "+uan);
			System.err.println("\tual: "+ual);
			System.err.println("\tIdentifier: "+System.getProperty("identifier"));
			System.err.println("\tCannot specify an identifier and a ual with system properties when creating an actor.");
			System.exit(0);
		  }
		  ual = new UAL(ServiceFactory.getTheater().getLocation()+System.getProperty("identifier"));
      }
        
  		RunTime.receivedMessage();
           ActorReference actorRef = null;
		AdderPrinter	actor	= new AdderPrinter(uan,ual,null);
	// The zero-argument construct message matches State.construct(), which sets nothing, so n
	// remains null on this path.
	actorRef = actor.construct();
	WeakReference wref = 
		new WeakReference(uan,ual);	
     Object arguments[] = new Object[1];
     arguments[0] = args;
     // Only a ual on a different theater sends "act"; otherwise, including when ual is null,
     // "preAct" is sent.
     if(ual!=null && !ual.getLocation().equals(ServiceFactory.getTheater().getLocation())){ 
     		actorRef.send(new Message(
	 		wref,
	 		wref,
	 		"act",
	 		arguments,false));
	 }else{
	 	actorRef.send(new Message(
	 		wref,
	 		wref,
	 		"preAct",
	 		arguments,false));
	 }
     	RunTime.finishedProcessingMessage();
	}

	
	public static ActorReference getReferenceByName(UAN uan){
		// These references are built with the dummy flag, so no State or naming entry is created
		// for them here.
		return new AdderPrinter(false,uan);
	}

	public static ActorReference getReferenceByName(String uan){
		return getReferenceByName(new UAN(uan));
	}

	public static ActorReference getReferenceByLocation(UAL ual){
		return new AdderPrinter(false,ual);
	}

	public static ActorReference getReferenceByLocation(String ual){
		return getReferenceByLocation(new UAL(ual));
	}
	
	public AdderPrinter(boolean dummy,UAN uan){
			super(false,uan);
	}

	public AdderPrinter(boolean dummy,UAL ual){
			super(false,ual);
	}

	public AdderPrinter(UAN uan, UniversalActor.State state){
		this(uan,null,state);
	}

	public AdderPrinter(UAL ual, UniversalActor.State state){
		this(null,ual,state);
	}

	public AdderPrinter(UniversalActor.State state){
		this(null,null,state);
	}

	public AdderPrinter(){
		super();
	}
	
	public AdderPrinter(UAN uan, UAL ual, Object state){
			if(!(state instanceof UniversalActor.State) && state != null){
				if(state instanceof ActorReference){ //named actor
					ActorReference actorReference = (ActorReference)state;
					State _this = new State(uan,ual);
					muteGC();
					_this.getActorMemory().getInverseList().putInverseReference("rmsp://me");
					if(actorReference.getUAN() != null){
						_this.getActorMemory().getInverseList().putInverseReference(actorReference.getUAN());
					} else if(actorReference.getUAL() != null ){
						_this.getActorMemory().getInverseList().putInverseReference(actorReference.getUAL());
					}
					_this.updateSelf(this);
					ServiceFactory.getNaming().setEntry(_this.getUAN(),_this.getUAL(),_this);
					// This relies on updateSelf having copied the State's UAN onto this reference
					// just above.
					if(getUAN() != null){
						ServiceFactory.getNaming().update(_this.getUAN(),_this.getUAL());
					}
				}
			} else {
				UniversalActor.State stateNew 	= null;
				if(state != null){
					stateNew = (UniversalActor.State)state;
				}
				// The creator State, if any, forwards to the new uan or ual, and wref is left null
				// when the creator has no UAL.
				if(ual != null && !ual.getLocation().equals(ServiceFactory.getTheater().getLocation())){
				WeakReference wref;
				if(stateNew != null && stateNew.getUAL() != null)
					wref = new WeakReference(stateNew.getUAN(),stateNew.getUAL()); 
				else
					wref = null;
				if(stateNew != null){
					if(uan != null)
						stateNew.getActorMemory().getForwardList().putReference(uan);
					else if(ual != null)
						stateNew.getActorMemory().getForwardList().putReference(ual);
					this.setSource(stateNew.getUAN(), stateNew.getUAL());
					this.activateGC();
				}
				createRemotely(uan,ual,"examples.numbers.AdderPrinter",wref);
				
				} else {
					State _this 			= new State(uan,ual);	
					
					muteGC();
					// A creator State activates GC and links both ways: the creator's UAN string
					// is preferred over its UAL for the inverse entry, and no entry is added when
					// both are null.
					if(stateNew == null) {
						_this.getActorMemory().getInverseList().putInverseReference("rmsp://me"); 
					} else if (stateNew instanceof UniversalActor.State){ 
						activateGC();
						this.setSource(stateNew.getUAN(), stateNew.getUAL()); 
						String inverse = null;
						
						if(stateNew.getUAN() != null) 
							inverse = stateNew.getUAN().toString(); 
						else if(stateNew.getUAL() != null) 
							inverse = stateNew.getUAL().toString(); 

						if(uan != null)
							stateNew.getActorMemory().getForwardList().putReference(uan); 
						else if(ual != null)
							stateNew.getActorMemory().getForwardList().putReference(ual); 
						else
							stateNew.getActorMemory().getForwardList().putReference(_this.getUAL());

						if(inverse != null)
							_this.getActorMemory().getInverseList().putInverseReference(inverse); 
					}
					_this.updateSelf(this); //it is assumed updateSelf was overridden
					ServiceFactory.getNaming().setEntry(_this.getUAN(),_this.getUAL(),_this);
					if(getUAN() != null)
						ServiceFactory.getNaming().update(_this.getUAN(),_this.getUAL());
										}
			}
		}	public UniversalActor construct(Number n){ Object[] arguments = new Object[]{n};
	// Returns before the State's construct has run; the message only queues the call with n as its
	// single argument.
	send(new Message(	this,this,"construct",arguments,null,null));
		return this;}public UniversalActor construct(){ Object[] arguments = new Object[]{};
	send(new Message(	this,this,"construct",arguments,null,null));
		return this;}
	public class State extends UniversalActor.State{

		public AdderPrinter self;

		public void updateSelf(ActorReference reference){
			((AdderPrinter)reference).setUAL(getUAL());
			((AdderPrinter)reference).setUAN(getUAN());
			// The reference passed in must be an AdderPrinter or the cast fails. self shares this
			// State's UAN and UAL, has GC activated, and is the sender in go.
			self = new AdderPrinter(false,getUAL());
			self.setUAN(getUAN()); 
			self.setUAL(getUAL());
			self.activateGC();
		}

		public State(){
			this(null,null);
		}	
/**
 * Set only by construct(Number) and read by go as the target of print and inc.
 */
Number n;
	
		
		public State(UAN uan, UAL ual){
			super(uan,ual);
			addClassName("examples.numbers.AdderPrinter$State");
			addMethodsForClasses();
		}
				
		public void construct(){ }
			
		public void process(Message msg){
			Method methods[] = getMatches(msg.getMethodName()); 
			boolean success = false;
			Object result = null; 
			Exception lastException = null;
			if(methods != null){
				// "die" messages do not activate GC on their arguments
				if(!msg.getMethodName().equals("die"))
					activateArgsGC(msg);
				// A method is invoked only when its parameter count equals the argument count.
				// Exceptions other than InvocationTargetException, such as argument type
				// mismatches, move on to the next candidate.
				for(int i = 0; i < methods.length; i++){
					try{
						if(methods[i].getParameterTypes().length != msg.getArguments().length) 
							continue;
						result = methods[i].invoke(this,msg.getArguments());
						success = true;
						break;
					}catch(Exception e){
						// A CurrentContinuationException arrives as the cause of the reflective
						// wrapper; queued messages go out and the continuations are left to the
						// message that took them over.
						if(e.getCause() instanceof CurrentContinuationException){ 
							sendGeneratedMessages();
							return;
						}
						
						if(e instanceof InvocationTargetException){	
							sendGeneratedMessages();
							success = false;
							lastException = (Exception)e.getCause(); 
							break;
						}	
					}
				}			
			}
			
			// When no candidate matched or the invoked method threw, the diagnostic names the
			// sender, the receiver and the message, and the continuations are never resolved.
			if(!success){ 
				
				System.err.println("Message processing exception:");
				if(msg.getSource() != null)
					System.err.println("\tSent by: "+msg.getSource().toString());
				else System.err.println("\tSent by: unknown");
				System.err.println("\tReceived by actor: "+this.toString());
				System.err.println("\tMessage: "+msg.toString());					
				if(lastException == null){
					if(methods == null)
						System.err.println("\tNo methods with the same name found.");
					else {
						System.err.println("\tDid not match any of the following: ");
						for(int i = 0; i < methods.length; i++){	
							System.err.print("\t\tMethod: "+methods[i].getName()+"( ");
							Class params[] = methods[i].getParameterTypes(); 
							for(int j = 0; j < params.length; j++){
								System.err.print(params[j].getName()+" ");
							}
							System.err.println(")");
						}
					}
				} else {
					System.err.println("\tThrew exception: "+lastException);
					lastException.printStackTrace();
				}
				return;

			}
			// Queued messages are sent before the continuations are resolved with the returned
			// value.
			sendGeneratedMessages(); 
			currentMessage.resolveContinuations(result);
		}
		
		void construct(Number n){
this.n = n;		}

		
		public void go()
		{Token token;
Object[] printArguments;
Object[] incArguments;
// Each round gets a fresh token, so no token links one round to the next.
for(int i=0;i<10;i++){
{ token = new Token(); }
{ printArguments = new Object[]{};
// print carries token in the continuation slot that Adder.go fills with the current continuation
// token.
Message _m = new Message(	
	self,
	n,
	"print",
	printArguments,
	null,
	token);
__messages.add(_m);
}
{ incArguments = new Object[]{};
// inc receives the same token in the preceding slot, which ties each inc to the print queued just
// before it.
Message _m = new Message(	
	self,
	n,
	"inc",
	incArguments,
	token,
	null);
__messages.add(_m);
}
}
}	}
	
}
