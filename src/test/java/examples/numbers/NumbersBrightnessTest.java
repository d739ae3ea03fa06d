/*
 * Runs under Robolectric so the Numbers actor can reach Android settings and a window through
 * AndroidProxy. After the brightness messages, the test reads back the system settings and the
 * window attributes to check the values the actor wrote.
 */
package examples.numbers;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import androidsalsa.resources.AndroidProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import examples.Programs;
import salsa.language.Message;
import salsa.language.Token;
import salsa.language.UniversalActor;

@RunWith(RobolectricTestRunner.class)
public class NumbersBrightnessTest {
	@Test
	public void brightnessHandlersSetAndReadTheScreenBrightness() throws Exception {
		// create() runs onCreate, which stores this activity as the static host whose content
		// resolver and window the stub hands out. It must happen before any actor runs.
		AndroidProxy host = Robolectric.buildActivity(AndroidProxy.class).create().get();
		String out = Programs.output(() -> {
			Numbers numbers = (Numbers) new Numbers(null, null, null).construct();
			UniversalActor.State sender = Programs.sender();
			Token bright = new Token();
			sender.__messages.add(new Message(null, numbers, "initSetting", new Object[0], null, null));
			sender.__messages.add(new Message(null, numbers, "SystemFun", new Object[0], null, null));
			sender.__messages.add(new Message(null, numbers, "PrintBright", new Object[] {0, 10, 200}, null, null));
			sender.__messages.add(new Message(null, numbers, "Bright", new Object[0], null, bright));
			// println waits on Bright's continuation, so it prints the brightness Bright answered
			// with.
			sender.__messages.add(new Message(null, sender.standardOutput, "println", new Object[] {bright}, bright, null));
			sender.sendGeneratedMessages();
		}, printed -> printed.endsWith("\n"));
		// The third PrintBright argument, 200, is the brightness expected back from Bright and in
		// the settings checked below.
		assertEquals("200\n", out);
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
				Settings.System.getInt(host.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(200, Settings.System.getInt(host.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		// The window holds a fraction rather than a level: 200 / 255f is about 0.784. Zero
		// tolerance means it must equal that exact float.
		assertEquals(200 / 255f, host.getWindow().getAttributes().screenBrightness, 0f);
	}
}
