/*
 * Shows a full-width popup of eight toggleable labels with cancel and confirm buttons, and reports
 * the outcome through DismissResultListener. Each showAtLocation call builds a fresh Label from a
 * resource string array, so earlier selections are discarded. Each row tap flips one flag in
 * mCurrentLabel.labels, and then invalidateImageView repaints all eight icons from those flags.
 * Confirm with at least one flag set opens a CheckfileNameDialog, and that dialog's callback later
 * reports whether it returned any data. Every dismiss resets the hosting Activity window's alpha
 * to 1.
 */
package com.n2.familycloud.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.Label;
import com.n2.familycloud.ui.toast.ReminderToast;

import java.util.List;

/**
 * The Class LabelsPopwindow.
 */

public class LabelsPopwindow extends PopupWindow implements View.OnClickListener {

    /** The Constant TAG. */
    private static final String TAG = "LabelsPopwindow";

    /** The Constant DBG. */
    private static final boolean DBG = true;

    /** The m Context. */
    private Context mContext;

    /** The m Application. */
    private HybroadApplication mApplication;

    /** The m dismiss result listener. */
    private final DismissResultListener mDismissResultListener;

    /** The m obtain select data listener. */
    private final BottomView.ObtainSelectDataListener mObtainSelectDataListener;

    /** The m life layout. */
    private LinearLayout mLifeLayout;

    /** The m work layout. */
    private LinearLayout mWorkLayout;

    /** The m tourism layout. */
    private LinearLayout mTourismLayout;

    /** The m baby layout. */
    private LinearLayout mBabyLayout;

    /** The m beijing layout. */
    private LinearLayout mBeijingLayout;

    /** The m family layout. */
    private LinearLayout mFamilyLayout;

    /** The m friend layout. */
    private LinearLayout mFriendLayout;

    /** The m landscape layout. */
    private LinearLayout mLandscapeLayout;

    /** The m cancle. */
    private Button mCancle;

    /** The m confirm. */
    private Button mConfirm;

    /** The m image life. */
    private ImageView mImageLife;

    /** The m image work. */
    private ImageView mImageWork;

    /** The m image tourism. */
    private ImageView mImageTourism;

    /** The m image baby. */
    private ImageView mImageBaby;

    /** The m image beijing. */
    private ImageView mImageBeijing;

    /** The m image family. */
    private ImageView mImageFamily;

    /** The m image friend. */
    private ImageView mImageFriend;

    /** The m image landscape. */
    private ImageView mImageLandscape;

    /** The m height. */
    private int mHeight = 0;

    /** The m current label. */
    private Label mCurrentLabel = null;

    /**
     * Instantiates a new labels popwindow.
     * 
     * @param context
     *            the context
     * @param dismissResultListener
     *            the listener
     * @param oListener
     *            the obtain select data listener
     */

    @SuppressLint("InflateParams")
    public LabelsPopwindow(Context context,
            DismissResultListener dismissResultListener,
            BottomView.ObtainSelectDataListener oListener) {
        super(context);
        mContext = context;
        mApplication = (HybroadApplication) mContext.getApplicationContext();
        mDismissResultListener = dismissResultListener;
        mObtainSelectDataListener = oListener;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null root means the XML root's layout params are not applied, which is why width and
        // height are set explicitly on the popup just below.
        View view = inflater.inflate(R.layout.popwindow_labels, null);

        setContentView(view);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // initView runs afterwards and replaces this background and the outside-touch setting, so
        // its values are the ones in force.
        setBackgroundDrawable(mContext.getResources().getDrawable(
                R.color.transparent));
        // Passing 0 for both specs means UNSPECIFIED with size 0, so mHeight becomes the content's
        // natural height, known before the popup is ever shown.
        view.measure(0, 0);
        mHeight = view.getMeasuredHeight();

        initView(view);
    }

    /**
     * Inits the view.
     * 
     * @param view
     *            the views
     */
    private void initView(View view) {
        // These settings override the constructor's: a blank BitmapDrawable background, and
        // touches outside the popup no longer handled by it.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(false);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The layouts and images are looked up in the same order (life, work, tourism, baby,
        // beijing, family, friend, landscape). That order matches labels[0] to labels[7] in
        // onClick and invalidateImageView, so all three must change together.
        mLifeLayout = (LinearLayout) view
                .findViewById(R.id.linearlayout_addLabels_life);
        mWorkLayout = (LinearLayout) view
                .findViewById(R.id.linearlayout_addLabels_work);
        mTourismLayout = (LinearLayout) view
                .findViewById(R.id.linearlayout_addLabels_tourism);
        mBabyLayout = (LinearLayout) view
                .findViewById(R.id.linearlayout_addLabels_baby);
        mBeijingLayout = (LinearLayout) view
                .findViewById(R.id.linearlayout_addLabels_beijing);
        mFamilyLayout = (LinearLayout) view
                .findViewById(R.id.linearlayout_addLabels_family);
        mFriendLayout = (LinearLayout) view
                .findViewById(R.id.linearlayout_addLabels_friend);
        mLandscapeLayout = (LinearLayout) view
                .findViewById(R.id.linearlayout_addLabels_landscape);

        mImageLife = (ImageView) view.findViewById(R.id.imageview_addLabels_life);
        mImageWork = (ImageView) view.findViewById(R.id.imageview_addLabels_work);
        mImageTourism = (ImageView) view
                .findViewById(R.id.imageview_addLabels_tourism);
        mImageBaby = (ImageView) view.findViewById(R.id.imageview_addLabels_baby);
        mImageBeijing = (ImageView) view
                .findViewById(R.id.imageview_addLabels_beijing);
        mImageFamily = (ImageView) view
                .findViewById(R.id.imageview_addLabels_family);
        mImageFriend = (ImageView) view
                .findViewById(R.id.imageview_addLabels_friend);
        mImageLandscape = (ImageView) view
                .findViewById(R.id.imageview_addLabels_landscape);

        mCancle = (Button) view.findViewById(R.id.button_lable_cancel);
        mConfirm = (Button) view.findViewById(R.id.button_lable_sure);

        // Only the row layouts get the listener, so a tap anywhere on a row toggles its label.
        mLifeLayout.setOnClickListener(this);
        mWorkLayout.setOnClickListener(this);
        mTourismLayout.setOnClickListener(this);
        mBabyLayout.setOnClickListener(this);
        mBeijingLayout.setOnClickListener(this);
        mFamilyLayout.setOnClickListener(this);
        mFriendLayout.setOnClickListener(this);
        mLandscapeLayout.setOnClickListener(this);

        mCancle.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Label clicks read mCurrentLabel, which only showAtLocation creates through initLabels,
        // so the popup must have been shown that way before any click arrives.
        switch (v.getId()) {
        case R.id.linearlayout_addLabels_life:
            // The ternary just flips the flag. If labels[0] starts false, one tap makes it true
            // and a second tap makes it false again.
            mCurrentLabel.labels[0] = !mCurrentLabel.labels[0] ? true : false;
            break;
        case R.id.linearlayout_addLabels_work:
            mCurrentLabel.labels[1] = !mCurrentLabel.labels[1] ? true : false;
            break;
        case R.id.linearlayout_addLabels_tourism:
            mCurrentLabel.labels[2] = !mCurrentLabel.labels[2] ? true : false;
            break;
        case R.id.linearlayout_addLabels_baby:
            mCurrentLabel.labels[3] = !mCurrentLabel.labels[3] ? true : false;
            break;
        case R.id.linearlayout_addLabels_beijing:
            mCurrentLabel.labels[4] = !mCurrentLabel.labels[4] ? true : false;
            break;
        case R.id.linearlayout_addLabels_family:
            mCurrentLabel.labels[5] = !mCurrentLabel.labels[5] ? true : false;
            break;
        case R.id.linearlayout_addLabels_friend:
            mCurrentLabel.labels[6] = !mCurrentLabel.labels[6] ? true : false;
            break;
        case R.id.linearlayout_addLabels_landscape:
            mCurrentLabel.labels[7] = !mCurrentLabel.labels[7] ? true : false;
            break;

        case R.id.button_lable_cancel:
            // Both buttons go through exceLabel, and the flag decides whether this is cancel or
            // confirm.
            exceLabel(false);
            break;
        case R.id.button_lable_sure:
            exceLabel(true);
            break;

        default:
            break;
        }
        // This runs after every branch, including cancel and confirm once the popup is dismissed,
        // and repaints all eight icons from the current flags.
        invalidateImageView(mCurrentLabel);
    }

    /**
     * Inits the labels.
     */
    private void initLabels() {
        // A new Label is built on each call from the labels_defult array, so every show starts
        // from that array's defaults and not from the last selection.
        mCurrentLabel = new Label(mContext.getResources().getStringArray(
                R.array.labels_defult));
        invalidateImageView(mCurrentLabel);
    }

    /**
     * Exce label.
     * 
     * @param isFag
     *            the is fag
     */
    private void exceLabel(boolean isFag) {

        // With no label selected, only a toast appears and the popup stays open. Both buttons come
        // here, and cancel (isFag false) only closes the popup.
        if (!isFag) {
            dismiss();
            return;
        }
        // Whether any label counts as selected is decided entirely by Label.hasLabel.
        if (!mCurrentLabel.hasLabel()) {
            ReminderToast
                    .show(mContext, R.string.input_label_can_opration);
        } else {
            // The dialog receives the select-data listener. This popup dismisses right after
            // showing it, so mDismissResultListener hears about the result later, through the
            // callback.
            CheckfileNameDialog dialog = new CheckfileNameDialog(mContext, mObtainSelectDataListener);
            dialog.setOnCheckCallBack(new CheckfileNameDialog.OnCheckCallBack() {
                
                @Override
                public void check(List<CloudObjectData> list) {
                    if (mDismissResultListener != null ) {
                        // A null or empty list reports false, and a list of 3 items reports true.
                        // With no listener set, nothing is reported.
                        if(list!=null&&list.size()>0){
                            mDismissResultListener.onResult(true);
                        }else{
                            mDismissResultListener.onResult(false);
                        }
                    }
                }
            });
            dialog.show();
            dismiss();
            
        }
    }

    /**
     * Invalidate image view.
     * 
     * @param lable
     *            the label
     */
    private void invalidateImageView(Label lable) {

        // Each flag picks the selected (_s) or normal (_n) icon. Both branches set an image, so
        // every icon matches its current flag whatever it showed before.
        if (lable.labels[0]) {
            mImageLife.setImageResource(R.drawable.icon_add_labels_s);
        } else {
            mImageLife.setImageResource(R.drawable.icon_add_labels_n);

        }

        if (lable.labels[1]) {
            mImageWork.setImageResource(R.drawable.icon_add_labels_s);
        } else {
            mImageWork.setImageResource(R.drawable.icon_add_labels_n);

        }

        if (lable.labels[2]) {
            mImageTourism.setImageResource(R.drawable.icon_add_labels_s);
        } else {
            mImageTourism.setImageResource(R.drawable.icon_add_labels_n);

        }

        if (lable.labels[3]) {
            mImageBaby.setImageResource(R.drawable.icon_add_labels_s);
        } else {
            mImageBaby.setImageResource(R.drawable.icon_add_labels_n);

        }
        if (lable.labels[4]) {
            mImageBeijing.setImageResource(R.drawable.icon_add_labels_s);
        } else {
            mImageBeijing.setImageResource(R.drawable.icon_add_labels_n);

        }
        if (lable.labels[5]) {
            mImageFamily.setImageResource(R.drawable.icon_add_labels_s);
        } else {
            mImageFamily.setImageResource(R.drawable.icon_add_labels_n);

        }
        if (lable.labels[6]) {
            mImageFriend.setImageResource(R.drawable.icon_add_labels_s);
        } else {
            mImageFriend.setImageResource(R.drawable.icon_add_labels_n);

        }
        if (lable.labels[7]) {
            mImageLandscape.setImageResource(R.drawable.icon_add_labels_s);
        } else {
            mImageLandscape.setImageResource(R.drawable.icon_add_labels_n);

        }
    }

    /**
     * Dismiss.
     */
    @Override
    public void dismiss() {

        // The window alpha returns to 1 after the popup closes, on every dismiss call including
        // cancel and confirm.
        super.dismiss();
        backgroundAlpha(mContext, 1f);
    }

    /* (non-Javadoc)
     * @see android.widget.PopupWindow#showAtLocation(android.view.View, int, int, int)
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Labels are reset and icons repainted before the popup appears, so the first frame shows
        // the defaults.
        initLabels();

        // The y offset passed on is reduced by the measured content height. For example, y = 1200
        // with mHeight = 400 becomes 800.
        super.showAtLocation(parent, gravity, x, y - mHeight);
    }

    /**
     * The Interface DismissResultListener.
     */
    public interface DismissResultListener {

        /**
         * On result.
         * 
         * @param isAdd
         *            whether the check found data
         */
        void onResult(boolean isAdd);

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
        // The context is cast to Activity, so this needs an Activity context. The alpha applies to
        // the Activity's own window, and FLAG_DIM_BEHIND is added on every call and never cleared
        // here.
        LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) context).getWindow().setAttributes(lp);
    }

}
