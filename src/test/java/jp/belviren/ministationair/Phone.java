/*
 * Drives the app under Robolectric the way a user and the phone would. launch clears process-wide
 * static state, sets the media volume, the media length and view animations, builds Main and keeps
 * its decor view; close stops the DriveStub server and ends Main. run moves the main looper's
 * clock on by the real time since its last call and draws one frame, and settle, until, tap and
 * perform all go through it, so background threads that wait in real time line up with the looper.
 * perform turns a step string into a tap, key, dialog, popup, row or service action, while find,
 * collect and lists walk view trees for views and visible texts. sample and mp3 build the folder
 * the app browses.
 */
package jp.belviren.ministationair;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.ArtworkFactory;

import drive.DriveStub;
import jp.belviren.manager.SettingsManager;
import jp.belviren.manager.WifiDasConnectionManager;
import jp.belviren.service.WifiDasService;
import jp.belviren.util.MediaContent;
import jp.belviren.util.NetUtil;

/**
 * The phone's part for the start and the tests: /sdcard on this machine, the drive stand-in on
 * the address the wifidas.ip setting names, Main as Android launches it, and a user's taps.
 */
public class Phone {

	/**
	 * Created by the first sdcard() call and then reused as it stands, so files one test leaves in
	 * it are seen by later ones.
	 */
	public static final File SDCARD = new File(Env.Pad_RootPath);
	/**
	 * The length in milliseconds that every media source reports, through the provider launch
	 * installs.
	 */
	public static final int MEDIA_MILLIS = 10000;

	/**
	 * Set by launch and cleared by close, which drives Main's lifecycle through it.
	 */
	public ActivityController<Main> controller;
	public Main main;
	/** The drive stand-in of this run, stopped with close(); may be null. */
	public DriveStub drive;

	/** Makes /sdcard, with a few sample files, when it is missing. */
	public static File sdcard() throws IOException {
		// Only a missing folder gets the samples; an existing one is never refilled, even if its
		// contents were changed.
		if (!SDCARD.exists()) {
			sample(SDCARD);
		}
		return SDCARD;
	}

	/** Starts the stand-in on a disk folder, with the access points of aps (may be null). */
	public static DriveStub drive(File disk, File aps, boolean lowBattery) throws IOException {
		// The folder must exist before the server is started on it; an existing folder is kept
		// with its contents.
		disk.mkdirs();
		// The server is given the address and firmware version the app reads from Env, so the app
		// finds a drive with the current firmware unless a test passes another version.
		return DriveStub.start(Env.WiFi_IP, disk, Env.WiFi_Now_FirmwareVersion, aps, lowBattery);
	}

	/** Launches Main (created, started, resumed, shown) and lets it settle. */
	public Main launch() throws IOException {
		sdcard();
		// Process-wide state outlives one launch here; a new process starts with it fresh.
		WifiDasConnectionManager.instance().resetNotify();
		Env.reset();
		Env.isAddPlayListMode = false;
		NetUtil.stopTransmission = false;
		Env.needCheckConnection = true;
		Env.needScanAP = true;
		Env.PlayList = new ArrayList<MediaContent>();
		PlayList.PlayListIndex = 0;
		PlayList.player = null;
		MultiMediaPlayer.player = null;
		try {
			// SettingsManager's static settings field is set back to null so no settings object
			// from an earlier launch carries over; a missing field fails the run rather than going
			// on with stale settings.
			field(SettingsManager.class, "settings").set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// The phone's media volume is up, and its player knows how long each file plays: here ten seconds.
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_MILLIS, 0));
		// View animations run as on the phone: as the frames that run() draws.
		ShadowView.setUseRealViewAnimations(true);
		// Resetting the clock means the first run() after launch does not idle the looper for all
		// the time since an earlier test.
		clock = System.currentTimeMillis();
		// setup() creates, starts and resumes; visible() attaches the window, so views get sizes,
		// which run() needs before it will draw.
		controller = Robolectric.buildActivity(Main.class).setup().visible();
		main = controller.get();
		// Kept static so the static run() can draw this window.
		screen = main.getWindow().getDecorView();
		settle(500);
		return main;
	}

	/** Pauses and ends Main, as leaving the app does, and stops the drive stand-in. */
	public void close() {
		// The server is stopped first and set to null, so a second close does nothing to it.
		if (drive != null) {
			drive.stop();
			drive = null;
		}
		if (controller != null) {
			controller.pause().stop().destroy();
			controller = null;
			// Clearing screen makes run() stop drawing the destroyed window.
			screen = null;
		}
	}

	/**
	 * Wall-clock time of the last run(); shared by all Phone instances because run() is static.
	 */
	private static long clock = System.currentTimeMillis();
	private static View screen;
	/**
	 * Reused across frames while the window keeps its size; a new bitmap is made only when the
	 * size changes.
	 */
	private static Bitmap frame;

	/**
	 * Runs the main looper, its clock moved on as far as real time has, and draws a frame of the
	 * window, as a phone's display does (view animations move on only as they are drawn).
	 */
	public static void run() {
		long now = System.currentTimeMillis();
		// idleFor advances the looper's clock by the gap and runs everything due by then. For
		// example, a last run at 1000 and now 1250 idles 250 ms; Math.max keeps a wall clock that
		// stepped back from giving a negative duration.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
		clock = now;
		// Before layout the width is 0, and drawing is skipped.
		if (screen != null && screen.getWidth() > 0) {
			if (frame == null || frame.getWidth() != screen.getWidth() || frame.getHeight() != screen.getHeight()) {
				frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			}
			// The frame's time, which the display sets before each frame, drives view animations.
			try {
				// Reads View's hidden mAttachInfo by reflection; if the field is not there, the
				// run fails with an AssertionError instead of drawing frames with a stale time.
				Object attachInfo = field(View.class, "mAttachInfo").get(screen);
				// The time set is the one idleFor has just moved on, so each drawn frame steps
				// animations by the same time the looper ran.
				field(attachInfo.getClass(), "mDrawingTime").setLong(attachInfo, SystemClock.uptimeMillis());
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
			screen.draw(new Canvas(frame));
		}
	}

	/**
	 * getDeclaredField looks only at fields declared on that exact class, not at inherited ones.
	 */
	private static java.lang.reflect.Field field(Class<?> type, String name) throws NoSuchFieldException {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** Runs the main looper for a while, so background work can post its results. */
	public static void settle(long millis) {
		// The do-while runs the looper at least once even for 0 ms, and the final run() after the
		// deadline handles work posted during the last sleep. settle(300) makes roughly fifteen
		// passes of about 20 ms each, plus that last one.
		long end = System.currentTimeMillis() + millis;
		do {
			run();
			sleep(20);
		} while (System.currentTimeMillis() < end);
		run();
	}

	/** Runs the main looper until the condition holds; fails after the deadline. */
	public static void until(Callable<Boolean> condition, long millis) throws Exception {
		// The condition is checked before the deadline, so a condition that holds on the last pass
		// still passes; an exception thrown by the condition ends the wait at once.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			run();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Polls about every 50 ms of real time, each poll first running the looper.
			sleep(50);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The interrupt flag is set again, so the sleep just ends early and callers go on.
			Thread.currentThread().interrupt();
		}
	}

	/** Taps the view with this id and lets the app settle. */
	public void tap(int id) {
		// A missing view fails with the id's resource entry name, which names the view the step
		// meant.
		View v = main.findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + main.getResources().getResourceEntryName(id));
		}
		// What the app has posted runs first, as on the phone, where a tap waits for nothing.
		run();
		// performClick calls the click listener directly; no touch events are made.
		v.performClick();
		settle(300);
	}

	/** Taps the row of the visible list that shows this text. */
	public void clickRow(String text) {
		row(text, false);
	}

	/** Long-presses the row of the visible list that shows this text. */
	public void longClickRow(String text) {
		row(text, true);
	}

	/** Taps a view (the check box, the delete button) in the row that shows this text. */
	public void tapInRow(String text, int id) {
		// A null longClick makes row() only find the row; the click goes to the child with this
		// id.
		row(text, null).findViewById(id).performClick();
		settle(300);
	}

	/** Finds the row, waiting a while for a list that is still loading. */
	private View row(String text, Boolean longClick) {
		// Gives a list that is still loading up to 5 s, searching again after each 50 ms settle.
		long end = System.currentTimeMillis() + 5000;
		View row;
		while ((row = findRow(text, longClick)) == null && System.currentTimeMillis() < end) {
			settle(50);
		}
		if (row == null) {
			throw new AssertionError("no row " + text);
		}
		return row;
	}

	private View findRow(String text, Boolean longClick) {
		// Searches only shown lists, in tree order, so the first list and row showing the text
		// win.
		for (ListView list : lists(main.getWindow().getDecorView(), new ArrayList<ListView>())) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// The row is a new view built by the adapter, not the one attached to the list, so
				// clicks on its children reach whatever listeners getView gives that new view.
				View row = list.getAdapter().getView(i, null, list);
				List<String> texts = new ArrayList<String>();
				collect(row, texts);
				if (texts.contains(text)) {
					// Compared by identity: boxing true or false gives Boolean.TRUE or
					// Boolean.FALSE, and null means find without clicking.
					if (longClick == Boolean.TRUE) {
						// The long-click listener is called directly, with the position also
						// passed as the id.
						list.getOnItemLongClickListener().onItemLongClick(list, row, i, i);
					} else if (longClick == Boolean.FALSE) {
						// performItemClick passes the position as the row id.
						list.performItemClick(row, i, i);
					}
					settle(300);
					return row;
				}
			}
		}
		return null;
	}

	/** Steps of a user, one after another. */
	public void steps(String... steps) throws Exception {
		for (String step : steps) {
			perform(step);
		}
	}

	/** The rows of the file list on screen: the texts after its path label. */
	public List<String> rows() {
		List<String> texts = texts();
		// The rows are the texts after the path label. For example, texts [title, path, A, B] give
		// [A, B]; if the path is not shown, indexOf gives -1 and the whole list comes back.
		return texts.subList(texts.indexOf(Env.getCurrentPath()) + 1, texts.size());
	}

	/**
	 * One step of a user: a view id name to tap, or row:NAME, long:NAME, check:NAME, del:NAME, back, menukey,
	 * type:TEXT (into the dialog's field, then OK), ok, cancel, item:TEXT (of a dialog's list),
	 * popup:TEXT (of the quick menu), text:TEXT (the innermost clickable view showing it), quick:ID (five quick taps),
	 * service (Android starts WifiDasService with DO_CHECK_CONNECTION), wait:MILLIS.
	 */
	public void perform(String step) throws Exception {
		// arg is everything after the first colon, so "type:a:b" gives "a:b"; a step with no colon
		// gives indexOf -1, and arg is the whole step.
		String arg = step.substring(step.indexOf(':') + 1);
		// Taken before the step acts, so dialog steps work on the alert that was latest when the
		// step began; it is null if no alert has been made.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (step.startsWith("row:")) {
			clickRow(arg);
		} else if (step.startsWith("long:")) {
			longClickRow(arg);
		} else if (step.startsWith("check:")) {
			tapInRow(arg, R.id.List_Check);
		} else if (step.startsWith("del:")) {
			tapInRow(arg, R.id.List_Del);
		} else if (step.equals("back") || step.equals("menukey")) {
			// Only the key-up is delivered, straight to Main's onKeyUp; no key-down comes before
			// it.
			int key = step.equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU;
			main.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
		} else if (step.startsWith("type:")) {
			List<EditText> fields = new ArrayList<EditText>();
			find(dialog.getWindow().getDecorView(), EditText.class, fields);
			// Hidden fields are dropped so the text goes into the first field the user can see.
			fields.removeIf(field -> !field.isShown());
			fields.get(0).setText(arg);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} else if (step.equals("ok") || step.equals("cancel")) {
			dialog.getButton(step.equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		} else if (step.startsWith("item:")) {
			CharSequence[] items = shadowOf(dialog).getItems();
			// The item must match exactly; indexOf gives -1 when no item does.
			shadowOf(dialog).clickOnItem(java.util.Arrays.asList(items).indexOf(arg));
		} else if (step.startsWith("popup:")) {
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			List<View> items = new ArrayList<View>();
			find(popup.getContentView(), View.class, items);
			for (View item : items) {
				List<String> texts = new ArrayList<String>();
				collect(item, texts);
				// Every clickable view whose subtree shows the text is clicked, so a clickable
				// container and a clickable child that both show it are both clicked.
				if (item.hasOnClickListeners() && texts.contains(arg)) {
					item.performClick();
				}
			}
		} else if (step.startsWith("text:")) {
			View target = null;
			List<View> views = new ArrayList<View>();
			find(main.getWindow().getDecorView(), View.class, views);
			// The dialog's views are added after the window's, so a match in the dialog comes
			// later in the list.
			if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
				find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), View.class, views);
			}
			for (View view : views) {
				List<String> texts = new ArrayList<String>();
				collect(view, texts);
				// The last match wins. find lists a parent before its children, so this is the
				// innermost clickable view showing the text, and a dialog's view beats one behind
				// it.
				if (view.isShown() && view.hasOnClickListeners() && texts.contains(arg)) {
					target = view;
				}
			}
			target.performClick();
		} else if (step.startsWith("quick:")) {
			View view = main.findViewById(main.getResources().getIdentifier(arg, "id", main.getPackageName()));
			// The five clicks have only one run() between them, with no settle, so they fall
			// within a few milliseconds of each other.
			for (int i = 0; i < 5; i++) {
				view.performClick();
				run();
			}
		} else if (step.equals("service")) {
			// Built and started directly, with flags 0 and start id 1, as the system would start
			// it with this intent.
			Robolectric.buildService(WifiDasService.class, new Intent(WifiDasService.DO_CHECK_CONNECTION))
					.create().startCommand(0, 1);
		} else if (step.startsWith("wait:")) {
			settle(Long.parseLong(arg));
		} else {
			// Any other step is taken as a view id name in the app's package.
			tap(main.getResources().getIdentifier(step, "id", main.getPackageName()));
		}
		// Every step ends with a 300 ms settle, on top of any settle inside it.
		settle(300);
	}

	/**
	 * Depth-first, parent before children, and hidden views are included; callers that need
	 * visible ones filter afterwards.
	 */
	static <T extends View> void find(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}

	/**
	 * A shown ListView is taken and not entered; any other ViewGroup, a hidden ListView included,
	 * is walked for lists inside it.
	 */
	private static List<ListView> lists(View v, List<ListView> out) {
		if (v.isShown() && v instanceof ListView) {
			out.add((ListView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				lists(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	/** The resource the connection icon shows. */
	public int connectionIcon() {
		ImageView icon = (ImageView) main.findViewById(R.id.connection_status);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/** The message of the alert on screen, or null. */
	public static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// An alert that has been dismissed gives null, as no alert does.
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	/** The texts of the views a user sees, in screen order, and of the dialog on top. */
	public List<String> texts() {
		List<String> out = new ArrayList<String>();
		collect(main.getWindow().getDecorView(), out);
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
		}
		return out;
	}

	static void collect(View v, List<String> out) {
		// Invisible or gone views are skipped with their whole subtree; only what the user sees is
		// collected.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out so that they do not shift list positions such as the rows after
		// the path.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Writes a PNG of the window. */
	public void screenshot(File png) throws IOException {
		View root = main.getWindow().getDecorView();
		// Draws at the window's current size on its own bitmap, apart from run()'s frame.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** A folder with a few folders, a photo, an mp3 and a text file. */
	public static File sample(File dir) throws IOException {
		new File(dir, "Music").mkdirs();
		new File(dir, "Photos").mkdirs();
		new File(dir, "Documents").mkdirs();
		// Paths are relative to the working directory, so the project root must be the current
		// directory; REPLACE_EXISTING lets it refill a folder.
		Files.copy(new File("src/main/res/drawable/cover.png").toPath(), new File(dir, "Photos/photo.png").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		mp3(new File(dir, "Music/song.mp3"), new File("src/main/res/drawable/icon.png"));
		Files.write(new File(dir, "Documents/readme.txt").toPath(), "A text file.\n".getBytes("UTF-8"));
		return dir;
	}

	/**
	 * An mp3 of one second of silence (MPEG-1 Layer III frames, 128 kbit/s at 44.1 kHz), with the
	 * picture as the cover art in its ID3 tag.
	 */
	public static void mp3(File file, File cover) throws IOException {
		// The loop writes the same three bytes at every 417-byte step, so the data is 40 equal
		// blocks with all other bytes zero.
		byte[] data = new byte[417 * 40];
		for (int i = 0; i < data.length; i += 417) {
			data[i] = (byte) 0xFF;
			data[i + 1] = (byte) 0xFB;
			data[i + 2] = (byte) 0x90;
		}
		Files.write(file.toPath(), data);
		try {
			// jaudiotagger reads the new file, creates a default tag when it has none, and commit
			// writes the artwork back into the file; any failure becomes an IOException.
			AudioFile audio = AudioFileIO.read(file);
			Tag tag = audio.getTagOrCreateAndSetDefault();
			tag.setField(ArtworkFactory.createArtworkFromFile(cover));
			audio.commit();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
