/*
 * Runs the external-sort starter in its own JVM through Programs.experiment, which puts the name
 * server, phone theater and remote theater first and requires a clean exit with empty standard
 * error. The first test writes an input file, then checks each worker's output file against a
 * sorted copy and looks for the progress lines of both passes. The second test gives one argument
 * too few and expects only the usage line.
 */
package examples.exsort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import examples.Programs;

public class Exp_StarterTest {
	/** Input of three runs, with repeated and empty lines, sorted by two workers twice each. */
	@Test
	public void workersLeaveTheInputsLinesSortedAndTheStarterEndsWithSuccess() throws Exception {
		Path folder = Files.createTempDirectory("exsort");
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < 3000; i++) {
			lines.add(i % 7 == 0 ? "" : "line " + (i * 7919) % 1000);
		}
		Path input = Files.write(folder.resolve("input.txt"), lines);
		// The output path is a prefix: the files checked below are "sorted0" and "sorted1", one
		// for each worker index.
		Programs program = Programs.experiment("examples.exsort.Exp_Starter", "2", "2", input.toString(), folder.resolve("sorted").toString(), "report_on", "rmsp://report.example:4040/");
		// The list is sorted in place only after the file is written. Natural String order puts
		// the empty lines first, and each output file must match this list line for line.
		Collections.sort(lines);
		for (int i = 0; i < 2; i++) {
			assertEquals(lines, Files.readAllLines(folder.resolve("sorted" + i)));
			for (int pass = 1; pass <= 2; pass++) {
				// Passing program.out as the message makes a failure show the whole output. Each
				// worker i must report passes 1 and 2 under the name ExternalSort plus i at the
				// name server.
				assertTrue(program.out, program.out.contains("uan://ns.example:3030/ExternalSort" + i + " --> pass " + pass + " of 2 sorted <" + input + "> into <" + folder.resolve("sorted" + i) + ">"));
			}
		}
		assertTrue(program.out.startsWith("PHONE_APP: App started.\n"));
		assertTrue(program.out.contains("PHONE_APP: Phone App. Manager Finished.\n"));
		// (?s) lets .* cross newlines. The leading \n makes the SUCCESS line start a line of its
		// own after other output.
		assertTrue(program.out, program.out.matches("(?s).*\nEXP_STARTER: Experiment ended with status SUCCESS in \\d+ ms\\.\n.*"));
	}

	@Test
	public void printsTheUsageAndStopsWithEightArguments() throws Exception {
		Programs program = Programs.experiment("examples.exsort.Exp_Starter", "2", "2", "input.txt", "sorted", "report_on");
		assertTrue(program.out.contains("PHONE_APP: Correct call requires following arguments: [name_server]"));
		assertFalse(program.out.contains("EXP_STARTER"));
	}
}
