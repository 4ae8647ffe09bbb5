/*
 * Robolectric tests of the quick menu, the help page, exit, the settings and drive pages, firmware
 * checks, debug mode and the connection service. Each test drives the app through a Phone. Where a
 * drive is needed, a DriveStub server on Env.WiFi_IP serves a temporary folder and the access
 * points in aps.xml, and the test waits for the connection manager to report connected before
 * stepping. Results are read from screen texts, the latest alert, the WebView's last URL and the
 * requests the server recorded. close after each test ends Main and the server so the next launch
 * starts fresh.
 */
package jp.belviren.ministationair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import drive.DriveStub;
import jp.belviren.dialog.ApConnectDialog;
import jp.belviren.manager.WifiDasConnectionManager;
import jp.belviren.service.WifiDasService;
import jp.belviren.util.ApDataEntity;

import org.w3c.dom.NodeList;

/** Quick menu, about, exit, settings and drive pages, firmware, service. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Each test gets new folders, deleted when it ends.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Phone phone = new Phone();

	@After
	public void close() {
		// Runs after a failed test too, so a server from one test never holds the address in the
		// next.
		phone.close();
	}

	private void launchWithDrive(String version) throws Exception {
		// The version is passed in so firmwareCheck can start a drive with another firmware.
		phone.drive = DriveStub.start(Env.WiFi_IP, tmp.newFolder(), version,
				new File("src/test/resources/aps.xml"), false);
		phone.launch();
		// Steps that need the drive wait up to 15 s until the manager reports connected.
		Phone.until(() -> WifiDasConnectionManager.instance().isConnect(), 15000);
	}

	private View content() {
		// The view of whatever fragment fills R.id.content now.
		return phone.main.getSupportFragmentManager().findFragmentById(R.id.content).getView();
	}

	private String page() {
		List<WebView> pages = new ArrayList<WebView>();
		Phone.find(content(), WebView.class, pages);
		// The first WebView in tree order; its last loaded URL is what the page tests compare.
		return shadowOf(pages.get(0)).getLastLoadedUrl();
	}

	/** The Menu button and the Menu key open the quick menu with its six items. */
	@Test
	public void quickMenu() throws Exception {
		phone.launch();
		phone.steps("btn_Menu");
		List<String> items = new ArrayList<String>();
		// collect keeps screen order, so the equality checks both the items and their order.
		Phone.collect(shadowOf(phone.main.getApplication()).getLatestPopupWindow().getContentView(), items);
		assertEquals(List.of("About", "Trans", "Settings", "Add playlist", "Playlist", "Exit"), items);
		phone.steps("popup:Trans");
		assertEquals(Env.MediaSource_Queue, Env.MediaSource);
		// Back closes the popup, and the Menu key must open it again.
		phone.steps("back", "menukey");
		assertTrue(shadowOf(phone.main.getApplication()).getLatestPopupWindow().isShowing());
	}

	/** The help page from the assets, the title with the version; Back leaves. */
	@Test
	public void about() throws Exception {
		phone.launch();
		phone.steps("btn_Menu", "popup:About");
		assertEquals("file:///android_asset/en/index.html", page());
		assertTrue(phone.texts().contains("MiniStation Air Ver 1.0"));
		phone.steps("back");
		// After Back the content pane is gone and the left pane is shown again.
		assertEquals(View.GONE, phone.main.findViewById(R.id.content).getVisibility());
		assertEquals(View.VISIBLE, phone.main.findViewById(R.id.left).getVisibility());
	}

	/** A language without a help page gets the English one. */
	@Test
	@Config(qualifiers = "fr-rFR")
	public void aboutFallsBackToEnglish() throws Exception {
		phone.launch();
		// The fr-rFR qualifier must reach Env.Locale_Language as "fr" before the help page is
		// chosen.
		assertEquals("fr", Env.Locale_Language);
		phone.steps("btn_Menu", "popup:About");
		assertEquals("file:///android_asset/en/index.html", page());
	}

	/** Exit deletes the cache files and finishes Main before the process ends. */
	@Test
	public void exit() throws Exception {
		phone.launch();
		File cached = new File(Env.CacheDirectory, "cached.bin");
		// A one-byte file in the cache folder, which Exit must delete.
		Files.write(cached.toPath(), new byte[] { 1 });
		phone.steps("btn_Menu");
		SecurityManager before = System.getSecurityManager();
		// checkExit throws, so System.exit becomes a SecurityException here and the test goes on,
		// while the empty checkPermission allows everything else, the restore below included.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			phone.steps("popup:Exit");
		} catch (SecurityException expected) {
			// The process would end here.
		} finally {
			// Restored in finally, so later tests run without the exit check.
			System.setSecurityManager(before);
		}
		// Passing proves the cache was cleared and Main finished before exit was called.
		assertFalse(cached.exists());
		assertTrue(phone.main.isFinishing());
	}

	/** The drive's access points; Connect sends what was typed; Forget; the notice after the countdown. */
	@Test
	public void wifiNetworks() throws Exception {
		launchWithDrive(Env.WiFi_Now_FirmwareVersion);
		phone.steps("btn_Menu", "popup:Settings", "wifi_aps_layout");
		// Waiting for the last listed network shows the whole list has loaded.
		Phone.until(() -> phone.texts().contains("Cafe"), 10000);
		assertTrue(phone.texts().containsAll(List.of("HomeNet", "Security: WPA2PSK", "OldRouter", "Security: WEP")));
		phone.steps("text:HomeNet");
		// Done after the dialog opens, since only then does the item hold its dialog.
		shortenCountdown("HomeNet");
		phone.steps("type:se&cret 1");
		Phone.until(() -> "HomeNet".equals(phone.drive.joinedAp), 5000);
		// Name, channel and security come from the HomeNet entry, and the typed key is
		// URL-encoded: & as %26 and the space as %20.
		assertTrue(phone.drive.requests.contains("/cgi-bin/wireless.cgi?apcli_connection&HomeNet&6&WPA2PSK&se%26cret%201"));
		Phone.until(() -> phone.texts().contains(phone.main.getString(R.string.ap_check_connect)), 10000);
		phone.steps("text:OK");
		Phone.until(() -> phone.texts().contains(phone.main.getString(R.string.ap_connected)), 10000);
		phone.steps("text:HomeNet");
		// Tapping a joined network shows its addresses, and OK on that dialog makes the drive
		// leave it.
		Phone.until(() -> phone.texts().containsAll(List.of("192.0.2.10", "192.0.2.1")), 5000);
		shortenCountdown("HomeNet");
		phone.steps("ok");
		Phone.until(() -> phone.drive.joinedAp == null, 5000);
	}

	/** The AOSS button counts down, then tells the drive's result; so does WPS. */
	@Test
	public void aossAndWps() throws Exception {
		launchWithDrive(Env.WiFi_Now_FirmwareVersion);
		phone.steps("btn_Menu", "popup:Settings", "wifi_aps_layout", "aoss_sta");
		SettingsWifiNetworksFragment page = (SettingsWifiNetworksFragment) phone.main.getSupportFragmentManager()
				.findFragmentById(R.id.content);
		// Set after the tap has started the countdown, so it runs out about one second later.
		page.countdown_number = 1;
		Phone.until(() -> phone.main.getString(R.string.aoss_connect_ok).equals(Phone.alert()), 10000);
		assertTrue(phone.drive.requests.contains("/cgi-bin/killprocess.cgi?killWPS"));
		phone.steps("ok", "wps_sta");
		page.countdown_number = 1;
		// The pairing ends on the drive before the countdown does: the result is a failure.
		new URL(Env.killWPS).openStream().close();
		Phone.until(() -> phone.main.getString(R.string.wps_connect_ng).equals(Phone.alert()), 10000);
	}

	/** The access point's dialog counts down from one second instead of fifteen. */
	private void shortenCountdown(String ap) throws Exception {
		List<WifiApItem> items = new ArrayList<WifiApItem>();
		Phone.find(content(), WifiApItem.class, items);
		for (WifiApItem item : items) {
			// Only an item whose dialog is open holds one; the count field is looked up on the
			// dialog's own class.
			Field dialog = WifiApItem.class.getDeclaredField("apConnectDialog");
			dialog.setAccessible(true);
			Object connect = dialog.get(item);
			if (connect != null) {
				Field countdown = connect.getClass().getDeclaredField("countdown_number");
				countdown.setAccessible(true);
				countdown.setInt(connect, 1);
			}
		}
	}

	/** The four drive pages load from port 8088 with the language; none without the drive. */
	@Test
	public void drivePages() throws Exception {
		launchWithDrive(Env.WiFi_Now_FirmwareVersion);
		phone.steps("btn_Menu", "popup:Settings", "status_layout");
		// Each page URL ends in ?en, the app's language.
		assertEquals(Env.Settings_Status_Phone + "?en", page());
		assertTrue(Env.Settings_Status_Phone.startsWith("http://" + Env.WiFi_IP + ":8088/"));
		phone.steps("back", "system_layout");
		assertEquals(Env.Settings_System_Phone + "?en", page());
		phone.steps("back", "network_layout");
		assertEquals(Env.Settings_Network_Phone + "?en", page());
		phone.steps("back", "security_layout");
		assertEquals(Env.Settings_Security_Phone + "?en", page());
		// Fetching the URL directly checks that the server really serves a security page there.
		try (InputStream in = new URL(page()).openStream()) {
			assertTrue(new String(in.readAllBytes()).contains("security"));
		}
		phone.steps("back");
		phone.drive.stop();
		// Up to 20 s for the manager to notice that the drive is gone.
		Phone.until(() -> !WifiDasConnectionManager.instance().isConnect(), 20000);
		phone.steps("status_layout");
		// Without a connection, the page is not opened and the connection alert shows instead.
		assertEquals(phone.main.getString(R.string.dialog_connection_alert_message), Phone.alert());
	}

	/** Power off reaches the drive after OK. */
	@Test
	public void powerOff() throws Exception {
		launchWithDrive(Env.WiFi_Now_FirmwareVersion);
		phone.steps("btn_Menu", "popup:Settings", "poweroff_layout");
		// Nothing reaches the drive until OK is pressed.
		assertFalse(phone.drive.poweredOff);
		phone.steps("ok");
		assertTrue(phone.drive.poweredOff);
	}

	/** An older firmware on the drive gives the update alert; the current one none. */
	@Test
	public void firmwareCheck() throws Exception {
		launchWithDrive("01010100");
		// The expected text is the title string followed by the version shown to users.
		String message = phone.main.getString(R.string.firmware_new_version_title) + Env.WiFi_Now_Show_FirmwareVersion;
		Phone.until(() -> message.equals(Phone.alert()), 5000);
		// Closed and launched again in the same test; launch resets the static state in between.
		phone.close();
		launchWithDrive(Env.WiFi_Now_FirmwareVersion);
		// A full second with no alert shows the current version does not prompt.
		Phone.settle(1000);
		assertNull(Phone.alert());
	}

	/** Five quick taps on Device toggle the debug mode. */
	@Test
	public void debugToggle() throws Exception {
		phone.launch();
		// Reading the mode first lets the test pass whichever mode Env.debug starts in.
		boolean before = Env.debug;
		phone.steps("quick:btn_device");
		assertEquals("Debug Mode = " + !before, ShadowToast.getTextOfLatestToast());
		phone.steps("quick:btn_device");
		assertEquals("Debug Mode = " + before, ShadowToast.getTextOfLatestToast());
	}

	/** DO_CHECK_CONNECTION started at the service runs one connection check. */
	@Test
	public void serviceChecksTheConnection() throws Exception {
		phone.drive = Phone.drive(tmp.newFolder("disk"), null, false);
		// The manager starts from disconnected, so the wait below ends only after a new check
		// reconnects.
		WifiDasConnectionManager.instance().fireDisconnected();
		Robolectric.buildService(WifiDasService.class, new Intent(WifiDasService.DO_CHECK_CONNECTION))
				.create().startCommand(0, 1);
		Phone.until(() -> WifiDasConnectionManager.instance().isConnect(), 15000);
		// The model check asks about DriveStub.MODEL, which the server recorded.
		assertTrue(phone.drive.requests.contains("/cgi-bin/modelcheck.cgi?" + DriveStub.MODEL));
	}

	/** An access point's fields; a bad signal reads as 0 and only "1" means connected. */
	@Test
	public void accessPointEntries() throws Exception {
		// A carries a non-numeric signal and Connected 1; B a numeric signal and Connected "yes".
		String xml = "<S><AP><Name>A</Name><Security>WEP</Security><Channel>3</Channel><Signal>x</Signal>"
				+ "<Connected>1</Connected></AP><AP><Name>B</Name><Security>NONE</Security><Channel>1</Channel>"
				+ "<Signal>70</Signal><Connected>yes</Connected></AP></S>";
		NodeList aps = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement().getChildNodes();
		ApDataEntity a = new ApDataEntity(aps.item(0));
		ApDataEntity b = new ApDataEntity(aps.item(1));
		// List.of boxes the ints, so the equality compares numbers with the fields' boxed values.
		assertEquals(List.of("A", "WEP", 3, 0, true), List.of(a.name, a.security, a.channel, a.signal, a.connected));
		assertEquals(List.of("B", "NONE", 1, 70, false), List.of(b.name, b.security, b.channel, b.signal, b.connected));

		// An access point that names no security opens as an open network.
		NodeList open = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream("<S><AP><Name>C</Name><Signal>50</Signal></AP></S>".getBytes()))
				.getDocumentElement().getChildNodes();
		// C's entry has no Security element; the dialog opens on a plain Activity.
		new ApConnectDialog(Robolectric.setupActivity(android.app.Activity.class), new ApDataEntity(open.item(0))).show();
		assertEquals("Connect", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}
}
