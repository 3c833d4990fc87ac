/*
 * Plays the images of a list as a looping slideshow on a SurfaceView, with a slow zoom on each
 * image and a five-frame crossfade to the next. surfaceCreated reads the view size, decodes the
 * first cached thumbnail and starts a drawing thread that calls Draw, with a 10 ms sleep between
 * frames, until mbLoop goes false. While no next image is held, Draw starts a loader thread that
 * either decodes the next cached thumbnail or asks the thumbnail manager to download it. The
 * drawing and loader threads share mNextBitmap, isLoadingNextBitmap and mCurrentposition.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.n2.familycloud.data.CloudImageData;
import com.n2.familycloud.db.HybroadDataBase;
import com.n2.familycloud.ui.util.ThumbnailManager;

import java.io.File;
import java.util.List;

public class SlideSurfaceView extends SurfaceView implements SurfaceHolder.Callback,Runnable{
	
	private static final String TAG = "SlideSurfaceView";
	private Context mContext;
	
	/**
	 * Cleared by surfaceDestroyed or setLoop(false) to end the drawing thread's loop.
	 */
	boolean mbLoop = false;
	SurfaceHolder mSurfaceHolder = null;

	private Bitmap mNextBitmap;
	private Bitmap mCurrentBitmap;
	
	private int mWidth = 0;
	private int mHeight = 0;
	
	private List<CloudImageData> mList;
	private ThumbnailManager mThumbnailManager;
	
	private boolean isLoadingNextBitmap = false;
	private int mCurrentposition = 0;
	
	/**
	 * Frame counter: each image's last five frames (96 to 100) form the crossfade, and after 100
	 * it restarts at 5, so a new image begins its zoom at step 5.
	 */
	int miCount = 0;
	int y = 50;
	
	/**
	 * mbLoop is set here so that the thread started in surfaceCreated runs its loop.
	 */
	public SlideSurfaceView(Context context,List<CloudImageData> list,ThumbnailManager thumbnailManager) {
		super(context);
		mContext = context;
		mList    = list;
		mThumbnailManager = thumbnailManager;
		mSurfaceHolder = this.getHolder();
		mSurfaceHolder.addCallback(this);
		setFocusable(true);
		mbLoop = true;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {	
		
		// The size must be read before loadFirstBitmap, which decodes to 1.2 times these
		// dimensions.
		mWidth  = getMeasuredWidth();
		mHeight = getMeasuredHeight();
		
		Log.i(TAG, "mWidth:"+mWidth+"  mHeight:"+mHeight);
		
		loadFirstBitmap();
		
		new Thread(this).start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mbLoop = false;
	}

	@Override
	public void run() {
		
		while (mbLoop) {
			
			try {
				Thread.sleep(10);
			} catch (Exception e) {
			}

			// Draw runs while holding the holder's monitor.
			synchronized (mSurfaceHolder) {
				Draw();	
			}
			
		}		
	}
	
	
	public void Draw(){
		Canvas canvas = mSurfaceHolder.lockCanvas();
		if (mSurfaceHolder == null || canvas == null) {
			return;
		}
		
		// Frames go 1, 2, ..., 100, then 5, 6, ..., 100, so the first image shows for 100 frames
		// and each later one for 96.
		if(miCount < 100){
			miCount++;
		}else{
			miCount = 5;
		}
		Paint mPaint = new Paint();
		Paint mNextPaint = new Paint();
		mPaint.setAntiAlias(true);
		// Fills the whole surface with a default Paint, which draws black, clearing the previous
		// frame before the images are drawn.
		canvas.drawRect(0, 0, mWidth, mHeight, mPaint);	
		
		// Crossfade alpha pairs: the outgoing image drops by 40 per frame from 215 to 55 while the
		// incoming one rises from 55 to 215.
		switch(miCount){
			case 96:
				mPaint.setAlpha(215);
				mNextPaint.setAlpha(55);
				break;
			case 97:
				mPaint.setAlpha(175);
				mNextPaint.setAlpha(95);
				break;
			case 98:
				mPaint.setAlpha(135);
				mNextPaint.setAlpha(135);
				break;
			case 99:
				mPaint.setAlpha(95);
				mNextPaint.setAlpha(175);
				break;
			case 100:
				mPaint.setAlpha(55);
				mNextPaint.setAlpha(215);
				break;
		}
		
		if(miCount > 95){
			if(mNextBitmap != null){
				// The incoming image gets zoom steps 0 to 4 across the five crossfade frames.
				Bitmap mNextBitmapTemp = getScaleImage(mNextBitmap,miCount-96);
				canvas.drawBitmap(mNextBitmapTemp, (mWidth-mNextBitmapTemp.getWidth())/2, (mHeight-mNextBitmapTemp.getHeight())/2, mNextPaint);
			}else{//如果没有下一张图挂起，那么静止在此
				// Without a next image the counter is pushed back each frame, which holds the
				// crossfade at step 96 until the loader supplies one.
				miCount--;
			}
		}
		
		// Nothing is drawn for the current image if the first thumbnail wasn't there when the
		// surface was created.
		if(mCurrentBitmap != null){
			Bitmap mCurrentBitmapTemp = getScaleImage(mCurrentBitmap,miCount);
			
			canvas.drawBitmap(mCurrentBitmapTemp, (mWidth-mCurrentBitmapTemp.getWidth())/2, (mHeight-mCurrentBitmapTemp.getHeight())/2, mPaint);
		}
		
		mSurfaceHolder.unlockCanvasAndPost(canvas);
		
		// Swap after frame 100: the old bitmap is recycled, the next one becomes current, and the
		// position wraps to 0 past the end of the list.
		if(mNextBitmap != null){
			if(miCount >= 100){
				//切换到下一张图
				Log.i(TAG, "change to next");
				if(mCurrentBitmap != null){
					mCurrentBitmap.recycle();
				}
				mCurrentBitmap =  mNextBitmap;
				mNextBitmap = null;
				
				mCurrentposition ++;
				
				if(mCurrentposition >= mList.size()){
					mCurrentposition = 0;
				}
			}
		}else{
			// When no next bitmap is held and no loader is running, a new load starts; a pending
			// or failed download leaves it null, so a load is retried on a later frame.
			if(!isLoadingNextBitmap){
				loadNextBitmap();
			}
		}
	}
	
	/**
	 *  逐渐放大图片
	 */
	private Bitmap getScaleImage(Bitmap srcBitmap,int m){
        // 创建操作图片用的matrix对象  
        Matrix matrix = new Matrix(); 
        // 得到最适放大倍率
        float s = getScale(srcBitmap);
        // Zoom step per frame: an image below fit size grows toward full size, e.g. fit scale 0.5
        // gives a step of 0.005 and reaches 1.0 at m = 100; an image that already fits grows by
        // 0.002 per step, up to 1.2 at m = 100.
        float ss = 0f;
        if(s < 1){
        	ss = (1f - s)/100f;
        }else{
        	ss = 0.002f;
        }
        s = s+m*ss;
        
        // 缩放图片动作  
        matrix.postScale(s, s); 
        
        // Each frame creates a new scaled bitmap from the source.
        Bitmap dstbmp = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap 
                .getWidth(), srcBitmap.getHeight(), matrix, true); 
        return dstbmp;
		
	} 
	
	
	/**
	 *  加载第一张图
	 */
	private void loadFirstBitmap() {
		if(mList != null && mList.size() > 0){
			// Only the first image is loaded on this thread, and only if its thumbnail file
			// already exists in the cache directory; otherwise mCurrentBitmap stays null until the
			// first swap.
			String absolutePath = "/data/data/com.n2.familycloud/cache/Thumbnail/"+mList.get(0).getName();
			if (mCurrentBitmap == null && new File(absolutePath).exists()) {
				BitmapFactory.Options opts = new BitmapFactory.Options(); 
				
				// A bounds-only decode reads the raw size into opts, so calculateInSampleSize can
				// pick a power-of-two step before the real decode.
				opts.inJustDecodeBounds = true; 
				BitmapFactory.decodeFile(absolutePath, opts);
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = calculateInSampleSize(opts, (int)(mWidth*1.2f), (int)(mHeight*1.2f));
				mCurrentBitmap = BitmapFactory.decodeFile(absolutePath,opts);
				if(mCurrentBitmap != null){
					mCurrentBitmap = createScaleBitmap(mCurrentBitmap,(int)(mWidth*1.2f), (int)(mHeight*1.2f));
				}
			}
		}
	}

	/**
	 *  加载下一张图
	 */
	private void loadNextBitmap() {
		Log.i(TAG, "loadNextBitmap");
		isLoadingNextBitmap = true;
		
		new Thread(){
			
			@Override
			public void run() {
				super.run();
				
				if(mList != null && mList.size() > 0){
					// Loads the image after the current position, wrapping to 0, so a one-item
					// list reloads its only image.
					int index = mCurrentposition+1;
					if(index >= mList.size()){
						index  = 0;
					}
					
					String absolutePath = "/data/data/com.n2.familycloud/cache/Thumbnail/"+mList.get(index).getName();
					
					if (mThumbnailManager.isDownloaded(absolutePath)) {
						BitmapFactory.Options opts = new BitmapFactory.Options(); 					
						
						opts.inJustDecodeBounds = true; 
						BitmapFactory.decodeFile(absolutePath, opts);
						opts.inJustDecodeBounds = false;
						opts.inSampleSize = calculateInSampleSize(opts, (int)(mWidth*1.2f), (int)(mHeight*1.2f));
						Bitmap decoded = BitmapFactory.decodeFile(absolutePath,opts);
						if(decoded != null){
							mNextBitmap = createScaleBitmap(decoded,(int)(mWidth*1.2f), (int)(mHeight*1.2f));
						}
					} else {
						String sPath = HybroadDataBase.getFileAbsolutePath(mList.get(index).getMntDir(),mList.get(index).getId());
						// A missing thumbnail only triggers a download here; mNextBitmap stays
						// null, and a later Draw starts another load.
						mThumbnailManager.downloadThumbnail(absolutePath, sPath);
					}
					
				}
				// Cleared when this thread ends, whether or not a bitmap was produced.
				isLoadingNextBitmap = false;
			}
			
		}.start();
		
	}
	
	/**
	 * Calculate in sample size.
	 * 
	 * @param options
	 *            Options.
	 * @param reqWidth
	 *            Required width.
	 * @param reqHeight
	 *            Required height.
	 * @return Int size.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image.
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// The sample size doubles while half the image still exceeds the request in both
		// dimensions, e.g. 4000x3000 against 1200x720: 2000 > 1200 and 1500 > 720 gives 2, then
		// 1000 is not above 1200, so 2 is returned.
		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width.
			final int heightRatio = height / 2;
			final int widthRatio = width / 2;

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			while ((heightRatio / inSampleSize) > reqHeight
							&& (widthRatio / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * An image that fits is scaled up by the ratio of its longer side, capped at 4; a larger one
	 * shrinks to fit both dimensions, e.g. 2000x1500 into 1200x720 uses min(0.6, 0.48) = 0.48,
	 * giving 960x720. The source is recycled when a new bitmap was made.
	 */
	private static Bitmap createScaleBitmap(Bitmap src, int dstWidth,int dstHeight) {
		
		int width = src.getWidth();
		int height = src.getHeight();
		
		Log.i(TAG, "dstWidth:"+dstWidth+"  width:"+width+"   dstHeight:"+dstHeight+"  height:"+height);
		
		float scale = 1f;
		Matrix matrix = new Matrix();
		
		if(width <= dstWidth && height <= dstHeight){
			if(width > height){
				scale = dstWidth*1.0f/width;
			}else{
				scale = dstHeight*1.0f/height;
			}
			
			if(scale >= 4f){
				scale = 4f;
			}
			
		}else{
			scale = Math.min(dstWidth*1.0f/width, dstHeight*1.0f/height);
		}
		
		
		Log.e(TAG, "scale:"+scale);
		matrix.postScale(scale, scale);  
		
		Bitmap dst = Bitmap.createBitmap(src, 0, 0, width,height, matrix, true); 
		if(src != dst){
			src.recycle();
		}
		
		Log.e(TAG, "dstHeight    height:"+dst.getHeight()+"   width:"+dst.getWidth());
		
		return dst;
	}

	/**
	 * Setting false ends the drawing thread's loop; setting true again doesn't restart it, because
	 * only surfaceCreated starts a thread.
	 */
	public void setLoop(boolean isLoop){
		mbLoop = isLoop;
	}
	
	/**
	 * Returns the largest scale that fits the bitmap inside the view, or 1 when it already fits,
	 * e.g. 960x720 in 1000x600 gives min(1.04, 0.83) = 0.83.
	 */
	private float getScale(Bitmap bitmap){
		float s = 1f;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if(width <= mWidth && height <= mHeight){
			s = 1f;
		}else{
			float mSw = 1.0f*mWidth/width;
			float mSh = 1.0f*mHeight/height;
			if(mSw > mSh){
				s = mSh;
			}else{
				s = mSw;
			}
		}
		return s;
	}
}
