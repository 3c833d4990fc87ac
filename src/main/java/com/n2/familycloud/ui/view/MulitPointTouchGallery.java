/*
 * Pages through images in a Gallery while letting the selected page's image be pinch-zoomed,
 * double-tap-zoomed and panned. onTouchEvent passes every event to a GestureDetector, which
 * handles double tap and single tap. It also handles two-finger pinch itself and, after a
 * one-finger lift, snaps vertical gaps shut. onScroll decides per drag whether the Gallery pages
 * or the image pans, using the scaled bitmap size, its matrix translation and the view's on-screen
 * rect. mImageView is re-read from the selected item on every event. baseValue and originalScale
 * carry pinch state from ACTION_DOWN into the following moves.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.n2.familycloud.R;
import com.n2.familycloud.ui.ImagePlayerActivity;

public class MulitPointTouchGallery extends Gallery {
	private static final String TAG = "MulitPointTouchGallery";
	private MulitPointTouchImageView mImageView;
	
	/**
	 * Finger spread when a pinch starts; 0 means not yet captured, and ACTION_DOWN resets it so
	 * the first two-pointer move records it.
	 */
	private float baseValue;
	/**
	 * Image scale at ACTION_DOWN; the pinch multiplies this by the spread ratio rather than
	 * compounding scale on every move.
	 */
	float originalScale;
	private Context mContext;
	private GestureDetector gestureScanner;
	/**
	 * Upper bound for pinch zoom, and the double-tap target for images that fit the screen
	 * unscaled.
	 */
	private float mMaxScale = 4.0f;
	private float mMinScale = 0.5f;
	/**
	 * Passed as the duration argument to zoomTo and postTranslateDur.
	 */
	private float mScaleDuration = 100f;

	/**
	 * 单点触屏接口
	 */
	private onSingleTapListener mSingleTapListener = null;
	
	/**
	 * Starts false, so the first confirmed single tap reports true.
	 */
	private boolean isHeaderShow = false;
	
	public interface onSingleTapListener {
		/**
		 * 
		 * @param isHeaderShow true标题显示，false标题隐藏
		 */
		void onSingleTap(boolean isHeaderShow);
	}

	public void setmSingleTapListener(onSingleTapListener mSingleTapListener) {
		this.mSingleTapListener = mSingleTapListener;
	}

	public MulitPointTouchGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		Log.d(TAG, "MulitPointTouchGallery(Context context, AttributeSet attrs)");
		gestureScanner = new GestureDetector(new MySimpleGesture());
		
	}

	public MulitPointTouchGallery(Context context) {
		super(context);
		Log.d(TAG, "MulitPointTouchGallery(Context context)");
		mContext = context;
		
		gestureScanner = new GestureDetector(new MySimpleGesture());
		
		
	}

	public MulitPointTouchGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		Log.d(TAG, "MulitPointTouchGallery(Context context, AttributeSet attrs,int defStyle)");
		gestureScanner = new GestureDetector(new MySimpleGesture());
	}

	

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Null, or a selected item without the image id, fails the instanceof test and falls
		// through to plain Gallery scrolling.
		View v = getGallerySelectedView();

		if (v instanceof MulitPointTouchImageView) {
			mImageView = (MulitPointTouchImageView) v;

			// Android's Matrix stores X and Y translation at indexes 2 and 5, read below as the
			// image's left and top.
			float[] values = new float[9];
			Matrix m = mImageView.getImageMatrix();
			m.getValues(values);

			// Displayed size is bitmap size times current scale, e.g. an 800x600 bitmap at scale 2
			// is 1600x1200.
			float width = mImageView.getBitmapOriginalWidth() * mImageView.getScale();
			float height = mImageView.getBitmapOriginalHeight() * mImageView.getScale();
			
			// An image that fits in both directions cannot pan, so the drag pages the gallery.
			if((int)width <= ImagePlayerActivity.screenWidth 
					&& (int)height <= ImagePlayerActivity.screenHeight){
				super.onScroll(e1, e2, distanceX, distanceY);
			} else {
				float left = values[2];
				float top = values[5];

				float right = left + width;
				float bottom = top + height;
				
				// r holds the view's visible area in screen coordinates; a left above 0 or a right
				// below screen width means the page itself is partly scrolled away.
				Rect r = new Rect();
				mImageView.getGlobalVisibleRect(r);
				
				// Only one dimension overflows here, so vertical movement is dropped and the pan
				// stays horizontal.
				if((int)width <= ImagePlayerActivity.screenWidth 
						|| (int)height <= ImagePlayerActivity.screenHeight){
					distanceY = 0;
				}

				
				if(distanceX > 0){//向左滑动
					
					// While the page is offset, or the image's right edge already shows, the
					// Gallery keeps scrolling; only otherwise is the image moved within the page.
					if(r.left>0){
						super.onScroll(e1, e2, distanceX, distanceY);
					}else if(right < ImagePlayerActivity.screenWidth){//右边坐标小于屏幕宽度时,右边没有超出右边屏幕
						super.onScroll(e1, e2, distanceX, distanceY);
					}else{
						mImageView.postTranslate(-distanceX, -distanceY);
					}
				}else if(distanceX < 0){//向右滑动
					
					Log.e(TAG, "r.right:"+r.right+"     ImagePlayerActivity.screenWidth:"+ImagePlayerActivity.screenWidth);
					if(r.right<ImagePlayerActivity.screenWidth){
						super.onScroll(e1, e2, distanceX, distanceY);
					}else if(left>0){//左边没有超出左边屏幕
						super.onScroll(e1, e2, distanceX, distanceY);
					}else{
						// Here, with both image edges past the screen, the image is panned
						// instead of the gallery; the distance is negated because onScroll reports
						// finger travel as the opposite of content movement.
						mImageView.postTranslate(-distanceX, -distanceY);
					}
				}
			}
		} else {
			super.onScroll(e1, e2, distanceX, distanceY);
		}

		// Always false, whichever branch handled the drag.
		return false;
	}

	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees each event first so taps and double taps are recognised alongside the
		// pinch logic below.
		gestureScanner.onTouchEvent(event);
		View view = getGallerySelectedView();
		
		if (view instanceof MulitPointTouchImageView) {
			mImageView = (MulitPointTouchImageView) view;
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// No break here: DOWN runs on into the MOVE branch, which does nothing while only
				// one pointer is down.
				baseValue = 0;
				originalScale = mImageView.getScale();
			case MotionEvent.ACTION_MOVE:
				// 双指操作
				if (event.getPointerCount() == 2) {
					float x = event.getX(0) - event.getX(1);
					float y = event.getY(0) - event.getY(1);
					float value = (float) Math.sqrt(x * x + y * y);// 计算两点的距离
					if (baseValue == 0) {
						baseValue = value;
					} else {
						// E.g. spread 100 at start and 200 now with originalScale 1.5 gives 3.0;
						// zoom applies only between the fit-screen scale and mMaxScale.
						float scale = value / baseValue;// 当前两点间的距离除以手指落下时两点间的距离就是需要缩放的比例。
						float currentScale = scale * originalScale;
						Log.d(TAG, "currentScale:" + currentScale);
						if (currentScale >= mImageView.getFitScreenScale() && currentScale <= mMaxScale) {
							// x + getX(1) equals getX(0), and y + getY(1) equals getY(0), so the
							// focus passed is the first pointer's position.
							mImageView.zoomTo(currentScale, (x + event.getX(1)), y + event.getY(1),mScaleDuration);
						}

					}
				}

				break;
			// After a one-finger lift, once scaling has finished, a too-tall image is shifted so
			// neither top nor bottom leaves a gap. E.g. height 2000, screen 1280, top 50: shift
			// -50. Top -900: bottom 1100, shift +180.
			case MotionEvent.ACTION_UP:
				Log.d(TAG, "ACTION_UP");
				if(event.getPointerCount() == 1){
					
					View v = getGallerySelectedView();
					if (v instanceof MulitPointTouchImageView) {
						mImageView = (MulitPointTouchImageView) v;
						if(mImageView.mIsScaleFinish){
							
							float width = mImageView.getBitmapOriginalWidth()*mImageView.getScale();
							float height = mImageView.getBitmapOriginalHeight()*mImageView.getScale();
							
							Log.d(TAG, "imageView.getBitmapOriginalWidth():"+mImageView.getBitmapOriginalWidth());
							Log.d(TAG, "imageView.getBitmapOriginalHeight():"+mImageView.getBitmapOriginalHeight());
							Log.d(TAG, "imageView.getScale():"+mImageView.getScale());
							
							Log.d(TAG, "width:"+width);
							Log.d(TAG, "height:"+height);
							
							if((int)width <= ImagePlayerActivity.screenWidth 
									&& (int)height <= ImagePlayerActivity.screenHeight){
								
							}else{
							
								
								float[] values = new float[9];
								Matrix m = mImageView.getImageMatrix();
								m.getValues(values);

								float top = values[5];
								
								Log.d(TAG, "top:"+top);

								float bottom = top + height;
								Log.d(TAG, "bottom:"+bottom);
								
								if(height > ImagePlayerActivity.screenHeight){//上下超出屏幕
									if(top>0){
										Log.d(TAG, "top postTranslateDur");
										mImageView.postTranslateDur(-top, mScaleDuration);
									}
									
									if(bottom<ImagePlayerActivity.screenHeight){
										Log.d(TAG, "bottom postTranslateDur");
										mImageView.postTranslateDur(ImagePlayerActivity.screenHeight-bottom, mScaleDuration);
									}
								}
							}
							
							
						}
					}
				}
			}
				
			// Both branches still hand the event to Gallery so its own scrolling and flinging keep
			// working.
			return super.onTouchEvent(event);

		} else {
			return super.onTouchEvent(event);
		}

	}

	/**
	 * Images that fit the screen unscaled toggle between mMaxScale and fit-screen scale. Other
	 * images go back to fit-screen if zoomed past it, otherwise zoom to four times the current
	 * scale. Every zoom is centred on the screen.
	 */
	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
		// 按两下的第二下Touch down时触发
		public boolean onDoubleTap(MotionEvent e) {
			Log.d(TAG, "onDoubleTap()");
			
			View v = getGallerySelectedView();

			if (v instanceof MulitPointTouchImageView) {
				mImageView = (MulitPointTouchImageView) v;
				
				Log.e(TAG, "imageView.getScale:"+mImageView.getScale() +" imageView.getFitScreenScale:"+ mImageView.getFitScreenScale());

				if(mImageView.getBitmapOriginalWidth() <= ImagePlayerActivity.screenWidth
						&& mImageView.getBitmapOriginalHeight() <= ImagePlayerActivity.screenHeight){
					Log.e(TAG, "max");
					if (mImageView.getScale() < mMaxScale)
						mImageView.zoomTo(mMaxScale, ImagePlayerActivity.screenWidth / 2,ImagePlayerActivity.screenHeight / 2, mScaleDuration);
					else
						mImageView.zoomTo(mImageView.getFitScreenScale(), ImagePlayerActivity.screenWidth / 2,ImagePlayerActivity.screenHeight / 2, mScaleDuration);
				}else if(mImageView.getScale() > mImageView.getFitScreenScale()){
				
					Log.e(TAG, "getScale:"+mImageView.getScale() +"  mImageView.getFitScreenScale():"+ mImageView.getFitScreenScale());
					
					mImageView.zoomTo(mImageView.getFitScreenScale(), ImagePlayerActivity.screenWidth / 2,ImagePlayerActivity.screenHeight / 2, mScaleDuration);
				}else{
					mImageView.zoomTo(mImageView.getScale()* 4.0f, ImagePlayerActivity.screenWidth / 2,ImagePlayerActivity.screenHeight / 2, mScaleDuration);
				}
				

			} 
			return super.onDoubleTap(e);
		}

		// 用户轻触触摸屏等待双击
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (isHeaderShow) {
				isHeaderShow = false;
			} else {
				isHeaderShow = true;
			}
			// Reports the new header state after each confirmed single tap.
			mSingleTapListener.onSingleTap(isHeaderShow);
			return super.onSingleTapConfirmed(e);
		}

	}

	/**
	 * Looks up R.id.imgImageView inside the selected item; returns null with no selection or when
	 * the id is absent.
	 */
	private View getGallerySelectedView() {
		View v = getSelectedView();
		ImageView imageView = null;

		if (v != null) {
			imageView = (ImageView) v.findViewById(R.id.imgImageView);
		}

		return imageView;
	}


	/**
	 * Velocity is ignored; a fling becomes one DPAD key press, so each fling moves at most one
	 * item.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		int keycode = KeyEvent.KEYCODE_DPAD_RIGHT;

		if (isScrollingLeft(e1, e2)) {
			keycode = KeyEvent.KEYCODE_DPAD_LEFT;
		}

		onKeyDown(keycode, null);
		return true;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		// A finger moving right means going to the previous item, hence DPAD_LEFT.
		return e2.getX() > e1.getX();
	}
	
	/**
	 * Zooms the selected image back to its fit-screen scale around the screen centre; does nothing
	 * if no image view is selected.
	 */
	public void recoveryImageMatrix(){
		View viewTemp = getGallerySelectedView();
		
		if(viewTemp != null){
			if(viewTemp instanceof MulitPointTouchImageView){
				MulitPointTouchImageView mulitPointImageView = (MulitPointTouchImageView)viewTemp;
				mulitPointImageView.zoomTo(mulitPointImageView.getFitScreenScale(), ImagePlayerActivity.screenWidth / 2,ImagePlayerActivity.screenHeight / 2, mScaleDuration);
			}
		}
	}

	
}
