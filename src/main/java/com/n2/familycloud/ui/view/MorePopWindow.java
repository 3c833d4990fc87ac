/*
 * Shows a popup with four feedback options and reports the tapped one as an AdviceType to
 * DismissResultListener. The popup closes right after any tap. The window alpha of the hosting
 * Activity is reset to 1 both in the dismiss override and in an OnDismissListener, which covers
 * closings that skip onClick, such as an outside touch. The context must be an Activity, and for
 * the dismiss listener a FragmentActivity.
 */
package com.n2.familycloud.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;

/**
 * The Class MorePopWindow.
 */
public class MorePopWindow extends PopupWindow implements View.OnClickListener {

    /** The Constant TAG. */
    private static final String TAG = "MorePopWindow";

    /** The Constant BUG. */
    private static final boolean BUG = true;

    /** The context. */
    private Context mContext;

    /** The m hybroad appliation. */
    private HybroadApplication mHybroadAppliation;

    private HybroadApplication mAppliation;

    /** The m dismiss result listener. */
    private DismissResultListener mDismissResultListener;

    /** The "not used" option. */
    private TextView mRadioButtonNotUse;

    /** The "advice" option. */
    private TextView mRadioButtonAdvice;

    /** The "has error" option. */
    private TextView mRadioButtonWromg;

    /** The "other" option. */
    private TextView mRadioButtonOther;

    private View mParentView;

    private boolean mRefreshFlag = false;

    /**
     * The Enum AdviceType.
     */
    public enum AdviceType {

        /** The UnUsed. */
        UnUsed,
        /** The Advice. */
        Advice,
        /** The Has Error. */
        HasError,
        /** The Other. */
        Other;
    }

    /**
     * The Interface DismissResultListener.
     */
    public interface DismissResultListener {

        /**
         * On result.
         * 
         * @param type
         *            the type
         */
        void onResult(AdviceType type);

    }

    /**
     * Instantiates a new more pop window.
     * 
     * @param context
     *            the context
     * @param app
     *            the app
     * @param listener
     *            the listener
     */
    public MorePopWindow(Context context, HybroadApplication app,
            DismissResultListener listener) {
        super(context);
        mContext = context;
        mHybroadAppliation = app;
        mDismissResultListener = listener;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout must contain the four option views that initView looks up by id.
        View view = inflater.inflate(R.layout.fragment_mine_notuse, null);
        setContentView(view);
        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(mContext.getResources().getDrawable(
                R.color.transparent));
        // This listener runs on every dismissal, including outside touches and back presses that
        // never reach onClick, so the alpha is always restored. It casts the context to
        // FragmentActivity.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha((FragmentActivity) mContext, 1f);
            }
        });
        initView(view);
    }

    /**
     * Inits the view.
     * 
     * @param view
     *            the views
     */
    private void initView(View view) {
        mRadioButtonNotUse = (TextView) view
                .findViewById(R.id.fragment_advice_rb_notuse);
        mRadioButtonAdvice = (TextView) view
                .findViewById(R.id.fragment_advice_rb_give);
        mRadioButtonWromg = (TextView) view
                .findViewById(R.id.fragment_advice_rb_wrong);
        mRadioButtonOther = (TextView) view
                .findViewById(R.id.fragment_advice_rb_other);
        // All four options share this class's onClick, which tells them apart by view id.
        mRadioButtonNotUse.setOnClickListener(this);
        mRadioButtonAdvice.setOnClickListener(this);
        mRadioButtonWromg.setOnClickListener(this);
        mRadioButtonOther.setOnClickListener(this);
    }

    /**
     * Dismiss.
     */
    @Override
    public void dismiss() {
        // An explicit dismiss also restores alpha directly. The OnDismissListener then sets the
        // same value 1f, so the second call changes nothing visible.
        super.dismiss();
        backgroundAlpha(mContext, 1f);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // The type starts as UnUsed, so a click from a view that matches no case reports UnUsed.
        AdviceType type = AdviceType.UnUsed;
        switch (v.getId()) {
            case R.id.fragment_advice_rb_notuse:
                // Each branch highlights only the tapped option with its position drawable (top,
                // mid or bottom) and resets the other three to bg_cancel.
                mRadioButtonNotUse.setBackgroundResource(R.drawable.suggest_list_top);
                mRadioButtonAdvice.setBackgroundResource(R.drawable.bg_cancel);
                mRadioButtonWromg.setBackgroundResource(R.drawable.bg_cancel);
                mRadioButtonOther.setBackgroundResource(R.drawable.bg_cancel);
                type = AdviceType.UnUsed;
                break;
            case R.id.fragment_advice_rb_give:
                mRadioButtonNotUse.setBackgroundResource(R.drawable.bg_cancel);
                mRadioButtonAdvice.setBackgroundResource(R.drawable.suggest_list_mid);
                mRadioButtonWromg.setBackgroundResource(R.drawable.bg_cancel);
                mRadioButtonOther.setBackgroundResource(R.drawable.bg_cancel);
                type = AdviceType.Advice;
                break;
            case R.id.fragment_advice_rb_wrong:
                mRadioButtonNotUse.setBackgroundResource(R.drawable.bg_cancel);
                mRadioButtonAdvice.setBackgroundResource(R.drawable.bg_cancel);
                mRadioButtonWromg.setBackgroundResource(R.drawable.suggest_list_mid);
                mRadioButtonOther.setBackgroundResource(R.drawable.bg_cancel);
                type = AdviceType.HasError;
                break;
            case R.id.fragment_advice_rb_other:
                mRadioButtonNotUse.setBackgroundResource(R.drawable.bg_cancel);
                mRadioButtonAdvice.setBackgroundResource(R.drawable.bg_cancel);
                mRadioButtonWromg.setBackgroundResource(R.drawable.bg_cancel);
                mRadioButtonOther.setBackgroundResource(R.drawable.suggest_list_bottom);
                type = AdviceType.Other;
                break;
            default:
                break;
        }
        // The listener is told before the popup closes. With a null listener the popup just
        // closes.
        if (mDismissResultListener != null) {
            mDismissResultListener.onResult(type);
        }
        this.dismiss();
    }

    /**
     * Background alpha.
     * 
     * @param context
     *            the context
     * @param bgAlpha
     *            the bg alpha
     */
    @SuppressLint("NewApi")
    public void backgroundAlpha(Context context, float bgAlpha) {
        // Same window update as in LabelsPopwindow: this needs an Activity context and adds
        // FLAG_DIM_BEHIND on every call.
        LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().addFlags(
            WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) context).getWindow().setAttributes(lp);
    }

}
