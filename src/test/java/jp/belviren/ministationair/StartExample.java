package jp.belviren.ministationair;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import drive.DriveStub;

/**
 * The README's start, kept out of the test run: the drive stand-in up on a sample disk, Main
 * launched as the phone launches it. Prints the texts on screen and writes target/screen-N.png
 * after the launch and after each tap named in -Dtaps (view id names, comma-separated).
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
		for (String tap : System.getProperty("taps", "").split(",")) {
			if (!tap.isEmpty()) {
				phone.tap(phone.main.getResources().getIdentifier(tap, "id", phone.main.getPackageName()));
				Phone.settle(2000);
				show(phone, n++, tap);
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
	}
}
