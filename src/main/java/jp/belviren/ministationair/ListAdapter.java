/*
 * Builds the rows of a file or playlist list from one of three sources: a local File array, an XML
 * listing fetched over the network or read from a file, or a ready list of MediaContent. A
 * constructor or setter picks the source kind and the list mode. createAdapter then runs a
 * background task that converts the source into mediaList, loads the row icons and prepares the
 * shared checked lists in Env. Back on the UI thread it refreshes the row count and, in playlist
 * mode, publishes the list to Env.PlayList. getView draws each row by list mode, with checkboxes
 * that update the Env checked list of the current media source, or a delete button that removes a
 * track from Env.PlayList after confirmation.
 */
package jp.belviren.ministationair;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.belviren.dialog.ConfirmDialog;
import jp.belviren.dialog.LoadingDialog;
import jp.belviren.manager.WifiDasConnectionManager;
import jp.belviren.util.MediaContent;
import jp.belviren.util.MediaUtil;
import jp.belviren.util.MsgUtil;
import jp.belviren.util.NetUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ListAdapter extends BaseAdapter {
	/**
	 * Values for ListMode; FileListMode (0) is the default when a constructor does not set a mode.
	 */
	public static int FileListMode = 0;
	public static int EdieMode = 1;
	public static int AddPlayListMode = 2;
	public static int PlaylistMode = 3;
	/**
	 * Row index of the last pressed delete button. It is static, so the confirm callback reads it
	 * after the click handler returns, and every adapter shares it.
	 */
	public static int del_Index = 0;
	
	private Context context;	//呼び出し元コンテキスト
	private LayoutInflater mInflater;
	private ArrayList<MediaContent> mediaList = new ArrayList<MediaContent>();	
	/**
	 * Row count reported to the list. It is copied from mediaList only in notifyDataSetChanged, so
	 * it stays 0 until the background load finishes.
	 */
	private int count;
	private String Url;
	/**
	 * When true, names starting with "." are dropped from both file and XML sources; set through
	 * hiddenDotFile(boolean).
	 */
	private boolean hiddenDotFile = false;
	/**
	 * Selects the conversion run by the background task. The value 0, left by the Context-only
	 * constructor, matches none of the four kinds, so the task then only loads icons.
	 */
	private int ContentType = 0;
	private int ContentType_Files = 1;
	private int ContentType_XML = 2;
	private int ContentType_Lists = 3;
	private int ContentType_XMLFile = 4;
	private File[] files;
	private File XMLFile;
	private Bitmap icon_folder, icon_movie, icon_music, icon_photo, icon_file;
	public int ListMode = FileListMode;
	
	/**
	 * Cached child views of a row, kept in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		ImageView icon;
		TextView text;
		CheckBox check;
		ImageView delButton; 
	}
	
	/**
	 * Shows a loading dialog, builds mediaList off the UI thread, then refreshes the list and the
	 * playlist button state on the UI thread.
	 */
	private class RetrieveListSource extends AsyncTask<Void, Void, Void> {
        final LoadingDialog loadingDialog = LoadingDialog.createDialog(context, false);       

		@Override
		protected Void doInBackground(Void... arg0) {
			if (ContentType == ContentType_Files) {
				convertByFiles();
			} else if (ContentType == ContentType_XML) {
				convertByXML();
			} else if (ContentType == ContentType_Lists){
				convertByLists();
			} else if (ContentType == ContentType_XMLFile) {
				convertByXMLFile();
			}
			// Runs after the conversion and off the UI thread; getView waits until the inflater
			// set here exists.
			initAdapter();
			return null;
		}
	
		
		@Override
		protected void onPostExecute(Void result) {
			// Updates count from the new mediaList before the dialog closes, so the list redraws
			// with the loaded rows.
			notifyDataSetChanged();
			loadingDialog.dismiss();
				
			if (ListMode == PlaylistMode) {
				// Env.PlayList becomes the same list instance that is shown, so the delete
				// button's removals from Env.PlayList change these rows too.
				Env.PlayList = mediaList;
			}
		
			// In add-to-playlist mode with no matching files, alerts the user and hides the add
			// button; in every other case the button is shown.
			if(ListMode == AddPlayListMode && mediaList.size() < 1){
				MsgUtil.alert(context, context.getString(R.string.alert_no_files));
				Main.addplaylistMenu.btnAddPlayList.setVisibility(View.GONE);
			}else{
				Main.addplaylistMenu.btnAddPlayList.setVisibility(View.VISIBLE);
			}
	
			super.onPostExecute(result);
		}
	
		@Override
		protected void onPreExecute() {
			loadingDialog.show();
	        // Progress Dialog  
	        super.onPreExecute();
		}
		
	}
	
	public ListAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Uses the given list as is; the Lists conversion does nothing, so the task only loads icons
	 * and refreshes.
	 */
	public ListAdapter(Context context, ArrayList<MediaContent> list, int ListMode) {
		this.context = context;
		this.mediaList = list;
		ContentType = ContentType_Lists;
		this.ListMode = ListMode;
	}
	
	public ListAdapter(Context context, File[] files) {
		this.context = context;
		this.files = files;
		ContentType = ContentType_Files;
	}
	
	/**
	 * isMediaControl is not read; behaves like the two-argument file constructor.
	 */
	public ListAdapter(Context context, File[] files, boolean isMediaControl) {
		this.context = context;
		this.files = files;
		ContentType = ContentType_Files;
	}

	public ListAdapter(Context context, File[] files, int ListMode) {
		this.context = context;
		this.files = files;
		ContentType = ContentType_Files;
		this.ListMode = ListMode;
	}
	
	public ListAdapter(Context context, File file, int ListMode) {
		this.context = context;
		this.XMLFile = file;
		ContentType = ContentType_XMLFile;
		this.ListMode = ListMode;
	}
	
	public ListAdapter(Context context, String Url) {
		this.context = context;
		this.Url = Url;
		ContentType = ContentType_XML;
	}
	
	/**
	 * isMediaControl is not read; behaves like the two-argument URL constructor.
	 */
	public ListAdapter(Context context, String Url, boolean isMediaControl) {
		this.context = context;
		this.Url = Url;
		ContentType = ContentType_XML;
	}
	
	public ListAdapter(Context context, String Url, int ListMode) {
		this.context = context;
		this.Url = Url;
		ContentType = ContentType_XML;
		this.ListMode = ListMode;
	}
	
	/**
	 * Sorts the files, then adds directories first and files after into a new list. Directories
	 * are skipped in AddPlayListMode and files when Env.isSelectMode. In add mode only mp3, mid,
	 * ogg, wav and m4a files are kept, compared in lower case: "Song.MP3" gives "mp3" and is kept,
	 * while a name without a dot makes lastIndexOf return -1, so the whole name is taken as the
	 * extension.
	 */
	private void convertByFiles() {
		int i;
		ArrayList<MediaContent> tmpList = new ArrayList<MediaContent>();

		if (files != null && files.length > 0) {
			// Sorts the caller's array in place, in File's pathname order.
			Arrays.sort(files);
			
			// 取出目錄
			if (ListMode != AddPlayListMode) {
				for (i = 0; i < files.length; i++) {
					File f = files[i];
					if ((hiddenDotFile == false) || (hiddenDotFile == true && !f.getName().substring(0, 1).equals("."))) {
						if (f.isDirectory()) {
							tmpList.add(getMediaContent(f));
						}
					}
				}
			}
			
			// 取出檔案
			if (!Env.isSelectMode) {
				for (i = 0; i < files.length; i++) {
					File f = files[i];
					if ((hiddenDotFile == false) || (hiddenDotFile == true && !f.getName().substring(0, 1).equals("."))) {
						if (f.isFile()) {
							// ADD PlayList
							if (ListMode == AddPlayListMode) {
								String FullName = f.getName();
								// 過濾副檔名
								String ExtName = FullName.substring(FullName.lastIndexOf(".") + 1, FullName.length()).toLowerCase();
								// Audio
								if ("mp3".equals(ExtName) || "mid".equals(ExtName) || "ogg".equals(ExtName) || "wav".equals(ExtName) || "m4a".equals(ExtName)) {
									tmpList.add(getMediaContent(f));
								}
							} else {
								tmpList.add(getMediaContent(f));
							}
						}
					}
				}
			}
		}
		
		// The list is replaced in one assignment; a null or empty array yields an empty list.
		this.mediaList = tmpList;
	}

	private void convertByLists() {
		
	}

	/**
	 * Starts from an empty list and leaves it empty when not connected. Otherwise it fetches the
	 * XML at Url, collects the File entries and sorts them. An exception is only logged, keeping
	 * any entries added before it.
	 */
	private void convertByXML() {
		mediaList = new ArrayList<MediaContent>(); 

		if(!WifiDasConnectionManager.instance().isConnect()) return;
		
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 不解析外部實體
			try {
				// Turns off loading of external general and parameter entities; a parser that
				// lacks these features goes on with its defaults.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
				// parser does not support these features
			}
			
			Url = Url.replace("&", "%3C");
			
			InputStream in = NetUtil.doRequest(this.Url);
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document document = builder.parse(in);
			
			parseXML(document);
			mediaList = MediaContent.sortMediaControl(mediaList);
		} catch (Exception ex) {
			WifiDasApp.printStackTrace("parseXML Erroe.", ex);
		}
	}
	
	/**
	 * Same parsing as convertByXML, but from the local XMLFile, with no connection check and no
	 * entity settings. In PlaylistMode the sort is skipped, so rows keep file order, which the
	 * position comparisons against PlayList.PlayListIndex in getView rely on.
	 */
	private void convertByXMLFile() {
		mediaList = new ArrayList<MediaContent>(); 

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			
			DocumentBuilder builder = dbf.newDocumentBuilder();

			Document document = builder.parse(XMLFile);
			parseXML(document);
			if (ListMode != PlaylistMode) {
				mediaList = MediaContent.sortMediaControl(mediaList);
			}
		} catch (Exception ex) {
			WifiDasApp.printStackTrace("parseXMLFile Erroe.", ex);
		}
	}
	
	/**
	 * Prepares the inflater and five icons. In edit mode it resets the checked list of the current
	 * media source, then makes sure both checked lists exist so getView can query them without
	 * null checks.
	 */
	private void initAdapter() {
		mInflater = LayoutInflater.from(context);
		icon_folder = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_folder);
		icon_movie = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_movie);
		icon_music = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_music);
		icon_photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_photo);
		icon_file = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_file);

		// 進入編輯模式
		if (Env.isEditMode){
			if(Env.MediaSource == Env.MediaSource_Pad){
				Env.PadCheckedList = new ArrayList<MediaContent>();
			} else {
				Env.WiFiCheckedList = new ArrayList<MediaContent>();
			}
		}

		if (Env.PadCheckedList == null) {
			Env.PadCheckedList = new ArrayList<MediaContent>();
		}
		
		if (Env.WiFiCheckedList == null) {
			Env.WiFiCheckedList = new ArrayList<MediaContent>();
		}
	}

	public void delItem() {

	}
	
	/**
	 * XMLParser
	 * 
	 * @param node
	 */
	private void parseXML(Node node) {
		// Depth-first walk: each "File" element becomes one entry and is not searched further,
		// while any other node with children is descended into.
		NodeList nodeList = node.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++) {
			Node subNode = nodeList.item(i);
			String nodeName = subNode.getNodeName();
			if ("File".equals(nodeName)) {
				setWiFiContent(subNode);
			} else {
				if (subNode.hasChildNodes()) {
					parseXML(subNode);
				}
			}
		}
	}
	
	/**
	 * Only changes the source; call createAdapter afterwards to reload the rows.
	 */
	public void setContentByFileArray(File[] files) {
		this.files = files;
		ContentType = ContentType_Files;
	}
	
	public void setContentByXML(String XMLUrl) {
		this.Url = XMLUrl;
		ContentType = ContentType_XML;
	}
	
	/**
	 * 設定XML內容物件
	 * 
	 * @param node
	 */
	private void setWiFiContent(Node node) {
		// For each child element, joins the non-null values of its own children, which for text
		// content is the text itself: <Name>a.mp3</Name> gives "a.mp3". Path, Name, Dir, Size and
		// Date are copied into the entry, other elements are ignored.
		MediaContent wf = new MediaContent();
		NodeList nodeList = node.getChildNodes();

		for(int i = 0; i < nodeList.getLength(); i++) {
			Node subNode = nodeList.item(i);
			String nodeName = subNode.getNodeName();
			
			String nodeValue = "";
			NodeList nodeListValue = subNode.getChildNodes();
			for(int j = 0; j < nodeListValue.getLength(); j++) {
				Node valNode = nodeListValue.item(j);
				if (valNode.getNodeValue() != null) {
					nodeValue += valNode.getNodeValue();
				}
			}
			// Returning here drops the whole entry: a dot-prefixed name while hidden files are
			// off.
			if (	"Name".equals(nodeName) && 
					hiddenDotFile == true && 
					nodeValue.substring(0, 1).equals(".")) {
				return;
			}
			
			// Drops files (Dir "0") in select mode and directories (Dir "1") in add-to-playlist
			// mode, the same filters convertByFiles applies.
			if (	"Dir".equals(nodeName) && 
					(
						(nodeValue.equals("0") && Env.isSelectMode) || 
						(nodeValue.equals("1") && ListMode == AddPlayListMode)
					)
				) {
				return;
			}
			
			if ("Path".equals(nodeName)) {
				wf.Path = nodeValue;
			} else if ("Name".equals(nodeName)) {
				wf.Name = nodeValue;
			} else if ("Dir".equals(nodeName)) {
				wf.Dir = nodeValue;
			} else if ("Size".equals(nodeName)) {
				wf.Size = nodeValue;
			} else if ("Date".equals(nodeName)) {
				wf.Date = nodeValue;
			}
		}

		// In add-to-playlist mode only names ending in mp3, ogg, wav or m4a, in any case, are
		// kept.
		if(ListMode == AddPlayListMode){
			String FullName = wf.Name;
			// 過濾副檔名
			String ExtName = FullName.substring(FullName.lastIndexOf(".") + 1, FullName.length()).toLowerCase();
			// Audio
			if("mp3".equals(ExtName) || "ogg".equals(ExtName) || "wav".equals(ExtName) || "m4a".equals(ExtName)){
				mediaList.add(wf);
			}
		}else{
			mediaList.add(wf);
		}
		
	}

	/**
	 * Dir is "1" for a directory and "0" otherwise, Size is the byte length as a decimal string,
	 * Date is the modification time in GMT text form.
	 */
	private MediaContent getMediaContent(File file) {
		MediaContent wf = new MediaContent();
		wf.Path = file.getPath();
		wf.Name = file.getName();
		wf.Dir = file.isDirectory() ? "1" : "0";
		wf.Size = file.length() + "";
		wf.Date = new Date(file.lastModified()).toGMTString();
		return wf;
	}
	
	/**
	 * An AsyncTask runs at most once, so each reload creates a new task.
	 */
	public void createAdapter() {
		RetrieveListSource listRetriever = new RetrieveListSource();
		listRetriever.execute();
	}
	
	public ArrayList<MediaContent> getMediaList() {
		return this.mediaList;
	}
	
	/**
	 * The row count changes only with a notification, as the ListView requires, because the
	 * background load replaces mediaList while the list is shown.
	 */
	public int getCount() {
		return count;
	}

	@Override
	public void notifyDataSetChanged() {
		// Count is refreshed here, before the list is told to redraw, so the list sees the size
		// and the rows together.
		count = mediaList.size();
		super.notifyDataSetChanged();
	}

	public MediaContent getItem(int position) {
		try{
			return mediaList.get(position);
		}catch(NullPointerException ex){
			WifiDasApp.e("position:" + position + ",size:" + mediaList.size());
			throw ex;
		}
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses or inflates the row, then, only for positions inside mediaList, sets listeners, text,
	 * tags, checked state, visibility and icon; a position past the end returns the row unchanged.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		//取得元件 (利用ViewHolder 降低資源耗費)
		ViewHolder holder;

		//Inflate Layout
		while(mInflater==null){
			try {
				WifiDasApp.e("mInflater="+mInflater+", sleep 500 milliseconds and try again");
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.filelist_row, null);
			
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.List_Icon);
			holder.text = (TextView) convertView.findViewById(R.id.List_Text);
			holder.check = (CheckBox) convertView.findViewById(R.id.List_Check);
			holder.delButton = (ImageView) convertView.findViewById(R.id.List_Del);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/* 確認position未超過資料數量 */
		if (position < mediaList.size()) {
			// Both listeners read the row index from the view tag set below, since a recycled row
			// is retagged with its new position.
			holder.check.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox) v;
					int i = Integer.parseInt(checkBox.getTag().toString());
					boolean isChecked = checkBox.isChecked();
					
					if (isChecked) {
						if(Env.MediaSource == Env.MediaSource_Pad){
							// Adds or removes the entry object itself in the checked list of the
							// current media source.
							Env.PadCheckedList.add(mediaList.get(i));
						} else {
							Env.WiFiCheckedList.add(mediaList.get(i));
						}
					} else {
						if(Env.MediaSource == Env.MediaSource_Pad){
							Env.PadCheckedList.remove(mediaList.get(i));
						} else {
							Env.WiFiCheckedList.remove(mediaList.get(i));
						}
					}
				}	
			});
			
			holder.delButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ImageView delButton = (ImageView) v;
					// Stored in the static field so the dialog callback can read it after this
					// handler returns.
					final int i =Integer.parseInt(delButton.getTag().toString());
					del_Index=i;
					
					MediaContent mc=mediaList.get(i);
					ConfirmDialog dialog = new ConfirmDialog(context,
							context.getString(R.string.dialog_delete_title),
							context.getString(R.string.dialog_delete_message) + " " + mc.Name
					);
					dialog.setConfirmDialogListener (
						new ConfirmDialog.ConfirmDialogListener () {
							@Override
							public void onOkClick (DialogInterface dialog) {
								// Keeps the playing index on the same track: deleting the current
								// track sets the skip flag, deleting an earlier one shifts the
								// index down. Example: playing index 3, deleting row 1 leaves
								// index 2.
								if (del_Index == PlayList.PlayListIndex) {
									WifiDasApp.d("ListAdapter - delButton - ListAdapter.del_Index == PlayList.PlayListIndex: "+PlayList.PlayListIndex);
									PlayList.stop_me_and_go_next = true;
								} else if (del_Index < PlayList.PlayListIndex) {
									WifiDasApp.d("ListAdapter - delButton - ListAdapter.del_Index < PlayList.PlayListIndex: "+PlayList.PlayListIndex);
									PlayList.PlayListIndex--;
								}
								// In playlist mode Env.PlayList is the shown list, so this removes
								// the row; the list is saved and count refreshed.
								Env.PlayList.remove(del_Index);
								Main.savePlayList();
								notifyDataSetChanged();
							}
							@Override
							public void onCancelClick (DialogInterface dialog) {}
						}
					);
					dialog.show();

				}	
			});
			
			
			MediaContent wf = mediaList.get(position);

			holder.text.setText(wf.Name);

			
			
			//儲存索引
			holder.check.setTag(position);
			// Both tags hold the row position read back by the click listeners.
			holder.delButton.setTag(position);
			
			/* 關予List資料預設狀態
			 * 如果不是資料夾，又尚未放到陣列，則新增
			 */			
			if (Env.PadSelectMode == Env.SelectMode_ALL && wf.Dir.equals("0") && (Env.PadCheckedList.indexOf(mediaList.get(position)) == -1) ){
				// In select-all mode each non-directory row joins the checked list the first time
				// it is drawn, so only rows that have been shown get selected.
				Env.PadCheckedList.add (mediaList.get(position));
			}
			if (Env.WiFiSelectMode == Env.SelectMode_ALL && wf.Dir.equals("0") && (Env.WiFiCheckedList.indexOf(mediaList.get(position)) == -1) ){
				Env.WiFiCheckedList.add (mediaList.get(position));
			}
			if (ListMode == AddPlayListMode) {
				holder.check.setFocusable(true);
			} else {
				holder.check.setFocusable(false);
			}
			
			//決定核取方塊的狀態
			if(Env.MediaSource == Env.MediaSource_Pad){
				// The checked state is rebuilt from list membership on each bind, because a
				// recycled checkbox keeps its old state.
				if (Env.PadCheckedList.indexOf(mediaList.get(position)) != -1) {
					holder.check.setChecked(true);
				} else {
					holder.check.setChecked(false);
				}
			} else {
				if (Env.WiFiCheckedList.indexOf(mediaList.get(position)) != -1) {
					holder.check.setChecked(true);
				} else {
					holder.check.setChecked(false);
				}
			}
			
			// 編輯或加入播放清單時顯示核取方塊
			if (ListMode == EdieMode || ListMode == AddPlayListMode) {	
				holder.check.setVisibility(View.VISIBLE);
			} else {
				holder.check.setVisibility(View.GONE);
			}
			
			if(ListMode == PlaylistMode){	
				// 顯示delButton
				holder.delButton.setVisibility(View.VISIBLE);
				// 字型往左拉修正
				Bitmap icon_del = BitmapFactory.decodeResource(context.getResources(), R.drawable.playlist_del);
				// Right padding equal to the delete icon's width keeps the text clear of the
				// button.
				holder.text.setPadding(10, 0, icon_del.getWidth(), 0);
			} else {
				// 隱藏delButton
				holder.delButton.setVisibility(View.GONE);
			}

			// Directories get the folder icon; others are chosen by MIME type substring. Images
			// show a thumbnail only for a non-WiFi source with Env.def_thumbnail on, falling back
			// to the photo icon when none is made.
			if (("1").equals(wf.Dir)) {
				// 目錄為一時
				holder.icon.setImageBitmap(icon_folder);
			} else {
				/* 進入狀況分，
				 * Syno
				 * WiFi DAS
				 */
				String MIMEType = MediaUtil.getMIMEType(wf.Name);
				
				if(MIMEType.indexOf("video") != -1) {
					holder.icon.setImageBitmap(icon_movie);
				} else if(MIMEType.indexOf("audio") != -1) {
					holder.icon.setImageBitmap(icon_music);
				} else if(MIMEType.indexOf("image") != -1) {
					if(Env.MediaSource == Env.MediaSource_Wifi){
						holder.icon.setImageBitmap(icon_photo);
					} else {
						if(Env.def_thumbnail){
							Bitmap myIcon = MediaUtil.getThumbnial(new File(wf.Path), icon_photo.getWidth());
							if (myIcon == null){
								holder.icon.setImageBitmap(icon_photo);
							} else {
								holder.icon.setImageBitmap(myIcon);
							}
						} else {
							holder.icon.setImageBitmap(icon_photo);
						}
					}
				} else {
					holder.icon.setImageBitmap(icon_file);
				}
			}
			/* 如果是目前PLAYLIST，顯示動畫 */
			if (ListMode == PlaylistMode) {
				// Sets the icon width to 32; only the row at PlayList.PlayListIndex shows the
				// playing animation, started only while the player is playing, and other rows hide
				// the icon but keep its space.
				ViewGroup.LayoutParams layoutParams = holder.icon.getLayoutParams();
				layoutParams.width = 32;
				if (position == PlayList.PlayListIndex) {
					// 設定icon顯示模式
					holder.icon.setVisibility(View.VISIBLE);
					// 設定animaton
					holder.icon.setImageResource(R.anim.playlist_playing);

					AnimationDrawable playingAnimation = (AnimationDrawable) holder.icon.getDrawable();
					
					if(PlayList.player != null && PlayList.player.isPlaying()){
						playingAnimation.start();
					}else{
						playingAnimation.stop();
					}
				} else {
					// 設定icon顯示模式
					holder.icon.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		return convertView;
	}		

	/**
	 * Takes effect on the next load started by createAdapter.
	 */
	public void hiddenDotFile(boolean hidden) 
	{
		this.hiddenDotFile = hidden;
	}
}
