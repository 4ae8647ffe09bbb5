/*
 * Holds the app's global state as public static fields that any class reads and writes directly.
 * This covers screen sizes, the current media source with its paths, selection modes and checked
 * lists, the playlist and transfer queues, slideshow timings, and the fixed HTTP endpoints of the
 * Wi-Fi drive. getCheckedList and getCurrentPath read MediaSource to choose between the pad and
 * Wi-Fi halves of that state. reset puts the browsing part back to its start values and leaves the
 * queues, playlist and device fields alone.
 */
package jp.belviren.ministationair;

import java.io.File;
import java.util.ArrayList;

import jp.belviren.util.MediaContent;
import jp.belviren.util.QueueListItem;

public class Env {
	public static boolean debug = false;

	public static int debug_backdoor_timer = 500;
	public static long debug_backdoor_lasttime = 0l;
	public static int debug_backdoor_count = 5;
	public static int debug_backdoor_click = 0;

	public static boolean def_playlist = true;
	public static boolean def_thumbnail = true;
	public static boolean def_photofling = true;
	public static boolean def_autoscanap = false;
	public static boolean def_resetdefault = false;
	public static boolean def_poweroff = true;

	public static int MediaCurrentPosition;
	public static ListAdapter MediaList;

	public static double ScreenSize = 0;

	/** Device width pixels */
	public static int deviceScreenWidth = 0;

	/** Device height pixels */
	public static int deviceScreenHeight = 0;

	/** Content width pixels */
	public static int contentWidth = 0;

	/** Content height pixels */
	public static int contentHeight = 0;

	/**
	 * Name of the asset folder AboutFragment loads index.html from; a missing folder falls back to
	 * "en".
	 */
	public static String Locale_Language = "en";

	public static String PackageName = "";

	public static String PadCurrentPath = "";
	public static String Cache_Path = "";
	public static File CacheDirectory = null;
	public static File DataDirectory = null;
	public static File ThumbnailDirectory = null;

	/** Supported device models **/
	public static final String[] WiFi_Model = new String[] { "BF21-JP",
			"BF21-US" };

	public static String STA_Type = "";

	public static boolean needCheckConnection = true;
	public static boolean needScanAP = true;

	public static boolean AutoScanAP = true;

	public static boolean isSetDatetime = false;

	/** DIAS services use HTTP at port 80 **/

	/** The drive's address; the system property wifidas.ip points it elsewhere. */
	public static final String WiFi_IP = System.getProperty("wifidas.ip", "10.10.10.254");

	/**
	 * WiFi_IP is read once when the class loads, so the system property must be set before Env is
	 * first touched. WiFi_URL carries no port, so the CGI endpoints below use the HTTP default
	 * port. Those ending in "?" or "&" leave room for more query parameters to be appended.
	 */
	public static final String WiFi_URL = "http://" + WiFi_IP;

	public static final String WiFi_CreateFolder = WiFi_URL
			+ "/cgi-bin/fileaction.cgi?create&";

	public static final String WiFi_FirmwareVersion = WiFi_URL
			+ "/cgi-bin/modelcheck.cgi?cmd_get_version";
	public static final String WiFi_Now_FirmwareVersion = "01010200";
	public static final String WiFi_Now_Show_FirmwareVersion = "1.1.2";
	public static final String WiFi_Poweroff = WiFi_URL
			+ "/cgi-bin/control.cgi?cmd_power_off";

	public static final String WiFi_RootPath = "/etc_ro/web/.home/";
	public static final String WiFi_PlayRoot = WiFi_URL + "/.home/";
	public static final String WiFi_CGI = WiFi_URL + "/cgi-bin/dir.cgi?";

	public static final String WiFi_ModelCheck = WiFi_URL
			+ "/cgi-bin/modelcheck.cgi?";
	public static final String WiFi_UploadUrl = WiFi_URL
			+ "/cgi-bin/uploadfile.cgi";
	public static final String Wifi_File_Action = WiFi_URL
			+ "/cgi-bin/fileaction.cgi?";
	public static final String WiFi_DownloadRoot = WiFi_URL
			+ "/cgi-bin/transfer.cgi?";

	public static final String WiFi_SetDatetime = WiFi_URL
			+ "/cgi-bin/settime.cgi?setDate1&";
	public static final String WiFi_DeleteFile = WiFi_URL
			+ "/cgi-bin/fileaction.cgi?del&";

	public static final String Wifi_ApClientStatus = WiFi_URL
			+ "/cgi-bin/wireless.cgi?apcli_ip_status";
	public static final String Wifi_getSiteSurvey = WiFi_URL
			+ "/cgi-bin/wireless.cgi?get_site_survey";
	public static final String Wifi_getSiteSurvey_WithoutBuffer = WiFi_URL
			+ "/cgi-bin/wireless.cgi?get_site_survey_fast";

	public static final String Wifi_ApClientUrl = WiFi_URL
			+ "/cgi-bin/wireless.cgi";

	public static final String Wifi_ApCliectConnect = WiFi_URL
			+ "/cgi-bin/wireless.cgi?apcli_connection";
	public static final String Wifi_ApCliectForget = WiFi_URL
			+ "/cgi-bin/wireless.cgi?apcli_forget_connection";

	public static final String checkAOSS = WiFi_URL
			+ "/cgi-bin/AossForApple.cgi?checkAoss";
	public static final String startAOSS = WiFi_URL
			+ "/cgi-bin/Aoss.cgi?StartDaemon";

	public static final String checkWPS = WiFi_URL
			+ "/cgi-bin/wpsForApple.cgi?checkWps";
	public static final String killWPS = WiFi_URL
			+ "/cgi-bin/killprocess.cgi?killWPS";
	public static final String startWPS = WiFi_URL
			+ "/cgi-bin/wpsForApple.cgi?startwps";

	/** Settings pages use HTTP at port 8088 **/
	public static final String Settings_Root = WiFi_URL + ":8088";
	/**
	 * Each settings page has a Pad and a Phone variant under this port-8088 root;
	 * WiFi_ResetDefault also sits under it.
	 */
	public static final String Settings_Network_Pad = Settings_Root
			+ "/mapower/network_forMac.asp";
	public static final String Settings_Network_Phone = Settings_Root
			+ "/mapower/network_forIphone.asp";
	public static final String Settings_Security_Pad = Settings_Root
			+ "/mapower/security_forMac.asp";
	public static final String Settings_Security_Phone = Settings_Root
			+ "/mapower/security_forIphone.asp";
	public static final String Settings_Status_Pad = Settings_Root
			+ "/mapower/status_forMac.asp";
	public static final String Settings_Status_Phone = Settings_Root
			+ "/mapower/status_forIphone.asp";
	public static final String Settings_System_Pad = Settings_Root
			+ "/mapower/system_forMac.asp";
	public static final String Settings_System_Phone = Settings_Root
			+ "/mapower/system_forIphone.asp";
	public static final String WiFi_ResetDefault = Settings_Root
			+ "/goform/LoadDefaultSettings";

	/** MediaSource : Pad **/
	public static final int MediaSource_Pad = 1;
	/** MediaSource : WiFi **/
	public static final int MediaSource_Wifi = 2;
	/** MediaSource : Transmission **/
	public static final int MediaSource_Queue = 3;
	/**
	 * 0 matches none of the three source constants above, and reset sets MediaSource back to 0.
	 */
	public static int MediaSource = 0;
	public static int SaveMediaSource = 0;
	/**
	 * Both lists are null until reset runs, so getCheckedList can return null before then.
	 */
	public static ArrayList<MediaContent> PadCheckedList;
	public static ArrayList<MediaContent> WiFiCheckedList;

	/**
	 * Any MediaSource other than MediaSource_Pad, including 0 and MediaSource_Queue, yields the
	 * Wi-Fi list.
	 */
	public static ArrayList<MediaContent> getCheckedList() {
		return MediaSource == MediaSource_Pad ? PadCheckedList : WiFiCheckedList;
	}

	/**
	 * Only null maps to "/"; the empty string that the initializers and reset store is returned as
	 * is. As in getCheckedList, every source other than the pad reads WiFiCurrentPath.
	 */
	public static String getCurrentPath() {
		if (MediaSource == MediaSource_Pad) {
			if (PadCurrentPath == null) {
				return "/";
			} else {
				return PadCurrentPath;
			}
		} else {
			if (WiFiCurrentPath == null) {
				return "/";
			} else {
				return WiFiCurrentPath;
			}
		}
	}

	public static boolean isEditMode = false;
	public static boolean isSelectMode = false;
	public static boolean isAddPlayListMode = false;

	public final static String Pad_RootPath = "/sdcard";
	public static String WiFiCurrentPath = "";

	/**
	 * Values for PadSelectMode, WiFiSelectMode and selectMode; reset sets all three to
	 * SelectMode_NONE.
	 */
	public static final int SelectMode_NONE = 0;
	public static final int SelectMode_ALL = 1;
	public static final int SelectMode_NULL = 2;

	public static int PadSelectMode = SelectMode_NONE;
	public static int WiFiSelectMode = SelectMode_NONE;
	public static int selectMode = SelectMode_NONE;

	public static ArrayList<MediaContent> PlayList = new ArrayList<MediaContent>();
	public static ArrayList<QueueListItem> QueueList = new ArrayList<QueueListItem>();

	public static ArrayList<MediaContent> curFileList;
	/** Queue finish list **/
	public static ArrayList<QueueListItem> QueueList_Finish = new ArrayList<QueueListItem>();
	/** Queue fail list **/
	public static ArrayList<QueueListItem> QueueList_Fail = new ArrayList<QueueListItem>();

	/** Transmission thread **/
	public static Thread transmissionThread;
	/**
	 * Downloads target Pad_RootPath until something assigns another path.
	 */
	public static String DownloadTarget = Pad_RootPath;
	public static String UploadTarget = "";

	public static final String PLAYLIST_NAME = "/playlist.xml";

	/**
	 * Slideshow delays are in milliseconds: a 3 s minimum, a 30 s maximum, and a 5 s default
	 * between them.
	 */
	public static int SliderMinShowDelay = 3 * 1000;
	public static int SliderMaxShowDelay = 30 * 1000;
	public static int SliderShowDelay = 5 * 1000;

	public static int ImageRotate = 0;

	public static final String SlideshowEffectFadeIn = "SlideshowEffectFadeIn";
	public static final String SlideshowEffectMoveLeft = "SlideshowEffectMoveLeft";
	public static final String SlideshowEffectMoveRight = "SlideshowEffectMoveRight";
	public static final String SlideshowEffectMoveUp = "SlideshowEffectMoveUp";
	public static final String SlideshowEffectMoveDown = "SlideshowEffectMoveDown";

	public static String ResumeMediaPath = "";
	public static int ResumeMediaSeek = 0;

	/**
	 * Builds a newline-separated name:value dump of the browsing state. The lists and MediaList
	 * print through their toString, and a null one prints as "null".
	 */
	public static String getSetting() {
		String returnString = "";
		returnString += "PadCurrentPath:" + PadCurrentPath + "\n";
		returnString += "WiFiCurrentPath:" + WiFiCurrentPath + "\n";
		returnString += "MediaList:" + MediaList + "\n";
		returnString += "MediaCurrentPosition:" + MediaCurrentPosition + "\n";
		returnString += "MediaSource:" + MediaSource + "\n";
		returnString += "isEditMode:" + isEditMode + "\n";
		returnString += "isSelectMode:" + isSelectMode + "\n";
		returnString += "PadSelectMode:" + PadSelectMode + "\n";
		returnString += "WiFiSelectMode:" + WiFiSelectMode + "\n";
		returnString += "selectMode:" + selectMode + "\n";
		returnString += "PadCheckedList:" + PadCheckedList + "\n";
		returnString += "WiFiCheckedList:" + WiFiCheckedList + "\n";

		return returnString;
	}

	/**
	 * Assigns fresh empty lists instead of clearing the old ones. Any code still holding a
	 * previous list keeps its old contents but no longer shares that list with Env.
	 */
	public static void reset() {
		PadCurrentPath = "";
		WiFiCurrentPath = "";
		MediaList = null;
		MediaCurrentPosition = 0;
		MediaSource = 0;
		isEditMode = false;
		isSelectMode = false;
		PadSelectMode = SelectMode_NONE;
		WiFiSelectMode = SelectMode_NONE;
		selectMode = SelectMode_NONE;
		PadCheckedList = new ArrayList<MediaContent>();
		WiFiCheckedList = new ArrayList<MediaContent>();
		curFileList = new ArrayList<MediaContent>();
	}
}
