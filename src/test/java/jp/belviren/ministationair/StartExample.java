package jp.belviren.ministationair;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import drive.DriveStub;

/**
 * The README's start, kept out of the test run: the drive stand-in up on a sample disk, Main
 * launched as the phone launches it. Prints the texts on screen and writes target/screen-N.png
 * after the launch and after each step of -Dtaps (comma-separated; see Phone.perform).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		File disk = Phone.sample(new File(System.getProperty("disk", "target/drive-disk")));
		File aps = new File("src/test/resources/aps.xml");
		DriveStub drive = Phone.drive(disk, aps, false);
		Phone phone = new Phone();
		phone.launch();
		Phone.settle(Long.getLong("settle", 4000));
		show(phone, 0, "launch");
		int n = 1;
		for (String step : System.getProperty("taps", "").split(",")) {
			if (!step.isEmpty()) {
				phone.perform(step);
				Phone.settle(Long.getLong("pause", 1500));
				show(phone, n++, step);
			}
		}
		drive.stop();
	}

	private static void show(Phone phone, int n, String step) throws Exception {
		File png = new File("target/screen-" + n + ".png");
		phone.screenshot(png);
		System.out.println("== " + step + " -> " + png);
		for (String text : phone.texts()) {
			System.out.println("   " + text);
		}
		for (Intent started; (started = Shadows.shadowOf(phone.main).getNextStartedActivity()) != null;) {
			Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
			System.out.println("   started: " + started + (inner == null ? "" : " with " + inner));
		}
	}
}
