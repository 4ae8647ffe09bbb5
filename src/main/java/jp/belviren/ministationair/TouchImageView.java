/*
 * Shows a photo scaled down to fit and centered in the view through an image matrix, and lets the
 * user drag it, pinch-zoom it between 1x and 4x of that fit, and double-tap to toggle between
 * those two scales. A single tap triggers performClick after a short wait for a second tap, and a
 * horizontal fling at fit scale steps through the static MultiMediaPlayer playlist and loads the
 * next bitmap from the listener. The touch listener edits matrix, using savedMatrix as the
 * snapshot taken at each gesture start. Setting a bitmap or changing the size through
 * notifySizeChanged calls reset, which recomputes the fit and clears all zoom state.
 */
package jp.belviren.ministationair;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import jp.belviren.slideshow.SlideshowEffect;
import jp.belviren.util.MediaUtil;

public class TouchImageView extends ImageView implements GestureDetector.OnGestureListener {
	/** Touch. */
	private float curScale = 1.0f, curTotalScale = 1.0f,
			Prev_curTotalScale = 1.0f;
	/**
	 * Holds one of the constants below: READY on down, DRAG on the first move, ZOOM when a second
	 * finger lands, and CLICK on an up that stays near the start point.
	 */
	private int mode = NONE;
	/**
	 * Drag and zoom rebuild matrix from this snapshot on every move, so each offset or ratio is
	 * measured from the gesture start rather than added up event by event.
	 */
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist;
	Context context;

	/** Image offset left. */
	private int imageOffsetLeft;
	/** Image offset top. */
	private int imageOffsetTop;
	/** Photo image. */
	private Bitmap srcPhoto;
	/** Media image width. */
	private int mediaImageWidth;
	/** Media image height. */
	private int mediaImageHeight;
	/** Matrix. */
	private Matrix matrix = new Matrix();
	/** Src photo width. */
	private int srcPhotoWidth;
	/** Src photo height. */
	private int srcPhotoHeight;
	/** Image total scale. */
	private float imageTotalScale = 1.0f;
	/** Image view scale. */
	private float imageViewScale;

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final int CLICK = 3;
	private static final int READY = 4;

	/**
	 * Position of the first tap in a possible double tap; clickTimes counts taps, and sensorActive
	 * stops a second waiting thread from starting.
	 */
	private PointF firstClick = new PointF();
	private int clickTimes;
	private boolean sensorActive;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		this.context = context;
	}

	private void init(Context ctxt) {
		super.setClickable(true);
		setOnTouchListener(scaleImageSize);
	}

	/**
	 * calculate middle point of finger move.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		// Averages pointers 0 and 1, e.g. (100,200) and (300,400) give (200,300).
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * notify size changed.
	 * 
	 * @param w
	 *            - width.
	 * @param h
	 *            - height.
	 */
	public void notifySizeChanged(int w, int h) {
		// Reports of an unchanged size keep the current zoom; only a real change re-fits the
		// image.
		if (mediaImageWidth != w || mediaImageHeight != h) {
			mediaImageWidth = w;
			mediaImageHeight = h;
			reset();
		}
	}

	private View.OnTouchListener scaleImageSize = new View.OnTouchListener() {
		private float clickX, clickY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final ImageView view = (ImageView) v;

			// Position and scale of the snapshot, with the translation truncated to whole pixels.
			float f[] = new float[9];
			savedMatrix.getValues(f);
			int SaveLeft = (int) f[Matrix.MTRANS_X];
			int SaveTop = (int) f[Matrix.MTRANS_Y];
			float SaveScale = f[Matrix.MSCALE_X];
			int SaveWidth = (int) (srcPhotoWidth * SaveScale);
			int SaveHeight = (int) (srcPhotoHeight * SaveScale);

			// nowLeft and nowTop are where the image's top-left would sit if it followed the
			// finger one to one from the snapshot.
			int diffTouchX = (int) (event.getX() - start.x);
			int diffTouchY = (int) (event.getY() - start.y);
			int nowLeft = SaveLeft + diffTouchX;
			int nowTop = SaveTop + diffTouchY;

			Rect ScreenRect = new Rect(0, 0, mediaImageWidth, mediaImageHeight);
			matrix.getValues(f);
			int NewLeft = (int) f[Matrix.MTRANS_X];
			int newTop = (int) f[Matrix.MTRANS_Y];
			float newScale = f[Matrix.MSCALE_X];
			int newHeight = (int) (srcPhotoHeight * newScale);
			int newWidth = (int) (srcPhotoWidth * newScale);
			Rect DrawingRect = new Rect(nowLeft, nowTop, nowLeft + newWidth,
					nowTop + newHeight);

			// Masking strips the pointer index, so POINTER_DOWN and POINTER_UP match whichever
			// finger changed.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode = READY;
				break;
			}
			// Lifting any finger ends a pinch and commits curTotalScale, so the next pinch
			// multiplies from it.
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP: {
				if (mode == ZOOM) {
					/** Update image total scale when zoom image. */
					imageTotalScale = curTotalScale;
				}

				// A tap needs a single pointer that moved less than 10 px on both axes; POINTER_UP
				// still reports at least two pointers, so it never counts as a tap.
				if (event.getPointerCount() == 1
						&& Math.abs((Math.rint(event.getX())) - (Math.rint(start.x))) < 10
						&& Math.abs((Math.rint(event.getY())) - (Math.rint(start.y))) < 10) {
					mode = CLICK;
					if (clickTimes == 0)
						firstClick.set(event.getX(), event.getY());
				} else
					mode = NONE;

				/** Do image calibration. */
				int x = 0, y = 0;
				// An axis that fits within the view plus 10 px of slack is centered, e.g. view
				// height 800, image height 600 at top 50: y = 400 - 300 - 50 = 50, moving the top
				// to 100.
				if (mediaImageHeight + 10 >= newHeight)
					y = mediaImageHeight / 2 - newHeight / 2 - newTop;
				if (mediaImageWidth + 10 >= newWidth)
					x = mediaImageWidth / 2 - newWidth / 2 - NewLeft;

				matrix.postTranslate(x, y);
				// Updating the snapshot makes the next gesture start from the recentered position.
				savedMatrix.set(matrix);
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN: {
				oldDist = spacing(event);
				// Zoom only starts with exactly two fingers more than 10 px apart; otherwise the
				// mode stays as it was.
				if (oldDist > 10f && event.getPointerCount() == 2) {
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Moves with three or more fingers are ignored.
				if (event.getPointerCount() > 2)
					break;
				if (mode == READY || mode == DRAG) {
					mode = DRAG;
					matrix.set(savedMatrix);
					RectF r = new RectF(nowLeft, nowTop, nowLeft + SaveWidth,
							nowTop + SaveHeight);

					// bottomFix is positive when the image sits above both view edges, leaving a
					// gap at the bottom, e.g. view 800, image 1200, SaveTop -300, drag -200: the
					// gap is 100, so diffTouchY becomes -100 and the bottom lands flush at 800.
					float bottomFix = Math.min(ScreenRect.bottom - r.bottom,
							ScreenRect.top - r.top);
					float topFix = Math.max(ScreenRect.bottom - r.bottom,
							ScreenRect.top - r.top);

					float leftFix = Math.min(ScreenRect.left - r.left,
							ScreenRect.right - r.right);
					float rightFix = Math.max(ScreenRect.left - r.left,
							ScreenRect.right - r.right);

					if (bottomFix > 0 && diffTouchY < 0)
						diffTouchY += bottomFix;
					if (topFix < 0 && diffTouchY > 0)
						diffTouchY += topFix;

					if (leftFix > 0 && diffTouchX < 0)
						diffTouchX += leftFix;
					if (rightFix < 0 && diffTouchX > 0)
						diffTouchX += rightFix;

					// In an axis where the image fits inside the view, the offset is replaced by
					// one that centers it, overriding the finger.
					if (mediaImageHeight >= SaveHeight)
						diffTouchY = mediaImageHeight / 2 - SaveHeight / 2
								- SaveTop;
					if (mediaImageWidth >= SaveWidth)
						diffTouchX = mediaImageWidth / 2 - SaveWidth / 2
								- SaveLeft;

					// While the last pinch total is 1.0, the image follows the finger horizontally
					// and not vertically, and the clamped offsets are unused.
					if (Prev_curTotalScale == 1.0f) {
						matrix.postTranslate(nowLeft - SaveLeft, 0); /*** Do image translate. */
					} else {
						matrix.postTranslate(diffTouchX, diffTouchY); /*** Do image translate.*/
					}
				} else if (mode == ZOOM) {
					float newDist = spacing(event);

					// Fingers 15 px apart or less are ignored, which keeps the ratio away from
					// tiny distances.
					if (newDist > 15f) {
						matrix.set(savedMatrix);

						// Example: committed scale 2 and fingers spreading from 100 to 300 px give
						// ratio 3 and total 6, which the zoom limit clamps to ratio 2 and total 4.
						curScale = newDist / oldDist;
						curTotalScale = imageTotalScale * curScale;

						// Recorded before the clamps below, so it can drop under 1 or exceed 4;
						// onFling resets values under 1 back to 1.
						Prev_curTotalScale = curTotalScale;

						/** Limit shrink scale. */
						if (curScale < 1 && curTotalScale < 1) {
							curScale = 1.0f / imageTotalScale;
							curTotalScale = 1.0f;
						}
						/** Limit zoom scale. */
						if (curScale > 1 && curTotalScale > 4) {
							curScale = 4 / imageTotalScale;
							curTotalScale = 4;
						}

						/** Do matrix scale. */
						matrix.postScale(curScale, curScale, mid.x, mid.y);

						/*** Get matrix value after scale. */
						matrix.getValues(f);
						NewLeft = (int) f[Matrix.MTRANS_X];
						newTop = (int) f[Matrix.MTRANS_Y];
						newScale = f[Matrix.MSCALE_X];
						newHeight = (int) (srcPhotoHeight * newScale);
						newWidth = (int) (srcPhotoWidth * newScale);
						DrawingRect = new Rect(NewLeft, newTop, NewLeft
								+ newWidth, newTop + newHeight);

						/*** Position image recalibration. */
						int topCalibration = ScreenRect.top - DrawingRect.top;
						int bottomCalibration = ScreenRect.bottom
								- DrawingRect.bottom;
						int leftCalibration = ScreenRect.left - DrawingRect.left;
						int rightCalibration = ScreenRect.right
								- DrawingRect.right;

						diffTouchX = 0;
						diffTouchY = 0;
						// When a shrink is clamped back to fit scale, the image snaps to the
						// centered offsets computed in reset.
						if (curScale < 1 && curTotalScale == 1) {
							diffTouchX = imageOffsetLeft - NewLeft;
							diffTouchY = imageOffsetTop - newTop;
						} else if (curScale < 1 && curTotalScale >= 1) {
							if (topCalibration < 0 && bottomCalibration > 0)
								diffTouchY = mediaImageHeight / 2
										- newHeight / 2 - newTop;
							else if (topCalibration < 0)
								diffTouchY += topCalibration;
							else if (bottomCalibration > 0)
								diffTouchY += bottomCalibration;
							if (leftCalibration < 0 && rightCalibration > 0)
								diffTouchX = mediaImageWidth / 2 - newWidth / 2
										- NewLeft;
							else if (leftCalibration < 0)
								diffTouchX += leftCalibration;
							else if (rightCalibration > 0)
								diffTouchX += rightCalibration;
						}
						matrix.postTranslate(diffTouchX, diffTouchY);
					}
				}
			}
			}
			/* Set image matrix. */
			view.setImageMatrix(matrix);
			/* Double tap event. */
			if (mode == CLICK) {
				WifiDasApp.d("mode == CLICK");
				/*
				 * reset click times when click times > 0 and the tap is more
				 * than 10 away from the first click.
				 */
				if (clickTimes > 0
						&& (Math.abs((Math.rint(event.getX()))
								- (Math.rint(firstClick.x))) > 10 || Math
								.abs((Math.rint(event.getY()))
										- (Math.rint(firstClick.y))) > 10))
					clickTimes = 0;

				clickTimes++;
				clickX = event.getX();
				clickY = event.getY();

				/* Will invoke onClick when sensor outtimes. */
				if (!sensorActive) {
					WifiDasApp.d("!sensorActive");
					/** Start sensor. */
					sensorActive = true;
					/** Create a new thread to wait multi-touch. */
					new Thread(new Runnable() {
						public void run() {
							try {
								// Waits up to four 100 ms steps and leaves early once a second tap
								// has been counted.
								for (int i = 0; i < 4; i++) {
									if (clickTimes >= 2)
										break;
									Thread.sleep(100);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Posted back to the view's thread: one tap performs a click, and more
							// taps toggle the zoom.
							view.post(new Runnable() {
								public void run() {
									try {
										if (clickTimes == 1)
											performClick();
										else {

											float zoomScale;

											// At any zoom other than fit, scales by the inverse
											// back to 1, e.g. 2.5 gives 0.4; at fit, zooms to 4
											// about the tap point.
											if (imageTotalScale != 1) {
												zoomScale = 1 / imageTotalScale;
												imageTotalScale = 1;
											} else {
												zoomScale = 4 / imageTotalScale;
												imageTotalScale = 4;
											}

											curTotalScale = imageTotalScale;
											Prev_curTotalScale = imageTotalScale;
											
											WifiDasApp.d("imageTotalScaleAfter:"
													+ imageTotalScale);

											matrix.postScale(zoomScale,
													zoomScale, clickX, clickY);

											// After returning to fit scale, the image is moved
											// back to the centered offsets from reset.
											if (imageTotalScale == 1) {
												float[] f = new float[9];
												matrix.getValues(f);
												int nowLeft = (int) f[Matrix.MTRANS_X];
												int nowTop = (int) f[Matrix.MTRANS_Y];
												matrix.postTranslate(
														imageOffsetLeft
																- nowLeft,
														imageOffsetTop
																- nowTop);
											}
											view.setImageMatrix(matrix);
										}
									} finally {
										// Runs even if performClick throws, so the next tap always
										// begins a new sequence.
										clickTimes = 0;
										sensorActive = false;
									}
								}
							});
						}
					}).start();
				}
			}

			// onDown returns true, so the detector consumes the down and keeps receiving the rest
			// of the gesture for onFling.
			return detector.onTouchEvent(event);
		}

	};

	public GestureDetector detector = new GestureDetector(this);

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Paging needs photo media, no active zoom, horizontal speed of at least 500 px/s and more
		// than 100 px of horizontal travel; listener and a non-empty playList must be set
		// beforehand.
		if (MultiMediaPlayer.mediaType == MediaUtil.mediaType_Photo
				&& Prev_curTotalScale == 1.0f
				&& !(Math.abs(velocityX) < 500)) {
			// A leftward swipe advances and wraps from the last item to 0; a rightward swipe goes
			// back and wraps from 0 to the last.
			if ((e1.getX() - e2.getX()) > 100) {
				WifiDasApp.d("1.Left.......");
				MultiMediaPlayer.playListIndex++;

				if (MultiMediaPlayer.playListIndex > MultiMediaPlayer.playList
						.size() - 1)
					MultiMediaPlayer.playListIndex = 0;

				MultiMediaPlayer.mediaPath = MultiMediaPlayer.playList
						.get(MultiMediaPlayer.playListIndex);

				// mediaPath is updated first, then the listener supplies the bitmap, and setting
				// it re-fits the view through reset.
				Bitmap bmp = listener.getNextImage();
				setImageBitmapWithPartent(bmp, listener);

			} else if ((e2.getX() - e1.getX()) > 100) {
				WifiDasApp.d("1.Right......");
				MultiMediaPlayer.playListIndex--;

				if (MultiMediaPlayer.playListIndex < 0)
					MultiMediaPlayer.playListIndex = MultiMediaPlayer.playList
							.size() - 1;

				MultiMediaPlayer.mediaPath = MultiMediaPlayer.playList
						.get(MultiMediaPlayer.playListIndex);

				Bitmap bmp = listener.getNextImage();
				setImageBitmapWithPartent(bmp, listener);
			}
		} else if (Prev_curTotalScale < 1.0f)
			Prev_curTotalScale = 1.0f;

		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * reset image view.
	 */
	private void reset() {
		// Does nothing until a bitmap is set, so sizes reported earlier take effect on the next
		// set.
		if (srcPhoto != null) {
			float imageViewRatioWidth = Float.valueOf(mediaImageWidth);
			float imageViewRatioHeigth = Float.valueOf(mediaImageHeight);

			srcPhotoWidth = srcPhoto.getWidth();
			srcPhotoHeight = srcPhoto.getHeight();

			setScaleType(ScaleType.CENTER_INSIDE);
			refreshDrawableState(); // 刷新 image view 的狀態
			matrix.set(this.getImageMatrix());

			/* Calculate image view scale. */
			if ((srcPhotoWidth > imageViewRatioWidth)
					|| (srcPhotoHeight > imageViewRatioHeigth)) {
				float tmpViewScaleWidht = imageViewRatioWidth / srcPhotoWidth;
				float tmpViewScaleHeight = imageViewRatioHeigth
						/ srcPhotoHeight;
				imageViewScale = (tmpViewScaleWidht < tmpViewScaleHeight) ? tmpViewScaleWidht
						: tmpViewScaleHeight;
			} else
				imageViewScale = 1.0f;

			/* init image offset. */
			imageOffsetTop = (int) ((imageViewRatioHeigth / 2) - (srcPhotoHeight
					* imageViewScale / 2));
			imageOffsetLeft = (int) ((imageViewRatioWidth / 2) - (srcPhotoWidth
					* imageViewScale / 2));

			/* Put image in center. */
			Matrix matrix_ = new Matrix();
			matrix_.postScale(imageViewScale, imageViewScale);
			matrix_.postTranslate(imageOffsetLeft, imageOffsetTop);
			matrix.set(matrix_);
			// Matrix scale type is needed for the computed matrix, and the gesture code, to take
			// effect.
			setScaleType(ScaleType.MATRIX); // 換回剪裁方式
			setImageMatrix(matrix);
			refreshDrawableState(); // 更新 image view 的狀態

			// Clears all zoom state so the next pinch, double tap or fling starts from fit scale.
			imageTotalScale = 1.0f; // reset image total scale
			curTotalScale = 1.0f;
			Prev_curTotalScale = 1.0f;
			curScale = 1.0f;

			float[] f = new float[9];
			matrix.getValues(f);
		}
	}

	@Override
	public void setImageBitmap(Bitmap bmp) {
		super.setImageBitmap(bmp);
		// This bitmap's size drives the fit in reset and all the drag and zoom bounds.
		srcPhoto = bmp;
		reset();
	}

	public void setImageBitmapWithPartent(Bitmap bmp,
			SlideshowEffect.SlideshowEffectListener listener) {
		super.setImageBitmap(bmp);
		srcPhoto = bmp;
		this.listener = listener;
		reset();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The source is taken from the view's drawing cache; if that is null, reset leaves the
		// matrix and scale state unchanged.
		srcPhoto = this.getDrawingCache();
		reset();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		srcPhoto = this.getDrawingCache();
		reset();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		srcPhoto = this.getDrawingCache();
		reset();
	}

	/**
	 * calculate distance of finger separate when multi-touch.
	 */
	private float spacing(MotionEvent event) {
		// Straight-line distance between pointers 0 and 1, e.g. offsets 3 and 4 give 5.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Supplies the next bitmap during a fling; it is assigned only by setImageBitmapWithPartent.
	 */
	public SlideshowEffect.SlideshowEffectListener listener;
}
