/*
 * Runs HelloWorld in a new JVM with system properties given as -D arguments, which Programs.run
 * places before the main class. Depending on the uan and ual properties, the program prints,
 * refuses to start or stays running.
 */
package examples.helloworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import examples.Programs;

public class HelloWorldTest {
	@Test
	public void printsHelloWorldAndExits() throws Exception {
		Programs program = Programs.run(60, "examples.helloworld.HelloWorld");
		assertTrue(program.exited);
		assertEquals("Hello World!\n", program.out);
	}

	@Test
	public void refusesAUalWithoutAUan() throws Exception {
		// A ual alone fails actor creation: the error goes to standard error, nothing is printed
		// and the process still exits.
		Programs program = Programs.run(60, "examples.helloworld.HelloWorld", "-Dual=rmsp://localhost:4040/a");
		assertTrue(program.exited);
		assertTrue(program.err.startsWith("Actor Creation Error:\n"));
		assertTrue(program.err.contains("without a uan"));
		assertEquals("", program.out);
	}

	@Test
	public void runsUnderAnIdentifier() throws Exception {
		Programs program = Programs.run(60, "examples.helloworld.HelloWorld", "-Didentifier=a");
		assertTrue(program.exited);
		assertEquals("Hello World!\n", program.out);
	}

	@Test
	public void staysUpAsATheaterWithAUan() throws Exception {
		// With a uan the process keeps running as a theater, so the 5-second wait ends with exited
		// false. The greeting is already printed by then, and Programs.run kills the process
		// afterwards.
		Programs program = Programs.run(5, "examples.helloworld.HelloWorld", "-Duan=uan://ns.example:3030/a");
		assertFalse(program.exited);
		assertEquals("Hello World!\n", program.out);
	}
}
