/*
 * Shows photos full screen in a FlingView that the user drags, flings or steps through with
 * Next/Prev buttons, plus an optional timed slideshow. Touches on the FlingView go to a
 * GestureDetector whose callbacks are this fragment. The header and footer bars hide themselves
 * five seconds after the last interaction: each interaction calls delayHidePlayerBar, which stops
 * the previous countdown thread and starts a new one. The slideshow runs on a Timer whose task
 * re-schedules itself from the UI thread; stopSilderShow cancels and clears the timer, and
 * onDestroyView calls it. Background work reaches views only through uiHandler.
 */
package jp.belviren.ministationair;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import jp.belviren.manager.SettingsManager;
import jp.belviren.util.CompatibilityUtil;

public class PhotoFling extends WifiDasFragment implements GestureDetector.OnGestureListener {
		
	/**
	 * Static, so it holds the label from the most recently created view of any instance.
	 */
	public static TextView FileName;
	private RelativeLayout mediaHeader;
	private RelativeLayout mediaFooter;
	private ImageView MediaPlayer_Play;
	private ImageView MediaPlayer_FullScreen;
	private ImageView MediaPlayer_Next;
	private ImageView MediaPlayer_Prev;
	private View v;
	/**
	 * Only this thread's countdown can hide the bars; replaced threads are flagged to stop but
	 * keep sleeping.
	 */
	private DelayHidePlayerBar threadHidPalyerBar;
	
	private	FlingView	flingView;
	private GestureDetector myGesture;
	private Animation fadeInMoveDownAnimation;
	private Animation fadeInMoveUpAnimation;
	private Animation fadeOutMoveDownAnimation;
	private Animation fadeOutMoveUpAnimation;
	
	private Timer slidershowTimer;
	
	public PhotoFling(){}

	public PhotoFling(View v) {
		super(v);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * posted runnables run there.
	 */
	protected Handler uiHandler = new Handler();	
	
	// Hides the player bars after 5 seconds unless a newer request superseded it
	private class DelayHidePlayerBar extends Thread{
		
		/**
		 * Checked once, after the sleep, so a stop request at any point during the five seconds
		 * cancels the hide.
		 */
		private boolean stop = false;
		
		public void requestStop(){
			stop = true;
		}
		
		@Override
		public void run(){
			try {
				Thread.sleep(5000);
				if(!stop)
					uiHandler.post(new Runnable(){
						@Override
						public void run() {
							hidePlayerBar();
						}
					});

			} catch (Exception e) {
				WifiDasApp.e("MultiMediaPlayer-DelayHidePlayerBar");
				WifiDasApp.printStackTrace(e);
			}
		}
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
		
		// Passing this makes onDown, onFling, onScroll and the other listener methods below
		// receive the detected gestures.
		myGesture = new GestureDetector(this);
		v = inflater.inflate(R.layout.photofling, container, false);
		
		FileName = (TextView) v.findViewById(R.id.media_fileName);
		MediaPlayer_FullScreen = (ImageView) v.findViewById(R.id.media_fullscreen);
		MediaPlayer_Play = (ImageView) v.findViewById(R.id.media_play);
		MediaPlayer_Next = (ImageView) v.findViewById(R.id.media_next);
		MediaPlayer_Prev = (ImageView) v.findViewById(R.id.media_previous);

		flingView = (FlingView) v.findViewById(R.id.fling_view);
		flingView.init();
		
		flingView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				
				final int action = event.getAction();
				WifiDasApp.d("PhotoFling:OnTouch:Action=" + action);
				switch (action) {
					// On finger release, onFling(0) is sent before the detector runs. A real fling
					// then follows through onFling with its velocity, and a plain release leaves
					// the zero call alone.
					case MotionEvent.ACTION_UP: {
						WifiDasApp.d("MotionEvent.ACTION_UP");
						flingView.onFling(0);
						break;
					}
					default:
						break;
				}
				// The detector's result decides whether the touch is consumed; onDown returning
				// true keeps it tracking the rest of the gesture.
				return myGesture.onTouchEvent(event);
			}
			
		});

		fadeInMoveDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_and_move_down);
		fadeInMoveUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_and_move_up);
	    fadeOutMoveDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_and_move_down);
	    fadeOutMoveUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_and_move_up);
		
    	mediaHeader = (RelativeLayout) v.findViewById(R.id.media_header);
    	// Phones use a different header background and have no full-screen button.
    	if(CompatibilityUtil.isPhone()) {
    		mediaHeader.setBackgroundResource(R.drawable.player_header_bg_phone);
    		MediaPlayer_FullScreen.setVisibility(View.GONE);
    	}
    	mediaFooter = (RelativeLayout) v.findViewById(R.id.media_footer);
    	// The bars start visible, so the first hide countdown starts here.
    	delayHidePlayerBar();
    	
		MediaPlayer_Play.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				WifiDasApp.d("PhotoFling-MediaPlayer_Next");
				delayHidePlayerBar();
				// The tag holds the slideshow state: "play" means stopped, so the tap starts the
				// slideshow and flips the icon to pause. Tablets also switch the activity to full
				// screen.
				if(MediaPlayer_Play.getTag().equals("play")){
					MediaPlayer_Play.setTag("pause");
					MediaPlayer_Play.setImageResource(R.drawable.pause);
					startsliderShow();
					if(CompatibilityUtil.isTablet()){
						( (Main)getActivity() ).setToFullScreen(true);
					}
				} else {
					MediaPlayer_Play.setTag("play");
					MediaPlayer_Play.setImageResource(R.drawable.play);
					stopSilderShow();
				}
			}
		});
		
		MediaPlayer_Next.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				WifiDasApp.d("PhotoFling-MediaPlayer_Next");

				delayHidePlayerBar();
				// postion is a zero-based index, so with ListSize 5 the button does nothing at
				// postion 4.
				if(flingView.postion >= flingView.ListSize - 1) {
					WifiDasApp.d("PhotoFling-MediaPlayer_Next --> This is the last!!");
					return;
				}
				flingView.nextAnimation(1);
			}
		});
		
		MediaPlayer_Prev.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				WifiDasApp.d("PhotoFling-MediaPlayer_Prev");
				
				delayHidePlayerBar();
				// At index 0 there is no earlier photo, so the tap only restarts the hide
				// countdown.
				if(flingView.postion <= 0) {
					WifiDasApp.d("PhotoFling-MediaPlayer_Prev --> This is the first!!");
					return;
				}
				flingView.nextAnimation(-1);
			}
		});
		
        return v;
		
	}

	@Override
	public boolean onDown(MotionEvent e) {
		
		// Any touch-down brings back hidden bars, and showPlayerBar also restarts the hide
		// countdown.
		if(mediaHeader.getVisibility() != View.VISIBLE)
			showPlayerBar();
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
	    WifiDasApp.d("velocityX = " + velocityX + "; velocityY = " + velocityY);

	    // The sign is flipped before passing to flingView, so a leftward swipe (negative
	    // velocityX) arrives as a positive value.
	    int vel = (int) (-1 * velocityX);
		flingView.onFling(vel);

		delayHidePlayerBar();
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public void onResume(){
		
		WifiDasApp.v("PhotoFling - onResume");
		
	    // Full screen and phones follow the sensor; tablets not in full screen are locked to
	    // landscape.
	    if( ( (Main)getActivity() ).isFullScreen())
	    	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	    else if(CompatibilityUtil.isPhone()) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	    } else if(CompatibilityUtil.isTablet()) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }
	    
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		// Cancelling here stops slideshow steps from touching flingView after its view is gone.
		stopSilderShow();
		super.onDestroyView();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		WifiDasApp.d("distanceX = " + distanceX + "; distanceY = " + distanceY);
		// The cast binds to distanceX before the multiplication, so a distance of -3.7 becomes -3
		// and then 3.
		flingView.handleScroll((int)distanceX * -1);
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		WifiDasApp.d("PhotoFlibg-onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * Dropping the old reference is enough: the stopped thread wakes later but posts nothing.
	 */
	private void delayHidePlayerBar(){
		if(threadHidPalyerBar != null){
			threadHidPalyerBar.requestStop();
			threadHidPalyerBar = null;
		}
		threadHidPalyerBar = new DelayHidePlayerBar();
		threadHidPalyerBar.start();
	}
	
	private void hidePlayerBar(){
		// The exit animation is started and the bars are set GONE at once; the guard stops a
		// second hide from replaying it.
		if(mediaHeader.getVisibility() != View.GONE){
			mediaHeader.startAnimation(fadeOutMoveUpAnimation);
			mediaFooter.startAnimation(fadeOutMoveDownAnimation);
			mediaHeader.setVisibility(View.GONE);
			mediaFooter.setVisibility(View.GONE);	
		}
	}
	
	private void showPlayerBar(){

		// Visibility is set before the enter animation starts, so the bars are visible while they
		// animate in.
		if(mediaHeader.getVisibility() == View.GONE){

			mediaHeader.setVisibility(View.VISIBLE);
			mediaFooter.setVisibility(View.VISIBLE);
			
			mediaHeader.startAnimation(fadeInMoveDownAnimation);
			mediaFooter.startAnimation(fadeInMoveUpAnimation);
		}
		
		delayHidePlayerBar();
	}
	
	private void startsliderShow(){
		
		delayHidePlayerBar();
		
		// A new Timer is created per start with one task; Timer delays are in milliseconds, read
		// from the settings.
		slidershowTimer = new Timer();
		
		long delayTime = SettingsManager.getSlideShowDelayTime();
		WifiDasApp.d("delayTime:" + delayTime);
		
		slidershowTimer.schedule(new slideshowTask(), delayTime);
	}
	
	private void stopSilderShow(){
		if(slidershowTimer != null){
			slidershowTimer.cancel();
			slidershowTimer = null;
		}
	}

	// Shows the next photo, then schedules itself again
	private class slideshowTask extends TimerTask{
		
		/** The timer this task runs on; once the slideshow stops, slidershowTimer is another or null. */
		private final Timer timer = slidershowTimer;

		@Override
		public void run() {

			// Clears cancelled tasks from this timer's queue before the next one is added.
			timer.purge();
			uiHandler.post(new Runnable(){
				@Override
				public void run() {
					// If the slideshow was stopped or restarted, slidershowTimer is null or a
					// different timer, and the chain ends here. This also avoids scheduling on a
					// cancelled Timer, which throws IllegalStateException.
					if (timer != slidershowTimer) {
						return;
					}
					flingView.nextSlideshow();
					long delayTime = SettingsManager.getSlideShowDelayTime();
					// The delay is read again at every step, so a changed setting takes effect
					// from the next photo.
					timer.schedule(new slideshowTask(), delayTime);
				}
			});
		}
	}
}
