/*
 * Runs two number-printing programs in new JVMs and checks that each prints a hundred whole
 * numbers on one line, starting at 0.
 */
package examples.numbers1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import examples.Programs;

public class NumbersProgramsTest {
	private static String[] numbers(Programs program) {
		assertTrue(program.exited);
		// Exactly one newline means all the numbers come on a single line that ends with the one
		// println.
		assertEquals("one println", 1, program.out.chars().filter(c -> c == '\n').count());
		// trim drops the final newline and any trailing space before splitting, so no empty last
		// element remains.
		String[] numbers = program.out.trim().split("\\s+");
		for (String number : numbers) {
			// parseLong throws NumberFormatException on any non-number, failing the test; the
			// value itself is discarded.
			Long.parseLong(number);
		}
		assertEquals("0", numbers[0]);
		return numbers;
	}

	@Test
	public void uniqueNumbersCountsFromZeroToNinetyNineAndPrintsAnEmptyLine() throws Exception {
		String[] numbers = numbers(Programs.run(60, "examples.numbers1.UniqueNumbers"));
		assertEquals(100, numbers.length);
		for (int i = 0; i < numbers.length; i++) {
			// UniqueNumbers must print 0 to 99 in order, while SequentialNumbers is only checked
			// for its count and first value.
			assertEquals(String.valueOf(i), numbers[i]);
		}
	}

	@Test
	public void sequentialNumbersPrintsAHundredNumbersFromZero() throws Exception {
		assertEquals(100, numbers(Programs.run(60, "examples.numbers1.SequentialNumbers")).length);
	}
}
