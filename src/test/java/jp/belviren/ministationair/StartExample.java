/*
 * Runs the app against a drive served from a local folder and reports what the user would see.
 * start() brings up DriveStub on Env.WiFi_IP before Main launches, so requests made at launch are
 * logged too. It then plays each -Dtaps step, and show() prints that screen's state after the
 * launch and after each step. It finishes by listing the requests the drive logged. The static
 * toast field carries the last printed toast from one show() call to the next.
 */
package jp.belviren.ministationair;

import android.content.Intent;

import android.webkit.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import drive.DriveStub;
import jp.belviren.manager.WifiDasConnectionManager;

/**
 * The README's start, kept out of the test run: the drive stand-in up on a sample disk, Main
 * launched as the phone launches it. Prints the texts on screen and writes target/screen-N.png
 * after the launch and after each step of -Dtaps (comma-separated; see Phone.perform).
 * -Dversion sets the drive's firmware version, -Dbattery_low=true its low battery.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		File disk = Phone.sample(new File(System.getProperty("disk", "target/drive-disk")));
		File aps = new File("src/test/resources/aps.xml");
		// Boolean.getBoolean is true only when -Dbattery_low equals "true", ignoring case; if it
		// is absent or has any other value, the battery is not low.
		DriveStub drive = DriveStub.start(Env.WiFi_IP, disk, System.getProperty("version", Env.WiFi_Now_FirmwareVersion),
				aps, Boolean.getBoolean("battery_low"));
		Phone phone = new Phone();
		phone.launch();
		// -Dsettle replaces the 4000 waited after launch, and -Dpause (below) replaces the 1500
		// waited after each step.
		Phone.settle(Long.getLong("settle", 4000));
		show(phone, 0, "launch");
		int n = 1;
		// An unset -Dtaps splits to a single empty string, and doubled commas give empty pieces;
		// both are skipped, and n counts only real steps, so -Dtaps=a,,b writes screen-1 for a and
		// screen-2 for b.
		for (String step : System.getProperty("taps", "").split(",")) {
			if (!step.isEmpty()) {
				phone.perform(step);
				Phone.settle(Long.getLong("pause", 1500));
				show(phone, n++, step);
			}
		}
		System.out.println("== the drive was asked (besides connection checks):");
		for (String request : drive.requests) {
			// The match is on substrings of the whole "path?query", so any request naming
			// modelcheck or settime anywhere is left out.
			if (!request.contains("modelcheck") && !request.contains("settime")) {
				System.out.println("   " + request);
			}
		}
		drive.stop();
	}

	/**
	 * A toast whose text matches the last one printed is not printed again, even if it was shown
	 * anew.
	 */
	private static String toast;

	private static void show(Phone phone, int n, String step) throws Exception {
		File png = new File("target/screen-" + n + ".png");
		phone.screenshot(png);
		System.out.println("== " + step + " -> " + png + (WifiDasConnectionManager.instance().isConnect() ? " (connected)" : ""));
		for (String text : phone.texts()) {
			System.out.println("   " + text);
		}
		if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
			toast = ShadowToast.getTextOfLatestToast();
			System.out.println("   toast: " + toast);
		}
		List<WebView> pages = new ArrayList<WebView>();
		// Collects every WebView under Main's window into pages; each one's last loaded URL is
		// printed.
		Phone.find(phone.main.getWindow().getDecorView(), WebView.class, pages);
		for (WebView page : pages) {
			System.out.println("   page: " + Shadows.shadowOf(page).getLastLoadedUrl());
		}
		// getNextStartedActivity removes the intent it returns, so this drains the queue and each
		// started activity is printed once, at the first show() after it starts; EXTRA_INTENT
		// holds a wrapped intent, such as a chooser's target.
		for (Intent started; (started = Shadows.shadowOf(phone.main).getNextStartedActivity()) != null;) {
			Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
			System.out.println("   started: " + started + (inner == null ? "" : " with " + inner));
		}
	}
}
