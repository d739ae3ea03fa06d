/*
 * A face-counting actor works through images it pulls one at a time from a Phone_App_Manager and
 * reports its running totals. main reads the uan, ual and identifier system properties, builds the
 * actor, and sends it "preAct" or "act" with the command-line arguments. The creator constructor
 * either builds a local State and registers it with the naming service, or hands creation to
 * createRemotely when the requested location is another theater. State.process picks a handler by
 * message name and argument count and invokes it by reflection. start_up and process_image then
 * form a loop: each get_image reply is passed through a token to process_image, which counts
 * faces, reports, and requests the next image until a null file name arrives.
 */
package examples.facedetection;

import image_detection_RSH.Find_Faces_Android;
import image_detection_RSH.Find_Faces_JVM;

public class Face_Detector extends salsa.language.UniversalActor {

    /* Static methods */
    public static void main(String[] args) {
        // Both names stay null unless a system property below supplies them, and main later passes
        // them to the creator constructor as they are.
        salsa.naming.UAN uan = null;
        salsa.naming.UAL ual = null;

        // A "uan" property names the actor, and getTheater is called before any actor is built.
        if (System.getProperty("uan") != null) {
            uan = new salsa.naming.UAN(System.getProperty("uan"));
            salsa.language.ServiceFactory.getTheater();
            salsa.language.RunTime.receivedUniversalActor();
        }
        // A ual given at runtime is accepted only together with a uan; otherwise the conflict is
        // printed and the process exits with status 0.
        if (System.getProperty("ual") != null) {
            ual = new salsa.naming.UAL(System.getProperty("ual"));
            if (uan == null) {
                System.err.println("Actor Creation Error:");
                System.err.println("\tuan: " + uan);
                System.err.println("\tual: " + ual);
                System.err.println("\tIdentifier: " + System.getProperty("identifier"));
                System.err.println("\tCannot specify an actor to have a ual at runtime without a uan.");
                System.err.println("\tTo give an actor a specific ual at runtime, use the identifier system property.");
                System.exit(0);
            }
            salsa.language.RunTime.receivedUniversalActor();
        }
        // The "identifier" property builds a ual by appending its value to the theater's location,
        // so an identifier "fd1" becomes that location followed by "fd1". It is rejected if a ual
        // property was also given.
        if (System.getProperty("identifier") != null) {
            if (ual == null) {
                ual = new salsa.naming.UAL(salsa.language.ServiceFactory.getTheater().getLocation() + System.getProperty("identifier"));
            } else {
                System.err.println("Actor Creation Error:");
                System.err.println("\tuan: " + uan);
                System.err.println("\tual: " + ual);
                System.err.println("\tIdentifier: " + System.getProperty("identifier"));
                System.err.println("\tCannot specify an identifier and a ual with system properties when creating an actor.");
                System.exit(0);
            }
        }
        salsa.language.RunTime.receivedMessage();
        // A null source makes the creator constructor treat this as a root actor, and construct()
        // queues the no-argument "construct" message before main sends anything else.
        Face_Detector actor = (Face_Detector) new Face_Detector(uan, ual, null).construct();
        gc.WeakReference reference = new gc.WeakReference(uan, ual);
        // The whole String[] is wrapped as one element, so the receiving handler gets a single
        // array argument.
        Object[] arguments = {args};
        // A missing ual, or one whose location matches this theater, selects "preAct"; a ual at
        // another location selects "act".
        if (ual == null || ual.getLocation().equals(salsa.language.ServiceFactory.getTheater().getLocation())) {
            actor.send(new salsa.language.Message(reference, reference, "preAct", arguments, false));
        } else {
            actor.send(new salsa.language.Message(reference, reference, "act", arguments, false));
        }
        salsa.language.RunTime.finishedProcessingMessage();
    }

    /**
     * Only a reference is built through the boolean constructor; no State is created or
     * registered.
     */
    public static salsa.language.ActorReference getReferenceByName(salsa.naming.UAN _uan) {
        return new Face_Detector(false, _uan);
    }

    public static salsa.language.ActorReference getReferenceByName(String name) {
        return getReferenceByName(new salsa.naming.UAN(name));
    }

    public static salsa.language.ActorReference getReferenceByLocation(salsa.naming.UAL _ual) {
        return new Face_Detector(false, _ual);
    }

    public static salsa.language.ActorReference getReferenceByLocation(String location) {
        return getReferenceByLocation(new salsa.naming.UAL(location));
    }

    /* Constructors */
    public Face_Detector(boolean dummy, salsa.naming.UAN uan) {
        // The dummy argument is ignored and super always receives false.
        super(false, uan);
    }

    public Face_Detector(boolean dummy, salsa.naming.UAL ual) {
        super(false, ual);
    }

    public Face_Detector(salsa.naming.UAN uan, salsa.language.UniversalActor.State state) {
        this(uan, null, state);
    }

    public Face_Detector(salsa.naming.UAL _ual, salsa.language.UniversalActor.State _state) {
        this(null, _ual, _state);
    }

    public Face_Detector(salsa.language.UniversalActor.State _state) {
        this(null, null, _state);
    }

    public Face_Detector() {
    }

    /* Creator methods */
    public Face_Detector(salsa.naming.UAN uan, salsa.naming.UAL ual, Object _source) {
        // A null or State source means creation by main or by another actor; an ActorReference
        // source takes the later branch. A source of any other type matches neither branch, and
        // nothing is set up.
        if (_source instanceof salsa.language.UniversalActor.State || _source == null) {
            salsa.language.UniversalActor.State _state = null;
            if (_source != null) {
                _state = (salsa.language.UniversalActor.State) _source;
            }

            // The State is built here only when no ual was requested or the ual points at this
            // theater; any other location goes to createRemotely.
            if (ual == null || ual.getLocation().equals(salsa.language.ServiceFactory.getTheater().getLocation())) {
                State _this = new State(uan, ual);
                // GC stays muted for a root actor. It is reactivated in this constructor only when
                // a creating State is supplied.
                muteGC();
                if (_state == null) {
                    _this.getActorMemory().getInverseList().putInverseReference("rmsp://me");
                } else if (_state instanceof salsa.language.UniversalActor.State) {
                    activateGC();
                    /* record the actor whose creation caused the
                     creation of this actor. */
                    setSource(_state.getUAN(), _state.getUAL());

                    String sourceName = null;
                    if (_state.getUAN() != null) {
                        sourceName = _state.getUAN().toString();
                    } else if (_state.getUAL() != null) {
                        sourceName = _state.getUAL().toString();
                    }

                    /* record the actor being created in the creator's forward list */
                    if (uan != null) {
                        // The creator's forward list takes the uan if present, else the requested
                        // ual, else the UAL the new State ended up with.
                        _state.getActorMemory().getForwardList().putReference(uan);
                    } else if (ual != null) {
                        _state.getActorMemory().getForwardList().putReference(ual);
                    } else {
                        _state.getActorMemory().getForwardList().putReference(_this.getUAL());
                    }

                    /* record the creator in the inverse list of the new actor */
                    if (sourceName != null) {
                        _this.getActorMemory().getInverseList().putInverseReference(sourceName);
                    }
                }
                // updateSelf copies the State's names onto this reference and creates the self
                // reference that handlers use as sender. The naming entry then maps those names to
                // the State.
                _this.updateSelf(this);
                salsa.language.ServiceFactory.getNaming().setEntry(_this.getUAN(), _this.getUAL(), _this);
                // The naming update runs only for actors that have a uan.
                if (getUAN() != null) {
                    salsa.language.ServiceFactory.getNaming().update(_this.getUAN(), _this.getUAL());
                }
            } else { 
                // A weak reference to the creator is built only when the creator has a UAL;
                // otherwise createRemotely receives null.
                gc.WeakReference _source_weak_ref = null;

                if (_state != null && _state.getUAL() != null) {
                    _source_weak_ref = new gc.WeakReference(_state.getUAN(), _state.getUAL());
                }
                if (_state != null) {
                    if (uan != null) {
                        _state.getActorMemory().getForwardList().putReference(uan);
                    } else if (ual != null) {
                        _state.getActorMemory().getForwardList().putReference(ual);
                    }

                    /* set the source so that it can later be checked and/or updated */
                    setSource(_state.getUAN(), _state.getUAL());
                    activateGC();
                }

                // The class name travels as a string together with the names and the creator
                // reference.
                createRemotely(uan, ual, "examples.facedetection.Face_Detector", _source_weak_ref);
            }
        } else if (_source instanceof salsa.language.ActorReference) {
            // An ActorReference source is registered like a root actor, but its uan, or its ual if
            // it has no uan, is also added to the inverse list.
            salsa.language.ActorReference _reference = (salsa.language.ActorReference) _source;
            State _this = new State(uan, ual);
            muteGC();
            _this.getActorMemory().getInverseList().putInverseReference("rmsp://me");
            if (_reference.getUAN() != null) {
                _this.getActorMemory().getInverseList().putInverseReference(_reference.getUAN());
            } else if (_reference.getUAL() != null) {
                _this.getActorMemory().getInverseList().putInverseReference(_reference.getUAL());
            }
            _this.updateSelf(this);
            salsa.language.ServiceFactory.getNaming().setEntry(_this.getUAN(), _this.getUAL(), _this);
            if (getUAN() != null) {
                salsa.language.ServiceFactory.getNaming().update(_this.getUAN(), _this.getUAL());
            }
        }
    }

    /*Factory methods*/
    public salsa.language.UniversalActor construct(Reporter_Actor  reporter_actor, boolean  isReporting) {
        // The boolean is boxed so it fits the Object[], and reflection unboxes it when
        // State.process invokes the two-argument construct.
        Object[] args = {reporter_actor, new Boolean(isReporting)};
        // Returns at once; the State's fields are set only when the queued message is processed.
        send(new salsa.language.Message(this, this, "construct", args, null, null));
        return this;
    }

    public salsa.language.UniversalActor construct() {
        Object[] args = {};
        send(new salsa.language.Message(this, this, "construct", args, null, null));
        return this;
    }

    /**
     * Holds the actor's data and message handlers; the outer Face_Detector object acts only as a
     * reference to it.
     */
    public class State extends salsa.language.UniversalActor.State {

        /**
         * Used as the sender of every queued message and as the target of process_image.
         */
        public Face_Detector self;

        public void updateSelf(salsa.language.ActorReference _to) {
            ((Face_Detector) _to).setUAL(getUAL());
            ((Face_Detector) _to).setUAN(getUAN());
            // Built with the boolean constructor, so it is a plain reference and no second State
            // is created.
            self = new Face_Detector(false, getUAL());
            self.setUAN(getUAN());
            self.setUAL(getUAL());
            self.activateGC();
        }

        public State() {
            this(null, null);
        }

        public State(salsa.naming.UAN uan, salsa.naming.UAL ual) {
            super(uan, ual);
            addClassName("examples.facedetection.Face_Detector$State");
            addMethodsForClasses();
        }

        /**
         * Handles the no-argument construct that main triggers. Fields keep their defaults: count
         * 0, reporter null and isReporting false, so report queues nothing.
         */
        public void construct() {
        }

        public void process(salsa.language.Message message) {
            // Collects every handler with the message's name; overloads are told apart only by
            // argument count below.
            java.lang.reflect.Method[] methods = getMatches(message.getMethodName());

            Object result = null;
            Exception _exception = null;
            if (methods != null) {
                /* Don't activate gc of arguments for "die" method. */
                if (!message.getMethodName().equals("die")) {
                    // Argument GC is activated before invocation for every message except "die".
                    activateArgsGC(message);
                }
                methodLoop:
                for (int i = 0; i < methods.length; i++) {
                    try {
                        // The first method whose parameter count matches is invoked. A
                        // two-argument "construct" skips the empty construct and runs the
                        // two-argument one. A failure that is not thrown by the method itself,
                        // such as an argument type mismatch, moves on to the next candidate.
                        if (methods[i].getParameterTypes().length == message.getArguments().length) {
                            result = methods[i].invoke(this, message.getArguments());
                        } else {
                            continue methodLoop;
                        }
                    } catch (Exception _e) {
                        /* A CurrentContinuationException is not an error:
                         send the generated messages and stop. */
                        if (_e.getCause() instanceof salsa.language.exceptions.CurrentContinuationException) {
                            // Generated messages are sent, but continuations are not resolved on
                            // this path.
                            sendGeneratedMessages();
                            return;
                        }
                        /* An InvocationTargetException means the method itself threw,
                         so no other method is tried; any other exception lets
                         matching continue with the next method.
                         */
                        if (_e instanceof java.lang.reflect.InvocationTargetException) {
                            // The method's own exception is kept for the report below, and
                            // messages it queued before throwing are still sent.
                            sendGeneratedMessages();
                            _exception = (Exception) _e.getCause();
                            break methodLoop;
                        } else {
                            continue;
                        }
                    }
                    /* If no exception occurs, send the messages generated
                     * and resolve the continuations.
                     */
                    sendGeneratedMessages();

                    // The invoke result resolves waiting tokens. Void handlers such as
                    // process_image return null.
                    currentMessage.resolveContinuations(result);
                    return;
                }
            }
            /* An exception occurred while running the method, the method was
             * not matched, or there were no methods with the same name to
             * attempt to match.
             */
            System.err.println("Message processing exception:");
            // Reached only after a method threw, no candidate matched, or no method had the
            // message's name.
            if (message.getSource() != null) {
                System.err.println("\tSent by: " + message.getSource().toString());
            } else {
                System.err.println("\tSent by: unknown");
            }
            System.err.println("\tReceived by actor: " + this.toString());
            System.err.println("\tMessage: " + message.toString());
            if (_exception != null) {
                System.err.println("\tThrew exception: " + _exception);
                _exception.printStackTrace();
            } else {
                // A null array means no method had that name; otherwise the candidates are listed
                // with their parameter types.
                if (methods == null) {
                    System.err.println("\tNo methods with the same name found.");
                } else {
                    System.err.println("\tDid not match any of the following: ");
                    for (int i = 0; i < methods.length; i++) {
                        System.err.print("\t\tMethod: " + methods[i].getName() + "( ");
                        Class[] paramTypes = methods[i].getParameterTypes();
                        for (int j = 0; j < paramTypes.length; j++) {
                            System.err.print(paramTypes[j].getName() + " ");
                        }
                        System.err.println(")");
                    }
                }
            }
        }

        long serialVersionUID = 3;
        int no_detected_faces; //Holds the total number of detected faces
        Reporter_Actor reporter_actor; //The Reporter_Actor that is reporting on the processing
        boolean isReporting; //Indicates if this Actor is permitted to report its findings
        /**
         * Stays null until start_up supplies it, so process_image is meant to run after start_up.
         */
        Phone_App_Manager phone_app_manager;

        public void construct(Reporter_Actor reporter_actor, boolean isReporting) {
            // Resets the count and manager each time construct is handled.
            phone_app_manager = null;
            no_detected_faces = 0; //Initialize the total number of detected faces to 0
            this.reporter_actor = reporter_actor; //Set the Reporter
            this.isReporting = isReporting; //Set if the processing report will be generated
        }

        /**
         * 
         * @param phone_app_manager a remote reference to the Phone_App_Manager that supplies the images
         */
        public void start_up(Phone_App_Manager phone_app_manager) {

            // Kept so that process_image can send later get_image requests to the same manager.
            this.phone_app_manager = phone_app_manager;
            // Get the next image from the Phone_App_Manager
            salsa.language.Token token = new salsa.language.Token();
            // get_image's reply is written into the token; this message sets no wait condition of
            // its own.
            // Messages queued in __messages are sent only after this method returns, when process
            // calls sendGeneratedMessages.
            __messages.add(new salsa.language.Message(self, this.phone_app_manager, "get_image", new Object[] {}, null, token));

            // Then process the image
            // The token is this message's wait condition and also its argument, so process_image
            // runs only after get_image has replied, and receives the returned file name in place
            // of the token.
            __messages.add(new salsa.language.Message(self, self, "process_image", new Object[] {token}, token, null));
            return;

        }

        /**
         * 
         * @param file_name The name of the file from which to read the image
         */
        public void process_image(String file_name) {

            // A null name skips detection and queues no further messages, so the actor receives no
            // more process_image calls from this loop.
            if (file_name != null) {
                // Set start time
                long start_time = System.currentTimeMillis();

                // Run the face detection on the provided file
                if (isDalvik()) {
                    // isDalvik chooses the Android or the JVM detector. Both read the image and
                    // the "HCSB.txt" resource from the classpath relative to this package;
                    // getClass() in the other branch is the nested State class, which lives in the
                    // same package.
                    Find_Faces_Android f = new Find_Faces_Android();
                    java.io.InputStream imageFileName_in = Face_Detector.class.getResourceAsStream(file_name);
                    f.readImage(imageFileName_in);
                    // findFaces's result is added to the running total, so the report shows a
                    // cumulative count: images with 2 and then 3 faces report 2 and then 5. The
                    // reported time is the elapsed milliseconds for this image alone.
                    no_detected_faces += f.findFaces(1, 40, Face_Detector.class.getResourceAsStream("HCSB.txt"));
                } else {
                    Find_Faces_JVM f = new Find_Faces_JVM();
                    java.io.InputStream imageFileName_in = getClass().getResourceAsStream(file_name);
                    f.readImage(imageFileName_in);
                    no_detected_faces += f.findFaces(1, 40, getClass().getResourceAsStream("HCSB.txt"));
                }

                // Set final time
                long end_time = System.currentTimeMillis();

                //Report
                report(getUAN().toString() + " --> finished processing <" + file_name + "> in time: " + (end_time - start_time) + " with number of faces detected being: " + no_detected_faces);

                // Request the next image from the Phone_App_Manager
                salsa.language.Token token = new salsa.language.Token();
                // Each image gets a fresh token, following the same two-message pattern as
                // start_up.
                __messages.add(new salsa.language.Message(self, phone_app_manager, "get_image", new Object[] {}, null, token));

                // Process image
                // Requesting the next image after each one keeps the loop going until get_image
                // yields null.
                __messages.add(new salsa.language.Message(self, self, "process_image", new Object[] {token}, token, null));
            }
        }

        private boolean isDalvik() {
            // The VM name is compared case-insensitively, so "dalvik" also counts; any other VM
            // takes the JVM branch.
            String _vm_name = System.getProperty("java.vm.name");
            if (_vm_name.equalsIgnoreCase("Dalvik")) {
                return true;
            } else {
                return false;
            }
        }

        // Method to report processing status
        public void report(String message) {
            // The report is queued in __messages and goes out with the other messages once the
            // handler returns. With isReporting false the text is built but dropped.
            if (isReporting) {
                __messages.add(new salsa.language.Message(self, reporter_actor, "report", new Object[] {message}, null, null));
            }
        }
    }
}
