// Stand-in for the actor runtime's message (see README: stubs/).
package salsa.language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Message {
	private final Object source;
	private final Object target;
	private final String methodName;
	private final Object[] arguments;
	private final Token waitToken;
	private final Token continuationToken;

	public Message(Object source, Object target, String methodName, Object[] arguments, Token waitToken, Token continuationToken) {
		this.source = source;
		this.target = target;
		this.methodName = methodName;
		this.arguments = arguments;
		this.waitToken = waitToken;
		this.continuationToken = continuationToken == null ? null : continuationToken.member();
	}

	public Message(Object source, Object target, String methodName, Object[] arguments, Token waitToken, Token continuationToken, boolean property) {
		this(source, target, methodName, arguments, waitToken, continuationToken);
	}

	public Message(Object source, Object target, String methodName, Object[] arguments, boolean property) {
		this(source, target, methodName, arguments, null, null);
	}

	public Object getSource() {
		return source;
	}

	Object getTarget() {
		return target;
	}

	public String getMethodName() {
		return methodName;
	}

	public Object[] getArguments() {
		return arguments;
	}

	public Token getContinuationToken() {
		return continuationToken;
	}

	/** Hands the method's result to the continuation token, freeing what waits on it. */
	public void resolveContinuations(Object result) {
		if (continuationToken != null) {
			continuationToken.resolve(result);
		}
	}

	/**
	 * Delivers this message to a reference's actor or to a state, once its wait token and every
	 * token among its arguments are resolved; each such argument is then replaced by its value.
	 */
	void deliver(Object to) {
		RunTime.receivedMessage();
		List<Token> tokens = new ArrayList<>();
		if (waitToken != null) {
			tokens.add(waitToken);
		}
		for (Object argument : arguments) {
			if (argument instanceof Token) {
				tokens.add((Token) argument);
			}
		}
		AtomicInteger unresolved = new AtomicInteger(tokens.size() + 1);
		Runnable ready = () -> {
			if (unresolved.decrementAndGet() == 0) {
				for (int i = 0; i < arguments.length; i++) {
					if (arguments[i] instanceof Token) {
						arguments[i] = ((Token) arguments[i]).getValue();
					}
				}
				UniversalActor.State state = to instanceof UniversalActor.State ? (UniversalActor.State) to
						: ServiceFactory.getNaming().lookup((ActorReference) to);
				if (state == null) {
					System.err.println("No actor at " + to + " for message " + this);
					RunTime.finishedProcessingMessage();
				} else {
					state.receive(this);
				}
			}
		};
		tokens.forEach(token -> token.whenResolved(ready));
		ready.run();
	}

	public String toString() {
		return methodName + Arrays.deepToString(arguments);
	}
}
