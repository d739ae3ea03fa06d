package examples.numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import examples.Programs;

/**
 * Runs the Numbers program in a new JVM with six arguments, once per child host, and matches its
 * entire output. A second test checks that too few arguments end in a reported exception rather
 * than a hang.
 */
public class NumbersTest {
	/** The children are made at another theater through createRemotely, or at this one. */
	@Test
	public void printsTheSettingsChildZerosTimeAndAnEmptyLineOnceAllChildrenAreDone() throws Exception {
		for (String host : new String[] {"phone.example", "localhost"}) {
			Programs program = Programs.run(60, "examples.numbers.Numbers", "5", "300", "3", "100", "on", host);
			assertTrue(program.exited);
			assertEquals("", program.err);
			// The whole output must match, ending with the empty line.
			assertTrue(program.out, program.out.matches("Time to sleep 100State on\nThread time\\d+Current time\\d+\n\n"));
			// Pulls out the number after "Thread time", which must be at least 300, the second
			// argument.
			assertTrue(Integer.parseInt(program.out.replaceAll("(?s).*Thread time(\\d+)Current.*", "$1")) >= 300);
		}
	}

	@Test
	public void reportsTooFewArgumentsAndExits() throws Exception {
		// With only two arguments the program indexes past the array. The exception is reported on
		// standard error, and the process must still exit.
		Programs program = Programs.run(60, "examples.numbers.Numbers", "5", "300");
		assertTrue(program.exited);
		assertTrue(program.err, program.err.contains("Threw exception: java.lang.ArrayIndexOutOfBoundsException"));
	}
}
