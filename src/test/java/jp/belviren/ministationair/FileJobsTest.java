/*
 * launch() gives each test a drive made from Phone.sample's files in disk, a fresh folder under
 * Phone.sdcard() opened in the phone list, and a connection that is already up. Steps go to
 * phone.steps as strings such as "btn_Edit", "check:b.txt" or "type:c.txt". Results are checked in
 * the real files on both sides, in the Env lists (PadCheckedList, QueueList, QueueList_Finish,
 * QueueList_Fail) and in Phone.alert(). Because disk is the drive's own folder, a job that reached
 * the drive shows there as a plain file.
 */
package jp.belviren.ministationair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import drive.DriveStub;
import jp.belviren.manager.PadFileManager;
import jp.belviren.manager.WifiDasConnectionManager;
import jp.belviren.util.FileUtil;
import jp.belviren.util.QueueListItem;

/** Browsing, editing and moving files on the phone and on the drive. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Phone phone = new Phone();
	private File disk;
	/** This test's folder in /sdcard, with a folder, two files and a dot file. */
	private File pad;

	@Before
	public void launch() throws Exception {
		disk = Phone.sample(tmp.newFolder("disk"));
		phone.drive = Phone.drive(disk, null, false);
		// nanoTime in the name gives each test its own folder. The folder lives in /sdcard,
		// outside the TemporaryFolder, so close() must remove it.
		pad = new File(Phone.sdcard(), "jobs-" + System.nanoTime());
		new File(pad, "folder/inner").mkdirs();
		Files.write(new File(pad, "b.txt").toPath(), "bee".getBytes());
		Files.write(new File(pad, "a.bin").toPath(), new byte[] { 1, 2, 3, 4 });
		Files.write(new File(pad, ".dot").toPath(), new byte[0]);
		phone.launch();
		// Every test begins connected, so a step such as btn_wifi needs no wait of its own.
		Phone.until(() -> WifiDasConnectionManager.instance().isConnect(), 15000);
		phone.perform("row:" + pad.getName());
	}

	@After
	public void close() throws Exception {
		phone.close();
		// listFiles() returns null when the folder is missing or unreadable; the empty array keeps
		// the loop from throwing in that case.
		for (File f : pad.listFiles() == null ? new File[0] : pad.listFiles()) {
			// PadFileManager.delete also clears folders with their contents, so pad.delete() below
			// meets an empty folder.
			PadFileManager.instance().delete(pad.getPath(), f.getName());
		}
		pad.delete();
	}

	/** Folders first, then files, dot files hidden; a folder tap enters, Back goes up. */
	@Test
	public void browsePhone() throws Exception {
		assertEquals(List.of("folder", "a.bin", "b.txt"), phone.rows());
		phone.steps("row:folder");
		assertEquals(List.of("inner"), phone.rows());
		assertTrue(phone.texts().contains(pad.getPath() + "/folder"));
		phone.steps("back");
		assertEquals(pad.getPath(), Env.PadCurrentPath);
	}

	/** Check boxes, Select all checks the files; on the drive Download replaces Rename and Upload. */
	@Test
	public void editMode() throws Exception {
		phone.steps("btn_Edit", "btn_SelectAll");
		// Select all gives 2, the two files; the folder is not checked.
		assertEquals(2, Env.PadCheckedList.size());
		assertEquals(View.VISIBLE, phone.main.findViewById(R.id.btn_Upload).getVisibility());
		// btn_Back leaves edit mode, btn_wifi switches to the drive list, and Edit opens again
		// there.
		phone.steps("btn_Back", "btn_wifi", "btn_Edit");
		assertEquals(View.GONE, phone.main.findViewById(R.id.btn_Rename).getVisibility());
		assertEquals(View.GONE, phone.main.findViewById(R.id.btn_Upload).getVisibility());
		assertEquals(View.VISIBLE, phone.main.findViewById(R.id.btn_Download).getVisibility());
	}

	/** A new folder on the phone and on the drive; a blank name is refused. */
	@Test
	public void newFolder() throws Exception {
		phone.steps("btn_Edit", "btn_Create", "type:made here");
		assertTrue(new File(pad, "made here").isDirectory());
		assertTrue(phone.rows().contains("made here"));
		// A name of two spaces gets alert_permission_denied, the same alert a taken name gets in
		// renameOnPhone.
		phone.steps("btn_Edit", "btn_Create", "type:  ");
		assertEquals(phone.main.getString(R.string.alert_permission_denied), Phone.alert());
		// The drive folder is on disk as soon as the step returns, while its row is waited for, up
		// to 5000 ms.
		phone.steps("ok", "btn_wifi", "btn_Edit", "btn_Create", "type:on drive");
		assertTrue(new File(disk, "on drive").isDirectory());
		Phone.until(() -> phone.rows().contains("on drive"), 5000);
	}

	/** One checked item is renamed; none, several or a taken name give their alerts. */
	@Test
	public void renameOnPhone() throws Exception {
		phone.steps("btn_Edit", "btn_Rename");
		assertEquals(phone.main.getString(R.string.dialog_rename_no_select), Phone.alert());
		// Two checked items give the select-one alert, not the rename dialog.
		phone.steps("ok", "check:a.bin", "check:b.txt", "btn_Rename");
		assertEquals(phone.main.getString(R.string.dialog_rename_confirm_select_one_file), Phone.alert());
		// After btn_Back and Edit again only b.txt is checked, and it is renamed to a.bin, which
		// already exists.
		phone.steps("ok", "btn_Back", "btn_Edit", "check:b.txt", "btn_Rename", "type:a.bin");
		assertEquals(phone.main.getString(R.string.alert_permission_denied), Phone.alert());
		phone.steps("ok", "btn_Edit", "check:b.txt", "btn_Rename", "type:c.txt");
		assertTrue(new File(pad, "c.txt").exists());
		assertFalse(new File(pad, "b.txt").exists());
	}

	/** Confirmed deletes on the phone (a folder with its content) and on the drive. */
	@Test
	public void delete() throws Exception {
		phone.steps("btn_Edit", "btn_Delete");
		assertEquals(phone.main.getString(R.string.dialog_delete_no_select), Phone.alert());
		// The last "ok" confirms the delete; folder goes together with folder/inner.
		phone.steps("ok", "check:folder", "btn_Delete", "ok");
		assertFalse(new File(pad, "folder").exists());
		phone.steps("btn_wifi", "row:Music", "btn_Edit", "check:song.mp3", "btn_Delete", "ok");
		assertFalse(new File(disk, "Music/song.mp3").exists());
	}

	/** Checked files go to the picked drive folder with their bytes, listed under Finish. */
	@Test
	public void upload() throws Exception {
		// Music is opened in the target list, and btn_Select starts the job for both checked
		// files.
		phone.steps("btn_Edit", "check:a.bin", "check:b.txt", "btn_Upload", "row:Music", "btn_Select");
		File sent = new File(disk, "Music/b.txt");
		// Ends once both jobs have landed in Finish or Fail, whichever way each went; the next
		// line then demands no failure.
		Phone.until(() -> Env.QueueList_Finish.size() + Env.QueueList_Fail.size() == 2, 10000);
		assertEquals(0, Env.QueueList_Fail.size());
		assertArrayEquals("bee".getBytes(), Files.readAllBytes(sent.toPath()));
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, Files.readAllBytes(new File(disk, "Music/a.bin").toPath()));
		// The toast is waited for on its own, after the lists have filled.
		Phone.until(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(phone.main.getString(R.string.upload_finish)));
		phone.steps("btn_Finish");
		assertTrue(phone.texts().containsAll(List.of("a.bin", "b.txt")));
	}

	/** Upload refusals: a folder among the checked items, or no drive. */
	@Test
	public void uploadRefusals() throws Exception {
		// One folder among the checks is enough for the alert, even though b.txt is a file.
		phone.steps("btn_Edit", "check:folder", "check:b.txt", "btn_Upload");
		assertEquals(phone.main.getString(R.string.upload_dir_message), Phone.alert());
		phone.steps("ok");
		phone.drive.stop();
		// Allows up to 20000 ms for the manager to notice the stopped drive.
		Phone.until(() -> !WifiDasConnectionManager.instance().isConnect(), 20000);
		phone.steps("btn_Edit", "check:b.txt", "btn_Upload");
		assertEquals(phone.main.getString(R.string.dialog_connection_alert_title), Phone.alert());
		assertTrue(Env.QueueList.isEmpty());
	}

	/** Drive files land in the picked phone folder; one that changed size lands under Fail. */
	@Test
	public void download() throws Exception {
		File grows = new File(disk, "Music/grows.bin");
		// grows.bin has 10 bytes when the Music list is read and the file is checked.
		Files.write(grows.toPath(), new byte[10]);
		phone.steps("btn_wifi", "row:Music", "btn_Edit", "check:song.mp3", "check:grows.bin", "btn_Download");
		// Rewritten to 20 bytes after Download but before the target is picked, so the listed size
		// no longer matches.
		Files.write(grows.toPath(), new byte[20]);
		phone.steps("row:" + pad.getName(), "btn_Select");
		Phone.until(() -> Env.QueueList_Finish.size() + Env.QueueList_Fail.size() == 2, 10000);
		assertArrayEquals(Files.readAllBytes(new File(disk, "Music/song.mp3").toPath()),
				Files.readAllBytes(new File(pad, "song.mp3").toPath()));
		// Only grows.bin fails, and no copy of it is left in the target folder; song.mp3 came
		// through byte for byte.
		assertEquals("grows.bin", Env.QueueList_Fail.get(0).Name);
		assertFalse(new File(pad, "grows.bin").exists());
		phone.steps("btn_Fail");
		assertTrue(phone.texts().contains("grows.bin"));
	}

	/** Download refusal: a folder among the checked drive items. */
	@Test
	public void downloadRefusesFolders() throws Exception {
		phone.steps("btn_wifi", "btn_Edit", "check:Music", "btn_Download");
		assertEquals(phone.main.getString(R.string.download_dir_message), Phone.alert());
	}

	/** Menu, Trans shows the queues by tab; long-press deletes one row or all of a tab. */
	@Test
	public void transferQueue() throws Exception {
		// The entries go straight into the Env lists with only a Name, so no transfer runs.
		Env.QueueList_Finish.add(item("done1"));
		Env.QueueList_Finish.add(item("done2"));
		Env.QueueList_Fail.add(item("failed"));
		Env.QueueList.add(item("waiting"));
		phone.steps("btn_Menu", "popup:Trans");
		assertTrue(phone.texts().containsAll(List.of("Transmitting", "waiting")));
		phone.steps("long:waiting", "item:Cancel transfer");
		assertTrue(Env.QueueList.isEmpty());
		phone.steps("btn_Fail");
		assertTrue(phone.texts().containsAll(List.of("Failed", "failed")));
		// Delete takes only done1; the Fail list keeps its one entry.
		phone.steps("btn_Finish", "long:done1", "item:Delete");
		assertEquals(1, Env.QueueList_Finish.size());
		assertEquals(1, Env.QueueList_Fail.size());
		phone.steps("long:done2", "item:Delete all");
		assertTrue(Env.QueueList_Finish.isEmpty());
		assertFalse(phone.texts().contains("done2"));

		// The transmission tab redraws twice a second, but not while the app is paused.
		phone.steps("btn_Transmission");
		ListView list = (ListView) phone.main.findViewById(R.id.QueueListContent);
		phone.controller.pause();
		// Captured while paused. The redraw sets a new adapter, so the same object after 1500 ms
		// means no redraw ran, and a different one after resume means one did.
		Object paused = list.getAdapter();
		Phone.settle(1500);
		assertSame(paused, list.getAdapter());
		phone.controller.resume();
		Phone.settle(1500);
		assertNotSame(paused, list.getAdapter());
	}

	/**
	 * A queue entry with only Name set; every other field keeps its default.
	 */
	private static QueueListItem item(String name) {
		QueueListItem item = new QueueListItem();
		item.Name = name;
		return item;
	}

	/** An unknown file starts a chooser; from the drive it is fetched into the cache first. */
	@Test
	public void openOtherFiles() throws Exception {
		phone.steps("row:a.bin");
		Intent view = chooser();
		assertEquals("file://" + new File(pad, "a.bin").getPath(), view.getData().toString());
		phone.steps("btn_wifi", "row:Documents", "row:readme.txt");
		// The drive file must be fetched first, so the start is waited for;
		// peekNextStartedActivity leaves the intent for chooser() to take.
		Phone.until(() -> shadowOf(phone.main).peekNextStartedActivity() != null, 5000);
		File cached = new File(chooser().getData().getPath());
		assertEquals(Env.CacheDirectory, cached.getParentFile());
		assertArrayEquals(Files.readAllBytes(new File(disk, "Documents/readme.txt").toPath()), Files.readAllBytes(cached.toPath()));

		// A file that no longer has its listed size is not offered.
		Files.write(new File(disk, "Documents/readme.txt").toPath(), "A longer text file.\n".getBytes());
		// Drops the earlier copy, so the second tap has to fetch again and meets the new size.
		FileUtil.deleteCacheFiles();
		phone.steps("row:readme.txt");
		Phone.until(() -> Phone.alert() != null, 5000);
		assertEquals(phone.main.getString(R.string.download_fail), Phone.alert());
		// No chooser was started after the failed fetch.
		assertNull(shadowOf(phone.main).getNextStartedActivity());
	}

	/**
	 * Takes the next started activity, requires it to be a chooser, and returns the intent it
	 * wraps in EXTRA_INTENT.
	 */
	private Intent chooser() {
		Intent started = shadowOf(phone.main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, started.getAction());
		return started.getParcelableExtra(Intent.EXTRA_INTENT);
	}
}
