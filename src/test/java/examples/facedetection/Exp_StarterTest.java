/*
 * Runs the face-detection starter in a separate JVM through Programs.experiment, with image names
 * as arguments. The main test parses every per-image report line, checks each worker's running
 * face count and the set of reporting workers, then checks the final SUCCESS line. Two smaller
 * tests cover report_off, where no report lines appear, and a call with too few arguments, which
 * prints only the usage line.
 */
package examples.facedetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import examples.Programs;

public class Exp_StarterTest {
	/** Each worker reports its running face count: one more after face.jpg, the same after plain.png. */
	@Test
	public void workersReportEachImageAndTheStarterEndsWithSuccess() throws Exception {
		Programs program = Programs.experiment("examples.facedetection.Exp_Starter", "1", "1", "face.jpg", "face.jpg", "plain.png", "report_on", "rmsp://report.example:4040/");
		assertTrue(program.out.startsWith("PHONE_APP: App started.\n"));
		assertTrue(program.out.contains("PHONE_APP: Par. Face Det. Comp. started...\n"));
		assertTrue(program.out.contains("\nStarting Parallel Face Detection Experiment\n"));
		// The three groups are the worker's name, the image name and the face count that worker
		// reports so far.
		Matcher report = Pattern.compile("(\\S+) --> finished processing <(\\S+)> in time: \\d+ with number of faces detected being: (\\d+)\n").matcher(program.out);
		Map<String, Integer> faces = new HashMap<>();
		int images = 0;
		while (report.find()) {
			images++;
			// The count carries over per worker. For example, a worker that reports face.jpg and
			// then plain.png must give 1 and then 1, and a second face.jpg would give 2.
			int expected = faces.getOrDefault(report.group(1), 0) + (report.group(2).equals("face.jpg") ? 1 : 0);
			assertEquals(program.out, expected, Integer.parseInt(report.group(3)));
			faces.put(report.group(1), expected);
		}
		// The three image arguments give three reports in all, spread over both workers.
		assertEquals(3, images);
		// With "1", "1" the test requires exactly one local and one remote detector, each numbered
		// 0 under the name server.
		assertEquals(Set.of("uan://ns.example:3030/LocalFaceDetector0", "uan://ns.example:3030/RemoteFaceDetector0"), faces.keySet());
		assertTrue(program.out.contains("PHONE_APP: Phone App. Manager Finished.\n"));
		assertTrue(program.out, program.out.matches("(?s).*\nEXP_STARTER: Experiment ended with status SUCCESS in \\d+ ms\\.\n.*"));
	}

	@Test
	public void reportsNothingWithReportOff() throws Exception {
		// Zero as the second count and report_off must still end in SUCCESS, with no report or
		// start banner printed.
		Programs program = Programs.experiment("examples.facedetection.Exp_Starter", "1", "0", "plain.png", "report_off", "rmsp://report.example:4040/");
		assertFalse(program.out.contains("-->"));
		assertFalse(program.out.contains("Starting Parallel"));
		assertTrue(program.out.contains("EXP_STARTER: Experiment ended with status SUCCESS"));
	}

	@Test
	public void printsTheUsageWithTooFewArguments() throws Exception {
		// Three theaters plus three arguments is too few, so the starter line never appears.
		Programs program = Programs.experiment("examples.facedetection.Exp_Starter", "1", "1", "face.jpg");
		assertTrue(program.out.contains("PHONE_APP: Correct call requires following arguments: [name_server]"));
		assertFalse(program.out.contains("EXP_STARTER"));
	}
}
