/*
 * Checks the first screen after launch. It also scans the main sources to check that every
 * resource reference resolves to a resource of the same type and name.
 */
package jp.belviren.ministationair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
	}

	/** The main screen with its menu bar, connection icon and the /sdcard list. */
	@Test
	public void startShowsMenuBarAndSdcardList() throws Exception {
		// Made before launch, so the first list must include it; removed in finally.
		File folder = new File(Phone.sdcard(), "StartTestFolder");
		folder.mkdirs();
		try {
			phone.launch();
			List<String> texts = phone.texts();
			// The first five texts: the four menu bar labels in order, then the path of the shown
			// list.
			assertEquals(List.of("Wi-Fi", "Device", "Edit", "Menu", "/sdcard"), texts.subList(0, 5));
			assertTrue(texts.contains("StartTestFolder"));
			assertEquals(View.VISIBLE, phone.main.findViewById(R.id.connection_status).getVisibility());
		} finally {
			folder.delete();
		}
	}

	/** Every R constant the code names is a resource of that type and name. */
	@Test
	public void everyResourceTheCodeNamesExists() throws Exception {
		// The lookbehind skips a match preceded by a word character or a dot, so android.R.id.x is
		// not counted.
		Pattern ref = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)");
		String code;
		try (Stream<java.nio.file.Path> files = Files.walk(new File("src/main/java").toPath())) {
			// Path.endsWith compares whole name elements, so only files named exactly R.java are
			// skipped.
			code = files.filter(p -> p.toString().endsWith(".java") && !p.endsWith("R.java"))
					.map(p -> {
						try {
							return Files.readString(p);
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}).collect(Collectors.joining("\n"));
		}
		android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
		Matcher m = ref.matcher(code);
		int count = 0;
		while (m.find()) {
			// For R.string.ok, the field ok of nested class R$string is read.
			int id = Class.forName("jp.belviren.ministationair.R$" + m.group(1)).getField(m.group(2)).getInt(null);
			// The message, m.group(), names the reference that fails.
			assertEquals(m.group(), m.group(1) + "/" + m.group(2), res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
			count++;
		}
		// More than 200 matches shows that the walk found the sources.
		assertTrue(count > 200);
	}
}
