/*
 * Sorts files into media type codes and MIME types by extension, spots hidden names, and loads
 * bitmaps that are scaled down and rotated by their EXIF data. decodeFile does the decoding:
 * getBitmap and getThumbnial call it, and getBitmapByURL first downloads into Env.CacheDirectory
 * and then goes through getBitmap. getThumbnial writes scaled JPEGs into Env.ThumbnailDirectory,
 * and both caches name files by an MD5 of their key, so the Env directories must be set before
 * these calls.
 */
package jp.belviren.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import jp.belviren.ministationair.Env;
import jp.belviren.ministationair.WifiDasApp;

public class MediaUtil {
	
	/**
	 * Codes returned by getMediaType.
	 */
	public static int mediaType_Unknow=0;
	public static int mediaType_Audio=1;
	public static int mediaType_Video=2;
	public static int mediaType_Photo=3;
	/**電影類(Stream:*.rmvb,*.mkv,*.rm,*.asf,*.wmv,*.wma),*.mpg,*.mpeg,*.m4v,*.mov,*.avi,*.qt**/
	public static int mediaType_UnknowStream=4;
	
	/** On phones 3gp counts as video, on tablets as stream. */
	public static int getMediaType(String name) {		
		int code=MediaUtil.mediaType_Unknow; 
		// The extension is the text after the last dot, lowercased; a name with no dot yields the
		// whole name, which matches only if it equals an extension such as "mp3".
		String end = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();
		// The two tables differ only for 3gp, e.g. "clip.3GP" gives mediaType_Video on a phone and
		// mediaType_UnknowStream on a tablet.
		if(CompatibilityUtil.isPhone()){			
			if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
				code=MediaUtil.mediaType_Audio;
			} else if (end.equals("3gp") || end.equals("mp4")) {
				code=MediaUtil.mediaType_Video;
			} else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
				code=mediaType_Photo;
			} else if (end.equals("mpg") || end.equals("mpeg") || end.equals("m4v") || end.equals("mov")
					|| end.equals("avi") || end.equals("qt") || end.equals("rmvb") || end.equals("rm")
					|| end.equals("asf") || end.equals("wmv") || end.equals("wma") || end.equals("mkv")) {
				code=MediaUtil.mediaType_UnknowStream;
			} else {
				code=MediaUtil.mediaType_Unknow;
			}
		}else{
			if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
				code=MediaUtil.mediaType_Audio;
			} else if (end.equals("mp4")) {
				code=MediaUtil.mediaType_Video;
			} else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
				code=mediaType_Photo;
			} else if (end.equals("3gp") || end.equals("mpg") || end.equals("mpeg") || end.equals("m4v") || end.equals("mov")
					|| end.equals("avi") || end.equals("qt") || end.equals("rmvb") || end.equals("rm")
					|| end.equals("asf") || end.equals("wmv") || end.equals("wma") || end.equals("mkv")) {
				code=MediaUtil.mediaType_UnknowStream;
			} else {
				code=MediaUtil.mediaType_Unknow;
			}
		} 
		return code;
	}
	
	public static int getMediaType(File file) {
		return getMediaType(file.getName());
	}

	public static String getMIMEType(File file) {		
		return getMIMEType(file.getName());

	}
	
	public static String getMIMEType(String name) {		
		String end = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();
		String type = "";
		// Here wma counts as audio although getMediaType lists it among streams, and 3gp is always
		// video.
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")
				|| end.equals("wma")) {
			type = "audio/*";
		} else if (end.equals("3gp") || end.equals("mp4") || end.equals("avi")
				|| end.equals("rm") || end.equals("rmvb") || end.equals("mpg")
				|| end.equals("mpeg") || end.equals("m4v")|| end.equals("qt") 
				|| end.equals("asf")|| end.equals("wmv")
				|| end.equals("mov") || end.equals("mkv")) {
			type = "video/*";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
			type = "image/*";
		} else {
			String mtype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
			if (mtype != null) {
				type = mtype;
			} else {
				type = "*/*";
			}
		}
		return type;
	}

	public static boolean isHiddenFile(File file) {
		return isHiddenFile(file.getName());
	}
	
	/**
	 * The "." entry matches any name starting with a dot; other entries must equal the whole name,
	 * case included. The name must be non-empty because substring(0, 1) is taken on it.
	 */
	public static boolean isHiddenFile(String name) {
		for (String hName : hiddenFiles) {
			if (hName.equals(".")) {
				String head = name.substring(0, 1);
				if (head.equals(hName)) {
					return true;
				}
			} else {
				if (name.equals(hName)) {
					return true;
				}
			}
		}
		return false;
	}


	static String[] hiddenFiles = { ".", "System Volume Information" };

	public static Bitmap decodeFile(File f) {
		// 480 is the default minimum side passed as REQUIRED_SIZE.
		return decodeFile(f, 480);
	}
	
	public static Bitmap decodeFile(File f,int REQUIRED_SIZE) {
		FileInputStream is = null;
		try {
			WifiDasApp.d("decodeFile:"+f.getName());
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the dimensions and allocates no pixels.
			o.inJustDecodeBounds = true;
			is = new FileInputStream(f);
			BitmapFactory.decodeStream(is, null, o);
			// Find the correct scale value. It should be the power of 2.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;			
			int scale = 1;
			// Doubles the sample size while both halved sides stay at least REQUIRED_SIZE, so the
			// shorter side ends in [REQUIRED_SIZE, 2*REQUIRED_SIZE) unless the image was already
			// smaller. Example: 3000x2000 with 480 goes to 1500x1000, then 750x500, and stops
			// because 375 < 480, giving scale 4 and 750x500.
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			
			// rotate according to the EXIF orientation; images without the tag are not rotated
			ExifInterface exif = new ExifInterface(f.getAbsolutePath());
			String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			// A missing orientation tag becomes 0, which matches no rotation case and leaves the
			// identity matrix.
			int exifOrientation = orientation == null ? 0 : Integer.valueOf(orientation);
			Matrix mtx = new Matrix();
			if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
				mtx.postRotate(90);
			} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
				mtx.postRotate(180);
			} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
				mtx.postRotate(270);
			}
			
			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inPurgeable = true;
			o2.inInputShareable = true;
			o2.inSampleSize = scale;
			Bitmap bitmap=null;
			System.gc();		 
			// The first decode consumed the stream, so the file is reopened for the full decode.
			is.close();
			is=null;
			is = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(is, null, o2);
			
			// Copies the sampled bitmap through the rotation matrix using the sizes tracked by the
			// halving loop (750x500 above); a 90 or 270 degree rotation swaps width and height in
			// the result.
			return Bitmap.createBitmap(bitmap,0, 0, width_tmp,height_tmp, mtx, true);
		} catch (Exception e) {
			// Any failure, including an unreadable image, yields null instead of an exception.
			return null;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
	}

	/** Prefers cover.jpg, then folder.jpg, then front.jpg. */
	public static String getAlbumCoverPath(ArrayList<MediaContent> contents) {
		// The result stays empty when the list is null or holds no candidate.
		String rtn = "";
		if (contents == null)
			return rtn;
		MediaContent cover = null, folder = null, front = null;
		for (MediaContent content : contents) {
			String fileName = content.Name.toLowerCase();
			if (fileName.equals("cover.jpg"))
				cover = content;
			if (fileName.equals("front.jpg"))
				front = content;
			if (fileName.equals("folder.jpg"))
				folder = content;
		}
		// The priority holds whatever the list order; if a name occurs more than once, the last
		// entry with it wins. Names are lowercased first, so Cover.JPG matches.
		if (cover != null)
			rtn = cover.Path;
		if (cover == null && folder!=null) 
			rtn = folder.Path;
		if (cover == null && folder==null && front != null) 
			rtn = front.Path;		
		// For the Wi-Fi source the chosen path is rewritten by NetUtil.convertWiFiPlayPath before
		// it is returned.
		if(Env.MediaSource==Env.MediaSource_Wifi)
		rtn=NetUtil.convertWiFiPlayPath(rtn);
		return rtn;
	}

	public static Bitmap getBitmap(String imagePath) {
		Bitmap bmp = null;
		try {
			bmp =decodeFile(new File(imagePath));			
		} catch (Exception ex) {
			WifiDasApp.printStackTrace(ex);
		}
		return bmp;
	}

	public static Bitmap getBitmapByURL(String imageURL) {		
		try {
			// Everything up to and including ".home" is kept as is; only the rest is URL-encoded.
			String homeUrl= imageURL.substring(0, imageURL.indexOf(".home")+".home".length());			
			String encodedPath=URLEncoder.encode(imageURL.substring(homeUrl.length()),"UTF8");
			String url=homeUrl+encodedPath;
			// URLEncoder writes spaces as + and slashes as %2F; both are undone so path segments
			// survive, e.g. "/a b/c.jpg" becomes "/a%20b/c.jpg".
			url=url.replace("+", "%20"); // \u0020
			url=url.replace("%2F", "/");
			 
			/** Cache in Env.CacheDirectory */
			String cacheFileName = StringUtil.md5(url);
			File cacheFile = new File(Env.CacheDirectory, cacheFileName);
			if(!cacheFile.exists()){ 
				NetUtil.doDownloadURL(url,cacheFile.getAbsolutePath(),true);			
			}
			Bitmap bmp = getBitmap(cacheFile.getAbsolutePath());
			return bmp;
		} catch (Exception ex) {
			WifiDasApp.printStackTrace("error fetch bitmap",ex);
			return null;
		}
	}

	public static Bitmap getThumbnial(final File f, final int size) {
		return getThumbnial(f, size, false);
	}

	public static Bitmap getThumbnial(final File f, final int size, boolean ratio) {
		try {
			/* Cache in Env.ThumbnailDirectory */
			String cacheFileName = StringUtil.md5(f.getPath() + size + f.lastModified() + ratio);
			File cacheFile = new File(Env.ThumbnailDirectory, cacheFileName);
			
			Bitmap newBmp = null;
			if (cacheFile.exists()) {
				// A cached thumbnail is returned as stored, without rescaling.
				newBmp = BitmapFactory.decodeFile(cacheFile.getPath());
			} else {
				newBmp = decodeFile(f,size);
				if (newBmp == null){ return null; }

				int oriWidth = newBmp.getWidth();
				int oriHeight = newBmp.getHeight();
				int orignal = oriWidth > oriHeight ? oriWidth : oriHeight;
				// Only images whose longer side reaches size are scaled and cached; smaller ones
				// are returned as decoded and are decoded again on every call.
				if (size <= orignal) {
					if (ratio) {
						// Keeps the aspect ratio by dividing both sides by longer/size, e.g.
						// 800x600 at size 200 gives scale 4 and 200x150; without ratio the result
						// is stretched to size x size.
						double scale = (double) orignal / size;
						int newWidth = (int) (oriWidth / scale);
						int newHeight = (int) (oriHeight / scale);						
						newBmp = Bitmap.createScaledBitmap(newBmp, newWidth, newHeight, true);
					} else {
						newBmp = Bitmap.createScaledBitmap(newBmp, size, size, true);
					}
					FileOutputStream fos = new FileOutputStream(cacheFile);
					try {
						newBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
					} catch (IOException e) {
						// A failed write removes the partial file so it is not read back later as
						// a cached thumbnail.
						cacheFile.delete();
						throw e;
					} finally {
						fos.close();
					}
				}
			}
			return newBmp;
		} catch (Exception e) {
			WifiDasApp.e("getThumbnial:"+e);
			return null;
		}
	}

}
