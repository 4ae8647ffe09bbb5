/*
 * Classifies the running device from build values: the API level and the screen size held in Env
 * decide tablet versus phone, and the model string detects a Kindle Fire.
 */
package jp.belviren.util;

import android.os.Build;

import jp.belviren.ministationair.Env;

public class CompatibilityUtil {

	public static String getSDKVersion() {
		return Build.VERSION.SDK;
	}

	public static boolean isPhone() {
		return !isTablet();
	}	

	/** API 11-13 always count as tablet; API 14+ only when the screen is larger than 8. */
	public static boolean isTablet() {
		String sdkVersion = getSDKVersion();
		// Levels below 11 reach the final return false, so older devices count as phones.
		int sdkLevel = Integer.parseInt(sdkVersion);
		if (sdkVersion.equals("11") || sdkVersion.equals("12") || sdkVersion.equals("13")) {
			return true;
			
		} else if (sdkLevel >= 14) {
			if (Env.ScreenSize > 8) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isKindleFire(){
		if (Build.MODEL.equals("Kindle Fire")) return true;
		return false;
	}
}
