/*
 * Plays video and audio through one shared static MediaPlayer and shows photos as a slide show,
 * over a playlist of files that share the media type of the entry the user opened. onCreateView
 * builds the playlist and wires the controls. onResume lays out the screen for the media type and
 * starts loading. PlayMediaAsyncTask creates and prepares the player off the UI thread and then
 * wires the seek bar, buffering and completion listeners. Background threads (bar auto-hide, seek
 * polling, slide show timer) hand their view work to uiHandler, and a connection listener pauses
 * Wi-Fi DAS media when the link drops.
 */
package jp.belviren.ministationair;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.belviren.dialog.LoadingDialog;
import jp.belviren.manager.SettingsManager;
import jp.belviren.manager.SlideshowEffectManager;
import jp.belviren.manager.WifiDasConnectionManager;
import jp.belviren.slideshow.SlideshowEffect;
import jp.belviren.util.CompatibilityUtil;
import jp.belviren.util.MediaContent;
import jp.belviren.util.MediaUtil;
import jp.belviren.util.MsgUtil;
import jp.belviren.util.NetUtil;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

/**
 * Media player screen (For video/audio/photo)
 */
public class MultiMediaPlayer extends WifiDasFragment implements MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

	/**
	 * Root view inflated in onCreateView; onDestroyView hands it to unbindDrawables.
	 */
	private View v;

	protected int imageOffsetLeft;
	protected int imageOffsetTop;
	protected Bitmap lastPhoto;
	/**
	 * Path or URL now playing; it is static, so it outlives this fragment. createPlayList,
	 * playNext and playPrev update it, and the load task, the photo loader and the connection
	 * checks read it.
	 */
	public static String mediaPath = "";
	/**
	 * Paths of every file with the opened entry's media type, in list order; for the Wi-Fi source
	 * each entry is rewritten to start with Env.WiFi_PlayRoot.
	 */
	public static ArrayList<String> playList;
	private PlayMediaAsyncTask playMediaAsyncTask;
	/**
	 * Static, so only one player exists at a time; onPreExecute releases any previous one before a
	 * new load builds its own.
	 */
	public static MediaPlayer player;
	private SurfaceView surface;
	private SurfaceHolder surfaceHolder;
	/**
	 * Held only for video and audio, from onCreate until onDestroy.
	 */
	private PowerManager.WakeLock mWakeLock;

	private ImageView MediaPlayer_Play;
	private ImageView MediaPlayer_Volume;
	private ImageView MediaPlayer_Next;
	private ImageView MediaPlayer_Prev;
	private ImageView MediaPlayer_FullScreen;
	private ImageView MediaPlayer_Roete_Left;

	private TextView totalTime;
	private TextView currentTime;
	private TextView media_ss;
	private TextView fileName;
	private RelativeLayout mediaFooter;

	private SeekBar seekbar;
	private AudioManager audioManager;
	/**
	 * Used by the mute toggle: the volume before muting goes into originalVolume, which onPause
	 * restores when it is non-zero.
	 */
	private int currentVolume = 0;
	private int originalVolume = 0;

	private RelativeLayout mediaHeader;

	// For slide show
	private Timer sliderShowTimer;
	/**
	 * Viewing area handed to mediaImage.notifySizeChanged by resetImageView.
	 */
	private int mediaImageHeight;
	private int mediaImageWidth;
	/**
	 * Bitmap now shown; getNextImage and onPause recycle it before it is replaced or left.
	 */
	private Bitmap srcPhoto;

	private Thread seekbarThread;
	/**
	 * Holds the duration in milliseconds from getDuration; it is also the seek bar maximum and the
	 * bound of the SeekBarRunnable loop, and it stays 0 until a load succeeds.
	 */
	private int totalSec;
	private int currentSec;
	private RelativeLayout mediaContainer;
	private Animation fadeInMoveDownAnimation;
	private Animation fadeInMoveUpAnimation;
	private Animation fadeOutMoveDownAnimation;
	private Animation fadeOutMoveUpAnimation;
	/**
	 * Last video size given to scaleVideoSize, reused on a configuration change and on a
	 * full-screen toggle.
	 */
	private int videoHeight;
	private int videoWidth;
	/**
	 * Index into playList of mediaPath; playNext and playPrev wrap it at both ends.
	 */
	public static int playListIndex = 0;
	private int surfaceWidth = 0;
	private int surfaceHeight = 0;
	/**
	 * First non-zero surface size measured while windowed on a tablet; later rescales reuse it
	 * rather than remeasuring.
	 */
	private int _cacheSurfaceWidth = 0;
	private int _cacheSurfaceHeight = 0;
	/**
	 * Image counterpart of the cached surface size, set by resetImageView the first time it runs
	 * windowed on a tablet.
	 */
	private int cacheMediaImageOriWidth = 0;
	private int cacheMediaImageOriHeight = 0;
	/**
	 * The seek bar thread, the bar auto-hide thread and the slide show timer post their view
	 * updates through this handler.
	 */
	protected Handler uiHandler = new Handler();
	private DelayHidePlayerBar threadHidPalyerBar;
	/**
	 * Media type of the opened entry, set by createPlayList; every layout, lifecycle and playback
	 * branch tests it.
	 */
	public static int mediaType = 0;
	/**
	 * Set by a next, previous or rotate click and cleared when the load finishes (onPostExecute or
	 * getNextImage), so further clicks are ignored while a load is in progress.
	 */
	protected boolean buttonLocker = false;
	private TouchImageView mediaImage;
	
	/**
	 * Outer instance, used as the player's listener from inside PlayMediaAsyncTask.
	 */
	private MultiMediaPlayer self = this;

	public MultiMediaPlayer() {
		WifiDasApp.v("MultiMediaPlayer called");
	}
	
	/**
	 * Hands the given view to WifiDasFragment.
	 */
	public MultiMediaPlayer(View v) {
		super(v);
		WifiDasApp.v("MultiMediaPlayer View called");
	}
	/**
	 * Cancels with interruption and drops the reference; a new task must be built for each load
	 * because an AsyncTask runs only once.
	 */
	private void cancelRetrevieData() {
		if (playMediaAsyncTask != null) {
			playMediaAsyncTask.cancel(true);
			playMediaAsyncTask = null;
		}
	}

	/**
	 * Drops the references only; neither bitmap is recycled here.
	 */
	public void clearMediaImageView() {
		lastPhoto = null;
		srcPhoto = null;
	}

	/**
	 * Walks Env.MediaList, skips folders and files of another media type, and notes where the
	 * opened entry lands. Example: entries [folder, a.jpg, b.mp3, c.jpg] with
	 * Env.MediaCurrentPosition 3 give playList [a.jpg, c.jpg] and playListIndex 1. An empty or
	 * null list returns at once and leaves mediaPath and playList as they were.
	 */
	private void createPlayList() {
		ListAdapter mediaList = Env.MediaList;
		// Check file list
		if (mediaList == null || mediaList.getCount() == 0)
			return;

		playList = new ArrayList<String>();
		mediaType = MediaUtil.getMediaType(mediaList.getItem(Env.MediaCurrentPosition).Name);
		for (int i = 0; i < mediaList.getCount(); i++) {
			MediaContent mc = mediaList.getItem(i);
			// Skip folder
			if ("1".equals(mc.Dir))
				continue;

			// Skip file which media type different from the click file.
			if (mediaType != MediaUtil.getMediaType(mc.Name))
				continue;

			if (Env.MediaSource == Env.MediaSource_Wifi) {
				// replaceFirst treats Env.WiFi_RootPath as a regular expression and removes only
				// its first match before Env.WiFi_PlayRoot is prefixed.
				playList.add(Env.WiFi_PlayRoot + mc.Path.replaceFirst(Env.WiFi_RootPath, ""));
			} else {
				playList.add(mc.Path);
			}
			if (i == Env.MediaCurrentPosition) {
				playListIndex = playList.size() - 1;
			}
		}
		// Needs fileName bound, so onCreateView calls this only after its findViewById calls.
		mediaPath = playList.get(playListIndex);
		fileName.setText(getFileName(mediaPath));
	}

	/**
	 * Restarts a 10 second countdown to hide the bars; audio never schedules it, so its bars stay
	 * up. The old thread gets both the stop flag and an interrupt, so it cannot hide the bars
	 * whether it is still sleeping or has just woken.
	 */
	private void delayHidePlayerBar() {
		if (mediaType != MediaUtil.mediaType_Audio)
		{
			if (threadHidPalyerBar != null) {
				threadHidPalyerBar.requestStop();
				threadHidPalyerBar.interrupt();
				threadHidPalyerBar = null;
			}

			threadHidPalyerBar = new DelayHidePlayerBar();
			threadHidPalyerBar.start();
		}

	}
	
	public int getCurrentMediaType() {
		return mediaType;
	}

	/**
	 * Returns the text after the last slash, as "dir/sub/clip.mp4" gives "clip.mp4"; a path with
	 * no slash is returned whole.
	 */
	private String getFileName(String path) {
		String name = "";
		int endIndex = path.lastIndexOf("/");
		if (endIndex != -1)
			name = path.substring(endIndex + 1, path.length());
		else
			name = path;
		return name;
	}

	/**
	 * The visibility check keeps repeated calls from replaying the fade-out.
	 */
	private void hidePlayerBar() {
		if (mediaHeader.getVisibility() != View.GONE) {
			mediaHeader.startAnimation(fadeOutMoveUpAnimation);
			mediaFooter.startAnimation(fadeOutMoveDownAnimation);
			mediaHeader.setVisibility(View.GONE);
			mediaFooter.setVisibility(View.GONE);
		}
	}

	/**
	 * Refits video, or resizes the photo area, to the new screen size.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		WifiDasApp.d("MultiMediaPlayer - onConfigurationChanged");
		if (mediaType == MediaUtil.mediaType_Video) {
			scaleVideoSize(videoWidth, videoHeight);
		} else if (mediaType == MediaUtil.mediaType_Photo) {
			resetImageView();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (mediaType == MediaUtil.mediaType_Video || mediaType == MediaUtil.mediaType_Audio) {
			PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "mapower");
			mWakeLock.acquire();
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		WifiDasApp.d("Create MultiMediaPlayer View");

		//Create MultiMediaPlayer related layout		
		Env.ImageRotate = 0;
		v = inflater.inflate(R.layout.multimediaplayer, container, false);

		// Animation
		fadeInMoveDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_and_move_down);
		fadeInMoveUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_and_move_up);
		fadeOutMoveDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_and_move_down);
		fadeOutMoveUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_and_move_up);

		mediaContainer = (RelativeLayout) v.findViewById(R.id.media_container);
		if(CompatibilityUtil.isTablet()){
			// The same 20-pixel padding is applied again when setFullScreenLayout leaves full
			// screen on a tablet.
			mediaContainer.setPadding(20, 20, 20, 20);
		} 
		surface = (SurfaceView) v.findViewById(R.id.media_surface);
		surfaceHolder = surface.getHolder();

		mediaImage = (TouchImageView) v.findViewById(R.id.media_image);
		// Tapping the photo or cover toggles the header and footer bars.
		mediaImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaHeader.getVisibility() != View.VISIBLE)
					showPlayerBar();
				else
					hidePlayerBar();
			}

		});

		seekbar = (SeekBar) v.findViewById(R.id.media_seekBar);
		MediaPlayer_Play = (ImageView) v.findViewById(R.id.media_play);
		MediaPlayer_Volume = (ImageView) v.findViewById(R.id.media_volume);
		MediaPlayer_Next = (ImageView) v.findViewById(R.id.media_next);
		MediaPlayer_Prev = (ImageView) v.findViewById(R.id.media_previous);
		MediaPlayer_FullScreen = (ImageView) v.findViewById(R.id.media_fullscreen);
		MediaPlayer_Roete_Left = (ImageView) v.findViewById(R.id.media_rotate_left);
		totalTime = (TextView) v.findViewById(R.id.media_totalTime);
		currentTime = (TextView) v.findViewById(R.id.media_currentTime);
		media_ss = (TextView) v.findViewById(R.id.media_ss);

		fileName = (TextView) v.findViewById(R.id.media_fileName);

		//Check phone or tablet?
		mediaHeader = (RelativeLayout) v.findViewById(R.id.media_header);
		// Phones get the header background that tablets use only in full screen.
		if (CompatibilityUtil.isPhone()) {
			mediaHeader.setBackgroundResource(R.drawable.player_header_bg_phone);
		}
		mediaHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				delayHidePlayerBar();
			}
		});
		mediaFooter = (RelativeLayout) v.findViewById(R.id.media_footer);
		mediaFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				delayHidePlayerBar();
			}
		});
		// Needs the media views above to be bound, since it sets the file name text.
		createPlayList();

		audioManager = (AudioManager) v.getContext().getSystemService(Context.AUDIO_SERVICE);

		// isPauseStatus is true when a click would start playback: the slide show tag is "play",
		// or there is no player, or it is paused. Only such a click is refused while a Wi-Fi DAS
		// path has no connection, so pausing still works offline.
		MediaPlayer_Play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
						boolean isPauseStatus = true;
						if (mediaType == MediaUtil.mediaType_Photo) {
							if (MediaPlayer_Play.getTag().equals("play"))
								isPauseStatus = true;
							else
								isPauseStatus = false;
						} else {
							if (player == null)
								isPauseStatus = true;
							else if (player.isPlaying() == false)
								isPauseStatus = true;
							else
								isPauseStatus = false;
						}
	
						if (NetUtil.isWifiDasUrl(mediaPath) && !WifiDasConnectionManager.instance().isConnect() && isPauseStatus) {
							MsgUtil.alert(context, context.getString(R.string.dialog_connection_alert_title));
						} else {
							if (mediaType == MediaUtil.mediaType_Photo) {
								sliderShow();
							} else {
								// No player yet means nothing has been loaded, so a load starts;
								// otherwise the click pauses or resumes the same player and swaps
								// the icon.
								if (player == null) {
									playMedia();
								} else if (player.isPlaying()) {
									MediaPlayer_Play.setImageResource(R.drawable.play);
									player.pause();
								} else {
									MediaPlayer_Play.setImageResource(R.drawable.pause);
									player.start();
								}
							}
						}
				} catch (Exception ex) {
					WifiDasApp.e("MultiMediaPlayer-onClick");
					WifiDasApp.printStackTrace(ex);
				}
			}
		});

		// Mute toggle for the music stream. Example: at volume 7 a click stores 7 and sets 0; the
		// next click restores 7. If the stream was already 0 and nothing was stored, the restore
		// sets 0 again.
		MediaPlayer_Volume.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (currentVolume > 0) {
					originalVolume = currentVolume;
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
					MediaPlayer_Volume.setImageResource(R.drawable.volume_off);
				} else {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
					MediaPlayer_Volume.setImageResource(R.drawable.volume);
				}
			}
		});

		MediaPlayer_Next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dropped while an earlier next or previous load is still running; see
				// buttonLocker.
				if (!buttonLocker) {
					buttonLocker = true;
					playNext();
				}
			}
		});

		MediaPlayer_Prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!buttonLocker) {
					buttonLocker = true;
					playPrev();
				}
			}
		});

		MediaPlayer_Roete_Left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!buttonLocker) {
					buttonLocker = true;
					// Rotation steps by -90 and wraps at -360, so it cycles 0, -90, -180, -270, 0;
					// the photo is then reloaded through the slide show effect.
					Env.ImageRotate = Env.ImageRotate - 90;
					if (Env.ImageRotate == -360) {
						Env.ImageRotate = 0;
					}
					showPhoto(true);
				}
			}
		});

		seekbar.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent event) {
				delayHidePlayerBar();
				// Returning false lets the seek bar still handle the touch after the bar timer is
				// re-armed.
				return false;
			}
		});

		// Toggle header/footer bar
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mediaHeader.getVisibility() != View.VISIBLE)
					showPlayerBar();
				else
					hidePlayerBar();
			}
		});

		// Paired with the removal in onDestroyView, so the listener is attached only while the
		// view exists.
		WifiDasConnectionManager.instance().addConnectionListener(this.connectionListener);

		return v;
	}

	@Override
	public void onDestroy() {
		// The instanceof test also acts as a null check, so the release runs only when onCreate
		// took the lock.
		if(mWakeLock instanceof PowerManager.WakeLock) {
			mWakeLock.release();
			mWakeLock = null;
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}	
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Releases the player and cancels any pending load, so video and audio stop when the view
		// is destroyed; each step runs inside one try, so a failure skips the steps after it.
		try {
			WifiDasApp.v("MultiMediaPlayer onDestroyView");
			WifiDasConnectionManager.instance().removeConnectionListener(this.connectionListener);
			
			surface.destroyDrawingCache();
			unbindDrawables(v);

			if (player != null) {
				player.release();
				player = null;
			}
			cancelRetrevieData();
			threadHidPalyerBar = null;

			System.gc();
			super.onDestroyView();
		} catch (Exception e) {
			WifiDasApp.e("MultiMediaPlay-onDestroyView()");
			WifiDasApp.printStackTrace(e);
		}
	}
	@Override
	public void onPause() {
		try {
			WifiDasApp.v("MultiMediaPlayer onPause");
	
			mediaImage.clearAnimation();
	
			if (mediaType == MediaUtil.mediaType_Photo) {
				// Clear ImageView
				mediaImage.setImageBitmap(null);
				clearMediaImageView();
			}
	
			if (srcPhoto != null && !srcPhoto.isRecycled()) {
				srcPhoto.recycle();
			}
	
			if (sliderShowTimer != null) {
				sliderShowTimer.cancel();
				sliderShowTimer = null;
			}
	
			if (mediaType == MediaUtil.mediaType_Video && player != null) {
				player.pause();
				surface.setVisibility(View.GONE);
				MediaPlayer_Play.setTag("play");
				MediaPlayer_Play.setImageResource(R.drawable.play);
			}
	
			// Undoes a mute left on by the volume button, so other apps do not inherit the
			// silenced stream.
			if (originalVolume != 0)
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
	
			File cacheFile = new File(Env.CacheDirectory, "cache_bitmap");
			if (cacheFile.exists()) {
				cacheFile.delete();
			}
	
			if (mediaType == MediaUtil.mediaType_Video) {
				// Saved so that a later load of the same video seeks back to this point (see
				// onPostExecute).
				Env.ResumeMediaPath = mediaPath;
				Env.ResumeMediaSeek = seekbar.getProgress();
			}
	
			// The interrupt wakes the polling thread's sleep, and the exception it raises ends the
			// loop.
			if (seekbarThread != null && seekbarThread.isAlive()) 
				seekbarThread.interrupt();
	
			System.gc();
			super.onPause();
	
		} catch (Exception e) {
			WifiDasApp.e("MultiMediaPlayer-onPause");
			WifiDasApp.printStackTrace(e);
		}
	
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		WifiDasApp.v("onPrepared called");
		if (CompatibilityUtil.isPhone()) {
			int videoWidth = player.getVideoWidth();
			int videoHeight = player.getVideoHeight();
			if (videoWidth > 0 && videoHeight > 0) {
				scaleVideoSize(videoWidth, videoHeight);
			}
		}
		player.start();
		MediaPlayer_Play.setImageResource(R.drawable.pause);
	}

	@Override
	public void onResume() {
		WifiDasApp.v("MultiMediaPlayer onResume");

		// Set requested window orientation
		if (((Main) getActivity()).isFullScreen() == true) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			if (CompatibilityUtil.isPhone()) {
				if (mediaType == MediaUtil.mediaType_Video) {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			} else if (CompatibilityUtil.isTablet()) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}

		// Build layout
		if (mediaType == MediaUtil.mediaType_Video) {
			WifiDasApp.d("Build Video Layout.");
			surface.setVisibility(View.VISIBLE);
			surface.bringToFront();
			mediaImage.setVisibility(View.GONE);
			if (CompatibilityUtil.isTablet() == true)
				MediaPlayer_FullScreen.setVisibility(View.VISIBLE);
			else
				MediaPlayer_FullScreen.setVisibility(View.INVISIBLE);

			MediaPlayer_Roete_Left.setVisibility(View.GONE);

			// surfaceCreated either starts the first load or reattaches a kept player, so video
			// playback hangs on this callback.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			// Started before any load; it ends at once while totalSec is still 0, which is why
			// onPostExecute starts another one.
			seekbarThread = new Thread(new SeekBarRunnable());
			seekbarThread.start();

		} else if (mediaType == MediaUtil.mediaType_Audio) {
			WifiDasApp.d("Build Audio Layout.");
			surface.setVisibility(View.GONE);
			MediaPlayer_FullScreen.setVisibility(View.INVISIBLE);
			MediaPlayer_Roete_Left.setVisibility(View.GONE);

			// A kept player is not reloaded, so audio goes on across pause and resume.
			if (player == null) {
				mediaImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cover));
				mediaImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				mediaImage.setVisibility(View.VISIBLE);
				playMedia();
			}

			seekbarThread = new Thread(new SeekBarRunnable());
			seekbarThread.start();

		} else if (mediaType == MediaUtil.mediaType_Photo) {
			WifiDasApp.d("Build Photo Layout.");
			surface.setVisibility(View.GONE);
			mediaImage.setImageBitmap(null);
			mediaImage.setVisibility(View.VISIBLE);

			if (CompatibilityUtil.isTablet() == true)
				MediaPlayer_FullScreen.setVisibility(View.VISIBLE);
			else
				MediaPlayer_FullScreen.setVisibility(View.INVISIBLE);

			seekbar.setVisibility(View.GONE);
			totalTime.setVisibility(View.GONE);
			currentTime.setVisibility(View.GONE);
			media_ss.setVisibility(View.GONE);
			MediaPlayer_Volume.setVisibility(View.GONE);
			// The tag holds the slide show state, where "play" means stopped; sliderShow and the
			// connection listener read it.
			MediaPlayer_Play.setTag("play");
			MediaPlayer_Play.setImageResource(R.drawable.play);
			MediaPlayer_Roete_Left.setVisibility(View.GONE);

			showPhoto(true);
		}
		// Also re-arms the auto-hide timer.
		showPlayerBar();
		super.onResume();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		WifiDasApp.d("onVideoSizeChanged");
		if (width != 0 && height != 0) {
			scaleVideoSize(width, height);
		}
	}

	/**
	 * Any load already in progress is cancelled before a new one starts.
	 */
	private void playMedia() {
		WifiDasApp.d("playMedia");
		cancelRetrevieData();
		startRetrevieDate();
	}

	/**
	 * Advances with wrap-around, so with three entries index 2 moves to 0. It also runs on track
	 * completion and on each slide show tick, so playback loops over the list. Photos use the
	 * forward effect and playPrev the back one.
	 */
	private void playNext() {
		Env.ImageRotate = 0;
		delayHidePlayerBar();

		playListIndex++;
		if (playListIndex > playList.size() - 1) {
			playListIndex = 0;
		}
		mediaPath = playList.get(playListIndex);
		fileName.setText(getFileName(mediaPath));

		if (mediaType == MediaUtil.mediaType_Video) {
			playMedia();
		} else if (mediaType == MediaUtil.mediaType_Audio) {
			playMedia();
		} else if (mediaType == MediaUtil.mediaType_Photo) {
			showPhoto(true);
		}
	}

	private void playPrev() {
		Env.ImageRotate = 0;
		delayHidePlayerBar();

		playListIndex--;
		if (playListIndex < 0) {
			playListIndex = playList.size() - 1;
		}
		mediaPath = playList.get(playListIndex);
		fileName.setText(getFileName(mediaPath));
		if (mediaType == MediaUtil.mediaType_Video) {
			playMedia();
		} else if (mediaType == MediaUtil.mediaType_Audio) {
			playMedia();
		} else if (mediaType == MediaUtil.mediaType_Photo) {
			showPhoto(false);
		}
	}

	/**
	 * Works out the area handed to mediaImage.notifySizeChanged. Windowed tablets use the view's
	 * size, measured once and then cached. Other cases use the display size, from which a phone
	 * that is not in full screen removes 24, 32 or 48 pixels by density. Example: an
	 * 800-pixel-tall high-density phone gets 752. Nothing happens without a loaded photo.
	 */
	private void resetImageView() {
		if (mediaType == MediaUtil.mediaType_Photo && srcPhoto != null) {
			int newWidth = 0;
			int newHeight = 0;
			if (CompatibilityUtil.isTablet() && !((Main) getActivity()).isFullScreen()) {

				ViewGroup.LayoutParams lp = mediaImage.getLayoutParams();
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				mediaImage.setLayoutParams(lp);

				if (cacheMediaImageOriWidth > 0 && cacheMediaImageOriHeight > 0) {
					mediaImageWidth = cacheMediaImageOriWidth;
					mediaImageHeight = cacheMediaImageOriHeight;
				} else {
					mediaImageWidth = mediaImage.getWidth();
					mediaImageHeight = mediaImage.getHeight();
				}

				newWidth = mediaImageWidth;
				newHeight = mediaImageHeight;

				cacheMediaImageOriWidth = mediaImageWidth;
				cacheMediaImageOriHeight = mediaImageHeight;

			} else {
				WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

				Display display = manager.getDefaultDisplay();
				DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);

				mediaImageWidth = display.getWidth();
				mediaImageHeight = display.getHeight();

				if (!((Main) getActivity()).isFullScreen()) {
					if (CompatibilityUtil.isPhone()) {
						switch (metrics.densityDpi) {
							case DisplayMetrics.DENSITY_LOW:
								mediaImageHeight = mediaImageHeight - 24;
								break;
							case DisplayMetrics.DENSITY_MEDIUM:
								mediaImageHeight = mediaImageHeight - 32;
								break;
							case DisplayMetrics.DENSITY_HIGH:
								mediaImageHeight = mediaImageHeight - 48;
								break;
							default:
								mediaImageHeight = mediaImageHeight - 24;
								break;
						}
					}
				}

				newWidth = mediaImageWidth;
				newHeight = mediaImageHeight;
				WifiDasApp.d("display.getOrientation():" + display.getOrientation() + ", mediaImageWidth:" + mediaImageWidth + ", mediaImageHeight:" + mediaImageHeight);
			}
			mediaImage.notifySizeChanged(newWidth,newHeight);
		}
	}

	/**
	 * Fits the video inside the surface area, keeping its aspect ratio, by dividing by the larger
	 * of the two size ratios. Example: a 1280x720 video in 800x480 gives ratios 1.6 and 1.5, so it
	 * is divided by 1.6 to 800x450. The work is posted so it runs on the handler's thread.
	 */
	public void scaleVideoSize(final int width, final int height) {
		if (mediaType == MediaUtil.mediaType_Video) {
			uiHandler.post(new Runnable() {
				public void run() {
					if (CompatibilityUtil.isTablet() && !((Main) getActivity()).isFullScreen()) {
						if (_cacheSurfaceWidth == 0 || _cacheSurfaceHeight == 0) {
							_cacheSurfaceWidth = surface.getWidth();
							_cacheSurfaceHeight = surface.getHeight();
						}
						surfaceWidth = _cacheSurfaceWidth;
						surfaceHeight = _cacheSurfaceHeight;
					} else {
						surfaceWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
						surfaceHeight = getActivity().getResources().getDisplayMetrics().heightPixels;
					}

					ViewGroup.LayoutParams lp = surface.getLayoutParams();
					float max;
					float widthratio = (float) width / surfaceWidth;
					float heightratio = (float) height / surfaceHeight;
					if (widthratio > heightratio) {
						max = widthratio;
					} else {
						max = heightratio;
					}
					lp.width = (int) (width / max);
					lp.height = (int) (height / max);
					WifiDasApp.d("surfaceHolder:" + lp.width + ", " + lp.height);

					surfaceHolder.setFixedSize(lp.width, lp.height);
					videoWidth = width;
					videoHeight = height;
				}
			});
		}
	}

	/**
	 * Only tablets change the header background, padding and video fit; leaving full screen also
	 * stops a running slide show. Every device then resizes the photo area.
	 */
	public void setFullScreenLayout(boolean is_FullScreen) {
		delayHidePlayerBar();

		if (CompatibilityUtil.isTablet()) {
			if (is_FullScreen) {
				if (CompatibilityUtil.isTablet())
					mediaHeader.setBackgroundResource(R.drawable.player_header_bg_phone);

				mediaContainer.setPadding(0, 0, 0, 0);
			} else {
				if (CompatibilityUtil.isTablet())
					mediaHeader.setBackgroundResource(R.drawable.player_header_bg);
				else
					mediaHeader.setBackgroundResource(R.drawable.player_header_bg_phone);

				if (mediaType == MediaUtil.mediaType_Photo) {
					stopPhotoSlideShow();
				}
				mediaContainer.setPadding(20, 20, 20, 20);
			}
			scaleVideoSize(videoWidth, videoHeight);
		}
		resetImageView();
	}

	/**
	 * Formats milliseconds as mm:ss, adding an hour field only when hours are non-zero. Example:
	 * 3725000 gives 3725 s, which is 1 h, 2 min and 5 s, so "01:02:05"; 65000 gives "01:05".
	 */
	private void setTime(int cutTime, TextView textView) {
		int time = cutTime / 1000;
		int hours = time / 3600;
		time = time % 3600;
		int minutes = time / 60;
		time = time % 60;
		int seconds = time;
		DecimalFormat myFormat = new DecimalFormat("00");
		String timeStr = "";

		if (hours > 0) {
			timeStr = timeStr + myFormat.format(hours) + ":";
		}

		timeStr = timeStr + myFormat.format(minutes) + ":";
		timeStr = timeStr + myFormat.format(seconds);
		textView.setText(timeStr);

	}

	/**
	 * The effect comes from the user's setting; the listener below supplies the bitmap through
	 * getNextImage and reacts in onEnd.
	 */
	private void showPhoto(boolean showNext) {
		SlideshowEffect slideshowEffect = SlideshowEffectManager.getSlideshowEffect(SettingsManager.getSlideShowEffect(), getActivity());
		if (showNext) {
			slideshowEffect.startAnimation(mediaImage, this.slideshowEffectListener);
		} else {
			slideshowEffect.startBackAnimation(mediaImage, this.slideshowEffectListener);
		}
	}

	/**
	 * Re-arms the auto-hide timer even when the bars are already shown.
	 */
	private void showPlayerBar() {
		if (mediaHeader.getVisibility() == View.GONE) {
			mediaHeader.setVisibility(View.VISIBLE);
			mediaFooter.setVisibility(View.VISIBLE);
			mediaHeader.startAnimation(fadeInMoveDownAnimation);
			mediaFooter.startAnimation(fadeInMoveUpAnimation);
		}
		delayHidePlayerBar();
	}

	/**
	 * Toggles the slide show by the play button's tag; starting it on a tablet also switches the
	 * activity to full screen.
	 */
	private void sliderShow() {
		if (MediaPlayer_Play.getTag().equals("play")) {
			MediaPlayer_Play.setTag("pause");
			MediaPlayer_Play.setImageResource(R.drawable.pause);
			startsliderShow();
			if (CompatibilityUtil.isTablet()) {
				((Main) getActivity()).setToFullScreen(true);
			}
		} else {
			stopPhotoSlideShow();
		}
	}

	/**
	 * Builds a new task each time, since an AsyncTask can run only once.
	 */
	private void startRetrevieDate() {
		cancelRetrevieData();
		playMediaAsyncTask = new PlayMediaAsyncTask();
		playMediaAsyncTask.execute();
	}

	/**
	 * Schedules only the first tick; each later tick is scheduled by onEnd once the previous
	 * effect has finished.
	 */
	private void startsliderShow() {
		delayHidePlayerBar();
		sliderShowTimer = new Timer();
		long delayTime = SettingsManager.getSlideShowDelayTime();
		WifiDasApp.d("delayTime:" + delayTime);
		sliderShowTimer.schedule(new timerTask(), delayTime);
	}

	/**
	 * Resets the button to the stopped state, so onEnd schedules no further ticks, and cancels the
	 * timer.
	 */
	public void stopPhotoSlideShow() {
		MediaPlayer_Play.setTag("play");
		MediaPlayer_Play.setImageResource(R.drawable.play);
		stopSilderShow();
	}

	private void stopSilderShow() {
		if (sliderShowTimer != null) {
			sliderShowTimer.cancel();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		WifiDasApp.d("surfaceCreated");
		if (mediaType == MediaUtil.mediaType_Video) {
			if (player == null) {
				playMedia();
			} else {
				// The kept player goes on from where it is, on the new surface.
				player.setDisplay(surfaceholder);
				Env.ResumeMediaPath = "";
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {

	}

	/**
	 * Hides the bars after 10 seconds unless superseded; the stop flag covers a stop request that
	 * arrives after the sleep has ended, which an interrupt alone would miss.
	 */
	private class DelayHidePlayerBar extends Thread {
		private boolean stop = false;

		public void requestStop() {
			stop = true;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(1000 * 10);

				if (stop)
					return;

				uiHandler.post(new Runnable() {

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

	/**
	 * Loads one item: onPreExecute on the UI thread releases old players and shows a dialog,
	 * doInBackground builds and synchronously prepares the new player and finds an audio cover,
	 * and onPostExecute wires the controls or reports failure.
	 */
	private class PlayMediaAsyncTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Created with the task, so each load gets its own dialog, which onPostExecute or
		 * onCancelled dismisses.
		 */
		private LoadingDialog loadingDialog = LoadingDialog.createDialog(MultiMediaPlayer.this.context, false);

		/** The audio's cover, read with the file. */
		private Bitmap bitmap;

		@Override
		protected Boolean doInBackground(Void... params) {

			String readMediaPath = "";
			boolean success = true;
			try {

				if (mediaPath.indexOf("http://") != -1)
					readMediaPath = mediaPath.replace(" ", "%20").replace("&", "%26");
				else
					readMediaPath = mediaPath;

				if (mediaType == MediaUtil.mediaType_Audio) {
					try {
						// Path of the file the ID3 tag is read from
						String id3Path;
						if (mediaPath.indexOf("http://") != -1) {
							File idTagFile = new File(Env.CacheDirectory, "id3tag.mp3");
							NetUtil.doDownloadURL(readMediaPath, idTagFile.getAbsolutePath(), true, 256);
							id3Path = idTagFile.getAbsolutePath();
						} else {
							id3Path = readMediaPath;
						}

						AudioFile music = AudioFileIO.read(new File(id3Path));
						Tag tag = music.getTag();
						if (tag != null) {
							List<Artwork> artworks = tag.getArtworkList();
							for (Artwork aw : artworks) {
								byte[] bytes = aw.getBinaryData();
								File cacheFile = new File(Env.CacheDirectory, "cover.jpg");
								FileOutputStream out = new FileOutputStream(cacheFile.getAbsolutePath());
								try {
									out.write(bytes);
									out.flush();
								} finally {
									out.close();
								}
							}
						}
					} catch (Exception e) {
						WifiDasApp.e("MultiMediaPlay-PlayAudio");
						WifiDasApp.printStackTrace(e);
					}
				}

				// Built here rather than reused, since onPreExecute has already released the
				// previous player.
				player = new MediaPlayer();
				player.setOnPreparedListener(self);
				player.setOnVideoSizeChangedListener(self);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);

				if (mediaType == MediaUtil.mediaType_Video) {
					// The surface must be attached before prepare for video frames to show.
					player.setDisplay(surfaceHolder);
				}

				player.setScreenOnWhilePlaying(true);
				player.setDataSource(readMediaPath);
				// Blocks this background thread until the source is ready.
				player.prepare();

				// The cover is read here too, as it may come from the device.
				if (mediaType == MediaUtil.mediaType_Audio) {

					File cacheFile = new File(Env.CacheDirectory, "cover.jpg");
					if (cacheFile.exists()) {
						bitmap = MediaUtil.getBitmap(cacheFile.getAbsolutePath());
					}
					// Check for folder cover
					if (bitmap == null) {
						// No embedded cover: a cover from the current folder listing is tried,
						// fetched by URL for the Wi-Fi source; an empty path means none was found.
						String coverPath = MediaUtil.getAlbumCoverPath(Env.curFileList);

						WifiDasApp.d("coverPath:" + coverPath);
						if (!coverPath.equals("")) {
							if (Env.MediaSource == Env.MediaSource_Wifi || Env.SaveMediaSource == Env.MediaSource_Wifi) {
								bitmap = MediaUtil.getBitmapByURL(coverPath);
							} else {
								bitmap = MediaUtil.getBitmap(coverPath);
							}
						}
					}
				}

			} catch (Exception e) {
				WifiDasApp.e("MultiMediaPlay-Play");
				WifiDasApp.printStackTrace(e);
				success = false;
			}

			// A cancelled load's onPostExecute never runs, so its player is released here.
			if (isCancelled() && player != null) {
				player.release();
				player = null;
			}
			return success;
		}

		@Override
		protected void onCancelled(Boolean result) {
			loadingDialog.dismiss();
		}

		@Override
		protected void onPostExecute(Boolean result) {

			buttonLocker = false;
			loadingDialog.dismiss();

			if (!result) {
				MsgUtil.alert(context, context.getString(R.string.play_fail));
				MediaPlayer_Play.setTag("play");
				MediaPlayer_Play.setImageResource(R.drawable.play);
				if (player != null) {
					player.release();
					player = null;
				}
			} else {
				totalSec = player.getDuration();
				setTime(totalSec, totalTime);
				seekbar.setMax(totalSec);

				seekbarThread = new Thread(new SeekBarRunnable());
				seekbarThread.start();

				seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// User drags seek the player, unless the Wi-Fi DAS link is down; every
						// change, including the polling thread's, refreshes the current time
						// label.
						if (fromUser) {
							if (NetUtil.isWifiDasUrl(mediaPath)) {
								if (!WifiDasConnectionManager.instance().isConnect())
									return;
							}
							player.seekTo(progress);
							seekbar.setProgress(progress);
							delayHidePlayerBar();
						}
						setTime(progress, currentTime);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						delayHidePlayerBar();
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						delayHidePlayerBar();
					}
				});

				player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						// Buffer percent becomes a position in milliseconds: with totalSec 200000,
						// 50 percent marks 100000.
						seekbar.setSecondaryProgress(totalSec * percent / 100);
					}
				});

				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						playNext();
					}
				});

				// Shows the cover found in the background, or the default one.
				if (mediaType == MediaUtil.mediaType_Audio) {

					if (bitmap != null) {
						mediaImage.setImageBitmap(bitmap);
						mediaImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						mediaImage.setVisibility(View.VISIBLE);
					} else {
						mediaImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cover));
						mediaImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						mediaImage.setVisibility(View.VISIBLE);
					}
				}

				// Consumes the position saved by onPause; clearing the path makes it apply only
				// once.
				if (Env.ResumeMediaPath.equals(mediaPath)) {
					player.seekTo(Env.ResumeMediaSeek);
					seekbar.setProgress(Env.ResumeMediaSeek);
					Env.ResumeMediaPath = "";
				}
				super.onPostExecute(result);
			}

		}

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
			if (player != null) {
				player.release();
				player = null;
			}

			if (PlayList.player != null) {
				PlayList.player.release();
				PlayList.player = null;
			}

			if (mediaType == MediaUtil.mediaType_Audio) {
				File cacheFile = new File(Env.CacheDirectory, "cover.jpg");
				if (cacheFile.exists()) {
					cacheFile.delete();
				}

				mediaImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cover));
				mediaImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				mediaImage.setVisibility(View.VISIBLE);
			}

			super.onPreExecute();
		}
	}

	/**
	 * Polls once a second until the position reaches totalSec or the player is gone; an interrupt
	 * or a player error ends it through the catch.
	 */
	private class SeekBarRunnable implements Runnable {

		@Override
		public void run() {
			try {
				while (player != null && player.getCurrentPosition() < totalSec) {
					currentSec = player.getCurrentPosition();
					seekbar.setProgress(currentSec);
					Thread.sleep(1000);
				}
			} catch (Exception e) {
				WifiDasApp.e("MultiMediaPlay-SeekBarRunnable");
				WifiDasApp.printStackTrace(e);
			}
		}
	}

	/**
	 * Runs on the Timer's thread, so it posts playNext to the handler; purge drops cancelled tasks
	 * from the timer's queue.
	 */
	private class timerTask extends TimerTask {
		@Override
		public void run() {
			sliderShowTimer.purge();
			uiHandler.post(new Runnable() {
				public void run() {
					playNext();
				}
			});
		}
	}
	
	/**
	 * Only disconnection does anything: when a Wi-Fi DAS item is playing or its slide show is
	 * running, it clicks the play button for the user. That click sees a running state, passes the
	 * connection check and pauses.
	 */
	private WifiDasConnectionManager.ConnectionListener connectionListener = new WifiDasConnectionManager.ConnectionListener() {

		@Override
		public void onConnected() {
		}

		@Override
		public void onDisconnected() {
			
			uiHandler.post(new Runnable() {
				public void run() {
					boolean isPauseStatus = true;
					
					if (mediaType == MediaUtil.mediaType_Photo) {
						if (MediaPlayer_Play.getTag().equals("pause"))
							isPauseStatus = true;
						else
							isPauseStatus = false;
					} else {
						if (player == null)
							isPauseStatus = false;
						else if (player.isPlaying() == true)
							isPauseStatus = true;
						else
							isPauseStatus = false;
					}
	
					if (!NetUtil.isWifiDasUrl(mediaPath)) {
	
					} else {
						if(isPauseStatus)
							MediaPlayer_Play.performClick();
					}
				}
			});
		}
		@Override
		public void onLowBattery() {
		}
	};
	
	/**
	 * getNextImage recycles the old bitmap, loads mediaPath from the network or the device,
	 * resizes the view area and frees the click lock; onEnd schedules the next tick while the
	 * slide show runs, or shows the bars when it does not.
	 */
	private SlideshowEffect.SlideshowEffectListener slideshowEffectListener = new SlideshowEffect.SlideshowEffectListener(){

		@Override
		public Bitmap getNextImage() {
			if (srcPhoto != null && !srcPhoto.isRecycled()) 
				srcPhoto.recycle();
			
			System.gc();
			
			if(NetUtil.isWifiDasUrl(mediaPath)){

				WifiDasApp.d("show photo from wifidas:"+mediaPath);
				// getBitmapByURL encodes the path itself.
				srcPhoto = MediaUtil.getBitmapByURL(mediaPath);
			
			} else {
				
				WifiDasApp.d("show photo from device:"+mediaPath);
				
				srcPhoto = MediaUtil.getBitmap(mediaPath);
			}
			
			resetImageView();
			
			buttonLocker = false;
			
			return srcPhoto;
		}

		@Override
		public void onStart() {
			
		}

		@Override
		public void onEnd() {
			if (MediaPlayer_Play.getTag().equals("pause")) {
				if(sliderShowTimer != null){
					long delayTime = SettingsManager.getSlideShowDelayTime();
					sliderShowTimer.schedule(new timerTask(), delayTime);
				}
			} else {
				showPlayerBar();
			}
		}
		
	};
}
