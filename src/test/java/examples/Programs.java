package examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Stream;

import salsa.language.Message;
import salsa.language.RunTime;
import salsa.language.UniversalActor;

/** Runs the programs as a user does, and actors inside the test, for the tests. */
public class Programs {
	public final String out;
	public final String err;
	public final boolean exited;
	public final long millis;

	private Programs(String out, String err, boolean exited, long millis) {
		this.out = out;
		this.err = err;
		this.exited = exited;
		this.millis = millis;
	}

	/**
	 * Runs a main in a new JVM for at most that many seconds; arguments starting with -D are its
	 * system properties.
	 */
	public static Programs run(int seconds, String mainClass, String... arguments) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
		Arrays.stream(arguments).filter(a -> a.startsWith("-D")).forEach(command::add);
		command.add(mainClass);
		Arrays.stream(arguments).filter(a -> !a.startsWith("-D")).forEach(command::add);
		File out = File.createTempFile("out", ".txt");
		File err = File.createTempFile("err", ".txt");
		long start = System.currentTimeMillis();
		Process process = new ProcessBuilder(command).redirectOutput(out).redirectError(err).start();
		boolean exited = process.waitFor(seconds, TimeUnit.SECONDS);
		long millis = System.currentTimeMillis() - start;
		process.destroyForcibly().waitFor();
		return new Programs(read(out), read(err), exited, millis);
	}

	/**
	 * Runs an experiment's starter for at most 120 seconds, with the name server, phone theater
	 * and remote theater before the arguments; it must exit with nothing on standard error.
	 */
	public static Programs experiment(String starter, String... arguments) throws IOException, InterruptedException {
		String[] theaters = {"uan://ns.example:3030/", "rmsp://phone.example:4040/", "rmsp://server.example:4040/"};
		Programs program = run(120, starter, Stream.concat(Arrays.stream(theaters), Arrays.stream(arguments)).toArray(String[]::new));
		assertTrue(program.exited);
		assertEquals("", program.err);
		return program;
	}

	private static String read(File file) throws IOException {
		String text = Files.readString(file.toPath(), StandardCharsets.UTF_8);
		Files.delete(file.toPath());
		return text;
	}

	/**
	 * Runs actors in this JVM, which the runtime keeps up as a theater, and gives what they print
	 * once it satisfies done, or after 20 seconds.
	 */
	public static String output(Runnable actors, Predicate<String> done) throws InterruptedException {
		RunTime.receivedUniversalActor();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream original = System.out;
		System.setOut(new PrintStream(bytes, true));
		try {
			actors.run();
			for (int i = 0; i < 200 && !done.test(bytes.toString()); i++) {
				Thread.sleep(100);
			}
			return bytes.toString();
		} finally {
			System.setOut(original);
		}
	}

	/** A state of the test's own, which sends what it queues as an actor's method does. */
	public static UniversalActor.State sender() {
		return new UniversalActor.State(null, null) {
			public void process(Message message) {
			}
		};
	}
}
