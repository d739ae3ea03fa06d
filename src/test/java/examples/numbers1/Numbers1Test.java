/*
 * Runs Numbers1 in a new JVM and expects its exact output and a minimum run time.
 */
package examples.numbers1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import examples.Programs;

public class Numbers1Test {
	@Test
	public void printsBothPartsAroundTheBusyWorkAndAnEmptyLine() throws Exception {
		Programs program = Programs.run(60, "examples.numbers1.Numbers1");
		assertTrue(program.exited);
		assertEquals("\nThread 1 First Part\nThread1 Done\n", program.out);
		// millis covers the process from start to exit or timeout, including JVM startup, so it
		// only gives a lower bound.
		assertTrue(program.millis >= 900);
	}
}
