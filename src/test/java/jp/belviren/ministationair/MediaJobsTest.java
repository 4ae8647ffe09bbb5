/*
 * launch() fills a fresh folder under Phone.sdcard() with two mp3s carrying COVER as cover art,
 * three copies of COVER as photos, a text file and a folder, then opens it. Tests drive the
 * screens with phone.steps. They read the players' static state (PlayList.player,
 * PlayList.PlayListIndex, MultiMediaPlayer.player, MultiMediaPlayer.mediaPath), FlingView's
 * fields, and the files written to Env.DataDirectory and Env.CacheDirectory. Env.def_photofling
 * decides whether a photo opens in the gallery or in the player; tests that clear it set it back
 * in finally, because the others need the gallery. Only playerPlaysFromTheDrive starts a drive.
 */
package jp.belviren.ministationair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import drive.DriveStub;
import jp.belviren.manager.PadFileManager;
import jp.belviren.manager.SettingsManager;
import jp.belviren.manager.SlideshowEffectManager;
import jp.belviren.manager.WifiDasConnectionManager;

/** Playlist, photo viewer, media player, slideshow settings. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Read from the source tree, so the tests need the project folder as their working directory.
	 */
	private static final File COVER = new File("src/main/res/drawable/icon.png");

	private final Phone phone = new Phone();
	/** This test's folder in /sdcard: two mp3s, three photos, a text file and a folder. */
	private File pad;

	@Before
	public void launch() throws Exception {
		// nanoTime keeps each test's folder apart; /sdcard outlives the test, so close() removes
		// it.
		pad = new File(Phone.sdcard(), "media-" + System.nanoTime());
		new File(pad, "folder").mkdirs();
		Phone.mp3(new File(pad, "a.mp3"), COVER);
		Phone.mp3(new File(pad, "b.mp3"), COVER);
		for (String photo : new String[] { "p1.png", "p2.png", "p3.png" }) {
			Files.copy(COVER.toPath(), new File(pad, photo).toPath());
		}
		Files.write(new File(pad, "notes.txt").toPath(), "x".getBytes());
		phone.launch();
		phone.perform("row:" + pad.getName());
	}

	@After
	public void close() {
		phone.close();
		for (File f : pad.listFiles()) {
			// PadFileManager.delete also empties the subfolder, so pad.delete() meets an empty
			// folder.
			PadFileManager.instance().delete(pad.getPath(), f.getName());
		}
		pad.delete();
	}

	private int image(int id) {
		// The resource id the ImageView's drawable was made from, which tells the button icons
		// apart.
		return shadowOf(((ImageView) phone.main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Audio files join the saved playlist; its rows play, pause, move on and wrap; rows go. */
	@Test
	public void playlist() throws Exception {
		phone.steps("btn_Menu", "popup:Add playlist");
		// Only the audio files are offered, not the photos, notes.txt or the folder.
		assertEquals(List.of("a.mp3", "b.mp3"), phone.rows());
		phone.steps("check:a.mp3", "check:b.mp3", "btn_PlayListAdd");
		assertEquals(phone.main.getString(R.string.alert_added_to_playlist), ShadowToast.getTextOfLatestToast());
		// The saved list holds full paths, so the check looks for b.mp3's path under pad.
		String saved = Files.readString(new File(Env.DataDirectory, "playlist.xml").toPath());
		assertTrue(saved.contains(new File(pad, "b.mp3").getPath()));

		phone.steps("btn_Menu", "popup:Playlist", "playlist_play");
		Phone.until(() -> PlayList.player != null && PlayList.player.isPlaying(), 5000);
		phone.steps("playlist_play");
		assertFalse(PlayList.player.isPlaying());
		// Index trace: next from 0 gives 1, next from 1 wraps to 0, and previous from 0 wraps to
		// 1.
		phone.steps("playlist_play", "playlist_next");
		assertEquals(1, PlayList.PlayListIndex);
		phone.steps("playlist_next");
		assertEquals(0, PlayList.PlayListIndex);
		phone.steps("playlist_previous");
		assertEquals(1, PlayList.PlayListIndex);
		Phone.until(() -> PlayList.player != null && PlayList.player.isPlaying(), 5000);

		// Each tap moves on one mode: single, random, then all again.
		phone.steps("playlist_replay");
		assertEquals(R.drawable.playlist_single, image(R.id.playlist_replay));
		phone.steps("playlist_replay");
		assertEquals(R.drawable.playlist_random, image(R.id.playlist_replay));
		phone.steps("playlist_replay");
		assertEquals(R.drawable.playlist_all, image(R.id.playlist_replay));

		// A row goes only after its delete is confirmed; deleting one before the playing one keeps
		// the index on the playing file.
		phone.steps("del:a.mp3", "cancel");
		assertEquals(2, Env.PlayList.size());
		phone.steps("del:a.mp3", "ok");
		assertEquals(1, Env.PlayList.size());
		// Trace: b.mp3 plays at index 1. Deleting a.mp3 at index 0 moves b.mp3 to 0, and the index
		// follows it to 0.
		assertEquals(0, PlayList.PlayListIndex);
		assertEquals("b.mp3", Env.PlayList.get(0).Name);
		// The saved file is rewritten at once, without a.mp3.
		assertFalse(Files.readString(new File(Env.DataDirectory, "playlist.xml").toPath()).contains("a.mp3"));
		phone.steps("del:b.mp3", "ok", "playlist_play");
		// An empty playlist gives alert_no_files instead of playing.
		assertEquals(phone.main.getString(R.string.alert_no_files), Phone.alert());
	}

	/** When no entry of the playlist can be loaded, playing stops with an alert. */
	@Test
	public void playlistStopsWhenNothingLoads() throws Exception {
		phone.steps("btn_Menu", "popup:Add playlist", "check:a.mp3", "btn_PlayListAdd");
		// The only entry's file is gone before play, so nothing can load and no player is left.
		Files.delete(new File(pad, "a.mp3").toPath());
		phone.steps("btn_Menu", "popup:Playlist", "playlist_play");
		Phone.until(() -> phone.main.getString(R.string.play_fail).equals(Phone.alert()), 5000);
		assertNull(PlayList.player);
	}

	/** At the end of a file the next one plays, the last wrapping to the first. */
	@Test
	public void playlistGoesOnAtTheEnd() throws Exception {
		phone.steps("btn_Menu", "popup:Add playlist", "check:a.mp3", "check:b.mp3", "btn_PlayListAdd",
				"btn_Menu", "popup:Playlist", "playlist_previous");
		// previous from index 0 wraps to 1.
		assertEquals(1, PlayList.PlayListIndex);
		// MEDIA_MILLIS plus one second outlasts b.mp3, so its end moves play to index 0, the wrap
		// from the last entry.
		Phone.settle(Phone.MEDIA_MILLIS + 1000);
		assertEquals(0, PlayList.PlayListIndex);
		assertTrue(PlayList.player.isPlaying());
	}

	/** The gallery holds the folder's photos only; next, previous, full screen. */
	@Test
	public void photoViewer() throws Exception {
		phone.steps("row:p1.png");
		FlingView gallery = (FlingView) phone.main.findViewById(R.id.fling_view);
		// ListSize counts only the three photos among the six entries.
		assertEquals(3, gallery.ListSize);
		phone.steps("media_previous");
		// No wrap in the gallery: previous at 0 stays at 0. Below, next at 2 also stays at 2,
		// since next then previous ends at 1.
		assertEquals(0, gallery.postion);
		phone.steps("media_next", "media_next");
		assertEquals(2, gallery.postion);
		assertEquals("p3.png", ((android.widget.TextView) phone.main.findViewById(R.id.media_fileName)).getText());
		phone.steps("media_next", "media_previous");
		assertEquals(1, gallery.postion);
		phone.steps("back");
		assertTrue(phone.rows().contains("p1.png"));

		// A gallery of bitmaps draws without a list of paths.
		FlingView bitmaps = new FlingView(phone.main, new Bitmap[] { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888) });
		bitmaps.draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	}

	/** An mp3 plays with its cover; play/pause, next/previous among the audio, seek, mute, full screen. */
	@Test
	public void mediaPlayer() throws Exception {
		phone.steps("row:a.mp3");
		Phone.until(() -> MultiMediaPlayer.player != null && MultiMediaPlayer.player.isPlaying(), 5000);
		// The cover embedded in a.mp3 is written as cover.jpg in the cache, byte for byte the same
		// as COVER.
		assertArrayEquals(Files.readAllBytes(COVER.toPath()),
				Files.readAllBytes(new File(Env.CacheDirectory, "cover.jpg").toPath()));
		phone.steps("media_play");
		assertFalse(MultiMediaPlayer.player.isPlaying());
		// The tag "play" marks the paused state.
		assertEquals("play", phone.main.findViewById(R.id.media_play).getTag());
		// Next and previous move only among a.mp3 and b.mp3, wrapping: a to b, b to a, then back
		// to b.
		phone.steps("media_play", "media_next");
		Phone.until(() -> MultiMediaPlayer.mediaPath.endsWith("b.mp3"), 5000);
		phone.steps("media_next");
		Phone.until(() -> MultiMediaPlayer.mediaPath.endsWith("a.mp3"), 5000);
		phone.steps("media_previous");
		Phone.until(() -> MultiMediaPlayer.mediaPath.endsWith("b.mp3"), 5000);
		Phone.until(() -> MultiMediaPlayer.player != null && MultiMediaPlayer.player.isPlaying(), 5000);

		// Paused, the seek bar follows the player; a step on it moves the player there.
		phone.steps("media_play");
		// After 1200 ms the seek bar shows the paused player's position exactly.
		Phone.settle(1200);
		SeekBar seek = (SeekBar) phone.main.findViewById(R.id.media_seekBar);
		int before = MultiMediaPlayer.player.getCurrentPosition();
		assertEquals(before, seek.getProgress());
		seek.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		Phone.settle(300);
		// One DPAD_RIGHT moves the player by getKeyProgressIncrement().
		assertEquals(before + seek.getKeyProgressIncrement(), MultiMediaPlayer.player.getCurrentPosition());

		phone.steps("media_volume");
		assertEquals(R.drawable.volume_off, image(R.id.media_volume));
		phone.steps("media_volume");
		assertEquals(R.drawable.volume, image(R.id.media_volume));
		phone.steps("media_fullscreen");
		assertTrue(phone.main.isFullScreen());
		phone.steps("back");
		assertFalse(phone.main.isFullScreen());
	}

	/**
	 * A photo opens in the player when the gallery is off and turns by 90 degrees; at 1x a
	 * drag moves it with the finger, and once a double tap has zoomed in a swipe keeps the photo.
	 */
	@Test
	public void playerRotatesPhotos() throws Exception {
		Env.def_photofling = false;
		try {
			int before = Env.ImageRotate;
			phone.steps("row:p2.png", "media_rotate_left");
			// Rotate left subtracts 90, and Java's % keeps the sign: from 0 the result is -90,
			// from 90 it is 0.
			assertEquals((before - 90) % 360, Env.ImageRotate);

			TouchImageView photo = (TouchImageView) phone.main.findViewById(R.id.media_image);
			// Read before the drag; at 1x, a drag from x 100 to 130 must move the translation by
			// 30, within 1.
			float left = translateX(photo);
			touch(photo, MotionEvent.ACTION_DOWN, 100, 0);
			touch(photo, MotionEvent.ACTION_MOVE, 130, 20);
			assertEquals(left + 30, translateX(photo), 1);
			touch(photo, MotionEvent.ACTION_UP, 130, 40);
			// 600 ms separates the drag from the taps that follow.
			Phone.settle(600);
			// Two down-up pairs at x 150, 50 ms each, make the double tap.
			for (int tap = 0; tap < 2; tap++) {
				touch(photo, MotionEvent.ACTION_DOWN, 150, 0);
				touch(photo, MotionEvent.ACTION_UP, 150, 50);
			}
			Phone.settle(600);
			// A fast swipe from x 300 to 50 in 30 ms; once zoomed in, mediaPath must still end
			// with p2.png.
			touch(photo, MotionEvent.ACTION_DOWN, 300, 0);
			touch(photo, MotionEvent.ACTION_MOVE, 200, 10);
			touch(photo, MotionEvent.ACTION_MOVE, 100, 20);
			touch(photo, MotionEvent.ACTION_UP, 50, 30);
			Phone.settle(300);
			assertTrue(MultiMediaPlayer.mediaPath.endsWith("p2.png"));
		} finally {
			Env.def_photofling = true;
		}
	}

	/**
	 * Down time of the current gesture, shared by the touch calls that follow its ACTION_DOWN.
	 */
	private long downTime;

	/** A finger on the view: x at millis after the down. */
	private void touch(View view, int action, float x, long millis) {
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = SystemClock.uptimeMillis();
		}
		// eventTime is downTime + millis; y stays 200 and metaState 0.
		view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + millis, action, x, 200, 0));
	}

	private static float translateX(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		// MTRANS_X picks the horizontal translation out of the nine matrix values.
		return values[Matrix.MTRANS_X];
	}

	/** A drive file plays from the stand-in's address; hours show in the time. */
	@Test
	public void playerPlaysFromTheDrive() throws Exception {
		File disk = Phone.sample(tmp.newFolder("disk"));
		// The copies' names hold & and a space, which must be escaped in an address.
		Files.copy(new File(disk, "Music/song.mp3").toPath(), new File(disk, "Music/a&b.mp3").toPath());
		Files.copy(new File(disk, "Photos/photo.png").toPath(), new File(disk, "Photos/my photo.png").toPath());
		DriveStub drive = Phone.drive(disk, null, false);
		// Every source reports 3725000 ms, which is 1 h 2 min 5 s, hence "01:02:05".
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3725000, 0));
		try {
			// The drive starts after launch, so the connection is waited for here.
			Phone.until(() -> WifiDasConnectionManager.instance().isConnect(), 15000);
			phone.steps("btn_wifi", "row:Music", "row:a&b.mp3");
			Phone.until(() -> MultiMediaPlayer.player != null && MultiMediaPlayer.player.isPlaying(), 5000);
			assertEquals(Env.WiFi_PlayRoot + "Music/a&b.mp3", MultiMediaPlayer.mediaPath);
			// mediaPath keeps the raw &, while the player's data source has it as %26.
			assertEquals(DataSource.toDataSource(Env.WiFi_PlayRoot + "Music/a%26b.mp3"),
					shadowOf(MultiMediaPlayer.player).getDataSource());
			assertTrue(phone.texts().contains("01:02:05"));
			// The drive's file plays from the playlist too.
			phone.steps("back", "btn_Menu", "popup:Add playlist", "check:a&b.mp3", "btn_PlayListAdd",
					"btn_Menu", "popup:Playlist", "playlist_play");
			Phone.until(() -> PlayList.player != null && PlayList.player.isPlaying(), 5000);
			assertEquals(DataSource.toDataSource(Env.WiFi_PlayRoot + "Music/a%26b.mp3"),
					shadowOf(PlayList.player).getDataSource());
			// With the gallery off, a drive photo with a space in its name shows in the player.
			Env.def_photofling = false;
			phone.steps("back", "back", "row:Photos", "row:my photo.png");
			// The drive saw the space as %20 in the request under /.home/Photos.
			assertTrue(drive.requests.contains("/.home/Photos/my%20photo.png"));
		} finally {
			drive.stop();
			Env.def_photofling = true;
		}
	}

	/** Delay 3 to 30 s by +/- and the seek bar, five effects; kept, and the slideshow uses them. */
	@Test
	public void slideshowSettings() throws Exception {
		phone.steps("btn_Menu", "popup:Settings", "slideshow_layout");
		// The delay starts at 5 s.
		assertTrue(phone.texts().contains("5 s"));
		phone.steps("slideshow_delay_setting_increase");
		// Each increase tap adds 1000 ms: 5000 becomes 6000.
		assertEquals(6000, SettingsManager.getSlideShowDelayTime());
		SeekBar delay = (SeekBar) phone.main.findViewById(R.id.slideshow_delay_setting);
		delay.setProgress(delay.getMax());
		assertEquals(30000, SettingsManager.getSlideShowDelayTime());
		phone.steps("slideshow_delay_setting_increase");
		// At the 30000 maximum, increase leaves the value unchanged.
		assertEquals(30000, SettingsManager.getSlideShowDelayTime());
		delay.setProgress(0);
		phone.steps("slideshow_delay_setting_decrease");
		// With the seek bar at 0, decrease stays at the 3000 floor, shown as "3 s".
		assertEquals(3000, SettingsManager.getSlideShowDelayTime());
		assertTrue(phone.texts().contains("3 s"));
		Spinner effects = (Spinner) phone.main.findViewById(R.id.slideshow_effect_setting);
		assertEquals(5, effects.getAdapter().getCount());
		effects.setSelection(1);
		Phone.settle(300);
		String chosen = SettingsManager.getSlideShowEffect();
		// Position 1 of the five is an effect other than FadeIn, named with the SlideshowEffect
		// prefix.
		assertTrue(chosen.startsWith("SlideshowEffect") && !chosen.equals(SlideshowEffectManager.FadeIn));

		phone.steps("back", "back", "row:p1.png", "media_play");
		FlingView gallery = (FlingView) phone.main.findViewById(R.id.fling_view);
		Phone.settle(3500);
		// With a 3000 ms delay, 3500 ms moves the gallery from 0 to 1.
		assertEquals(1, gallery.postion);
		assertEquals(SlideshowEffectManager.getSlideshowEffect(chosen, phone.main).getClass(),
				gallery.slideshowEffect.getClass());

		// Pause while the next slide is on its way: the show stops there.
		Phone.sleep(3300);
		// Phone.sleep(3300) passes the 3000 ms delay, so the next slide is due when the click goes
		// straight to the view; the position must still be 1 after 3500 ms more.
		phone.main.findViewById(R.id.media_play).performClick();
		Phone.settle(3500);
		assertEquals(1, gallery.postion);

		// Started again, the show's timer ends when the gallery makes way for another file.
		phone.steps("media_play");
		Object photos = phone.main.getSupportFragmentManager().findFragmentById(R.id.content);
		// Private field read by reflection: set while the show runs, and null once a.mp3 opens in
		// place of the gallery.
		Field timer = PhotoFling.class.getDeclaredField("slidershowTimer");
		timer.setAccessible(true);
		assertNotNull(timer.get(photos));
		phone.steps("back", "row:a.mp3");
		assertNull(timer.get(photos));
	}
}
