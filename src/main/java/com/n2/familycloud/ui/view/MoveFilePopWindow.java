/*
 * Shows a full-screen popup around one text field, used either as a path picker or as a titled
 * input. The two constructors that take a listener call initView: tapping the field starts
 * SelectPathActivity, and setTip fills it with a path, shown with disk names in place of mount
 * directories when the type is 302. The title/content constructor calls initViewSetTitle and has
 * no listener. Confirm rejects text containing any of / : * ? " < > |, otherwise it reports mType
 * through OnResusltHybroadDialog and closes. Cancel only closes.
 */
package com.n2.familycloud.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.ui.SelectPathActivity;
import com.n2.familycloud.ui.toast.ReminderToast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Class MoveFilePopWindow.
 */

public class MoveFilePopWindow extends PopupWindow
                              implements
                                View.OnClickListener {

    /** The Constant TAG. */
    private static final String TAG = "MoveFilePopWindow";

    /** The Constant BUG. */
    private static final boolean BUG = true;

    private int mId = 0;

    /**
     * Set by setType and returned by onResult on confirm. A value of 302 switches setTip into
     * disk-name display.
     */
    private int mType = 0;

    private String mMntdir;

    /** The m Context. */
    private Context mContext;

    private HybroadApplication mAppliation;

    private TextView cancel;

    private TextView confirm;

    private TextView fileName;

    private TextView title;

    /**
     * Only the title/content constructor sets mTitle and mContent, which become the title text and
     * the field hint.
     */
    private String mTitle;

    private String mContent;

    /**
     * fileName must already exist, which every constructor guarantees. The raw path is kept in
     * mPath and only the displayed text may be rewritten. The field is made unclickable first and
     * made clickable again only in the type 302 path case.
     */
    public void setTip(String tip) {
        fileName.setClickable(false);
        this.mPath = tip;
        // Example: tip "/mnt/usb/a" with a disk whose mount dir is "/mnt/usb" and whose name is
        // "U1" is displayed as "U1/a". A 302 tip without "/" is shown as is and stays unclickable.
        if (mType == 302) {
            if (tip.contains("/")) {
                if (mAppliation != null) {
                    List<CloudObjectData> lists = N2Database.getDiskData();
                    // The first disk whose mount dir prefixes the tip wins because of the break.
                    // String.replace swaps every occurrence of that mount dir, not only the
                    // prefix.
                    for (int i = 0; i < lists.size(); i++) {
                        if (tip.startsWith(lists.get(i).getMntDir())) {
                            String replace = lists.get(i).getMntDir();
                            tip = tip.replace(replace, lists.get(i).getName());
                            break;
                        }
                    }
                }
                fileName.setClickable(true);
            } else {
                fileName.setText(tip);
                return;
            }
        }
        fileName.setText(tip);
    }

    /**
     * A visible field returns the raw mPath, not the text shown. In the example above that is
     * "/mnt/usb/a", not "U1/a".
     */
    public String getTip() {
        String string = "";
        if (fileName.getVisibility() == View.VISIBLE) {
            string = mPath;
        } else {
            string = fileName.getText().toString();
        }
        return string;
    }

    /**
     * getTip returns this until setTip replaces it.
     */
    private String mPath = "/mnt/usb/";

    public MoveFilePopWindow(Context context, HybroadApplication app,
            OnResusltHybroadDialog onResusltHybroadDialog) {
        super(context);
        mContext = context;
        mAppliation = app;
        mOnResusltHybroadDialog = onResusltHybroadDialog;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.catalog_move_file_popwindow, null);
        setContentView(view);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(mContext.getResources().getDrawable(
                R.color.transparent));
        initView(view);
    }

    /**
     * No result listener is set here, so confirm only validates the text and closes, and tapping
     * the field opens nothing.
     */
    public MoveFilePopWindow(Context context, Activity activity, String title, String content) {
        super(context);
        mContext = context;
        mTitle = title;
        mContent = content;
        mAppliation = (HybroadApplication) activity.getApplication();
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.catalog_move_file_popwindow, null);
        setContentView(view);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(mContext.getResources().getDrawable(
                R.color.transparent));
        initViewSetTitle(view);
    }

    public void setType(int type) {
        this.mType = type;

    }

    public MoveFilePopWindow(Context context, Activity activity,
            OnResusltHybroadDialog onResusltHybroadDialog) {
        super(context);
        mContext = context;

        mAppliation = (HybroadApplication) activity.getApplication();
        mOnResusltHybroadDialog = onResusltHybroadDialog;

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.catalog_move_file_popwindow, null);
        setContentView(view);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(mContext.getResources().getDrawable(
                R.color.transparent));
        initView(view);
    }

    /**
     * Inits the view.
     * 
     * @param view
     *            the views
     */
    private void initView(View view) {

        cancel = (TextView) view.findViewById(R.id.pop_cancel);

        confirm = (TextView) view.findViewById(R.id.pop_confirm);

        fileName = (TextView) view.findViewById(R.id.pop_move_file_name);
                         
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
        // Request code 52 sends the picked result to the hosting Activity's onActivityResult, not
        // to this class. Any exception, such as a context that is not an Activity, is printed and
        // swallowed.
        fileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(mContext,
                            SelectPathActivity.class);
                    ((Activity) mContext).startActivityForResult(intent, 52);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
    private void initViewSetTitle(View view) {

        cancel = (TextView) view.findViewById(R.id.pop_cancel);

        confirm = (TextView) view.findViewById(R.id.pop_confirm);

        fileName = (TextView) view.findViewById(R.id.pop_move_file_name);
        
        title = (TextView) view.findViewById(R.id.title);
        // The content string is only a hint, so getEidtTextContent returns an empty string until
        // the user types.
        fileName.setHint(mContent);
        
        title.setText(mTitle);
                         

        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    /**
     * This returns the displayed text, which after setTip in type 302 may be the disk-name form
     * rather than mPath.
     */
    public String getEidtTextContent() {

        return fileName.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_cancel:
                dismiss();
                break;
            case R.id.pop_confirm:
                // In the Java string, \\: reaches the regex as an escaped colon, so the class is /
                // : * ? " < > |. For example, "a:b" shows a toast and the popup stays open.
                Pattern compile = Pattern.compile("[/\\:*?\"<>|]");
                Matcher matcher = compile.matcher(fileName.getText().toString());

                // 如果是true found
                if (matcher.find()) {
                    ReminderToast.show(mContext,
                                mContext.getString(R.string.wriright));
                    break;
                }

                if (mOnResusltHybroadDialog != null) {
                    // Only confirm reports, always with true. Cancel closes without calling the
                    // listener.
                    mOnResusltHybroadDialog.onResult(mType, true);
                }
                dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * The Interface OnResusltHybroadDialog.
     */
    public interface OnResusltHybroadDialog {

        /**
         * On result.
         * 
         * @param type
         *            the type
         */
        void onResult(int type, boolean isConfirm);

    }

    /**
     * This stays null for the title/content constructor, so its confirm only dismisses.
     */
    private OnResusltHybroadDialog mOnResusltHybroadDialog;

    public void setData(String mntdir, int id) {
        this.mMntdir = mntdir;
        this.mId = id;

    }

}
