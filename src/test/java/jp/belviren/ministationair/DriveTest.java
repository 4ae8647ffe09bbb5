/*
 * Each test prepares the app's surroundings before phone.launch(). phone.drive is set first from a
 * temporary folder, so the drive is there from the app's start; browseWithoutDriveAlerts leaves it
 * unset. Results are read from the connection icon and the texts on screen, from shared Env fields
 * such as MediaSource and WiFiCurrentPath, and from the requests the drive recorded.
 */
package jp.belviren.ministationair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drive.DriveStub;
import jp.belviren.manager.WifiDasConnectionManager;

/** The jobs that reach the drive: connection watch, low battery, browsing the drive. */
@RunWith(RobolectricTestRunner.class)
public class DriveTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
	}

	/** Connected with the drive up (clock set, model checked), back to disconnected when it goes. */
	@Test
	public void connectionWatchFollowsTheDrive() throws Exception {
		phone.drive = Phone.drive(Phone.sample(tmp.newFolder("disk")), null, false);
		phone.launch();
		Phone.until(() -> phone.connectionIcon() == R.drawable.connect, 15000);
		assertNotNull(phone.drive.clock);
		// By the time the icon shows connect, the drive must have received a modelcheck.cgi
		// request with DriveStub.MODEL as its query.
		assertTrue(phone.drive.requests.contains("/cgi-bin/modelcheck.cgi?" + DriveStub.MODEL));
		phone.tap(R.id.btn_wifi);
		assertEquals(Env.MediaSource_Wifi, Env.MediaSource);

		phone.drive.stop();
		// Only the drive's stop happens between the two waits, so the disconnect icon must come
		// from the watch noticing it.
		Phone.until(() -> phone.connectionIcon() == R.drawable.disconnect, 20000);
		// The drive list falls back to the device list.
		assertEquals(Env.MediaSource_Pad, Env.MediaSource);
		assertTrue(phone.texts().contains(Env.Pad_RootPath));
	}

	/** A drive that reports battery_low gives the low battery alert. */
	@Test
	public void lowBatteryAlert() throws Exception {
		// No Phone.sample here; the true third argument, false in the other tests, is the setting
		// this test depends on.
		phone.drive = Phone.drive(tmp.newFolder("disk"), null, true);
		phone.launch();
		String low = phone.main.getString(R.string.dialog_low_battery_title);
		// Phone.alert() must return the title string, not the message.
		Phone.until(() -> low.equals(Phone.alert()), 15000);
	}

	/** The Wi-Fi button lists the drive's top folder; a folder tap enters it, Back goes up. */
	@Test
	public void browseTheDrive() throws Exception {
		phone.drive = Phone.drive(Phone.sample(tmp.newFolder("disk")), null, false);
		phone.launch();
		// Waits on the manager's flag, not on the icon, before the Wi-Fi tap.
		Phone.until(() -> WifiDasConnectionManager.instance().isConnect(), 15000);
		phone.tap(R.id.btn_wifi);
		Phone.until(() -> phone.texts().contains("Photos"), 5000);
		List<String> texts = phone.texts();
		assertTrue(texts.containsAll(List.of("/", "Documents", "Music", "Photos")));

		phone.clickRow("Music");
		Phone.until(() -> phone.texts().contains("song.mp3"), 5000);
		assertTrue(phone.texts().contains("/Music"));

		// Back goes straight to the activity's onKeyUp with a key-up event, not through the view
		// tree.
		phone.main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Phone.until(() -> phone.texts().contains("Photos"), 5000);
		assertEquals("/", Env.WiFiCurrentPath);
	}

	/** Without the drive: the connection alert, and the device list stays. */
	@Test
	public void browseWithoutDriveAlerts() throws Exception {
		phone.launch();
		Phone.until(() -> phone.connectionIcon() == R.drawable.disconnect, 15000);
		phone.tap(R.id.btn_wifi);
		assertEquals(phone.main.getString(R.string.dialog_connection_alert_message), Phone.alert());
		assertEquals(Env.MediaSource_Pad, Env.MediaSource);
	}

	/** Each state is told once until it changes; resetNotify and a new listener hear it again. */
	@Test
	public void connectionEventsAreToldOnce() {
		WifiDasConnectionManager manager = WifiDasConnectionManager.instance();
		// The manager is shared by all tests, so both states are set first; otherwise leftovers
		// from earlier tests would change what the listener hears.
		manager.fireDisconnected();
		manager.fireNotLowBattery();
		List<String> heard = new ArrayList<String>();
		WifiDasConnectionManager.ConnectionListener listener = new WifiDasConnectionManager.ConnectionListener() {
			public void onConnected() {
				heard.add("connected");
			}

			public void onDisconnected() {
				heard.add("disconnected");
			}

			public void onLowBattery() {
				heard.add("low");
			}
		};
		manager.addConnectionListener(listener);
		try {
			manager.fireConnected();
			manager.fireConnected();
			manager.fireLowBattery();
			manager.fireLowBattery();
			manager.fireNotLowBattery();
			manager.fireLowBattery();
			manager.resetNotify();
			manager.fireConnected();
			manager.fireDisconnected();
			manager.fireDisconnected();
			// Trace: adding the listener tells it the current "disconnected". The repeated
			// fireConnected and fireLowBattery calls are dropped. fireNotLowBattery clears low, so
			// the next low is heard again. After resetNotify the same connected state is told
			// again, and of the two disconnects only the first is heard.
			assertEquals(List.of("disconnected", "connected", "low", "low", "connected", "disconnected"), heard);
			assertFalse(manager.isConnect());
		} finally {
			// Removed in finally, because the shared manager would otherwise keep this listener.
			manager.removeConnectionListener(listener);
		}
	}
}
