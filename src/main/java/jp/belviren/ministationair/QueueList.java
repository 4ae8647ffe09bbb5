/*
 * Shows one of three shared transfer queues (in progress, finished or failed) as a titled list and
 * lets a long-press remove one entry or clear the whole list. showDownloadQueue picks the Env list
 * by status, rebinds a new adapter and schedules a one-shot timer task. That task runs on the
 * timer thread and posts a message only while the media source is the queue and the in-progress
 * list is shown. The handler then calls showDownloadQueue again, so the view refreshes about every
 * 500 ms. onCreateView must run before showDownloadQueue, because the view and the timer are both
 * set there.
 */
package jp.belviren.ministationair;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.belviren.util.CompatibilityUtil;
import jp.belviren.util.FragmentUtil;
import jp.belviren.util.MediaContent;
import jp.belviren.util.MediaUtil;
import jp.belviren.util.NetUtil;
import jp.belviren.util.QueueListItem;

public class QueueList extends WifiDasFragment {
	
	public QueueList()
	{
		
	}
	
	public QueueList(View view)
	{
		super(view);
	}
	
	/**
	 * Static, so it is shared by every instance. Each branch below treats any value other than the
	 * finish and fail statuses as the in-progress list.
	 */
	static int queueListType = 0;
	View view;
	/**
	 * The message code for a refresh; the handler passes any other code straight to the base
	 * class.
	 */
	static final int UpdateProgressTimer = 50002;
	/**
	 * Static, so all instances schedule on, and cancel, whichever timer was created last.
	 */
	static Timer updateProgressTimer;
	ArrayList<QueueListItem> QueueList_ArrayList;
	/**
	 * Index of the long-pressed row, set before the dialog opens and read later by cancelFile.
	 */
	int QueueList_Position;
	private TextView queueListTitle;
	ListView queueListContent;
	 String[] listItems;
	 
	 /**
	  * A no-argument Handler is bound to the thread that builds the fragment, so refreshes asked
	  * for from the timer thread update the views on that thread.
	  */
	 private Handler handler = new Handler() {
		  
	        // Handler のハンドルメッセージ・メソッドをオーバーライドする
	        public void handleMessage(Message msg) {
	            // Message のパラメータ・オブジェクトから msg を取得する
	        switch (msg.what)
	        {
	        case UpdateProgressTimer:
	        	showDownloadQueue(QueueListItem.STATUS_DOING);
	        	break;
	        }
	        super.handleMessage(msg);
	        }
	    };
	
	/**
	 * For the in-progress list, NetUtil.stopTransmission is raised before the queue is emptied.
	 * The redraw then shows the now-empty list.
	 */
	void cancelAllFile()
		{
			if(queueListType == QueueListItem.STATUS_FINISH)
			{
				Env.QueueList_Finish.clear();
			}
			else
			if(queueListType == QueueListItem.STATUS_FAIL)
			{
				Env.QueueList_Fail.clear();
			}
			else
			{
				NetUtil.stopTransmission = true;
				Env.QueueList.clear();
			}
			
			showDownloadQueue(queueListType);
		}
	 
	/**
	 * remove(int) throws if the stored index no longer fits, for example when the queue shrank
	 * after the long-press.
	 */
	void cancelFile()
	{
		if(queueListType == QueueListItem.STATUS_FINISH)
		{
			Env.QueueList_Finish.remove(QueueList_Position);
		}
		else
		if(queueListType == QueueListItem.STATUS_FAIL)
		{
			Env.QueueList_Fail.remove(QueueList_Position);
		}
		else
		{
			NetUtil.stopTransmission = true;
			Env.QueueList.remove(QueueList_Position);
		}
		
		showDownloadQueue(queueListType);
	}
	
	/**
	 * Each run schedules nothing itself; the loop continues only through the handler calling
	 * showDownloadQueue. Switching to another list or media source therefore ends the loop.
	 */
	public class updateProgress extends TimerTask
	{
		 @Override
		public void run() 
		{
			 // Drops cancelled tasks from the timer's queue.
			 updateProgressTimer.purge();
			 
			 if(Env.MediaSource == Env.MediaSource_Queue)
			 {
				 if(queueListType == QueueListItem.STATUS_DOING)
				 {
					// Views must not be touched from the timer thread, hence the hand-off through
					// the handler.
					Message m=new Message();
			        m.what = UpdateProgressTimer;
			        handler.sendMessage(m);
				 }
			 }
		}
	} 
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		WifiDasApp.d("PadList Create View");
		
		
		view = inflater.inflate(R.layout.queuelist, container, false);
		
		// Created here because showDownloadQueue schedules on it.
		updateProgressTimer = new Timer();
			
		return view;
	}
	
	
	@Override
	public void onPause() 
	{
		// Cancelling drops pending ticks so nothing refreshes while paused. A cancelled Timer
		// cannot be reused, which is why onResume builds a new one.
		updateProgressTimer.cancel();
	    super.onPause();
	}
	
	public void onResume() 
	{
		super.onResume();
		
		// The ticks stopped with onPause start again on a new timer.
		updateProgressTimer.cancel();
		updateProgressTimer = new Timer();
		
		showDownloadQueue(QueueListItem.STATUS_DOING);
	}
	
	void openFile(int position)
	{
		MediaContent mc = new MediaContent();
		int mediatype = MediaUtil.getMediaType(mc.Name);
		
		// Unknown types go to an app chooser, with a file URI and the MIME type derived from the
		// name.
		if(mediatype == MediaUtil.mediaType_Unknow)
		{
			
			Intent intent = new Intent(Intent.ACTION_VIEW); 
			Uri u = Uri.parse("file://" + mc.Path);
			intent.setDataAndType(u, MediaUtil.getMIMEType(mc.Name)); 
			startActivity(Intent.createChooser(intent, getString(R.string.open_select_application))); 

		}
		else
		{
			// Known media types open in MultiMediaPlayer in the content area, with the source
			// switched to the pad. On phones the left and top panes are hidden so the player fills
			// the screen.
			Env.MediaCurrentPosition = 0;
			MultiMediaPlayer fragment_Content = new MultiMediaPlayer(getActivity().findViewById(R.id.content));
			Env.MediaSource = Env.MediaSource_Pad;
			FragmentUtil.replaceFragment(fragment_Content, getFragmentManager());
			
			if(CompatibilityUtil.isPhone())
			{
				getActivity().findViewById(R.id.left).setVisibility(View.GONE);
				getActivity().findViewById(R.id.top).setVisibility(View.GONE);
				getActivity().findViewById(R.id.content).setVisibility(View.VISIBLE);
			}
			
		}
	}
	
	 /**
	  * Offers cancel and cancel-all for the in-progress list, and delete and delete-all for the
	  * other two.
	  */
	 private void ShowAlertDialogAndList() {
		 AlertDialog.Builder MyAlertDialog     = new AlertDialog.Builder(view.getContext());

	     MyAlertDialog.setTitle(R.string.queue_longclick_title);

	     ArrayList<String> itemLabels = new ArrayList<String>();
	    
	     if(queueListType == QueueListItem.STATUS_DOING)
	     {
	    	 itemLabels.add(getString(R.string.queue_longclick_cancel));
	    	 itemLabels.add(getString(R.string.queue_longclick_cancelall));
	     }
	     else
	     {
	    	 itemLabels.add(getString(R.string.menu_delete));
	    	 itemLabels.add(getString(R.string.menu_deleteall));
	     }
	     
	     
	     listItems = new String[itemLabels.size()];
	     for (int i = 0; i < listItems.length; i++) listItems[i] = itemLabels.get(i);
	     
	    
	     DialogInterface.OnClickListener ListClick   = new DialogInterface.OnClickListener() {
	       @Override
	       public void onClick(DialogInterface dialog, int which) {
	         // The action is chosen by comparing the clicked label with the string resources, so
	         // each label must stay distinct.
	         String ItemValue = listItems[which];
	         
	         if(ItemValue.equals(getString(R.string.queue_longclick_open)))
	         {
	        	 openFile(QueueList_Position);
	         }
	         
	         if(ItemValue.equals(getString(R.string.queue_longclick_cancel)) || ItemValue.equals(getString(R.string.menu_delete)))
	        {
	         	cancelFile();
	        }
	         
	         if(ItemValue.equals(getString(R.string.queue_longclick_cancelall)) || ItemValue.equals(getString(R.string.menu_deleteall)))
		        {
		         	cancelAllFile();
		        }
	         
	       }
	     };
	     DialogInterface.OnClickListener backButton  = new DialogInterface.OnClickListener() {
	       @Override
	       public void onClick(DialogInterface dialog, int which) {}
	     };

	     MyAlertDialog.setItems(listItems, ListClick);
	     MyAlertDialog.setNeutralButton(R.string.menu_back, backButton);
	     MyAlertDialog.show();
	     
	   }
	
	public void showDownloadQueue(int queuetype)
	{
		// Scheduling happens on every call, before the list is picked, so each refresh arms the
		// next one 500 ms later.
		updateProgressTimer.schedule(new updateProgress(), 500);
		queueListType = queuetype;
		try
		{
			int listTitle;
			
			if(queuetype == QueueListItem.STATUS_FINISH)
			{
				listTitle = R.string.queue_finishList;
				QueueList_ArrayList = Env.QueueList_Finish; 
			}
			else
			if(queuetype == QueueListItem.STATUS_FAIL)
			{
				listTitle = R.string.queue_failList;
				QueueList_ArrayList = Env.QueueList_Fail; 
			}
			else
			{
				listTitle = R.string.queue_transmissionList;
				QueueList_ArrayList = Env.QueueList; 
			}
			
			// The views are looked up and a new adapter is built on each call, so the list shows
			// the Env list as it is at that moment.
			queueListTitle = (TextView)view.findViewById(R.id.QueueListType);
        	queueListTitle.setText(listTitle);
        	
        	QueueAdapter queueAdapter = new QueueAdapter(view.getContext(), QueueList_ArrayList);
        	queueListContent = (ListView)view.findViewById(R.id.QueueListContent);  
	        
        	queueListContent.setAdapter(queueAdapter);
        	queueListContent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
        		@Override
        		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
        		{ 
        			QueueList_Position = position;
        			ShowAlertDialogAndList();
        			
        			return true;
        		}
        	});
        	
		}
		catch(Exception ex)
		{
			Log.d("WiFi DAS", "showDownloadQueue:" + ex);	
		}
		
	}
	
	 
	 
}
