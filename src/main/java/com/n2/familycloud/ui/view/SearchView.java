/*
 * Collapsible search strip. Its inner layout is measured once at creation to find its natural
 * height, and the strip starts at height zero so the host can open it gradually through
 * setVisiableHeight. A click anywhere on it opens SearchActivity with the current list type passed
 * as an ordinal extra, with the transition animation turned off.
 */
package com.n2.familycloud.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.n2.familycloud.R;
import com.n2.familycloud.ui.SearchActivity;

public class SearchView extends LinearLayout implements View.OnClickListener {
	
	public enum ListSearchViewType {
		Catalog,
		SaftyBoxAndClassification,
		SaftyBoxAndMine,
		BT,
	}
	
	/**
	 * Natural height found by measureView; it is the upper bound for setVisiableHeight and the
	 * value getMaxHeight returns.
	 */
	private int mSearchHeight = 0;
	private LinearLayout mLayout;
	
	public SearchView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {	
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// Inflated without a parent, so it has no layout params yet, and measureView falls back to
		// match-parent width and wrap-content height.
		mLayout = (LinearLayout) inflater.inflate(R.layout.linearlayout_search, null);
		measureView(mLayout);
		mSearchHeight = mLayout.getMeasuredHeight();
		// The child is added with height 0, so the strip starts collapsed until setVisiableHeight
		// grows it.
		addView(mLayout, lp);
		setGravity(Gravity.BOTTOM);
		
		setOnClickListener(this);
	}
	
	private void measureView(LinearLayout view)
    {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null)
        {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        
        int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int tempHeight = p.height;
        int height;
        // A fixed positive height is measured exactly; anything else, including wrap-content, is
        // measured unconstrained to get the content's full height.
        if (tempHeight > 0)
        {
            height = MeasureSpec.makeMeasureSpec(tempHeight,
                    MeasureSpec.EXACTLY);
        }
        else
        {
            height = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, height);
    }
	
	public boolean setVisiableHeight(int height)
    {
        // Requests are clamped to 0..mSearchHeight: with a natural height of 120, a request of 200
        // sets 120 and a request of -5 sets 0.
        if (height < 0)
        {
            height = 0;
        }
        if (height > mSearchHeight)
        {
            height = mSearchHeight;
        }
        // Returns false when nothing changes so callers can skip work. The comparison uses the
        // last laid-out height, which lags setLayoutParams until the next layout pass.
        if (getVisiableHeight() == height)
        {
            return false;
        }
        else
        {
        	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLayout.getLayoutParams();
            lp.height = height;
            mLayout.setLayoutParams(lp);
            
            return true;
        }
    }
    
    public int getVisiableHeight()
    {
        return  mLayout.getHeight();
    }
    
    public int getMaxHeight()
    {
        return mSearchHeight;
    }

	@Override
	public void onClick(View v) {
		Intent mIntent = new Intent(getContext(), SearchActivity.class);
		
		// mListSearchViewType stays Catalog until setListSearchViewType is called.
		switch (mListSearchViewType) {
		case Catalog:
			// Only the Catalog type also adds the from flag.
			mIntent.putExtra("from", true);
			mIntent.putExtra("ListSearchViewType", ListSearchViewType.Catalog.ordinal());
			break;
		case SaftyBoxAndClassification:
			mIntent.putExtra("ListSearchViewType", ListSearchViewType.SaftyBoxAndClassification.ordinal());
			break;
		case SaftyBoxAndMine:
			mIntent.putExtra("ListSearchViewType", ListSearchViewType.SaftyBoxAndMine.ordinal());
			break;
		case BT:
			mIntent.putExtra("ListSearchViewType", ListSearchViewType.BT.ordinal());
			break;
		default:
			mIntent.putExtra("ListSearchViewType", ListSearchViewType.Catalog.ordinal());
			break;
		}
		
		// getContext must be an Activity for the cast that turns off the transition animation.
		getContext().startActivity(mIntent);
		((Activity) getContext()).overridePendingTransition(R.anim.activity_anim_noanim,
	   			R.anim.activity_anim_noanim);
		
		
	}	
	
	public void setListSearchViewType(ListSearchViewType type) {
		mListSearchViewType = type;
	}
	
	private ListSearchViewType mListSearchViewType = ListSearchViewType.Catalog;

}
