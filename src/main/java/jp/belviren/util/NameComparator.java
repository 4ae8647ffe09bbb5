/*
 * Orders media entries by Name using case-sensitive String.compareTo.
 */
package jp.belviren.util;

import java.util.Comparator;

 class NameComparator implements Comparator<MediaContent> {
	public int compare(MediaContent mc1, MediaContent mc2) {
		return mc1.Name.compareTo(mc2.Name);
	}
}
