/*
 * Checks that go on an Adder answers with whatever its Number's inc produced. go's continuation
 * feeds a println, and the number's print also waits on the same token, so print runs only after
 * go has finished.
 */
package examples.numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import examples.Programs;
import salsa.language.Message;
import salsa.language.Token;
import salsa.language.UniversalActor;

public class AdderTest {
	/** go hands its continuation to the number's inc: what waits on go gets the number inc made. */
	@Test
	public void goAnswersWithTheValueOfItsNumbersInc() throws Exception {
		String out = Programs.output(() -> {
			// The Number starts at 0L, but the assertions accept any integer and only compare the
			// two printed forms.
			Number number = (Number) new Number(null, null, null).construct(0L);
			Adder adder = (Adder) new Adder(null, null, null).construct(number);
			UniversalActor.State sender = Programs.sender();
			Token token = new Token();
			sender.__messages.add(new Message(null, adder, "go", new Object[0], null, token));
			sender.__messages.add(new Message(null, sender.standardOutput, "println", new Object[] {token}, token, null));
			// Waiting on go's token makes print show the number after inc, the same state go
			// answered with. print ends its output with a space, which is what the done predicate
			// waits for.
			sender.__messages.add(new Message(null, number, "print", new Object[0], token, null));
			sender.sendGeneratedMessages();
		}, printed -> printed.endsWith(" "));
		String[] printed = out.split("\n");
		assertTrue(out, printed[0].matches("-?\\d+"));
		// The second line is the number's print, which must equal go's answer followed by a space.
		assertEquals(printed[0] + " ", printed[1]);
	}
}
