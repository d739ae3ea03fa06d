package examples.numbers1;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import examples.Programs;
import examples.numbers.Number;
import salsa.language.Message;
import salsa.language.UniversalActor;

public class PrinterTest {
	/** A Printer of either package, given a Number made with 7, answers go with ten prints of it. */
	@Test
	public void printersPrintTheirNumberTenTimes() throws Exception {
		for (int i = 0; i < 2; i++) {
			boolean numbers1 = i == 0;
			String out = Programs.output(() -> {
				Number number = (Number) new Number(null, null, null).construct(7L);
				UniversalActor printer = numbers1 ? new Printer(null, null, null).construct(number)
						: new examples.numbers.Printer(null, null, null).construct(number);
				printer.send(new Message(null, printer, "go", new Object[0], null, null));
			}, printed -> printed.length() >= 20);
			assertEquals("7 ".repeat(10), out);
		}
	}
}
