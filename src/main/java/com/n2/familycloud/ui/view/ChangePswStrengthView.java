/*
 * Draws a password-strength meter. setPassWord scores a password and stores one of seven levels in
 * mPassWordStrength, then invalidates the view. onDraw reads that level to color seven rounded
 * bars and to pick the label text drawn at the right edge. onMeasure caches the measured size,
 * which onDraw uses for its layout arithmetic.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.n2.familycloud.R;

public class ChangePswStrengthView extends View{
	
	private static final String TAG="ChangePswStrengthView";
	private static final boolean BUG=true;
	
	private Context mContext;
	/**
	 * Starts at the lowest level, so the view draws one colored bar and the lowest label before
	 * any password is set.
	 */
	private PassWordStrength mPassWordStrength=PassWordStrength.VeryWeak;
	private float mWidth;
	private float mHeight;
	private TextPaint mTextPaint;
	
	public ChangePswStrengthView(Context context) {
		this(context, null);
	}

	public ChangePswStrengthView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	public ChangePswStrengthView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext=context;
		
		float textSize = context.getResources().getDimension(R.dimen.text_size_middle);
		mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Cached here because onDraw bases all bar and text positions on these values.
		mWidth=getMeasuredWidth();
		mHeight=getMeasuredHeight();
	}
	
	private void setTextColor(int color){
		if(color!=mTextPaint.getColor()){
			mTextPaint.setColor(color);
		}
	}
	
	/**
	 * Red for the lowest two levels, orange for the middle four and green only for the top level.
	 * The value set before the switch is used only if no case matches.
	 */
	private int getColor(){
		int color=getResources().getColor(R.color.red);
		switch (mPassWordStrength) {
		case VeryWeak:
		case Weak:
			color=getResources().getColor(R.color.red);
			break;
		case Average:
		case Strong:
			color=getResources().getColor(R.color.orange);
			break;
		case VeryStrong:
		case Secure:
			color=getResources().getColor(R.color.orange);
			break;
		case VerySecure:
			color=getResources().getColor(R.color.green);
			break;
		}
		return color;
	}
	
	private void setRawTextSize(float textsize){
	}
	
	private String getText(){
		String text="";
		switch (mPassWordStrength) {
		case VeryWeak:
			text+= getResources().getString( R.string.passwrod_strength_veryweak);
			break;
		case Weak:
			text+= getResources().getString( R.string.passwrod_strength_weak);
			break;
		case Average:
			text+=getResources().getString( R.string.passwrod_strength_average);
			break;
		case Strong:
			text+=getResources().getString( R.string.passwrod_strength_strong);
			break;
		case VeryStrong:
			text+=getResources().getString( R.string.passwrod_strength_verystrong);
			break;
		case Secure:
			text+=getResources().getString( R.string.passwrod_strength_secure);
			break;
		case VerySecure:
			text+=getResources().getString( R.string.passwrod_strength_verysecure);
			break;
		}
		return text;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Paint p=new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		p.setColor(getColor());
		// Reserves 18 px for the six 3 px gaps, 5 px of margin and six text-size widths for the
		// label, then splits the rest by nine. For example, width 400 and text size 20 give
		// (400-18-5-120)/9 ≈ 28.6 px per bar.
		float eachWidth=(mWidth-18-5-mTextPaint.getTextSize()*6)/9;
		float left=0;
		// Bars run from top to mHeight-top, so they are centred vertically with a gap of one fifth
		// of the height left after the text size.
		float top=(mHeight-mTextPaint.getTextSize())/5;
		
		for(int i=0;i<7;i++){
			// The paint is never switched back, so every bar after the level's ordinal is grey. At
			// Average (ordinal 2), bars 0–2 are colored and bars 3–6 are grey.
			if(i>mPassWordStrength.ordinal()){
				p.setColor(this.mContext.getResources().getColor(R.color.fragment_share_nofocus_text));
			}
			RectF f=new RectF(left, top, left+eachWidth, mHeight-top);
			canvas.drawRoundRect(f, 5, 5, p);
			left=left+3+eachWidth;
		}
		
		String t=getText();
		// Treats each label char as about one text-size wide, so the label ends roughly half a
		// char inside the right edge.
		left=mWidth-(t.length()-0.5f)*mTextPaint.getTextSize();
		canvas.drawText(getText(), left, mHeight-top-mTextPaint.getTextSize()/5, mTextPaint);
	}
	
	/**
	 * A null password is ignored: the level stays as it was and nothing is redrawn.
	 */
	public void setPassWord(String password){
		if(password!=null){
			int digitCount=0;//数字个数
			int bigCharCount=0;//大写字母个数
			int smallCharCount=0;//小写字母个数
			int elseCharCount=0;//其它字符个数
			for(int i=0;i<password.length();i++){
				char temp=password.charAt(i);
				// Only ASCII digits (48–57), uppercase (65–90) and lowercase (97–122) get their
				// own counts. Everything else, including non-ASCII letters, counts as other.
				if(temp>=48&&temp<=57){
					digitCount++;
				}else if(temp>=65&&temp<=90){
					bigCharCount++;
				}else if(temp>=97&&temp<=122){
					smallCharCount++;
				}else{
					elseCharCount++;
				}
			}
			int score=0;
			// The five bands add up to at most 25+20+20+25+5 = 95, the exact threshold for the top
			// level.
			if(password.length()>=8){
				score+=25;
			}else if(password.length()>=5){
				score+=10;
			}
			
			if(digitCount>=3){
				score+=20;
			}else if(digitCount>=1){
				score+=10;
			}
			
			if(bigCharCount!=0&&smallCharCount!=0){
				score+=20;
			}else if(bigCharCount!=0||smallCharCount!=0){
				score+=10;
			}
			
			if(elseCharCount>1){
				score+=25;
			}else if(elseCharCount==1){
				score+=10;
			}
			
			// Bonus for mixing classes: 5 for all four, 3 for digits, letters and others, 2 for
			// digits with letters only.
			if(digitCount!=0&&smallCharCount!=0&&bigCharCount!=0&&elseCharCount!=0){
				score+=5;
			}else if(digitCount!=0&&(smallCharCount!=0||bigCharCount!=0)&&elseCharCount!=0){
				score+=3;
			}else if(digitCount!=0&&(smallCharCount!=0||bigCharCount!=0)){
				score+=2;
			}
			
			// For example, "Abc12345" scores 25 (length 8) + 20 (five digits) + 20 (both cases) +
			// 0 (no others) + 2 (digits and letters) = 67, which gives Strong.
			if(score>=95){
				mPassWordStrength=PassWordStrength.VerySecure;
			}else if(score>=80){
				mPassWordStrength=PassWordStrength.Secure;
			}else if(score>=70){
				mPassWordStrength=PassWordStrength.VeryStrong;
			}else if(score>=60){
				mPassWordStrength=PassWordStrength.Strong;
			}else if(score>=50){
				mPassWordStrength=PassWordStrength.Average;
			}else if(score>=25){
				mPassWordStrength=PassWordStrength.Weak;
			}else{
				mPassWordStrength=PassWordStrength.VeryWeak;
			}
			
			invalidate();
		}
	}
	
	/**
	 * Declaration order matters because onDraw compares bar indexes against ordinal().
	 */
	private enum PassWordStrength{
		VeryWeak,
		Weak,
		Average,
		Strong,
		VeryStrong,
		Secure,
		VerySecure
	}

}
