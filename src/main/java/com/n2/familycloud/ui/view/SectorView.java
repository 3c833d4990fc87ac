/*
 * Draws a pie chart of PieChartData sizes, an optional centered title above it and, for three
 * pieces or fewer, a legend row along the bottom. setDatas stores the pieces and sizes the view's
 * height to fit. It then calls obtainAngle, which assigns colors and the degrees per size unit
 * that draw uses. onMeasure caches the width and height that draw and drawIcon lay everything out
 * against. Until data is set, a plain gray disc is drawn.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.n2.familycloud.R;
import com.n2.familycloud.data.PieChartData;

import java.util.List;

/**
 * Pie chart view.
 */
public class SectorView extends View {
	private static final String TAG = "SectorView";
    private static final boolean DEBUG = true;
	private static final int COLOR_FREE = 0xffe0e0e0;
	private static final int COLOR_PUBLIC = 0xff45ce5b;
	private static final int DELCOLOR = 0xff888888;
	private static final int MINANGLE = 1;
	/**
	 * Colors are handed out in order to pieces other than FreeSize and public, so the data may
	 * hold at most as many such pieces as this array has entries.
	 */
	private static final int[] DEFCOLORARR = {-286842, -470669, -9183277, -10898085, -10905143, -2567719,
		    -1443415, -16516366, -8334190, -6969383, -279865, -336247, -2055342, -5323604,
		    -9790013, -1799463, -1318820, -1147304, -896171, -6271133, -3033888, -1185843,
		    -31075, -4729383, -4590948};
	
    private int mWidth = 0;
	private int mHeight = 0;
	private float mSectorLength = 144;
	private float mTextSize = 42;
	private int mTextPading = 10;
	/**
	 * Side of a legend square, four thirds of the text size; initData recomputes it after loading
	 * the text size from resources.
	 */
	private float mIconLength = (mTextSize / 3) * 4;
	
	private List<PieChartData> mList;
	
	private String mTitle = null;
	private int mTitleColor = DELCOLOR;
	private int mTitleSize = 42;
	
	private long mTotal = 0;
	/**
	 * Degrees per unit of size: 360 divided by the total.
	 */
	private float mUnitAngle = 0;
	
	public SectorView(Context context) {
        super(context);
        initData();
    }
	
	public SectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    public SectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData();
    }
    
    public SectorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    	super(context, attrs, defStyleAttr, defStyleRes);
    	initData();
    }
    
    private void initData() {
    	Resources resources = this.getResources();
    	mSectorLength = resources.getDimension(R.dimen.sector_length);
		mTextSize = resources.getDimension(R.dimen.sector_textsize);
		mIconLength = (mTextSize / 3) * 4;
    }
    
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	if (DEBUG) Log.d(TAG, "onMeasure");
    	mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();
	}

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (DEBUG) Log.d(TAG, "draw");
        
		// The disc is centered horizontally at the top, pushed down by twice the title size when a
		// title is drawn.
		float startX = (mWidth - mSectorLength) / 2;
		float startY = 0;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
        paint.setStyle(Style.FILL);
		
		if (mTitle != null) {
			Paint paintText = new Paint();
			paintText.setAntiAlias(true);
			paintText.setStyle(Style.FILL);
			
			paintText.setTextSize(mTitleSize);
			paintText.setColor(mTitleColor);
			Rect rect = new Rect();
			paintText.getTextBounds(mTitle, 0, mTitle.length(), rect);
			float offset = (mWidth - (rect.right - rect.left)) / 2;
			// The baseline is placed at the text's bounds height, so the glyphs start near the top
			// edge, centered horizontally.
			canvas.drawText(mTitle, offset, rect.bottom - rect.top, paintText);
			
			startY += mTitleSize * 2;
		}
		
		if (mList == null || mList.size() == 0)
		{
			RectF rectF = new RectF(startX, startY, mSectorLength + startX, mSectorLength + startY);
			paint.setColor(DELCOLOR);
			canvas.drawArc(rectF, 0, 360, true, paint);
			return;
		}
		
		RectF rectF = new RectF(startX, startY, mSectorLength + startX, mSectorLength + startY);
		
		float angle = mUnitAngle;
		if (DEBUG) Log.d(TAG, "angle:" + angle);
		
		// Slices start at -90, which is twelve o'clock, and run clockwise. Each slice but the last
		// is truncated to whole degrees and raised to at least MINANGLE so tiny pieces stay
		// visible.
		int beginAngle = -90;
		for(int i = 0;i < mList.size() - 1 ;i ++)
		{
		    int a =  (int)(angle * mList.get(i).getSize());
		    if (a < MINANGLE)
		    {
		    	a = MINANGLE;
		    }
			paint.setColor(mList.get(i).getColor());
			canvas.drawArc(rectF, beginAngle, a, true, paint);
			beginAngle += a;
		}
		
		// the last piece fills the rest of the circle up to 270 degrees
		int endAngle = 270 - beginAngle;		
		// Rounding losses land in the last slice. For sizes 30 and 70 the unit is 3.6, so the
		// first slice spans 108 degrees, from -90 to 18, and the last spans 270 minus 18, which is
		// 252, closing the circle.
		paint.setColor(mList.get(mList.size() - 1).getColor());
		canvas.drawArc(rectF, beginAngle, endAngle, true, paint);

		drawIcon(canvas);
			
    }
    
    private void obtainAngle() {
		// Must run after mList is set. The total sums every piece, including FreeSize and public,
		// so free space takes its share of the circle.
		mTotal = 0;
		for (int i = 0; i < mList.size(); i++) {
			mTotal += mList.get(i).getSize();
		}
		
		int cIndex = 0;
		for (int i = 0; i < mList.size(); i++) {
			PieChartData d = mList.get(i);
			if ("FreeSize".equals(d.getName())) {
				d.setColor(COLOR_FREE);
				continue;				
			} else if ("public".equals(d.getName())) {
				d.setColor(COLOR_PUBLIC);
				continue;
			}
			d.setColor(DEFCOLORARR[cIndex]);
			cIndex++;
		}
		// With sizes 30 and 70 the total is 100 and each unit covers 3.6 degrees.
		mUnitAngle = 360.0F / mTotal;
	}
    
    private float getIconHeight() {
    	// Legend space is reserved only when drawIcon will draw a legend, so both must keep the
    	// same three-piece limit.
    	if (mList.size() <= 3) {
    		return mTextPading * 2 + mIconLength;
    	}
    	return mTextPading;
    }
    
    private float getViewHeight() {
    	if (mTitle != null) {
    		// Adds up the disc, the padding, the legend row and twice the title size, matching the
    		// offsets used in draw.
    		return mSectorLength + mTextPading + getIconHeight() + mTitleSize * 2;
    	}
    	return mSectorLength + mTextPading + getIconHeight();
    }
    
    private void drawIcon(Canvas canvas) {
    	Paint paint = new Paint();
		paint.setAntiAlias(true);
        paint.setStyle(Style.FILL);
		        
		Paint paintText = new Paint();
		paintText.setAntiAlias(true);
		paintText.setStyle(Style.FILL);
		paintText.setTextSize(mTextSize);
		
		if (mList.size() <= 3) {	
			// The width is split into equal columns, for example 300 pixels each for three pieces
			// in a 900-pixel view. Each legend entry is centered in its column, using name length
			// times text size as its estimated text width.
			int pading = mWidth / mList.size();
			float l, t, r, b, start = 0.0f;
			for (int i = 0; i < mList.size(); i++) {
				paint.setColor(mList.get(i).getColor());
				float offset = (pading - mList.get(i).getName().length() * mTextSize - mIconLength - mTextPading) / 2;
				l = start + offset;
				b = mHeight;
				r = start + offset + mIconLength;
				// Squares sit on the bottom edge of the view, and the name's baseline is set so
				// the text is centered vertically against the square.
				t = b - mIconLength;
				RectF rectF = new RectF(l, t, r, b);
				canvas.drawRoundRect(rectF, 5, 5, paint);
				canvas.drawText(mList.get(i).getName(), start + offset + mIconLength + mTextPading
						, b - (mIconLength - mTextSize) / 2, paintText);
				start += pading;
			}
	    }
    }
       
    /**
     * 
     * @Description: set the title and every piece of the chart
     * @Title: setDatas
     * @param title the title drawn above the chart, or null
     * @param list the pieces of the chart
     * @return false if the list is null or empty
     */
    public boolean setDatas(String title, List<PieChartData> list)
    {
    	// A null or empty list is refused and the previous data stays, so the gray empty disc
    	// appears only before the first successful call.
    	if (list == null || list.size() == 0) {
    		return false;
    	}
    	mTitle = title;
    	mList = list;
    	
    	ViewGroup.LayoutParams lp = getLayoutParams();
    	// The view must already have layout params, for example when it comes from a layout file
    	// or has been added to a parent.
    	lp.height = (int) getViewHeight();
    	setLayoutParams(lp);
    	
    	obtainAngle();
        invalidate();
        return true;
    }
    
    public void setTitleColor(int color) {
    	mTitleColor = color;
    	// The new color is drawn at once only when a title is showing; otherwise it is used after
    	// the next setDatas.
    	if (mTitle != null) {
    		invalidate();
    	}
    }
    
    public void setTitleSize(float size) {
    	// The size is truncated to whole pixels.
    	mTitleSize = (int) size;
    	if (mTitle != null) {
    		invalidate();
    	}
    }
    
    /**
     * Sum of sizes from the last setDatas; 0 before any data.
     */
    public long getTotal() {
    	return mTotal;
    }
}
