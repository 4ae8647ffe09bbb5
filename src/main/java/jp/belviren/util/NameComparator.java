package jp.belviren.util;

import java.util.Comparator;

 class NameComparator implements Comparator<MediaContent> {
	public int compare(MediaContent emp1, MediaContent emp2) {
		String emp1Name = emp1.Name;
		String emp2Name = emp2.Name;
		// Case-sensitive comparison, so uppercase names sort before lowercase ones.
		return (emp1Name.compareTo(emp2Name));
	}
}
