/*
 * Manages the cache, data and thumbnail directories that other code reads from Env.
 * initCacheDirectory has to run first: it picks and creates the cache folder, then stores it, its
 * parent and a .thumbnail folder beside it in Env. deleteCacheFiles and showCacheFiles both list
 * Env.CacheDirectory.
 */
package jp.belviren.util;

import android.os.Environment;

import java.io.File;

import jp.belviren.ministationair.Env;
import jp.belviren.ministationair.WifiDasApp;

public class FileUtil {
	
	public static void deleteCacheFiles(){
		File[] cacheFiles = Env.CacheDirectory.listFiles();
		// listFiles returns null when the directory is missing or cannot be read, so nothing is
		// deleted then.
		if (cacheFiles == null) {
			return;
		}
		for (int i = 0; i < cacheFiles.length; i++) {			
			// Only direct children are touched; the logged value is the delete result, which is
			// false for a non-empty subdirectory.
			WifiDasApp.d("del cache file: " + cacheFiles[i].getName()+" ==> "+ cacheFiles[i].delete());		
		}		
	}
		
	/** Uses external storage when mounted, otherwise the given directory. */
	public static void initCacheDirectory(File cachefile){
		File CacheDirectory=cachefile;
		
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			File SDcard = Environment.getExternalStorageDirectory();
			CacheDirectory = new File(SDcard, Env.Cache_Path);
		}
		
		if (!CacheDirectory.exists()) {
			boolean b=CacheDirectory.mkdirs();			
			WifiDasApp.d("Create CacheDirectory: " + b);
		}
		Env.CacheDirectory = CacheDirectory;	
		// The data directory is the cache folder's parent, so thumbnails sit beside the cache, not
		// inside it, and deleteCacheFiles leaves them.
		Env.DataDirectory = CacheDirectory.getParentFile();
		File thumbnailDir = new File(Env.DataDirectory,".thumbnail");
		if (!thumbnailDir.exists()) {
			boolean b=thumbnailDir.mkdirs();
			WifiDasApp.d("Create thumbnailDir: " + b);
		}
		Env.ThumbnailDirectory=thumbnailDir;
	}
	
	public static void showCacheFiles(){
		File[] cacheFiles = Env.CacheDirectory.listFiles();
		for (int i = 0; cacheFiles != null && i < cacheFiles.length; i++) {
		}
	}
}
