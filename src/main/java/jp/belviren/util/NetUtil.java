/*
 * Moves files and small requests between the app and a device reached over HTTP. Every GET goes
 * through doRequest, which returns a buffered body stream on status 200 and null otherwise. The
 * download methods copy that stream to a local file in chunks. The upload methods hand-build a
 * multipart POST with a fixed body length and stream a local file into it. Their copy loops share
 * the static stopTransmission flag for cancelling, and write bytes so far into a QueueListItem's
 * Progress, either the item passed in or the first entry of Env.QueueList; the transfer methods
 * log failures and return false instead of throwing.
 */
package jp.belviren.util;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import jp.belviren.manager.WifiDasConnectionManager;
import jp.belviren.ministationair.Env;
import jp.belviren.ministationair.WifiDasApp;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 網路工具
 * 
 */
public class NetUtil {
	/**
	 * Volatile so that a cancel set from another thread is seen by a running loop. Each loop
	 * clears the flag when it stops, so one request cancels one transfer, and a request made while
	 * nothing runs stays set and stops the next transfer before its first chunk is written.
	 */
	public static volatile boolean stopTransmission = false;// 停止傳輸
	
	/**
	 * 轉換 WiFiPlay 路徑
	 * @param path
	 * @return
	 */
	public static String convertWiFiPlayPath(String path) {
		// replaceFirst treats Env.WiFi_RootPath as a regular expression, not as literal text.
		path = path.replaceFirst(Env.WiFi_RootPath, "");
		// Uri.encode also escapes '/', so the next two lines restore separators; e.g. "/dir/a
		// b.mp3" becomes "%2Fdir%2Fa%20b.mp3" and then "/dir/a%20b.mp3" before Env.WiFi_PlayRoot
		// is prefixed.
		path = Uri.encode(path);
		path = path.replace("%2F", "/");
		path = path.replace("%2f", "/");
		path = Env.WiFi_PlayRoot + path;

		return path;
	}

	/**
	 * 執行 Get
	 * 
	 * @param url
	 *            網址
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public static InputStream doRequest(String url)
			throws ClientProtocolException, IOException, URISyntaxException {
		// Fresh params set no timeouts here, so connecting and reading wait as long as the
		// client's defaults allow.
		return doRequest(url, new BasicHttpParams());
	}

	/**
	 * 執行 Get
	 * 
	 * @param url
	 *            網址
	 * @param http_params
	 *            Timeout 參數
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public static InputStream doRequest(String url, HttpParams http_params)
			throws ClientProtocolException, IOException, URISyntaxException {
		// fix URI 特殊字元
		url = url.trim();
		// Spaces and '+' both become %20, so a literal plus in a path is sent as a space, and an
		// encoded '%2F' is turned back into a real path separator.
		url = url.replace(" ", "%20");
		url = url.replace("+", "%20");
		url = url.replace("%2F", "/");
		
		// Requests whose URL contains "modelcheck" are left out of the log.
		if(url.indexOf("modelcheck") == -1)
			WifiDasApp.v("doRequest:" + url);

		// Get data
		URI Url = new URI(url);

		// A new client is built for each call; the returned stream is what keeps its connection in
		// use, so the caller owns closing it.
		DefaultHttpClient client = new DefaultHttpClient(http_params);

		HttpGet request = new HttpGet(Url);
		

		HttpResponse response = client.execute(request);

		BufferedInputStream stream = null;
	
		// Only status 200 yields a stream. For any other status the body is consumed to release
		// the connection and null is returned, which callers meet either as a null check or as an
		// exception on their first read.
		if (response.getStatusLine().getStatusCode() == 200) {

			HttpEntity entity = response.getEntity();

			// 循序讀取檔案
			stream = new BufferedInputStream(entity.getContent(),
					8192);
		} else {
			EntityUtils.consume(response.getEntity());
		}

		return stream;
	}

	/**
	 * 執行 HttpGet Request
	 * 
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public static InputStream doRequest(String url, int timeOut)
			throws ClientProtocolException, IOException, URISyntaxException {
		HttpParams http_params = new BasicHttpParams();
		// Both values are milliseconds: the first limits connecting, the second each wait for
		// socket data.
		HttpConnectionParams.setConnectionTimeout(http_params, timeOut);
		HttpConnectionParams.setSoTimeout(http_params, timeOut);

		return doRequest(url, http_params);
	}

	/**
	 * 下載檔案
	 * 
	 * @param qItem
	 *            傳輸項目(來源路徑, 目的路徑)
	 * @return Result 結果
	 */
	public static boolean downloadFile(final QueueListItem qItem) {
		boolean Result = false;
		try {
			// The all-'#' pattern prints a whole number without grouping or decimals, e.g.
			// 1048576.0 gives "1048576"; the second pattern prints percentages with two decimals.
			NumberFormat formatString = new DecimalFormat("#############");
			NumberFormat formatPercentage = new DecimalFormat("#0.00");

			String FileSize = formatString.format(qItem.Size);

			WifiDasApp.d("downloadFile: " + qItem.Name + " --> Start(Size:"+ FileSize + ")");

			// A null stream from a non-200 reply makes the first read throw, and the catch turns
			// that into false.
			InputStream is = doRequest(qItem.SourcePath);

			FileOutputStream out = new FileOutputStream(qItem.TargetPath);
			int bufferSize = 32768;
			byte[] buf = new byte[bufferSize];
			double total = 0;
			int nRead = 0;

			// Progress holds cumulative bytes; e.g. after two full 32768-byte chunks of a
			// 131072-byte file it is 65536, and the log shows 50.00%.
			while ((nRead = is.read(buf)) != -1) {
				if (stopTransmission) {
					stopTransmission = false;
					// Leaving the loop early keeps the partial file, which then fails the size
					// check below and is deleted.
					break;
				}
				out.write(buf, 0, nRead);
				total = total + nRead;
				qItem.Progress = total;
				WifiDasApp.d("downloadFile: " + formatString.format(total)
						+ " / " + FileSize + " ( "
						+ formatPercentage.format(total / qItem.Size * 100)
						+ "% )");

			}
			out.flush();
			out.close();

			File newfile = new File(qItem.TargetPath);
			// Success is decided only by comparing the written file's length with qItem.Size, so
			// Size must be the exact byte count; a stopped or short transfer counts as failure.
			if (qItem.Size != newfile.length()) {

				newfile.delete(); // 自動刪除壞檔
				
				WifiDasApp.d("downloadFile: " + qItem.Name + " --> Fail(Size:"+ newfile.length() + ")");

				return Result;
			}

			Result = true;
			
		
			WifiDasApp.d("downloadFile: " + qItem.Name + " --> Finish(Size:"
					+ newfile.length() + ")");

		} catch (Exception e) {
			WifiDasApp.e(
					e.toString() + "");

		}

		return Result;
	}

	/**
	 * 下載檔案
	 * 
	 * @param url
	 *            來源網址
	 * @param savepath
	 *            目的路徑
	 * @param overwirte
	 * @return Result 結果
	 */
	public static boolean downloadURL(String url, String savepath,
			boolean overwirte) {
		boolean Result = false;
		try {
		

			// The progress target and expected size come from the first item of Env.QueueList, not
			// from url, so that queue must hold the matching item; an empty queue throws and
			// yields false.
			QueueListItem qItem = Env.QueueList.get(0);
			WifiDasApp.d("downloadFile: " + qItem.Name + " --> Start(Size:"+ qItem.Size + ")");

			
			InputStream is = doRequest(url);

			FileOutputStream out = new FileOutputStream(savepath);
			int bufferSize = 32768;
			byte[] buf = new byte[bufferSize];
			float total = 0;
			int nRead = 0;
			NumberFormat formatter = new DecimalFormat("#0.00");

			while ((nRead = is.read(buf)) != -1) {
				if (stopTransmission) {
					stopTransmission = false;
					break;
				}
				out.write(buf, 0, nRead);
				total = total + nRead;
				qItem.Progress = total;
				WifiDasApp.d("downloadFile: "+ total + " / " + qItem.Size + " ( "
						+ formatter.format(total / qItem.Size*100)
						+ "% )");
			}
			out.flush();
			out.close();

			File newfile = new File(savepath);
			// Unlike downloadFile, a file whose size differs is left on disk here.
			if (qItem.Size != newfile.length()) {
				
				WifiDasApp.d("downloadFile: " + qItem.Name + " --> Fail(Size:"+ newfile.length() + ")");

				return Result;
			}

			Result = true;
			
		
			WifiDasApp.d("downloadFile: " + qItem.Name + " --> Finish(Size:"
					+ newfile.length() + ")");

		} catch (Exception e) {
			WifiDasApp.e(
					e.toString() + "");

		}

		return Result;
	}

	/**
	 * 下載檔案
	 * 
	 * @param url
	 *            來源網址
	 * @param savepath
	 *            目的路徑
	 * @param overwirte
	 * @return Result 結果
	 */
	public static boolean doDownloadURL(String url, String savepath,
			boolean overwirte) {

		boolean Result = false;

		try {

			// Neither a size check nor the stop flag applies here: true means the whole body was
			// copied, whatever its length.
			InputStream is = NetUtil.doRequest(url);

			FileOutputStream out = new FileOutputStream(savepath);
			byte[] buf = new byte[32768];
			int nRead;
			while ((nRead = is.read(buf)) != -1) {
				out.write(buf, 0, nRead);
			}
			out.flush();
			out.close();
			Result = true;

		} catch (Exception e) {
			WifiDasApp.printStackTrace(e);
		}
		return Result;
	}

	/**
	 * 下載檔案
	 * 
	 * @param url
	 *            來源網址
	 * @param savepath
	 *            目的路徑
	 * @param overwirte
	 * @param length
	 *            最多讀取次數(每次 1024 bytes)
	 * @return Result 結果
	 */
	public static boolean doDownloadURL(String url, String savepath,
			boolean overwirte, int length) {

		boolean Result = false;

		try {

			InputStream is = doRequest(url);

			FileOutputStream out = new FileOutputStream(savepath);
			byte[] buf = new byte[1024];
			int dataLength;
			int nRead;
			// Each pass reads at most 1024 bytes, so length caps the number of reads, not bytes.
			// Length 4 writes at most 4096 bytes, fewer if reads return short chunks, and length 0
			// still makes the request and leaves an empty file.
			for (dataLength = 0; dataLength < length; dataLength++) {
				if ((nRead = is.read(buf)) == -1) {
					break;
				}
				out.write(buf, 0, nRead);
			}
			out.flush();
			out.close();
			Result = true;

		} catch (Exception e) {
			WifiDasApp.e(e.toString() + "");

		}
		return Result;
	}

	/**
	 * 取得韌體版本
	 * 
	 * @return
	 */
	public static String getFirmwareVersion() {
		// Stays null when the manager reports no connection or when the request fails.
		String firmwareVersion = null;
		
		if (WifiDasConnectionManager.instance().isConnect()) {
			try {
				InputStream is = NetUtil
						.doRequest(Env.WiFi_FirmwareVersion);
				firmwareVersion = StringUtil.valueOf(is);
			} catch (Exception e) {
				WifiDasApp
						.printStackTrace("Get Firmware Version Fail.", e);
			}
		}

		return firmwareVersion;
	}

	/**
	 * 是否為WifiDas的URL
	 * 
	 * @param path
	 * @return
	 */
	public static boolean isWifiDasUrl(String path) {
		return path.indexOf("http://") >= 0;
	}

	/**
	 * 設定手機時間到WIFIDAS
	 * 
	 * @return
	 */
	public static boolean setDatetime() {
		boolean Result = false;

		SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmyyyy");
		String currentDatetime = sdf.format(new Date());
		// The raw offset in milliseconds is cut to whole hours by integer division; a +5:30 zone
		// (19800000 ms) gives 5, and daylight saving is not included.
		int timezone = TimeZone.getDefault().getRawOffset() / 3600 / 1000;
		WifiDasApp.d("currentDatetime(MMddHHmmyyyy)=" + currentDatetime + " "
				+ timezone);// 取得現在日期與時間

		try {
			// The device receives the time as MMddHHmmyyyy, then "&TimeZ&" and the hour offset,
			// with a two-second connect and read timeout.
			InputStream is = NetUtil.doRequest(Env.WiFi_SetDatetime
					+ currentDatetime + "&TimeZ&" + timezone
					, 2*1000);
			String datetime = StringUtil.valueOf(is);

			// Any non-empty reply counts as success.
			if (!datetime.equals("")) {
				WifiDasApp.d("set time filish==>" + datetime);

				Result = true;
			}
		} catch (Exception e) {
			WifiDasApp.printStackTrace(e);
		}
		return Result;
	}

	/**
	 * 上傳檔案
	 * 
	 * @param qItem
	 *            傳輸項目(來源路徑, 目的路徑)
	 * @return Result 結果
	 */
	public static boolean uploadFile(final QueueListItem qItem) {
		 boolean Result = false;
		try {
			NumberFormat formatString = new DecimalFormat("#############");
			NumberFormat formatPercentage = new DecimalFormat("#0.00");

			String FileSize = formatString.format(qItem.Size);
			
			WifiDasApp
					.d("uploadFile: " + qItem.Name + " --> Start(Size:"
							+ FileSize + ")");

			// URLEncoder form-encodes the path. '/' is restored from %2F and spaces from '+',
			// while a real plus was already turned into %2B and stays encoded.
			String newName = URLEncoder.encode(qItem.TargetPath);
			newName = newName.replace("%2F","/");
			newName = newName.replace("+"," ");

			WifiDasApp.d("upload new Name: " + newName);

			URL url = new URL(Env.WiFi_UploadUrl);
			WifiDasApp.d("upload url: "
					+ Env.WiFi_UploadUrl);

			String twoHyphens = "--";
			String boundary = "*****";
			String end = "\r\n";
			// The head is built in full before sending because its length is part of the declared
			// body size; writeBytes later writes one byte per char, so length() equals the byte
			// count.
			StringBuffer formHead = new StringBuffer();

			formHead.append(twoHyphens + boundary + end);
			formHead.append("Content-Disposition: form-data; name=\"filename\";"
					+ "filename=\"" + newName + "\"" + end);
			formHead.append("Content-Disposition: filesize=\"" + FileSize
					+ "\"" + end);
			formHead.append(end);

			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);

			// Worked example: name "a.txt" with size "1000" gives a 115-char head, so a 1000-byte
			// file declares 1115.
			double lengthStream = qItem.Size + formHead.length();

			// setFixedLengthStreamingMode takes an int, so bodies past 2^31−1 bytes are refused
			// before connecting.
			if (lengthStream > (Math.pow(2, 31) - 1)) {
				return false;
			}
			// With fixed-length streaming the body must be exactly this many bytes, so the file
			// data written has to equal qItem.Size.
			con.setFixedLengthStreamingMode((int) lengthStream);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			con.setRequestProperty("Content-Length",
					formatString.format(lengthStream));

			WifiDasApp.d("ready to connect.");

			con.connect();

			WifiDasApp.d("connected.");

			DataOutputStream ds = new DataOutputStream(con.getOutputStream());

			ds.writeBytes(formHead.toString());

			FileInputStream fStream = new FileInputStream(qItem.SourcePath);

			int length = -1;

			int bufferSize = 32768;

			byte[] buffer = new byte[bufferSize];

			float total = 0;

			while ((length = fStream.read(buffer)) != -1) {

				if (stopTransmission) {
					stopTransmission = false;
					break;
				}

				ds.write(buffer, 0, length);
				total = total + length;
				qItem.Progress = total;
				WifiDasApp.d("uploadFile: " + formatString.format(total)
						+ " / " + FileSize + " ( "
						+ formatPercentage.format(total / qItem.Size * 100)
						+ "% )");

			}
			fStream.close();
			ds.flush();
			// Reading the response completes the exchange; an error status from the server makes
			// this throw, so Result stays false.
			con.getInputStream();
			ds.close();

			con.disconnect();
			Result = true;
			// Upload success message
			WifiDasApp.d("uploadFile: " + qItem.Name
					+ " --> Finish(Size:" + FileSize + ")");

		} catch (Exception e) {
			WifiDasApp.printStackTrace("Upload Fail.", e);
		}

		return Result;
	}

	/**
	 * 上传文件
	 * 
	 * @param uploadurl
	 *            上传 url
	 * @param uploadfile
	 *            上传的档案(sdcard 上的绝对路径)
	 * @param savepath
	 *            要存在 wifidas 上的档名
	 * @param filesize
	 *            上传档案的大小
	 * @return 是否成功
	 * 
	 */
	public static boolean uploadFile(String uploadurl, String uploadfile,
			String savepath, double filesize) {
		// The double is printed without decimals, e.g. 2048.0 gives "2048", and the String
		// overload both sends and counts that text.
		NumberFormat formatter = new DecimalFormat("#############");

		String size = formatter.format(filesize);
		return uploadFile(uploadurl, uploadfile, savepath, size);

	}

	/**
	 * 上傳檔案
	 * 
	 * @param uploadurl
	 *            上傳 url
	 * @param uploadfile
	 *            上傳的檔案(sdcard 上的絕對路徑)
	 * @param savepath
	 *            要存在 wifidas 上的檔名
	 * @param filesize
	 *            上傳檔案的大小
	 * @return 是否成功
	 * 
	 */
	public static boolean uploadFile(String uploadurl, String uploadfile,
			String savepath, String filesize) {

		boolean Result = false;

		try {

			String end = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";

			// Progress and logged sizes come from the first entry of Env.QueueList, while the
			// bytes sent come from uploadfile; an empty queue throws and returns false.
			QueueListItem qItem = Env.QueueList.get(0);

			WifiDasApp
					.d("uploadFile: " + qItem.Name + " --> Start(Size:"
							+ qItem.Size + ")");

			String newName = URLEncoder.encode(savepath);
			newName = newName.replace("%2F","/");
			newName = newName.replace("+"," ");

			WifiDasApp.d("upload new Name: " + newName);

			URL url = new URL(uploadurl);
			WifiDasApp.d("upload url: " + uploadurl);

			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);

			// the size of request data = 固定Header(60) + [filename]("filename=\"" +
			// "\"" + end) + [filesize]("filesize=\"" + "\"" + end) + 資料
			double lengthStream = 60 + Double.parseDouble(filesize) + 46
					+ newName.length() + filesize.length();

			// The length above must equal the head written below plus the file. With name "a.txt"
			// and size "1000" it is 60 + 1000 + 46 + 5 + 4 = 1115, the same total the queue-item
			// overload reaches.
			if (lengthStream > (Math.pow(2, 31) - 1)) {

				return false;
			}

			con.setFixedLengthStreamingMode((int) lengthStream);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			con.setRequestProperty("Content-Length",
					new DecimalFormat("#############").format(lengthStream));

			WifiDasApp.d("ready to connect.");

			con.connect();

			WifiDasApp.d("connected.");

			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"filename\";"
					+ "filename=\"" + newName + "\"" + end);
			ds.writeBytes("Content-Disposition: filesize=\"" + filesize + "\""
					+ end);

			ds.writeBytes(end);

			FileInputStream fStream = new FileInputStream(uploadfile);

			int length = -1;

			int bufferSize = 32768;

			byte[] buffer = new byte[bufferSize];

			float total = 0;

			NumberFormat formatter = new DecimalFormat("#0.00");

			while ((length = fStream.read(buffer)) != -1) {

				if (stopTransmission) {
					stopTransmission = false;
					break;
				}

				ds.write(buffer, 0, length);
				total = total + length;
				qItem.Progress = total;
				WifiDasApp.d("uploadFile: " + total + " / " + qItem.Size
						+ " ( "
						+ formatter.format(total / qItem.Size * 100)
						+ "% )");

			}
			fStream.close();
			ds.flush();
			// This sends the body and waits for the reply, and an error status throws; no
			// disconnect follows here, unlike in the queue-item overload.
			con.getInputStream();
			ds.close();

			Result = true;
			
			WifiDasApp.d("uploadFile: " + qItem.Name
					+ " --> Finish(Size:" + qItem.Size + ")");

		} catch (Exception e) {

			WifiDasApp.printStackTrace("Upload Fail.", e);
			WifiDasApp.e(e.toString() + "");

		}

		return Result;

	}

	/**
	 * 執行 Get
	 */
	public static class HttpGet_Async extends AsyncTask<String, Void, Void> {

		/**
		 * Sends one GET to params[0] and discards the reply by closing the body stream at once;
		 * nothing is passed back to the UI thread, and failures are only logged.
		 */
		@Override
		protected Void doInBackground(String... params) {
			// 執行緒, 背景

			String url = params[0];

			try {
				WifiDasApp.d("Start to HttpGet_Async");
				InputStream is = doRequest(url);
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				WifiDasApp.e("HttpGet_Async-Error");
				WifiDasApp.printStackTrace(e);
			}

			return null;
		}
	}
}
