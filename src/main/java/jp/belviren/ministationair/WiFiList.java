/*
 * Lists the contents of a remote directory in a ListView and lets the user browse into folders or
 * open files. getXML builds a URL from wifi_CGI plus a relative path and binds a new ListAdapter
 * for it. It also shows and records the current path in static Env fields, which inHome and inRoot
 * read later. Folder taps call getXML again, and file taps go to openUrl, which picks a download,
 * stream or in-app player by media type. onCreateView must run first, because it inflates view and
 * loads the root path and CGI that getXML depends on.
 */
package jp.belviren.ministationair;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.belviren.dialog.LoadingDialog;
import jp.belviren.util.CompatibilityUtil;
import jp.belviren.util.FileUtil;
import jp.belviren.util.FragmentUtil;
import jp.belviren.util.MediaContent;
import jp.belviren.util.MediaUtil;
import jp.belviren.util.MsgUtil;
import jp.belviren.util.NetUtil;

public class WiFiList extends WifiDasFragment
{
  
  // Controller
  public TextView wifi_Path;
  ListView list_WiFi;
  View view;
  // Controller

  // Fields
  private String wifi_RootPath;
  private String wifi_CGI;
  ListAdapter listAdapter;
  

  public WiFiList(View view)
  {
    super(view);
  }
  
  public WiFiList(){};
  
  /**
   * Strips one leading slash so both spellings give the same URL: dir "/music/a" becomes
   * "music/a", the URL is wifi_CGI + "music/a", and the path label reads "/music/a".
   */
  public void getXML(String dir)
  {
    if(dir.length()>0){
      if(dir.substring(0, 1).equals("/")){
        dir=dir.substring(1);
      }
    }
    // Falls back to Env.WiFi_CGI when getXML runs before onCreateView has loaded the field.
    if (wifi_CGI == null)
    {
      wifi_CGI = Env.WiFi_CGI;
    }
    String url = wifi_CGI + dir;

    list_WiFi = (ListView)view.findViewById(R.id.ListContent);
    // Edit mode takes precedence over add-playlist mode, and plain file-list mode applies only
    // when neither flag is set.
    if(Env.isEditMode){
      listAdapter = new ListAdapter(view.getContext(), url,ListAdapter.EdieMode);
    }else if(Env.isAddPlayListMode){
      listAdapter = new ListAdapter(view.getContext(), url,ListAdapter.AddPlayListMode);
    }else{
      listAdapter = new ListAdapter(view.getContext(), url,ListAdapter.FileListMode);
    }
    listAdapter.hiddenDotFile(true);
    listAdapter.createAdapter();
    list_WiFi.setAdapter(listAdapter);
    
    // The label always starts with exactly one slash, and an empty dir shows the root as "/".
    if("".equals(dir)){
      wifi_Path.setText("/");
    }else{
      wifi_Path.setText("/"+dir);
    }
    
    String strWifi_Path =wifi_Path.getText().toString();
    if(Env.isSelectMode){
      Env.UploadTarget=strWifi_Path;
    }else{
      Env.WiFiCurrentPath = strWifi_Path;
    }
    
    Env.WiFiCurrentPath = strWifi_Path;

    list_WiFi.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> list, View view, int position,
          long id)
      {
        try
        {
          // Taps are handled unless edit mode is on without select mode.
          if (Env.isEditMode ==false || Env.isSelectMode  ==true){
            MediaContent mc = (MediaContent)list.getItemAtPosition(position);
            if ("1".equals(mc.Dir))
            {
              // Removes the first match of the root path, which replaceFirst treats as a regular
              // expression, and reloads the list for the folder.
              getXML(mc.Path.replaceFirst(wifi_RootPath, ""));
            }
            else{
              openUrl(position);
            }
          }
        }
        catch (Exception e)
        {
          // Any failure while handling the tap, including inside getXML or openUrl, is shown as a
          // permission-denied alert and logged.
          MsgUtil.alert(view.getContext(),getString(R.string.alert_permission_denied));
          WifiDasApp.printStackTrace(e);
        }
      }
    });   // setOnItemClickListener
  }


  /**
   * Returns true when the path for the current mode (upload target in select mode, otherwise the
   * browsing path) is null or equals the root path.
   */
  public boolean inHome(){
    boolean stage = false;
    if(Env.isSelectMode){
      if(Env.UploadTarget == null || Env.UploadTarget.equals(wifi_RootPath))
        stage = true;
    }else{
      if(Env.WiFiCurrentPath == null || Env.WiFiCurrentPath.equals(wifi_RootPath))
        stage = true;
    }
    
    return stage;
  }
  


  /**
   * Needs view to be inflated already, and resumes at the last recorded path or at the root when
   * none is stored.
   */
  private void initWiFiContent()
  {
    wifi_Path   = (TextView)view.findViewById(R.id.ListPath);
    
    if(Env.WiFiCurrentPath ==null ||Env.WiFiCurrentPath.equals("")){
      getXML("");
    }else{
      getXML(Env.WiFiCurrentPath);
    }
  }

  /**
   * Compares against "/", which is the value getXML stores for an empty dir.
   */
  public boolean inRoot(){
    boolean stage=false;
    if(Env.isSelectMode){
      if(Env.UploadTarget == null || Env.UploadTarget.equals("/"))
        stage =true;
    }else{
      if(Env.WiFiCurrentPath == null || Env.WiFiCurrentPath.equals("/"))
        stage = true;
    }
    return stage;
  }
  


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {

    // These assignments must come before initWiFiContent, because getXML uses view and wifi_CGI.
    view = inflater.inflate(R.layout.filelist, container,false);
    wifi_RootPath   = Env.WiFi_RootPath;
    wifi_CGI   = Env.WiFi_CGI;

    // On failure the error is logged and the inflated layout is still returned, possibly with an
    // empty list.
    try{
      initWiFiContent();
    }catch(Exception ex){
      WifiDasApp.e("WiFiList \nonCreateView Error:\n" + ex.toString());
    }
    return view;
  }

  /**
   * Takes one of three branches by the media type that MediaUtil derives from the file name.
   */
  private void openUrl(int position)
  {
    MediaContent mc = listAdapter.getItem(position);
    	int mediaType = MediaUtil.getMediaType(mc.Name);
		if(mediaType == MediaUtil.mediaType_Unknow){

			// Shows the preview fragment first, then copies the file into the cache in the
			// background.
			FragmentUtil.replaceFragment(((Main)getActivity()).preview, getActivity().getSupportFragmentManager());
			
			new AsyncTaskDownload().execute(mc);
	    }else if(mediaType == MediaUtil.mediaType_UnknowStream){
	    	
	    // Stream types are not downloaded: the converted play URL goes to an app chooser with a
	    // MIME type derived from the name.
	    FragmentUtil.replaceFragment(((Main)getActivity()).preview, getActivity().getSupportFragmentManager());
	    
  		Intent intent = new Intent(Intent.ACTION_VIEW);
  		Uri u = Uri.parse(NetUtil.convertWiFiPlayPath(mc.Path));
  		intent.setDataAndType(u, MediaUtil.getMIMEType(mc.Name));
  		startActivity(Intent.createChooser(intent,getString(R.string.open_select_application)));
      }else{
          // The player fragments get the adapter, file list, position and source through these
          // static Env fields, so they must be set before the fragment is created.
          Env.MediaList = listAdapter;
          Env.curFileList = listAdapter.getMediaList();
          
          Env.MediaCurrentPosition = position;
          Env.MediaSource = Env.MediaSource_Wifi;

          // Photos open in PhotoFling only when Env.def_photofling is set; otherwise they also go
          // to MultiMediaPlayer.
          if(mediaType == MediaUtil.mediaType_Photo && Env.def_photofling){
            PhotoFling fragment_Gallery = new PhotoFling(
              getActivity().findViewById(R.id.content));
            FragmentUtil.replaceFragment(fragment_Gallery, getFragmentManager());
          }else{
            MultiMediaPlayer fragment_Content = new MultiMediaPlayer(getActivity().findViewById(R.id.content));
            FragmentUtil.replaceFragment(fragment_Content, getFragmentManager());
          }
          
          // On phones the left and top panes are hidden so the content pane fills the screen.
          if(CompatibilityUtil.isPhone()){
            getActivity().findViewById(R.id.left).setVisibility(View.GONE);
            getActivity().findViewById(R.id.top).setVisibility(View.GONE);
            getActivity().findViewById(R.id.content).setVisibility(View.VISIBLE);
          }
	}
  }

    //===================================
    //  use for not media file
    // Async task to download file
    //===================================
    private class AsyncTaskDownload extends AsyncTask<MediaContent, Void, Void>{
        /**
         * Built in the constructor so it exists before onPreExecute shows it; its cancel button
         * cancels this task.
         */
        final LoadingDialog loadingDialog;
  		File cacheFile;
  		MediaContent mc;

        public AsyncTaskDownload(){
            super();
            loadingDialog = LoadingDialog.createDialog(context, true);
        }

        @Override
        protected Void doInBackground(MediaContent... MediaContents)
        {
        	mc = MediaContents[0];
        	// Flattens the path into one cache file name by turning each slash into an underscore,
        	// so "/a/b.pdf" becomes "_a_b.pdf".
        	String url=Env.WiFi_PlayRoot+mc.Path.replaceFirst(Env.WiFi_RootPath, "");
        	cacheFile =new File (Env.CacheDirectory,mc.Path.replace("/", "_"));

        	// download only if the cached file is missing or incomplete, and writable
        	if((!cacheFile.exists() || cacheFile.length() != Long.valueOf(mc.Size))
        			&& (!cacheFile.exists() || cacheFile.canWrite())){
    	        // FileUtil.deleteCacheFiles runs before each new download, and nothing is fetched
    	        // when a complete cached copy already exists.
    	        FileUtil.deleteCacheFiles();
            	FileOutputStream fileOut =null;
	        	try
	        	{  
	        		InputStream is= NetUtil.doRequest(url);
	        		fileOut = new FileOutputStream(cacheFile.getAbsolutePath());
		        		int byteRead = -1;
		        		// Copies in 32 KiB chunks and checks for cancellation before each write,
		        		// so a cancelled download leaves a partial file.
		        		byte[] buffer = new byte[32768];
		        		while((byteRead=is.read(buffer))!=-1)
		        		{  
		        			if (isCancelled())
		        			{
		        				fileOut.flush();
		        				fileOut.close();
		        				break;
		        			}
		        			
		        			fileOut.write(buffer, 0, byteRead);			        			
		        		}  
	             }  
	             catch(Exception e)
	             {
	            	 // Errors are only logged, and the size check in onPostExecute then rejects
	            	 // the partial file.
	            	 WifiDasApp.printStackTrace(e);
	             }finally
	             {
	            	 if (fileOut != null)
	            	 {
	            		 // Errors from closing the stream are ignored.
	            		 try
	            		 {
	            			 fileOut.flush();
	            			 fileOut.close();
	            		 }
	            		 catch (IOException e)
	            		 {
	            		 }
	            	 }
	             } 
        	}
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // AsyncTask does not call onPostExecute after a cancel, so a cancelled download
            // neither alerts nor opens anything.
            loadingDialog.dismiss();
            // A failed or short download is not offered to other apps.
            if (cacheFile.length() != Long.valueOf(mc.Size)) {
                MsgUtil.alert(context, getString(R.string.download_fail));
                return;
            }
    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		Uri u = Uri.parse("file://" + cacheFile.getAbsolutePath());
    		intent.setDataAndType(u, MediaUtil.getMIMEType(mc.Name));
    		startActivity(Intent.createChooser(intent,getString(R.string.open_select_application)));
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute()
        {
            loadingDialog.setLoadingDialogListener(new LoadingDialog.LoadingDialogListener()
            {
              @Override
              public void onCancelClick(DialogInterface dialog){
                // cancel(true) also interrupts the worker thread, and the copy loop stops at its
                // next isCancelled check.
                AsyncTaskDownload.this.cancel(true);
              }
            });
            loadingDialog.show();
            super.onPreExecute();
        }
    }
}
