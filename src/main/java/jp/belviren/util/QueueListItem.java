package jp.belviren.util;

/**
 * Transmission Queue List Item
 *
 *
 */
public class QueueListItem {

	/** 傳輸類型:下載 */
	public static final int TYPE_DOWNLOAD = 0;
	/** 傳輸類型:上傳 */
	public static final int TYPE_UPLOAD = 1;

	/** 傳輸結果:等待傳輸 */
	public static final int STATUS_WAITING = 0;
	/** 傳輸結果:傳輸完成 */
	public static final int STATUS_FINISH = 1;
	/** 傳輸結果:傳輸失敗 */
	public static final int STATUS_FAIL = 2;
	/** 傳輸結果:正在傳輸中 */
	public static final int STATUS_DOING = 3;

	/** 來源路徑 */
	public String SourcePath = "";
	/** 目的路徑 */
	public String TargetPath = "";
	/** 檔案名稱 */
	public String Name = "";
	/** 傳輸類型 */
	public int Type = TYPE_DOWNLOAD;
	/** 檔案大小 */
	public double Size = 0;
	/** 傳輸進度 */
	public double Progress = 0;
	/** 傳輸結果 */
	public int Status = STATUS_WAITING;
}
