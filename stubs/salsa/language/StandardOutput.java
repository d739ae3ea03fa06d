// Stand-in for the actor runtime (see README: stubs/): the theater's output actor.
package salsa.language;

class StandardOutput extends UniversalActor.State {
	StandardOutput() {
		super(null, null);
	}

	/** print(x), println(x) and println(), written in the order they arrive. */
	public void process(Message message) {
		Object[] arguments = message.getArguments();
		if (message.getMethodName().equals("print")) {
			System.out.print(arguments[0]);
		} else if (arguments.length == 0) {
			System.out.println();
		} else {
			System.out.println(arguments[0]);
		}
		message.resolveContinuations(null);
	}
}
