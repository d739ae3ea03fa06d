// Stand-in for the actor runtime (see README: stubs/): thrown by a method that has handed its
// continuation to a message it queued.
package salsa.language.exceptions;

public class CurrentContinuationException extends RuntimeException {
}
