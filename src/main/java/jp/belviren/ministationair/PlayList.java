/*
 * Plays the entries of a stored playlist one at a time through the static player and drives the
 * play, next, previous, replay-mode and seek controls. initPlayList runs on each resume and
 * rebuilds the list adapter from the playlist file in the data directory. A tap, the play button
 * or playNext sets PlayListIndex and calls playMusic, which clears the old player and starts a
 * PlayMediaAsyncTask. That task opens, prepares and starts the player off the UI thread, then on
 * the UI thread hooks up its listeners and starts a SeekBarRunnable thread that moves the seek
 * bar. Completion calls playNext, so playback runs on through the list by ReplayMode; the player
 * and index are static and outlast this fragment's views.
 */
package jp.belviren.ministationair;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;

import jp.belviren.dialog.LoadingDialog;
import jp.belviren.util.MediaContent;
import jp.belviren.util.MsgUtil;
import jp.belviren.util.NetUtil;

public class PlayList extends WifiDasFragment {

    View view;
    
    private ImageView MediaPlayer_Previous, MediaPlayer_Next, MediaPlayer_ReplayMode, MediaPlayer_Play;
    private SeekBar seekbar;
    private TextView totalTime, currentTime;
    /**
     * Both hold milliseconds, despite the names: totalSec is the player's duration and currentSec
     * its last read position.
     */
    private int totalSec, currentSec;
    /**
     * Runs a SeekBarRunnable; it is interrupted before each load and on completion, which ends its
     * sleep loop.
     */
    private Thread seekbarThread;
    private PlayMediaAsyncTask playMediaAsyncTask;
    
    /**
     * Static, so a track keeps playing across a recreated fragment and initPlayList can tell
     * whether anything is loaded; MultiMediaPlayer.player is released whenever this one is cleared
     * or loaded, so a load here stops that other player.
     */
    public static MediaPlayer player;
    /**
     * Position of the current entry in the adapter; changed by taps and playNext and read by
     * PlayMediaAsyncTask.
     */
    public static int PlayListIndex = 0;
    /**
     * Set only for local-file entries, not for paths fetched over HTTP.
     */
    public File pad_CurrentFile;
    
    //ReplayMode
    public int ReplayMode_playlist_ALL=0;
    public int ReplayMode_playlist_SINGLE=1;
    public int ReplayMode_playlist_RANDOM=2;
    /**
     * Cycles 0, 1, 2 and back to 0 with the replay button; SINGLE makes playNext reload the same
     * index.
     */
    public int ReplayMode=ReplayMode_playlist_ALL;

    //Play_Sequence
	public int Play_Sequence_Next = 0;
	public int Play_Sequence_Prev = 1;
	/**
	 * Set by the next and previous buttons; playNext reads it only when ReplayMode is neither
	 * SINGLE nor RANDOM.
	 */
	public int Play_Sequence = Play_Sequence_Next;

    /**
     * When true, the next seek bar progress change clears it and reloads the current entry through
     * playMusic.
     */
    public static boolean stop_me_and_go_next=false;

    /** Loads that failed one after another; reset by one that plays. */
    private int failedLoads = 0;
 
    ListView PlaylistView;
    ListAdapter listAdapter;	
	
    public PlayList() {
        super();
    }

    public PlayList(View activity_view) {
		super(activity_view);
	}
	
    /**
     * Cancels a pending load, releases this and the other player, and puts the controls back to a
     * stopped state: play icon, zero times and an empty, disabled seek bar.
     */
    private void clearPlayer(){
    	if(playMediaAsyncTask!=null){
    		playMediaAsyncTask.cancel(true);
    	}
    	
        if (MultiMediaPlayer.player!=null) {
        	MultiMediaPlayer.player.release();
        	MultiMediaPlayer.player=null;
        }    	

        if (player!=null) {
            player.release();
            player=null;
        }
        MediaPlayer_Play.setImageResource(R.drawable.play);
        setTime(0, totalTime);
        setTime(0, currentTime);
        seekbar.setMax(100);
        seekbar.setProgress(0);
        seekbar.setSecondaryProgress(0);
        seekbar.setEnabled(false);
        
        listAdapter.notifyDataSetChanged();
    }
	
    /**
     * Rebuilds the adapter from the playlist file on every call, so edits to the file show on
     * resume; controls are reset only when nothing is loaded, so a player still running from
     * before is left playing.
     */
    public void initPlayList(){
    	PlaylistView = (ListView) view.findViewById(R.id.playlist_content);

    	listAdapter = new ListAdapter(
    			view.getContext(),
    			new File(Env.DataDirectory.getAbsolutePath() + Env.PLAYLIST_NAME),
    			ListAdapter.PlaylistMode);
		listAdapter.createAdapter();
		
    	PlaylistView.setAdapter(listAdapter);

    	if(player==null){
    		clearPlayer();
    	}
    	
    	PlaylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position,
					long id) {
				// A tap plays that entry directly, whatever the replay mode.
				PlayListIndex=position;
				playMusic();
			}
		});
    	
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	WifiDasApp.d("PlayList Create View");
    	
        view = inflater.inflate(R.layout.playlist, container, false);

        seekbar = (SeekBar) view.findViewById(R.id.playlist_seekBar);
        MediaPlayer_Play = (ImageView) view.findViewById(R.id.playlist_play);
        MediaPlayer_Next = (ImageView) view.findViewById(R.id.playlist_next);
        MediaPlayer_Previous = (ImageView) view.findViewById(R.id.playlist_previous);
        MediaPlayer_ReplayMode = (ImageView) view.findViewById(R.id.playlist_replay);
        totalTime = (TextView) view.findViewById(R.id.playlist_totalTime);
        currentTime = (TextView) view.findViewById(R.id.playlist_currentTime);

        seekbar.setEnabled(false);

        MediaPlayer_Play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
        		if(PlaylistView.getCount()<1){
        			MsgUtil.alert(context, getString(R.string.alert_no_files));
        		}else{
	                // No player means nothing is loaded yet, so it loads PlayListIndex; otherwise
	                // the button toggles pause and resume on the same player and swaps the icon.
	                if (player == null) {
	                	playMusic();
	                } else if (player.isPlaying()){
	                    MediaPlayer_Play.setImageResource(R.drawable.play);
	                    player.pause();
	                }else{
	                	MediaPlayer_Play.setImageResource(R.drawable.pause);
	                    player.start();
	                }
        		}

            }
        });

        MediaPlayer_Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {

        		if(PlaylistView.getCount()<1){
        			MsgUtil.alert(context, getString(R.string.alert_no_files));
        		}else{
            		Play_Sequence=Play_Sequence_Next;
            		playNext();
        		}

            }
        });    

        MediaPlayer_Previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {

        		if(PlaylistView.getCount()<1){
        			MsgUtil.alert(context, getString(R.string.alert_no_files));
        		}else{
            		// Previous reuses playNext with a backward sequence; in SINGLE or RANDOM mode
            		// the sequence is ignored.
            		Play_Sequence=Play_Sequence_Prev;
            		playNext();
        		}
            	
            }
        });  
        
        MediaPlayer_ReplayMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
    			// Example: RANDOM (2) becomes 3, which is past RANDOM, so it wraps to ALL (0).
    			ReplayMode++;
    			
    			if(ReplayMode>ReplayMode_playlist_RANDOM){
    				ReplayMode=ReplayMode_playlist_ALL;
    			}

    				
    			if(ReplayMode==ReplayMode_playlist_SINGLE){
    				MediaPlayer_ReplayMode.setImageResource(R.drawable.playlist_single);
    			}else if(ReplayMode==ReplayMode_playlist_RANDOM){
    				MediaPlayer_ReplayMode.setImageResource(R.drawable.playlist_random);
    			}else{
    				MediaPlayer_ReplayMode.setImageResource(R.drawable.playlist_all);
    			}

            	
            }
        });              
 

        seekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
        		// Returning false leaves the touch to the seek bar's own handling, so dragging
        		// still works.
        		return false;
            }
        });
        

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Only drags seek; progress set by SeekBarRunnable also arrives here with
                    // fromUser false. Progress is in milliseconds because setMax uses the
                    // duration.
                    if (fromUser) {
                        player.seekTo(progress);
                        seekbar.setProgress(progress);
                    }
                    
                    if(stop_me_and_go_next==true){
                		stop_me_and_go_next=false;
                		playMusic();
                	}
                    
                    // Runs for every change, so the current-time label follows both drags and
                    // playback.
                    setTime(progress, currentTime);
                } catch(Exception ex) {
        			WifiDasApp.e("PlatList - seekbar.onProgressChanged");
        			WifiDasApp.printStackTrace(ex);                    
                }
            } 
        }); 


        return view;
	}

	@Override
    public void onResume(){
		// Runs before super.onResume, so the list is rebuilt each time the fragment returns.
		initPlayList();
		super.onResume();
	}
	
    private void playMusic(){

    	clearPlayer();
    	
    	// Nothing is loaded for an empty list; the seek bar is enabled now, before loading
    	// finishes.
    	if(listAdapter.getCount()>=1){

    		playMediaAsyncTask=new PlayMediaAsyncTask();
    		playMediaAsyncTask.execute();
    		
            seekbar.setEnabled(true);
    	}

    }

    /**
     * Moves PlayListIndex by ReplayMode and Play_Sequence, then reloads. SINGLE keeps the index,
     * RANDOM picks any entry including the same one, and ALL steps and wraps: with 3 entries, next
     * from 2 goes to 0 and previous from 0 goes to 2.
     */
    public void playNext() {
    	
    	if(listAdapter.getCount()>=1){

	    	if(ReplayMode!=ReplayMode_playlist_SINGLE){

	    		if(ReplayMode==ReplayMode_playlist_RANDOM){
	        		// Math.random() lies in [0, 1), so the index lies in 0 to count-1.
	        		PlayListIndex=(int)(Math.random()*PlaylistView.getCount());
	        		WifiDasApp.d("playNext()-RANDOM-index="+PlayListIndex);
	    		}else{
	    			if (Play_Sequence==Play_Sequence_Next){
	        			PlayListIndex=PlayListIndex+1;
	        			if(PlayListIndex>listAdapter.getCount()-1){
	        				PlayListIndex=0;
	        			}
	    			}else{
	    				PlayListIndex=PlayListIndex-1;
	        			if(PlayListIndex<0){
	        				PlayListIndex=listAdapter.getCount()-1;
	        			}    				
	    			}
	    		}

	    	}

	    	clearPlayer();
	    	playMusic();
    	}
    }    
    
    /**
     * Formats milliseconds as mm:ss, adding an hh: part only from one hour up: 65000 gives 01:05
     * and 3725000 gives 01:02:05, minutes wrapping at 60 because hours are shown apart.
     */
    private void setTime(int time, TextView txt) {
        int nowTime_h = time / 1000 / 60 / 60;
        int nowTime_m = (time / 1000 / 60) % 60;
        int nowTime_s = time / 1000 % 60;
 
        DecimalFormat myFormat = new DecimalFormat("00");
 
        String strTime = "";
        if (nowTime_h > 0) {
            strTime += myFormat.format(nowTime_h) + ":" ;
        }
        strTime += myFormat.format(nowTime_m) + ":";
        strTime += myFormat.format(nowTime_s);
        txt.setText(strTime);
    }

    /**
     * Loads and starts the entry at PlayListIndex behind a loading dialog. Its Boolean result is
     * not read; whether loading worked shows as player being set when onPostExecute runs.
     */
    private class PlayMediaAsyncTask extends AsyncTask<Void, Void, Boolean> {

    	private LoadingDialog loadingDialog;

    	public PlayMediaAsyncTask(){
    		loadingDialog = LoadingDialog.createDialog(context,false);
    	}
    	
    	@Override
    	protected Boolean doInBackground(Void... params) {
    		
    		try {
    			
        		MediaContent mediaContent = listAdapter.getItem(PlayListIndex);
        		String readMediaPath;
        		// Paths containing /etc_ro/ are fetched over HTTP from the device's web home
        		// rather than opened as files, their names encoded so the URL stays valid.
        		if(mediaContent.Path.indexOf("/etc_ro/")!=-1){
        			readMediaPath = NetUtil.convertWiFiPlayPath(mediaContent.Path);
        		}else{
        			readMediaPath = mediaContent.Path;
        	        // Local entries are checked first; a missing or unreadable file returns with
        	        // no player, which onPostExecute treats as a failed load.
        	        pad_CurrentFile=new File(readMediaPath);
        	        if(pad_CurrentFile.exists()==false){
        	        	return false;
        	        }else if(pad_CurrentFile.canRead()==false){
	    				MsgUtil.alert(view.getContext(), getString(R.string.alert_permission_denied));
	    				return false;
	    			}
        		}
        		
				// prepare blocks until the source is ready, which for an HTTP path means waiting
				// on the network, so it runs here off the UI thread.
				player = new MediaPlayer();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setDataSource(readMediaPath);
				player.prepare();
				player.start();	
				
    		} catch (Exception e) {
    			WifiDasApp.e("PlayList-PlayMediaAsyncTask-doInBackground");
    			WifiDasApp.printStackTrace(e);
    			// A player that failed to load is dropped, so onPostExecute skips it.
    			if (player != null) {
    				player.release();
    				player = null;
    			}
    		}
			
    		return false;
    	}
    	
        /**
         * Runs on the UI thread before the background step: shows the dialog, interrupts the old
         * seek thread, whose sleep then throws and ends its loop, and releases both players so the
         * new one starts alone.
         */
        protected void onPreExecute() {

        	loadingDialog.show();
        	        	
        	if (seekbarThread != null && seekbarThread.isAlive()) {
        		seekbarThread.interrupt();
        	}
        	
        	if(MultiMediaPlayer.player!=null){
            	MultiMediaPlayer.player.release();
            	MultiMediaPlayer.player=null;    		
        	}
        	
        	if (player!=null) {
                player.release();
                player=null;
            }
            super.onPreExecute();
        }
      
        protected void onPostExecute(Boolean result) {

        	try{

        		// The list refresh and dialog dismiss come first, so they still happen when a null
        		// player makes the next call throw.
        		listAdapter.notifyDataSetChanged();
				loadingDialog.dismiss();
				MediaPlayer_Play.setImageResource(R.drawable.pause);
        	  
				player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				    @Override
				    public void onBufferingUpdate(MediaPlayer mp, int percent) {
				        // Buffered part in milliseconds: a 200000 ms track buffered to 50 percent
				        // gives 100000.
				        seekbar.setSecondaryProgress(totalSec * percent / 100);
				    }
				});
    
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				    @Override
				    public void onCompletion(MediaPlayer mp) {
				    	// The finished track's seek thread is stopped before playNext loads the
				    	// next one.
				    	if (seekbarThread != null && seekbarThread.isAlive()) {
				    		seekbarThread.interrupt();
        	        	}
				    	playNext();
				    }
				});
				
    			player.setOnErrorListener(new MediaPlayer.OnErrorListener(){
    				@Override
    				public boolean onError(MediaPlayer mp, int what, int extra) {
    					WifiDasApp.e("PlayList-player.onError");
    					// Returning false marks the error unhandled, so MediaPlayer then calls the
    					// completion listener and playback moves on through playNext.
    					return false;
    				}
    		    });

    			// Duration in milliseconds becomes the seek bar range, matching the positions
    			// SeekBarRunnable writes.
    			totalSec = player.getDuration();
                setTime(totalSec, totalTime);
                
                seekbar.setMax(totalSec);
                seekbar.setSecondaryProgress(0);

                seekbarThread = new Thread(new SeekBarRunnable());
                seekbarThread.start();
                // A load that gets this far ends the run of failures.
                failedLoads = 0;

        	}catch(Exception ex){
        		// If loading left player null, the calls above throw and this skips to the next
        		// entry, until as many loads in a row as there are entries have failed.
        		WifiDasApp.e("PlayMediaAsyncTask:\n"+ex.toString());
        		// With 3 entries that all fail, counts 1 and 2 each move on through playNext, and
        		// count 3 resets the counter, stops and shows the failure alert.
        		if (++failedLoads < listAdapter.getCount()) {
        			playNext();
        		} else {
        			failedLoads = 0;
        			clearPlayer();
        			MsgUtil.alert(context, getString(R.string.play_fail));
        		}
        	}

            super.onPostExecute(result);
        }    	
    }
    
    /**
     * Copies the player position to the seek bar once a second until the player is released, the
     * position reaches the duration, or an interrupt breaks the sleep into the catch.
     */
    private class SeekBarRunnable implements Runnable {

        @Override
        public void run() {
            try {
                while (player!=null && player.getCurrentPosition() < totalSec) {
                    currentSec = player.getCurrentPosition();
                    seekbar.setProgress(currentSec);
                    Thread.sleep(1000);
                }
      
            } catch (Exception ex) {
        		WifiDasApp.e("PlayList-SeekBarRunnable");
    			WifiDasApp.printStackTrace(ex);             
            }
        }
    }

}
