/*
 * Holds one media entry as string fields named after the Nodes keys. get maps a key to its field,
 * and sortMediaControl orders lists of entries for display.
 */
package jp.belviren.util;

import java.util.ArrayList;
import java.util.Collections;

public class MediaContent {

	/**
	 * Keys that get understands; any other name makes get return an empty string.
	 */
	public static final String[] Nodes = { "Path", "Name", "Dir", "Type", "Size", "Date" };

	public String Path = "";
	public String Name = "";
	public String Dir = "";
	public String Type = "";
	public String Size = "";
	public String Date = "";

	/** Directories first, then files, each sorted by name. */
	public static ArrayList<MediaContent> sortMediaControl(ArrayList<MediaContent> mcList) {
		ArrayList<MediaContent> newList = new ArrayList<MediaContent>();
		ArrayList<MediaContent> dirList = new ArrayList<MediaContent>();
		ArrayList<MediaContent> fileList = new ArrayList<MediaContent>();
		for (MediaContent mc : mcList) {
			// Only Dir equal to "1" marks a directory; any other value, including the default
			// empty string, counts as a file.
			if (mc.Dir.equals("1"))
				dirList.add(mc);
			else
				fileList.add(mc);
		}
		// NameComparator compares Name case-sensitively, so "B" sorts before "a"; the input list
		// is left unchanged and a new list is returned.
		Collections.sort(dirList, new NameComparator());
		Collections.sort(fileList, new NameComparator());
		newList.addAll(dirList);
		newList.addAll(fileList);
		return newList;
	}

	public String get(String name) {
		if ("Path".equals(name)){
			return Path;
		}else if ("Name".equals(name)) {
			return Name;
		}else if ("Dir".equals(name)){ 
			return Dir;
		}else if ("Type".equals(name)){ 
			return Type;
		}else if ("Size".equals(name)){ 
			return Size;
		}else if ("Date".equals(name)){ 
			return Date;		
		}		
		return "";
	}	

}
