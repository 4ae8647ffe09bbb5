/*
 * Shows a swipeable photo viewer that draws the current bitmap centred and shifted by offsetX,
 * with the next bitmap (nBitmap) one view width to its right during a leftward drag and the
 * previous one (fBitmap) to its left during a rightward drag. Photos come from a supplied array or
 * from a play list of photo paths built from Env.curFileList. handleScroll moves offsetX while
 * dragging; onFling or nextAnimation then runs MyAnimation, which slides the image off or snaps it
 * back. onAnimationEnd rotates the three bitmaps, moves postion and loads the missing neighbour.
 * nextSlideshow makes the same move using an effect's out animation and then its in animation.
 */
package jp.belviren.ministationair;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import java.util.ArrayList;

import jp.belviren.manager.SettingsManager;
import jp.belviren.manager.SlideshowEffectManager;
import jp.belviren.slideshow.SlideshowEffect;
import jp.belviren.util.MediaContent;
import jp.belviren.util.MediaUtil;
import jp.belviren.util.NetUtil;

public class FlingView extends View {
	private Bitmap bitmap;
	private Bitmap[] bitmaps;
	private Bitmap nBitmap;
	private Bitmap fBitmap;

	/**
	 * offsetX is the horizontal shift applied to every drawn image: a negative value reveals the
	 * next photo and a positive value reveals the previous one.
	 */
	public int offsetX = 0;
	public int offsetY = 0;
	public int viewWidth = 0;
	public int viewHeight = 0;

	private ArrayList<String> playList;
	public int ListSize = 0;
	/**
	 * Index of bitmap within playList or bitmaps; onAnimationEnd moves it and wraps it.
	 */
	public int postion = 0;
	public boolean fromMediaContent = false;
	public boolean isSlideShow = false;
	public boolean slideshowStart = false;
	public boolean slideshowEnd = false;
	SlideshowEffect slideshowEffect;

	public FlingView(Context context) {
		super(context);
		fromMediaContent = true;
		createPlayList();
		ListSize = playList.size();
		bitmap = getPlayListBitmap(postion);
		nBitmap = getPlayListBitmap(postion + 1);

	}

	public FlingView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * fBitmap stays null here, so the first array image has no previous photo to swipe back to.
	 */
	public FlingView(Context context, Bitmap[] bitmaps) {
		super(context);
		this.bitmaps = bitmaps; 
		ListSize = bitmaps.length; 
		bitmap = getBitmap(0);  
		nBitmap = getBitmap(1);  
		
	}

	/**
	 * Keeps only entries whose Dir is not "1" and whose name is a photo type, so postion is the
	 * photo's index in playList rather than in curFileList: with curFileList [folder, a.jpg,
	 * b.jpg] and MediaCurrentPosition 2, postion becomes 1.
	 */
	private void createPlayList() { 
		playList = new ArrayList<String>();
		for (int i = 0; i < Env.curFileList.size(); i++) {
			MediaContent mc = Env.curFileList.get(i); 
			if (!"1".equals(mc.Dir) 
					&& MediaUtil.mediaType_Photo == MediaUtil.getMediaType(mc.Name)) { 
				if (Env.MediaSource == Env.MediaSource_Wifi) { 
					playList.add(Env.WiFi_PlayRoot
							+ mc.Path.replaceFirst(Env.WiFi_RootPath, "")); 
					
				} else {
					playList.add(mc.Path);  
				}
				if (i == Env.MediaCurrentPosition) {
					this.postion = playList.size() - 1;  
				}
			} 
		} 
	}

	/**
	 * Centring example: with viewWidth 480, a scaled width of 400 and offsetX -100, left = -100 +
	 * 40 = -60.
	 */
	public void draw(Canvas canvas) {
		if (playList != null) {
			PhotoFling.FileName.setText(getFileName(playList.get(postion)));
		}
		Paint paint = new Paint();
		Rect rect = new Rect();
		canvas.drawColor(0);
		int left = 0;
		int top = 0;
		int right;
		int bottom;
		if (bitmap != null) {
			Rect newSize = reSizeImage(bitmap);
			left = offsetX;
			if (newSize.width() < viewWidth) {
				left += (viewWidth - newSize.width()) / 2;
			}
			top = offsetY;
			if (newSize.height() < viewHeight) {
				top += (viewHeight - newSize.height()) / 2;
			}
			right = left + newSize.width();
			bottom = top + newSize.height();

			rect.set(left, top, right, bottom);
			canvas.drawBitmap(bitmap, null, rect, paint);
		}

		// The next photo sits one view width to the right of the current one, so both slide
		// together as offsetX falls.
		if (offsetX < 0)  { 
			// In a slideshow the last photo is followed by the first one.
			if (isSlideShow && nBitmap == null && postion == ListSize - 1) {
				nBitmap = getBitmap(0);
			}
			if (nBitmap != null) {  
				Rect newSize = reSizeImage(nBitmap); 
				left = offsetX + viewWidth;
				if (newSize.width() < viewWidth) {
					left += (viewWidth - newSize.width()) / 2;
				}
				top = offsetY;
				if (newSize.height() < viewHeight) {
					top += (viewHeight - newSize.height()) / 2;
				}
				right = left + newSize.width();
				bottom = top + newSize.height();

				rect.set(left, top, right, bottom);
				canvas.drawBitmap(nBitmap, null, rect, paint);
			}
		} else if (offsetX > 0) { 
			if (fBitmap != null) { 
				Rect newSize = reSizeImage(fBitmap);  
				left = offsetX - viewWidth;
				if (newSize.width() < viewWidth) {
					left += (viewWidth - newSize.width()) / 2;
				}
				top = offsetY;
				if (newSize.height() < viewHeight) {
					top += (viewHeight - newSize.height()) / 2;
				}
				right = left + newSize.width();
				bottom = top + newSize.height();

				rect.set(left, top, right, bottom);
				canvas.drawBitmap(fBitmap, null, rect, paint);
			}
		}
	}
	public Bitmap getBitmap(int currentPos) {
		if (fromMediaContent) {
			return getPlayListBitmap(currentPos); 
		} else {
			return getArrayBitmap(currentPos);
		}
	}

	/**
	 * Past the end this returns null rather than wrapping, and each load resets both offsets to 0.
	 */
	public Bitmap getArrayBitmap(int currentPos) { 
		if (currentPos > bitmaps.length - 1) {
			return null;
		} else {
			Bitmap img = bitmaps[currentPos];
			offsetX = 0;
			offsetY = 0;
			return img;
		}
	}

	/**
	 * Out-of-range indices wrap: size becomes 0 and -1 becomes size-1. The path decides between
	 * fetching by URL and reading a local file, and any exception yields null.
	 */
	public Bitmap getPlayListBitmap(int currentPos) {
		Bitmap img; 
		try { 
			if (currentPos > playList.size() - 1) {
				currentPos = 0;
			} else if (currentPos < 0) {
				currentPos = playList.size() - 1;
			}
			System.gc();
			String path = playList.get(currentPos);
			if (NetUtil.isWifiDasUrl(path)) {
				WifiDasApp.d("show photo from wifidas:" + path);  
				img = MediaUtil.getBitmapByURL(path);
			} else {
				WifiDasApp.d("show photo from device:" + path);  
				img = MediaUtil.getBitmap(path);
			}
			offsetX = 0;
			offsetY = 0;
			return img;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * "/photos/a.jpg" gives "a.jpg"; a path with no slash is returned whole.
	 */
	private String getFileName(String path) { 
		String fileName = "";
		int position = path.lastIndexOf("/");
		if (position == -1) {
			fileName = path;
		} else {
			fileName = path.substring(position + 1, path.length());
		}
		return fileName;
	}
	/**
	 * Both branches add deltaX, so a positive delta moves the images right, toward the previous
	 * photo.
	 */
	public void handleScroll(int deltaX) {
		WifiDasApp.d("FlingView-handleScroll");
		if (deltaX > 0) {
			offsetX -= -deltaX;
		} else {
			offsetX += deltaX;
		}
		invalidate();
	}
	/**
	 * Does the same work as the Context-only constructor, for views created through the attribute
	 * constructor.
	 */
	public void init() {
		fromMediaContent = true;
		createPlayList();
		ListSize = playList.size();
		bitmap = getPlayListBitmap(postion);
		nBitmap = getPlayListBitmap(postion + 1);
	}

	/******************* Animation related function *************************/
	public void nextAnimation(int P_DIRECTION_OFFSET) {
		// Any value other than -1 flings to the next photo. The offset of ±1 gives MyAnimation a
		// sign to pick +viewWidth or -viewWidth as its target.
		if (P_DIRECTION_OFFSET != -1) {
			offsetX = -1;
			isFling = true;
			isFlingLeft = true;
		} else {
			offsetX = 1;
			isFling = true;
			isFlingRight = true;
		}
		startAnimation(new MyAnimation());
	}

	public void nextSlideshow() {
		isSlideShow = true;
		slideshowStart = true;
		offsetX = -1;
		isFling = true;
		isFlingLeft = true;

		// The out animation plays first; onAnimationEnd starts the matching in animation.
		slideshowEffect = SlideshowEffectManager.getSlideshowEffect(
				SettingsManager.getSlideShowEffect(), getContext());

		startAnimation(slideshowEffect.getOutAnimation());
	}

	/**
	 * After a left fling the old current photo becomes the previous one. After a right fling it
	 * becomes the next one.
	 */
	@Override
	protected void onAnimationEnd() {
		WifiDasApp.d("onAnimationEnd 1. postion=" + postion);
		if (isFlingRight) {
			nBitmap = bitmap;
			bitmap = fBitmap;
			fBitmap = null;
			postion--;

		} else if (isFlingLeft) {
			fBitmap = bitmap;
			bitmap = nBitmap;
			nBitmap = null;
			postion++;
		}
		WifiDasApp.d("onAnimationEnd 2. postion=" + postion);
		isFlingRight = false;
		isFlingLeft = false;
		isFling = false;
		offsetX = 0;
		// offsetX was just zeroed, so only the bitmap states choose the branch. Example: with
		// ListSize 3, a left fling from postion 1 reaches 2; 2 < 2 fails, so nBitmap stays null
		// unless a slideshow wraps to photo 0.
		if (fBitmap == null && offsetX == 0) {
			if (postion < 0) {
				postion = ListSize - 1;
			}
			// The first photo gets no previous bitmap, so a rightward fling from it snaps back.
			if (postion > 0) {
				fBitmap = getBitmap(postion - 1);
			}
		} else if (nBitmap == null && offsetX == 0) {
			if (postion > ListSize - 1) {
				postion = 0;
			}
			if (postion < ListSize - 1) {
				nBitmap = getBitmap(postion + 1);
			} else if (isSlideShow) {
				nBitmap = getBitmap(0);
			}
		}
		clearAnimation();
		// The flag is cleared before the in animation, so that animation's own end neither rotates
		// bitmaps nor starts another animation.
		if (isSlideShow) {
			isSlideShow = false;
			startAnimation(slideshowEffect.getInAnimation());
		}
	}

	/**
	 * Set by onFling, nextAnimation and nextSlideshow, read by MyAnimation and cleared in
	 * onAnimationEnd.
	 */
	boolean isFling = false;
	boolean isFlingRight = false;
	boolean isFlingLeft = false;

	public void onFling(int P_DIRECTION_OFFSET) {
		WifiDasApp.d("FlingView-onFling");
		// A drag must pass one fifth of the width (96 px for 480) and have a neighbour loaded to
		// commit; otherwise the animation snaps back.
		if (offsetX > viewWidth / 5) {
			if (fBitmap != null) {
				isFling = true;
				isFlingRight = true;
			}
		} else if (offsetX < -viewWidth / 5) {
			if (nBitmap != null) {
				isFling = true;
				isFlingLeft = true;
			}
		}
		startAnimation(new MyAnimation());
	}

	/**
	 * Moves linearly from the offset captured at start: flinging from 200 with width 480 gives 200
	 * + 280 × 0.5 = 340 halfway, while a snap back from 200 gives 100.
	 */
	public class MyAnimation extends Animation {
		private int tmpOffsetX;

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			if (isFling) {
				if (tmpOffsetX > 0) {
					offsetX = (int) (tmpOffsetX + (viewWidth - tmpOffsetX)
							* (interpolatedTime));
				} else {
					offsetX = (int) (tmpOffsetX + (-viewWidth - tmpOffsetX)
							* (interpolatedTime));
				}
			} else {
				offsetX = (int) (tmpOffsetX * (1.0f - interpolatedTime));
			}
			invalidate();
		}

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			tmpOffsetX = offsetX;
			super.initialize(width, height, parentWidth, parentHeight);
			setDuration(300);
			setFillAfter(true);
			setInterpolator(new LinearInterpolator());
		}

	}

	/**
	 * Until this runs the view sizes are 0, which draw and reSizeImage rely on for centring and
	 * scaling.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		WifiDasApp.d("FlingView-onSizeChanged, width=" + w + " ,height=" + h);
		viewWidth = w;
		viewHeight = h;
	}

	/**
	 * Shrinks by the larger overflow ratio. Example: in a 480×800 view, 960×600 becomes 480×300.
	 * An image already filling over two thirds of one side is enlarged to touch the nearer edge:
	 * 400×700 has ratios 1.2 and 1.14, so it becomes 457×800.
	 */
	public Rect reSizeImage(Bitmap b) {
		double W_scale = 1;
		double H_scale = 1;
		int width = b.getWidth();
		int height = b.getHeight();

		if (width > viewWidth) {
			W_scale = (double) width / viewWidth;
		}
		if (height > viewHeight) {
			H_scale = (double) height / viewHeight;
		}
		if (W_scale > H_scale) {
			width = viewWidth;
			height = (int) (height / W_scale);
		} else if (W_scale < H_scale) {
			height = viewHeight;
			width = (int) (width / H_scale);
		}
		if (width < viewWidth && height < viewHeight) {
			double wScale = (double) viewWidth / width;
			double hScale = (double) viewHeight / height;
			if (wScale < 1.5 || hScale < 1.5) {
				if (wScale > hScale) {
					height = viewHeight;
					width = (int) (width * hScale);
				} else {
					width = viewWidth;
					height = (int) (height * wScale);
				}
			}
		}
		Rect rect = new Rect();
		rect.set(0, 0, width, height);
		return rect;
	}
}
