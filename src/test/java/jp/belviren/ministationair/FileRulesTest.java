/*
 * Checks single rules directly, with no main screen. It covers PadFileManager on a temporary
 * folder, NetUtil.downloadFile and uploadFile against a drive from Phone.drive,
 * FileUtil.deleteCacheFiles, LoadingDialog, and Main's private isWithinFolder. Tests that change
 * shared Env state put it back in finally.
 */
package jp.belviren.ministationair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import drive.DriveStub;
import jp.belviren.dialog.LoadingDialog;
import jp.belviren.manager.PadFileManager;
import jp.belviren.util.FileUtil;
import jp.belviren.util.NetUtil;
import jp.belviren.util.QueueListItem;

/** The rules the file jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final PadFileManager pad = PadFileManager.instance();

	@Test
	public void padFileManagerRefusesMissingAndTakenNames() throws Exception {
		File dir = tmp.newFolder("dir");
		Files.write(new File(dir, "a").toPath(), new byte[] { 1 });
		// A missing parent gives NullPointerException and a taken name a RuntimeException; check
		// on a missing name also gives NullPointerException.
		expect(NullPointerException.class, () -> pad.create(new File(dir, "missing").getPath(), "x"));
		expect(RuntimeException.class, () -> pad.create(dir.getPath(), "a"));
		expect(NullPointerException.class, () -> pad.check(dir.getPath(), "missing"));
		Files.write(new File(dir, "b").toPath(), new byte[] { 2 });
		// Both renames must throw, since b exists and no/ is missing, and a stays where it was.
		expect(Exception.class, () -> pad.rename(dir.getPath(), "a", " b "));
		expect(Exception.class, () -> pad.rename(dir.getPath(), "a", "no/such"));
		assertTrue(new File(dir, "a").exists());
		// The name is created as dir/sub, which the next line writes into, so the spaces are
		// dropped.
		pad.create(dir.getPath(), " sub ");
		Files.write(new File(dir, "sub/deep").toPath(), new byte[] { 3 });
		// sub still holds deep, so delete removes a folder together with its contents.
		pad.delete(dir.getPath(), "sub");
		assertFalse(new File(dir, "sub").exists());
	}

	/** A download counts only when the saved file has the listed size; a wrong one is removed. */
	@Test
	public void downloadChecksTheSize() throws Exception {
		File disk = tmp.newFolder("disk");
		Files.write(new File(disk, "f.bin").toPath(), new byte[7]);
		DriveStub drive = Phone.drive(disk, null, false);
		try {
			QueueListItem item = new QueueListItem();
			// WiFi_PlayRoot + "f.bin" is the seven-byte file's address on the drive.
			item.SourcePath = Env.WiFi_PlayRoot + "f.bin";
			item.TargetPath = tmp.getRoot() + "/saved.bin";
			// Size 8 against the 7 bytes fetched gives false, and the saved file is removed; Size
			// 7 then gives true.
			item.Size = 8;
			assertFalse(NetUtil.downloadFile(item));
			assertFalse(new File(item.TargetPath).exists());
			item.Size = 7;
			assertTrue(NetUtil.downloadFile(item));
		} finally {
			drive.stop();
		}
	}

	/** An upload sends its own file once, whatever heads the queue. */
	@Test
	public void uploadSendsTheFileOnce() throws Exception {
		File disk = tmp.newFolder("up");
		File source = tmp.newFile("source.bin");
		Files.write(source.toPath(), new byte[] { 5, 6, 7 });
		QueueListItem head = new QueueListItem();
		head.SourcePath = source.getPath();
		head.TargetPath = "head.bin";
		head.Size = 3;
		// A different file heads the queue; the call must still send source.bin, once, as
		// sent.bin.
		Env.QueueList.add(head);
		DriveStub drive = Phone.drive(disk, null, false);
		try {
			assertTrue(NetUtil.uploadFile(Env.WiFi_UploadUrl, source.getPath(), "sent.bin", 3));
			assertEquals(1, drive.requests.stream().filter(r -> r.startsWith("/cgi-bin/uploadfile.cgi")).count());
			assertTrue(new File(disk, "sent.bin").exists());
		} finally {
			drive.stop();
			// QueueList is shared, so the head entry is removed here.
			Env.QueueList.clear();
		}
	}

	/** Deleting the cache when its folder is gone deletes nothing and goes on. */
	@Test
	public void cacheDeletionWithoutTheFolder() throws Exception {
		File before = Env.CacheDirectory;
		// "gone" is never created; the test passes as long as the call returns without throwing.
		Env.CacheDirectory = new File(tmp.getRoot(), "gone");
		try {
			FileUtil.deleteCacheFiles();
		} finally {
			Env.CacheDirectory = before;
		}
	}

	/** The back key cancels a loading dialog and tells its listener once. */
	@Test
	public void loadingDialogTellsItsListenerOnce() {
		LoadingDialog dialog = LoadingDialog.createDialog(Robolectric.setupActivity(android.app.Activity.class), true);
		int[] told = { 0 };
		dialog.setLoadingDialogListener(d -> told[0]++);
		dialog.show();
		// Back cancels: the dialog is no longer showing and the counter is exactly 1.
		dialog.onBackPressed();
		assertFalse(dialog.isShowing());
		assertEquals(1, told[0]);
	}

	@Test
	public void downloadTargetStaysWithinTheFolder() throws Exception {
		// isWithinFolder is private and static, hence the reflection and the null target.
		Method within = Main.class.getDeclaredMethod("isWithinFolder", String.class, String.class);
		within.setAccessible(true);
		assertTrue((Boolean) within.invoke(null, "/sdcard", "/sdcard/a.txt"));
		// "/sdcard/../etc/x" begins with "/sdcard" yet is refused; "/sdcard2/x" shares the prefix
		// without a separator and is refused too.
		assertFalse((Boolean) within.invoke(null, "/sdcard", "/sdcard/../etc/x"));
		assertFalse((Boolean) within.invoke(null, "/sdcard", "/sdcard2/x"));
	}

	private interface Action {
		void run() throws Exception;
	}

	/**
	 * Passes only when action throws an instance of type; a normal return fails with "no" and the
	 * type's simple name.
	 */
	private static void expect(Class<? extends Exception> type, Action action) {
		try {
			action.run();
		} catch (Exception e) {
			assertTrue(e.toString(), type.isInstance(e));
			return;
		}
		fail("no " + type.getSimpleName());
	}
}
