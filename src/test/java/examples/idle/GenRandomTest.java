/*
 * Sends GRandom to a GenRandom actor inside this JVM and prints its result through a continuation.
 * Programs.output marks the runtime as a theater, so it does not exit when the messages run out.
 */
package examples.idle;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import examples.Programs;
import salsa.language.Message;
import salsa.language.Token;
import salsa.language.UniversalActor;

public class GenRandomTest {
	@Test
	public void gRandomHandsALongToItsContinuation() throws Exception {
		String out = Programs.output(() -> {
			GenRandom generator = (GenRandom) new GenRandom(null, null, (UniversalActor.State) null).construct();
			UniversalActor.State sender = Programs.sender();
			Token token = new Token();
			// The token is this message's continuation and both the wait token and the argument of
			// println. println runs only after GRandom resolves it, and then prints the value in
			// place of the token.
			sender.__messages.add(new Message(null, generator, "GRandom", new Object[0], null, token));
			sender.__messages.add(new Message(null, sender.standardOutput, "println", new Object[] {token}, token, null));
			sender.sendGeneratedMessages();
		}, printed -> printed.endsWith("\n"));
		// The sign is optional because the long may be negative.
		assertTrue(out, out.matches("-?\\d+\n"));
	}
}
