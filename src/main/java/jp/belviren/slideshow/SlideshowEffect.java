/*
 * Runs one slideshow step on a TouchImageView: it shows a loading dialog, plays the out animation,
 * swaps in the next image, then plays the in animation. Subclasses only pick the four animations,
 * an id and a name. startAnimation uses the forward pair and startBackAnimation the back pair, and
 * both go through doAnimation. The listener hears onStart before any motion and onEnd after the in
 * animation finishes.
 */
package jp.belviren.slideshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import jp.belviren.dialog.LoadingDialog;
import jp.belviren.ministationair.Env;
import jp.belviren.ministationair.TouchImageView;

public abstract class SlideshowEffect {
	
	/**
	 * This field is replaced on every doAnimation call, so the posted image swap dismisses
	 * whichever dialog was created most recently.
	 */
	private LoadingDialog loadingDialog;
	
	public abstract String getId();
	
	public abstract String getName();
	
	public abstract Animation getInAnimation();
	
	public abstract Animation getOutAnimation();
	
	// 画像を戻る方向のエフェクト
	public abstract Animation getBackInAnimation();
	
	// 画像を戻る方向のエフェクト
	public abstract Animation getBackOutAnimation();
	
	protected int outAnimationTime = 250;
	
	/**
	 * Both listeners default to doing nothing. The doAnimation wrappers read these fields at
	 * callback time, so a listener set during a step takes effect at its next callback.
	 */
	private AnimationListener inAnimationListener = new AnimationListener() {

		public void onAnimationEnd(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
		
	};
	
	private AnimationListener outAnimationListener = new AnimationListener() {

		public void onAnimationEnd(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
		
	};
	
	public interface SlideshowEffectListener {
		
		void onStart();
		
		void onEnd();

		Bitmap getNextImage();
	}
	
	private Context context;
	
	public Context getContext() {
		return context;
	}
	
	public SlideshowEffect(Context context) {
		this.context = context;
	}
	
	public void setInAnimationListener(AnimationListener inAnimationListener) {
		this.inAnimationListener = inAnimationListener;
	}
	
	public void setOutAnimationListener(AnimationListener outAnimationListener) {
		this.outAnimationListener = outAnimationListener;
	}
	
	public void startAnimation(final TouchImageView view, final SlideshowEffectListener listener) {
		Animation inAnimation = getInAnimation();
		Animation outAnimation = getOutAnimation();
		doAnimation(view, listener, inAnimation, outAnimation);
	}
	
	public void startBackAnimation(final TouchImageView view, final SlideshowEffectListener listener) {
		Animation inAnimation = getBackInAnimation();
		Animation outAnimation = getBackOutAnimation();
		doAnimation(view, listener, inAnimation, outAnimation);
	}

	private void doAnimation(final TouchImageView view, final SlideshowEffectListener listener,
			final Animation inAnimation, final Animation outAnimation) {
		view.setDrawingCacheEnabled(true);

		// The wrapper forwards each callback to inAnimationListener, and only after the end
		// callback does it report onEnd, marking the step complete.
		inAnimation.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				
				inAnimationListener.onAnimationEnd(inAnimation);
				
				listener.onEnd();
			}

			public void onAnimationRepeat(Animation animation) {
				inAnimationListener.onAnimationRepeat(inAnimation);
			}

			public void onAnimationStart(Animation animation) {
				inAnimationListener.onAnimationStart(inAnimation);
			}
				
			});
		
		outAnimation.setAnimationListener(new AnimationListener() {
			
			public void onAnimationEnd(Animation animation) {
				
				outAnimationListener.onAnimationEnd(outAnimation);
				
				// Hide the view briefly, then show the next image with the in-animation
				Thread delayStartInAnimation = new Thread(new Runnable() {

					public void run() {
						
						try {
							
							// Both changes are posted to the view's handler. Because of the 20 ms
							// sleep between the posts, the hide is queued first and the image swap
							// is queued at least 20 ms later.
							view.getHandler().post(new Runnable() {
								public void run() {
									view.setAlpha(0);
								}
							});
							
							Thread.sleep(20);
							
							view.getHandler().post(new Runnable() {
								public void run() {
									Matrix m = new Matrix();  
									// For example, with Env.ImageRotate at 90, an 800x600 bitmap
									// becomes 600x800, and with 0 the copy keeps its original
									// size.
									m.postRotate(Env.ImageRotate);
									Bitmap ori = listener.getNextImage();
									Bitmap bmp = Bitmap.createBitmap(ori, 0, 0, ori.getWidth(), ori.getHeight(), m, true);  
									
									view.setImageBitmapWithPartent(bmp, listener);
						        
									// The dialog closes only after the new image is set. The view
									// is made visible again just after the in animation starts, so
									// the new image first appears under that animation.
									loadingDialog.dismiss();
									
									view.startAnimation(inAnimation);
							        
									view.setAlpha(255);
								}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					
					}
				
				});
				delayStartInAnimation.setPriority(Thread.MIN_PRIORITY);
				delayStartInAnimation.start();
				
			}

			public void onAnimationRepeat(Animation animation) {
				outAnimationListener.onAnimationRepeat(outAnimation);
			}

			public void onAnimationStart(Animation animation) {
				outAnimationListener.onAnimationStart(outAnimation);
			}
			
		});
		
		// The dialog is shown and onStart is called before the out animation starts, after both
		// wrapper listeners are already attached.
		loadingDialog = LoadingDialog.createDialog(context, false);
		loadingDialog.show();
		listener.onStart();
		
		view.startAnimation(outAnimation);
		
	}
	

}
