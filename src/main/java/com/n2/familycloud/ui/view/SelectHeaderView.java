/*
 * A header bar that inflates its own layout with a back icon, a title and a select-all label, and
 * reports taps to one registered listener as integer codes. The select-all label's text doubles as
 * its toggle state: a tap compares the shown text with the select-all string to decide which code
 * to report and which text to show next. Hiding the view with GONE, or calling setSelectAll, sets
 * that text directly.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;

public class SelectHeaderView extends RelativeLayout implements View.OnClickListener{
    private static final String TAG = "SelectHeaderView";
    /**
     * Turns on the debug log of each count passed to setSelectCount.
     */
    private static final boolean BUG = true;
    private ImageView mBackIV;
    private TextView mTitleView;
    private TextView mSelectAllView;
    private Context mContext;
    private OnClickListener mClickListener = null;
    /**
	 * @return the mTitleView
	 */
	public TextView getmTitleView() {
		return mTitleView;
	}

	/**
	 * @param mTitleView the mTitleView to set
	 */
	public void setmTitleView(TextView mTitleView) {
		this.mTitleView = mTitleView;
	}

	public SelectHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public SelectHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SelectHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    /**
     * Shared by all three constructors; the layout must be inflated into this view before the
     * lookups below, or they return null and registering the listeners would throw.
     */
    private void initView(Context context) {
        mContext = context;
        inflate(mContext, R.layout.file_detail_header_layout, this);
        
        mBackIV = (ImageView) findViewById(R.id.select_headerview_back);
        mTitleView = (TextView) findViewById(R.id.selectheaderview_title);
        mSelectAllView = (TextView) findViewById(R.id.selectheaderview_selectall);
        mBackIV.setOnClickListener(this);
        mSelectAllView.setOnClickListener(this);
    }
    
    /**
     * 设置选中的文件
     * @param count 文件个数
     */
    public void setSelectCount(final int count) {
        if (BUG) Log.d(TAG,"count:" + count);
        // The title is the selected prefix, then the count, then the file suffix, with no spaces
        // added; count 3 gives prefix + "3" + suffix.
        mTitleView.setText(mContext.getString(R.string.selectheaderview_selected)
                                + count + mContext.getString(R.string.selectheaderview_selected_file));
    }
    /**
     * 设置回调函数
     * @param onClickListener 回调
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        // Takes this class's own OnClickListener, so it overloads the View listener setter rather
        // than replacing it; only one listener is kept, and null silences every callback.
        this.mClickListener = onClickListener;
    }
    
    /**
     * Codes passed to onClick: BACK for the back icon, and SELECTALL or SELECTNONE for the toggle
     * label.
     */
    public interface OnClickListener {
        int BACK = 0;
        int SELECTALL = 1;
        int SELECTNONE= 2;
        /**
         * 文件头的按钮点击回调
         * @param index
         */
        public void onClick(int index);
    }

    @Override
    public void onClick(View v) {
        // Taps on the two child views arrive here because initView registers this view as their
        // View listener.
        switch (v.getId()) {
        case R.id.select_headerview_back :
            if (mClickListener != null) mClickListener.onClick(OnClickListener.BACK);
            break;
        case R.id.selectheaderview_selectall:
            final String text = mSelectAllView.getText().toString();
            // When the label reads select-all, the tap reports SELECTALL and flips the label to
            // select-none; otherwise it does the reverse, so the label shows the action the next
            // tap will take.
            if (text.equals(mContext.getString(R.string.selectheaderview_selectall))){
                mSelectAllView.setText(mContext.getString(R.string.selectheaderview_selectnone));
                if (mClickListener != null) mClickListener.onClick(OnClickListener.SELECTALL);
            } else {
                mSelectAllView.setText(mContext.getString(R.string.selectheaderview_selectall));
                if (mClickListener != null) mClickListener.onClick(OnClickListener.SELECTNONE);
            }
        default:
            break;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding with GONE resets the toggle, so the header reappears offering select-all;
        // INVISIBLE keeps the current label.
        if (visibility == View.GONE) {
            mSelectAllView.setText(mContext.getString(R.string.selectheaderview_selectall));
        }
    }
    /**
     * 设置是否需要全选
     * @param selectAll true 全选，false不需要全选
     */
    public void setSelectAll(final boolean selectAll) {
        // true shows the select-none label, the same state as after a select-all tap, so the next
        // tap reports SELECTNONE.
        if (selectAll) {
            mSelectAllView.setText(mContext.getString(R.string.selectheaderview_selectnone));
        } else {
            mSelectAllView.setText(mContext.getString(R.string.selectheaderview_selectall));
        }
    }
}
