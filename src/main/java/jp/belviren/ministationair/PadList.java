/*
 * Shows a local folder as a tappable list and opens whatever the user picks. The browsing position
 * lives in Env, not in the fragment: it is Env.DownloadTarget in select mode and
 * Env.PadCurrentPath otherwise, which is what inHome and inRoot read. onCreateView must inflate
 * the view before onResume runs initPadContent. That call binds the path label and then lists the
 * saved path or the root. Tapping a readable folder re-enters getFileDir. Tapping a file goes to
 * openFile, which hands playable media to a player fragment and sends other files to an app
 * chooser.
 */
package jp.belviren.ministationair;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import jp.belviren.util.CompatibilityUtil;
import jp.belviren.util.FragmentUtil;
import jp.belviren.util.MediaContent;
import jp.belviren.util.MediaUtil;
import jp.belviren.util.MsgUtil;

public class PadList extends WifiDasFragment {

	private String pad_RootPath = Env.Pad_RootPath;
	private TextView pad_Path;
	
	public File pad_CurrentFile;
	ListAdapter listAdapter;
	ListView list_Pad;
	View view;

	public PadList(){}
	
	public PadList(View v){
		super(v);
	}

	/**
	 * Requires view and pad_Path to be set, which onCreateView and initPadContent do first. Any
	 * exception is logged and swallowed, so a failed listing leaves the previous adapter on
	 * screen. Each call replaces both the adapter and the click listener.
	 */
	public void getFileDir(String filePath) {
		
		try{
			pad_Path.setText(filePath);
			
			if(Env.isSelectMode)
				Env.DownloadTarget = filePath;
			else
				Env.PadCurrentPath = filePath;
			pad_CurrentFile = new File(filePath);
			
			list_Pad = (ListView)view.findViewById(R.id.ListContent);
			
			// File.listFiles returns null when the path is not a readable directory, and that
			// array goes into the adapter unchanged.
			File[] files = pad_CurrentFile.listFiles();
			
			// Edit mode wins over add-playlist mode. The plain file-list mode is used only when
			// neither flag is set.
			if(Env.isEditMode)
				listAdapter = new ListAdapter(
						view.getContext(), files, ListAdapter.EdieMode);
			else if(Env.isAddPlayListMode)
				listAdapter = new ListAdapter(
						view.getContext(), files, ListAdapter.AddPlayListMode);
			else
				listAdapter = new ListAdapter(
						view.getContext(), files, ListAdapter.FileListMode);
				
			// The dot-file option is set before createAdapter builds the entries.
			listAdapter.hiddenDotFile(true);
			listAdapter.createAdapter();					
			
			list_Pad.setAdapter(listAdapter);		
			
			list_Pad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
				@Override
				public void onItemClick(AdapterView<?> l, View v, int position, long arg3) {
					// Taps are handled unless edit mode is on without select mode; with both edit
					// and select on, taps still navigate.
					if(!Env.isEditMode || Env.isSelectMode){
						final MediaContent mc = (MediaContent) l.getItemAtPosition(position);
						pad_CurrentFile = new File(mc.Path);
						// Unreadable entries only raise an alert. Directories recurse into
						// getFileDir, which stores the new path in Env.
						if (pad_CurrentFile.canRead()){
							if (pad_CurrentFile.isDirectory())
								getFileDir(pad_CurrentFile.getPath());
							else{
								openFile(position);
							}
						} else {
								MsgUtil.alert(v.getContext(), getString(R.string.alert_permission_denied));
						}
					}
				}
	
			});
		}catch(Exception ex){
			WifiDasApp.printStackTrace(ex);
		}
	}
	
	
	/**
	 * True when the tracked path is null or equals the root path captured in onCreateView.
	 */
	public boolean inHome(){
		if(Env.isSelectMode){
			return (Env.DownloadTarget == null ||
				Env.DownloadTarget.equals(this.pad_RootPath))? true : false;
		} else {
			return (Env.PadCurrentPath == null ||
				Env.PadCurrentPath.equals(this.pad_RootPath))? true : false;
		}			
	}
	
	
	private void initPadContent(){
		pad_Path = (TextView)view.findViewById(R.id.ListPath);
		// A null or empty saved path falls back to pad_RootPath.
		if(Env.PadCurrentPath != null && !Env.PadCurrentPath.equals(""))
			getFileDir(Env.PadCurrentPath);
		else
			getFileDir(pad_RootPath);
	}
		
	/**
	 * Same test as inHome, but against the filesystem root "/".
	 */
	public boolean inRoot(){
		if(Env.isSelectMode){
			return (Env.DownloadTarget == null ||
					Env.DownloadTarget.equals("/"))? true : false;
		} else {
			return (Env.PadCurrentPath == null ||
					Env.PadCurrentPath.equals("/"))? true : false;
		}			
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WifiDasApp.d("PadList Create View");
		view = inflater.inflate(R.layout.filelist, container, false);
		// Re-read on every view creation, since the field initializer reads Env only once at
		// construction.
		pad_RootPath = Env.Pad_RootPath;
		return view;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		initPadContent();
		// The listing is rebuilt on every resume, so the scroll position always resets to the top.
		list_Pad.setSelection(0);
	}
	
	
	
	/**
	 * The position indexes the same listAdapter that onItemClick read from.
	 */
	private void openFile(int position){

		MediaContent mc = listAdapter.getItem(position);
		int mediaType = MediaUtil.getMediaType(mc.Name);
		
		if( mediaType != MediaUtil.mediaType_Unknow &&
			mediaType != MediaUtil.mediaType_UnknowStream){
			
			// The whole list and the tapped index go to Env, so the player fragment can step
			// through neighbouring files.
			Env.MediaList = listAdapter;
			Env.curFileList = listAdapter.getMediaList();
			Env.MediaCurrentPosition = position;
			Env.MediaSource = Env.MediaSource_Pad;

			// Photos use PhotoFling only when def_photofling is set; every other known media type,
			// and photos without it, go to MultiMediaPlayer.
			if(mediaType == MediaUtil.mediaType_Photo && Env.def_photofling) {
				PhotoFling fragment_Gallery = new PhotoFling(getActivity().findViewById(R.id.content));
				FragmentUtil.replaceFragment(fragment_Gallery, getFragmentManager());
			} else {
				MultiMediaPlayer fragment_Content = new MultiMediaPlayer(getActivity().findViewById(R.id.content));
				FragmentUtil.replaceFragment(fragment_Content, getFragmentManager());
			}
		
			if(CompatibilityUtil.isPhone()) {
				getActivity().findViewById(R.id.left).setVisibility(View.GONE);
				getActivity().findViewById(R.id.top).setVisibility(View.GONE);
				getActivity().findViewById(R.id.content).setVisibility(View.VISIBLE);
			}

		} else {			
		
			FragmentUtil.replaceFragment(((Main)getActivity()).preview, getActivity().getSupportFragmentManager());

			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri u = Uri.parse("file://" + mc.Path);
			
			intent.setDataAndType(u, MediaUtil.getMIMEType(mc.Name));
			startActivity(Intent.createChooser(intent, getString(R.string.open_select_application)));	
		}			
	}
	
}
