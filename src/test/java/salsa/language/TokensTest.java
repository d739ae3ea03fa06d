package salsa.language;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import examples.Programs;

public class TokensTest {
	/** An actor that answers reply(value, millis) with value after millis, and records what it gets. */
	static class Replier extends UniversalActor.State {
		final BlockingQueue<Object[]> recorded = new LinkedBlockingQueue<>();

		Replier() {
			super(null, null);
		}

		public void process(Message message) {
			Object[] arguments = message.getArguments();
			if (message.getMethodName().equals("record")) {
				recorded.add(arguments);
				return;
			}
			try {
				Thread.sleep((Integer) arguments[1]);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			message.resolveContinuations(arguments[0]);
		}
	}

	private static Object[] record(Replier recorder) throws InterruptedException {
		Object[] recorded = recorder.recorded.poll(20, TimeUnit.SECONDS);
		assertTrue(recorded != null && recorder.recorded.isEmpty());
		return recorded;
	}

	@Test
	public void joinTokenResolvesAfterItsLastMemberToTheirResultsInOrder() throws Exception {
		RunTime.receivedUniversalActor();
		UniversalActor.State sender = Programs.sender();
		Replier recorder = new Replier();
		Token join = new Token();
		join.setJoinDirector();
		long start = System.currentTimeMillis();
		sender.__messages.add(new Message(null, new Replier(), "reply", new Object[] {"a", 300}, null, join));
		sender.__messages.add(new Message(null, new Replier(), "reply", new Object[] {"b", 100}, null, join));
		sender.__messages.add(new Message(null, new Replier(), "reply", new Object[] {"c", 0}, null, join));
		sender.addJoinToken(join);
		sender.__messages.add(new Message(null, recorder, "record", new Object[] {join}, join, null));
		sender.sendGeneratedMessages();
		Object[] recorded = record(recorder);
		assertTrue(System.currentTimeMillis() - start >= 300);
		assertArrayEquals(new Object[] {"a", "b", "c"}, (Object[]) recorded[0]);
	}

	@Test
	public void messageWaitsForEveryTokenAmongItsArgumentsAndGetsTheirValues() throws Exception {
		RunTime.receivedUniversalActor();
		UniversalActor.State sender = Programs.sender();
		Replier recorder = new Replier();
		Token late = new Token();
		Token early = new Token();
		sender.__messages.add(new Message(null, new Replier(), "reply", new Object[] {"late", 300}, null, late));
		sender.__messages.add(new Message(null, new Replier(), "reply", new Object[] {"early", 0}, null, early));
		sender.__messages.add(new Message(null, recorder, "record", new Object[] {early, "plain", late}, null, null));
		sender.sendGeneratedMessages();
		assertArrayEquals(new Object[] {"early", "plain", "late"}, record(recorder));
	}
}
