/*
 * Draws a password-strength meter as a row of five rounded bars followed by a text label, both
 * driven by one strength level. setPassWord counts the digits, uppercase letters, lowercase
 * letters and other characters in the input. It adds points for length, for each character class
 * and for the mix of classes, maps the total onto a level, and calls invalidate. onDraw then reads
 * that level: getColor picks the fill for the lit bars, the level's ordinal decides how many bars
 * are lit, and getText picks the label. All positions are computed from the size cached in
 * onMeasure.
 */
package com.n2.familycloud.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.n2.familycloud.R;

public class PassWordStrengthView extends View {
    private static final String TAG = "PassWordStrengthView";
    private static final boolean BUG = true;
    
    private Context mContext;
    private float mWidth;
    private float mHeight;
    
    /**
     * Starts as Unknow, so until setPassWord is called every bar is drawn in the grey unfocused
     * colour.
     */
    private PassWordStrength mPassWordStrength = PassWordStrength.Unknow;
    
    private TextPaint mTextPaint;
    
    /**
     * Declaration order matters because onDraw compares bar indexes 0 to 4 with ordinal().
     * VeryWeak through VeryStrong therefore light one to five bars, and Unknow, placed last, has
     * its own check.
     */
    private enum PassWordStrength
    {
        VeryWeak,//很弱
        Weak,//弱
        Average,//一般
        Strong,//强
        VeryStrong,//很强
        Unknow,//未知
    };
    
    public PassWordStrengthView(Context context)
    {
        this(context, null);
    }
    
    public PassWordStrengthView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public PassWordStrengthView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        // The text size also sets the bar widths and the label position in onDraw.
        float fontSize = context.getResources().getDimension(R.dimen.text_size_middle);
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        setRawTextSize(fontSize);
        setTextColor(context.getResources().getColor(R.color.fragment_share_nofocus_text));
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for onDraw, which derives every bar and text coordinate from these two values.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }
    
 // Update the text size
    private void setRawTextSize(float textSize) {
        if (textSize != mTextPaint.getTextSize()) {
            mTextPaint.setTextSize(textSize);
        }
    }
    
    private void setTextColor(int color) {
        if (color != mTextPaint.getColor()) {
           mTextPaint.setColor(color);
        }
    }
    
    /**
     * Red for VeryWeak and Weak, orange for Average and Strong, green for VeryStrong, and the grey
     * unfocused colour for Unknow.
     */
    private int getColor()
    {
        int ret= getResources().getColor(R.color.progress_red);
        switch(mPassWordStrength)
        {
        case Average:
            ret = getResources().getColor(R.color.orange);
            break;
        case Strong:
            ret = getResources().getColor(R.color.orange);
            break;
        case VeryStrong:
        	ret = getResources().getColor(R.color.green);
        	break;
        case Unknow:
            ret = getResources().getColor(R.color.fragment_share_nofocus);
            break;
        case VeryWeak:
            ret = getResources().getColor(R.color.progress_red);
            break;
        case Weak:
            ret = getResources().getColor(R.color.progress_red);
            break;
        }
        return ret;
    }
    
    private String getText()
    {
        String ret = "";
        switch(mPassWordStrength)
        {
        case Average:
            ret +=getResources().getString(R.string.passwrod_strength_average);
            break;
        case Strong:
            ret +=getResources().getString(R.string.passwrod_strength_strong);
            break;
        case VeryStrong:
        	ret +=getResources().getString(R.string.passwrod_strength_verystrong);
        	break;
        case Unknow:
            ret +=getResources().getString(R.string.passwrod_strength_veryweak);
            break;
        case VeryWeak:
            ret +=getResources().getString(R.string.passwrod_strength_veryweak);
            break;
        case Weak:
            ret +=getResources().getString(R.string.passwrod_strength_weak);
            break;
        }
        return ret;
    }
    
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getColor());
        
        // Space for the gaps and nine text-size units for the label is reserved, and what remains
        // is split into sevenths for each bar. For example, width 400 and text size 20 give (400 -
        // 23 - 180) / 7, about 28.1 pixels.
        float rectWeight = (mWidth - 6 * 3 - 5 - mTextPaint.getTextSize() * 9)/7;
        float padding = mHeight  - mTextPaint.getTextSize();
        // Four fifths of the height not taken by the text becomes the top inset, and the same
        // amount is cut from the bottom. For example, height 40 and text size 20 give an inset of
        // 16, so each bar runs from y 16 to y 24.
        padding = padding /5 *4;
        float left = 0;
        for(int i = 0 ; i < 5 ; i ++)
        {
            // Once the index passes the level's ordinal, the shared paint turns grey and stays
            // grey for the remaining bars. For Average (ordinal 2), bars 0 to 2 are orange and
            // bars 3 and 4 are grey.
            if(mPassWordStrength == PassWordStrength.Unknow || i > mPassWordStrength.ordinal())
            {
            	paint.setColor(mContext.getResources().getColor(R.color.fragment_share_nofocus));
            }
            RectF rf = new RectF(left , padding , left + rectWeight , mHeight - padding);
            canvas.drawRoundRect(rf, 5, 5, paint);
            left = left + 20 + rectWeight;
        }
        String text = getText();
        // The label starts (length + 8.5) text-size units in from the right edge.
        left = mWidth - (text.length()  + 8.5f) * mTextPaint.getTextSize();
        padding = mHeight  - (text.length()+ 0.5f) * mTextPaint.getTextSize();
        // The baseline works out to (length + 0.5) text sizes from the top, less a seventh of the
        // text size.
        canvas.drawText(getText(), left, mHeight -padding - mTextPaint.getTextSize()/7, mTextPaint);
    }
    
    /**
     * 规则：
     * 0.密码长度8个字符及以上
          *    密码长度5至7个字符
     * 1.字母
              * 大小写密码
          *    同一种类型的大写或者小写密码
     * 2.数字
     *      3个及以上密码
     *      1个或2个密码
     * 3.特规字符
     *      2个及以上密码
     *      1个密码
     * 4.密码类型组合
     *      数字、大写字母、小写字母和特殊字符
     *      数字、字母和特殊字符
     *      数字和字母
     * 级别：0到9，10到19，20到39，40到59，60到79，80到100
     * 描述：极弱，弱，一般，强，很强
     * @param passWord 待检测的密码
     */
    public void setPassWord(String passWord)
    {
        // Null or empty input resets the meter to Unknow and redraws without scoring.
        if (passWord==null || passWord.length()<1){
            mPassWordStrength = PassWordStrength.Unknow;
            invalidate();
            return;
         }
        int score = 0 ;
        int numCount = 0;
        int upperCount = 0;
        int lowerCount = 0;
        int symbolCount = 0;
        // Only ASCII digits and letters are counted by class, so spaces and non-ASCII letters
        // count as symbols.
        for(int i = 0 ; i < passWord.length() ; i ++)
        {
            char tmp = passWord.charAt(i);
            if(tmp >= '0' && tmp <= '9')
            {
                numCount ++;
            }
            else if(tmp >= 'A' && tmp <= 'Z')
            {
                upperCount ++;
            }
            else if(tmp >= 'a' && tmp <= 'z')
            {
                lowerCount ++;
            }
            else
            {
                symbolCount ++;
            }
        }
        
        // 密码长度
        if(passWord.length() >= 8)
        {
            score += 25;
        }
        else if(passWord.length() >= 5)
        {
            score += 10;
        }
        if (passWord==null || passWord.length()<1)
        {
            score =0;
        }
        
        // 数字
        if(numCount >= 3)
        {
            score += 20;
        }
        else if(numCount >= 1)
        {
            score += 10;
        }
        
        // 字母
        if(upperCount != 0 && lowerCount != 0)
        {
            score += 20;
        }
        else if(upperCount !=0 || lowerCount != 0)
        {
            score += 10;
        }
        
        // 特殊字符
        if(symbolCount > 1)
        {
            score += 25;
        }
        else if(symbolCount == 1)
        {
            score += 10;
        }
        
        // 密码类型
        if(numCount !=0 && lowerCount !=0 && upperCount !=0 && symbolCount != 0)
        {
            score += 5;
        }
        else if(numCount !=0 && (lowerCount !=0 || upperCount !=0) && symbolCount != 0)
        {
            score += 3;
        }
        else if(numCount !=0 && (lowerCount !=0 || upperCount !=0))
        {
            score += 2;
        }
        // Any non-empty password scores at least 10, because every character falls into some
        // class. For example, Abc12345 earns 25 for length, 20 for five digits, 20 for mixed case
        // and 2 for digits with letters, a total of 67, which is Strong. The password abc earns
        // only 10, which is VeryWeak.
        if(score >= 80)
        {
            mPassWordStrength = PassWordStrength.VeryStrong;
        }
        else if(score >= 60)
        {
            mPassWordStrength = PassWordStrength.Strong;
        }
        else if(score >= 40)
        {
            mPassWordStrength = PassWordStrength.Average;
        }
        else if(score >= 20)
        {
            mPassWordStrength = PassWordStrength.Weak;
        }
        else if(score >= 10)
        {
            mPassWordStrength = PassWordStrength.VeryWeak;
        }
        else if(score == 0){
            mPassWordStrength = PassWordStrength.Unknow;
        }
        invalidate();
    }
}
