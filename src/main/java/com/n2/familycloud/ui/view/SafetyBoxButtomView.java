/*
 * Bottom action bar for safety-box items. Clicks on its four checked text views go to onClick.
 * While the network is down or the XMPP login state is not 2, every action is refused. Otherwise
 * onClick configures one shared HybroadDialog for the pressed action. A confirmed result comes
 * back through mOnResusltHybroadDialog, which hands it to the rename, move or delete helper; these
 * send an XMPP task or open the CheckfileNameDialog. setObtainSelectDataListener must be called
 * before the move, delete or download actions can work, because only that call creates the
 * CheckfileNameDialog.
 */
package com.n2.familycloud.ui.view;

import a_vcard.android.util.Log;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudFolderData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.xmpp.ParseAppCommand;
import com.n2.familycloud.xmpp.ParseJson;
import com.n2.familycloud.xmpp.XmppDatabaseTask;

import java.util.List;

/**
 * Bottom bar of the safety box; contains remove, download, delete and rename.
 */
public class SafetyBoxButtomView extends RelativeLayout implements View.OnClickListener{
    private static final String TAG = SafetyBoxButtomView.class.getSimpleName();
    private static final boolean BUG = true;
    
    private Context mContext;
    private HybroadApplication mAppliation;
    
    private CheckedTextView mRemoveView;
    private CheckedTextView mDownloadView;
    private CheckedTextView mDeleteView;
    private CheckedTextView mRenameView;
    
    /**
     * Number of selected items, set by setCount; it only shapes the delete prompt text and whether
     * rename is enabled.
     */
    private int mCount;

    /**
     * Asked to redraw the given items after a rename and from the CheckfileNameDialog check
     * callback; may stay null.
     */
    private OnRefreshSafetyBoxUIListener mOnRefreshUIListener = null;
    
    private BottomView.ObtainSelectDataListener mObtainSelectDataListener = null;
    
    /**
     * Created only in setObtainSelectDataListener and used by the download, delete and move paths,
     * so it is null until that call.
     */
    private CheckfileNameDialog mCheckfileNameDialog;
    
    /**
     * One dialog shared by move, delete and rename, created on the first such click. Each click
     * resets its type, title and tip, and when the result comes back the tip is read as the move
     * destination or the new name.
     */
    private HybroadDialog mHybroadDialog;
    
    /**
     * Selection captured when rename is pressed and reused by exceRename after the dialog
     * confirms.
     */
    private List<CloudObjectData> mList;
    
    public interface OnRefreshSafetyBoxUIListener{
        public void onRefresh(List<CloudObjectData> datas);
    }
    
    public SafetyBoxButtomView(final Context context) {
        super(context);
        initView(context);
    }

    public SafetyBoxButtomView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    public SafetyBoxButtomView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    /**
     * Every constructor ends here; the layout is inflated into this view, so the four IDs must
     * exist in safety_box_buttom_view.
     */
    private void initView(Context context) {
        mContext = context;
        mAppliation = (HybroadApplication) mContext.getApplicationContext();
        View view = inflate(mContext, R.layout.safety_box_buttom_view, this);
        mRemoveView = (CheckedTextView) view.findViewById(R.id.view_safety_bottom_remove);
        mDownloadView = (CheckedTextView) view.findViewById(R.id.view_safety_bottom_download);
        mDeleteView = (CheckedTextView) view.findViewById(R.id.view_safety_bottom_delete);
        mRenameView = (CheckedTextView) view.findViewById(R.id.view_safety_bottom_rename);
        
        mRemoveView.setOnClickListener(this);
        mDownloadView.setOnClickListener(this);
        mDeleteView.setOnClickListener(this);
        mRenameView.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // login state 2 means logged in
        if (!mAppliation.getNetWorkState()|| mAppliation.getXmppInteractiveManager().getLoginState() != 2) {
            ReminderToast.show(mContext, R.string.error_100000);
        } else {
            switch (v.getId()) {
                case R.id.view_safety_bottom_remove:
                    if (mHybroadDialog == null) {
                        mHybroadDialog = new HybroadDialog(mContext, mAppliation, mOnResusltHybroadDialog);
                    }
                    // onResult sends an operation of 311 to exceRemoveFromSaftyBox, matching the
                    // type set here.
                    mHybroadDialog.setType(311);
                    mHybroadDialog.setTitle(R.string.from_safetyBox_to);
                    mHybroadDialog.showNext(true); // 显示下一步按钮
                    // The tip starts as the application's move path and is later passed on as the
                    // destination; setPath can replace it while the dialog exists.
                    mHybroadDialog.setTip(mAppliation.getMovePath());
                    mHybroadDialog.show(); // 显示对话框
                    mHybroadDialog.setCanceledOnTouchOutside(true);
                    break;
                case R.id.view_safety_bottom_download:
                    // exceDownload either asks for storage permission or opens the
                    // CheckfileNameDialog; its return value changes nothing here.
                    if (exceDownload()) {
                    } else {
                    }
                    break;
                case R.id.view_safety_bottom_delete:
                    // Delete Data
                    if (mHybroadDialog == null) {
                        mHybroadDialog = new HybroadDialog(mContext, mAppliation, mOnResusltHybroadDialog);
                    }
                    mHybroadDialog.setType(304);
                    mHybroadDialog.setTitle(R.string.hybroaddialog_delete);
                    // Exactly one item picks the singular string, and any other count, including
                    // zero, picks the plural. For a count of 3 the tip is the question text, the
                    // delete text, 3 and the item string joined with no spaces.
                    if (mCount  == 1) {
                        mHybroadDialog.setTip(mContext.getString(R.string.hybroaddialog_wheter) + mContext.getString(R.string.hybroaddialog_delete) + mCount + mContext.getString(R.string.selectheaderview_selected_file));
                    } else {
                        mHybroadDialog.setTip(mContext.getString(R.string.hybroaddialog_wheter) + mContext.getString(R.string.hybroaddialog_delete) + mCount + mContext.getString(R.string.selectheaderview_selected_item));
                    }
                    mHybroadDialog.show();
                    break;
                case R.id.view_safety_bottom_rename:
                    // Rename
                    if (mObtainSelectDataListener != null) {
                        // The selection is read fresh on each press; without a listener the
                        // previous mList is reused.
                        mList = mObtainSelectDataListener.getSelectData();
                    }
                    // Rename works on exactly one item, so with zero or several selected items the
                    // press does nothing.
                    if (mList == null ||mList.size() != 1) {
                        return;
                    }
                    if (mHybroadDialog == null) {
                        mHybroadDialog = new HybroadDialog(mContext, mAppliation, mOnResusltHybroadDialog);
                    }
                    mHybroadDialog.showNext(false); // 重命名不显示下一步
                    mHybroadDialog.setType(399);
                    mHybroadDialog.setTitle(R.string.view_home_bottom_rename);
                    CloudObjectData data = mList.get(0);
                    // Stored names may start with the item ID and '^', and the dialog shows only
                    // the rest. For ID 7 and name 7^a.txt the tip is a.txt and the prefix 7^ is
                    // passed on separately.
                    if (data.getName().startsWith(data.getId() + "^")) {
                        mHybroadDialog.setPrefixName(data.getId() + "^");
                    }
                    mHybroadDialog.setTip(data.getName().replace(data.getId() + "^", ""));
                    mHybroadDialog.show(); // 显示对话框
                    break;
                default:
                    break;
            }
        }
    }
    
    private HybroadDialog.OnResusltHybroadDialog mOnResusltHybroadDialog = new HybroadDialog.OnResusltHybroadDialog() {
        @Override
        public void onResult(int operation, boolean isTrue) {
            if (isTrue) {
                if (operation == 399) { // 重命名
                    // A new name containing a slash is dropped silently, because exceRename builds
                    // the new path by appending the name to the parent directory.
                    if (!mHybroadDialog.getTip().contains("/")) {
                        exceRename();
                    }
                } else if (operation == 311) { // 移动到
                    exceRemoveFromSaftyBox();
                } else if (operation == 304) {
                    exceDelete();
                }
            }
        }
    };
    
    /**
     * Rename
     */
    private void exceRename() {
        if (mList == null ||mList.size() != 1) {
            if (BUG) Log.i(TAG, "List = NULL or list.size != 1");
        }
        // The old absolute path comes from the folder or file lookup, depending on the item's
        // class. The new path keeps everything up to the last slash and swaps in the dialog tip,
        // so /a/b/old.txt with tip new.txt gives /a/b/new.txt.
        XmppDatabaseTask task = new XmppDatabaseTask();
        if (!mHybroadDialog.getTip().contains("/")) {
            String oldPath = null;
            String newPath = null;
            if (mList.get(0) instanceof CloudFolderData) {
                oldPath = N2Database.getFolderAbsolutePath(mList.get(0).getMntDir(),mList.get(0).getId());
            } else {
                oldPath = N2Database.getFileAbsolutePath(mList.get(0).getMntDir(),mList.get(0).getId());
            }
            newPath = oldPath;
            // A null path from the database ends the rename before anything is sent; newPath was
            // just copied from oldPath, so only oldPath decides.
            if (oldPath == null || newPath == null ) {
                return;
            }
            newPath = newPath.substring(0, newPath.lastIndexOf("/") + 1) + mHybroadDialog.getTip();
            task.addNewCmd(399, new ParseJson(mContext, mAppliation).parse(302, oldPath, newPath));
            
            // When online, updateFileVisible is called with 1 for the item before the command is
            // sent. Offline, nothing is sent and only the error toast appears.
            if (mAppliation.getNetWorkState()) {
                N2Database.updateFileVisible(mList.get(0).getMntDir(), mList.get(0).getId(), 1);
                mAppliation.getXmppInteractiveManager().sendMessageXmpp(task);
                ReminderToast.show(mContext, R.string.renaming);
            } else {
                ReminderToast.show(mContext, R.string.error_100000);
            }
            // The host is asked to refresh with the renamed item whether or not the message was
            // sent.
            if (mOnRefreshUIListener != null) {
                mOnRefreshUIListener.onRefresh(mList);
            }
        }
    }
    
    /**
     * Download data
     */
    @SuppressLint("InlinedApi") private boolean exceDownload() {
        // Without write permission, read and write storage are requested with request code 100,
        // and the hosting Activity receives the answer; mContext must be an Activity for the cast.
        // The download dialog opens only when permission is already granted, so the user must
        // press again after granting.
        if (ContextCompat.checkSelfPermission(mContext,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mContext,
                    new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            return false;
        } else {
            mCheckfileNameDialog.setData(215,mAppliation.getDownLoadURL());
            mCheckfileNameDialog.show();
            return true;
        }
    }
    
    /**
     * Delete Data
     */
    private void exceDelete() {
        // A confirmed delete only opens the CheckfileNameDialog with 304; offline it shows the
        // network error instead.
        if (mAppliation.getNetWorkState()) {
            mCheckfileNameDialog.setData(304);
            mCheckfileNameDialog.show();
        } else {
            ReminderToast.show(mContext, R.string.error_100000);
        }
    }
    
    /**
     * Move the files to other folder;
     */
    private void exceRemoveFromSaftyBox() {
        if (mAppliation.getNetWorkState()) {
            // The destination is the dialog tip, which holds the move path set on click or by
            // setPath.
            mCheckfileNameDialog.setData(311, mHybroadDialog.getTip());
            mCheckfileNameDialog.show();
        } else {
            ReminderToast.show(mContext, R.string.error_100000);
        }
    }
    
    /**
     * SelectHeaderView Selected items 
     * @param count
     */
    public void setCount(int count) {
        mCount = count;
        // Rename is enabled for zero or one selected item and disabled for two or more.
        if (count > 1) {
            mRenameView.setEnabled(false);
        } else {
            mRenameView.setEnabled(true);
        }
    }
    
    public void setOnRefreshUIListener(OnRefreshSafetyBoxUIListener onUIListener) {
        mOnRefreshUIListener = onUIListener;
    }

    public void setObtainSelectDataListener(final BottomView.ObtainSelectDataListener oDataListener) {
        mObtainSelectDataListener = oDataListener;
        // Any earlier CheckfileNameDialog is replaced, so calling this again binds a new dialog to
        // the new listener.
        mCheckfileNameDialog = new CheckfileNameDialog(mContext,mObtainSelectDataListener);
        mCheckfileNameDialog.setOnCheckCallBack(new CheckfileNameDialog.OnCheckCallBack() {
            @Override
            public void check(List<CloudObjectData> datas) {
                if (mOnRefreshUIListener != null) {
                    mOnRefreshUIListener.onRefresh(datas);
                }
            }
        });
    }
    
    /**
     * Set the current path; 
     * @param path The current path; 
     */
    public void setPath(String path) {
        if (BUG) Log.i(TAG,"setPath-> Path:" + path);
        // A path that arrives before the dialog is first created is discarded; the next move click
        // then starts from getMovePath.
        if (mHybroadDialog != null) {
            // When the path ends at the mount directory that ParseAppCommand.getMntDir returns for
            // it, with or without a trailing slash, the user name is appended as a folder. If
            // getMntDir gives m for x/m, the tip becomes x/m/ followed by the user name and a
            // slash.
            if (path.endsWith(ParseAppCommand.getMntDir(path) + "/") || path.endsWith(ParseAppCommand.getMntDir(path))) {
                path = path + (path.endsWith("/") ? "" : "/") + mAppliation.getUserName() + "/";
            }
            mHybroadDialog.setTip(path);
        }
    }
}
