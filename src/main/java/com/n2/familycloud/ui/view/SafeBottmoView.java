/*
 * Provides the bottom action bar for a set of selected cloud items: it inflates five checkable
 * buttons, and its click handler turns a download press or a confirmed delete into commands for
 * each item. exceCommand resolves each item's absolute path through the database helpers and
 * derives a second parameter per command. It records downloads in a local database, sends each
 * command through the application's messaging manager, then shows one progress toast.
 * setApplication must run before any button is used, because the dialog, the command parameters
 * and the message sending all read the stored application.
 */
package com.n2.familycloud.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudAudioData;
import com.n2.familycloud.data.CloudFolderData;
import com.n2.familycloud.data.CloudImageData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.CloudVideoData;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.HybroadDataBase;
import com.n2.familycloud.db.HybroadSQLiteHelper;
import com.n2.familycloud.log.Hlog;
import com.n2.familycloud.ui.toast.ReminderToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SafeBottmoView extends RelativeLayout implements OnClickListener {
    private static final String TAG = "SafeBottmoView";
    private static final boolean BUG = true;
    private static final int TOAST_TIME = 1001;
    
    private Context mContext;
    private HybroadApplication mAppliation;
    private CheckedTextView mRmoveView, mEnameView, mDownloadView,mPushView; // 移动
    private CheckedTextView mDeleteView;// 删除
    /**
     * Items the commands act on; exceCommand walks it on every command, and the delete dialog text
     * uses its size.
     */
    private List<CloudObjectData> mList; // 删除列表

    /**
     * Set by setApplication: true when the stored box password is non-empty, false when it is
     * empty, and left unchanged when no password is stored yet.
     */
    private boolean mSafetyBoxState = false;

    /**
     * Built on the first delete press and reused afterwards; for command 302, exceCommand also
     * reads its tip text as the move or rename target.
     */
    private HybroadDialog mHybroadDialog;
    /**
     * Local database helper where exceCommand writes one download record per item.
     */
    private HybroadSQLiteHelper LocalDB;

    /**
     * Written inside the exceCommand loop for command 302, so that showToast, which runs after the
     * loop, picks the renaming or the moving message.
     */
    private boolean mRenameFlag = false; // 是否是重命令判定【true 重命令，false移动】
    /**
     * Compared with the literal "public" for command 314: "public" sends items to the user's name,
     * and anything else, including null, sends them to "public".
     */
    private String mOwner = null;

    private BottomView.OnRefreshUIListener mOnRefreshUIListener = null;

    public SafeBottmoView(Context context) {
        super(context);
        initview(context);
    }

    public SafeBottmoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initview(context);
    }

    public SafeBottmoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initview(context);
    }

    /**
     * Attaches the layout with this view as its parent, opens the local database helper and routes
     * the clicks of all five buttons to onClick.
     */
    private void initview(Context context) {
        mContext = context;
        View mView = View.inflate(mContext, R.layout.view_safe_bottom, this);

        LocalDB = new HybroadSQLiteHelper(mContext);

        mRmoveView = (CheckedTextView) mView.findViewById(R.id.view_safe_bottom_remove);
        mDeleteView = (CheckedTextView) mView.findViewById(R.id.view_safe_bottom_delete);
        mDownloadView = (CheckedTextView) mView.findViewById(R.id.view_safe_bottom_download);
        mEnameView = (CheckedTextView) mView.findViewById(R.id.view_safe_bottom_rename);
        mPushView = (CheckedTextView) mView.findViewById(R.id.view_safe_bottom_push);
       
        mRmoveView.setOnClickListener(this);
        mDeleteView.setOnClickListener(this);
        mDownloadView.setOnClickListener(this);
        mEnameView.setOnClickListener(this);
        mPushView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_safe_bottom_download://下载
                // Download runs without confirmation; the refresh listener is called after the
                // loop has cleared each item's selected flag.
                exceCommand(202);
                if (mOnRefreshUIListener != null) {
                    mOnRefreshUIListener.onRefresh();
                }
                break;
            case R.id.view_safe_bottom_delete://删除
                if (mHybroadDialog == null) {
                    mHybroadDialog = new HybroadDialog(mContext, mAppliation,
                            mOnResusltHybroadDialog);
                }
                // onResult passes the type the dialog reports on to exceCommand, and showToast
                // maps 304 to the deleting message.
                mHybroadDialog.setType(304);
                mHybroadDialog.setTitle(R.string.hybroaddialog_delete);
                // The tip is built from the question, the verb, the count and a unit: one folder,
                // one file, or the generic item unit for two or more, so three selections read
                // with 3 and the item string.
                if (mList.size() == 1) {
                    if(mList.get(0) instanceof CloudFolderData){
                        mHybroadDialog.setTip(mContext
                                .getString(R.string.hybroaddialog_wheter)
                                + mContext.getString(R.string.hybroaddialog_delete)
                                + mList.size()
                                + mContext.getString(R.string.selectheaderview_selected_folder));
                            mHybroadDialog.show();                    
                    }else{
                        mHybroadDialog.setTip(mContext
                                .getString(R.string.hybroaddialog_wheter)
                                + mContext.getString(R.string.hybroaddialog_delete)
                                + mList.size()
                                + mContext.getString(R.string.selectheaderview_selected_file));
                    }                    
                } else {
                    mHybroadDialog.setTip(mContext
                            .getString(R.string.hybroaddialog_wheter)
                            + mContext.getString(R.string.hybroaddialog_delete)
                            + mList.size()
                            + mContext.getString(R.string.selectheaderview_selected_item));
                }
                mHybroadDialog.show();
                break;
          // Clicks from the remove, rename and push views land here and do nothing.
          default:
                break;
        }
    }
    
    /**
     * A null password means none is known yet, so command 318 is sent with an empty parameter when
     * a messaging manager exists; otherwise the password's length decides mSafetyBoxState.
     */
    public void setApplication(HybroadApplication appliation) {
        this.mAppliation = appliation;
        String SafeBoxpassword=mAppliation.getSafetyBoxpassword();
    	if(SafeBoxpassword==null){
    		if(mAppliation.getXmppInteractiveManager()!=null){
        		mAppliation.getXmppInteractiveManager().sendMessageXpp(318, "");	
        	}
    	}else{
    		 if (SafeBoxpassword.length() <= 0) {
                 mSafetyBoxState = false;
             } else {
                 mSafetyBoxState = true;
             }
    	}
       
    }

    /**
     * With a null or empty list nothing is sent and only a log line is written.
     */
    private void exceCommand(int cmd) {
        if (mList != null && mList.size() >= 1) {
            // No case sets param2 for commands outside 314, 202 and 302, so for delete it stays
            // "".
            String param1, param2 = "";
            for (int i = 0; i < mList.size(); i++) {
                switch (cmd) {
                    case 314:// 公私转换
                        if (mOwner != null && mOwner.equals("public")) {// public发给userName
                            param2 = mAppliation.getUserName();
                        } else {// 发给公共空间
                            param2 = "public";
                        }
                        break;
                    case 202:// 下载
                        param2 = mAppliation.getDownLoadURL();
                        mList.get(i).setSelected(false);// 清除选择状态
                        Hlog.d(BUG, TAG, "mList:" + mList.toString());
                        break;
                    case 302:// 移动&&重命名                    
                         // A tip containing a slash is taken as a target folder, e.g. tip
                         // "/mnt/a/dest/" with item "x.jpg" gives "/mnt/a/dest/x.jpg"; any other
                         // tip is a new name.
                         if (mHybroadDialog.getTip().contains("/")) {// 移动
                            param2 = mHybroadDialog.getTip() + mList.get(i).getName();
                            mRenameFlag =false;                        
                        }else{// 重命名
                            // Rename keeps the directory of the first selected item and appends
                            // the tip, so "/mnt/a/old.txt" with tip "new.txt" becomes
                            // "/mnt/a/new.txt".
                            if(mList.get(0) instanceof CloudFolderData){
                                param2=HybroadDataBase.getFolderAbsolutePath(mList.get(0).getMntDir(), mList.get(0).getId());
                            }else{
                                param2=HybroadDataBase.getFileAbsolutePath(mList.get(0).getMntDir(), mList.get(0).getId());
                            }                            
                            // A path that can't be resolved stops the whole batch with an error
                            // toast; items already sent stay sent, and no progress toast appears.
                            if(param2==null){
                                ReminderToast.show(mContext, R.string.error_100002);
                                return ;
                            }
                            param2 = param2.substring(0, param2.lastIndexOf("/") + 1)
                                    + mHybroadDialog.getTip();
                            mRenameFlag = true;
                        }
                        break;
                    default:                        
                        break;
                }
                Hlog.i(BUG, TAG, "exceCommand -> param2:" + param2);
                if(mList.get(i) instanceof CloudFolderData){
                    param1=HybroadDataBase.getFolderAbsolutePath(mList.get(i).getMntDir(), mList.get(i).getId());                    
                }else{
                    param1=HybroadDataBase.getFileAbsolutePath(mList.get(i).getMntDir(), mList.get(i).getId());
                }
                // Same stop as above: the remaining items and the summary toast are skipped.
                if(param1==null){
                    ReminderToast.show(mContext, R.string.error_100002);
                    return ;
                }
                Hlog.i(BUG, TAG, "exceCommand -> param1:" + param1);
                // The download target is the download URL followed by the item's name, and the
                // message is sent with the target first and the source second, the reverse of the
                // other commands.
                if (cmd == 202) {// 下载命令特殊处理 添加 详细显示
                	param2=param2 + mList.get(i).getName();
                    CloudObjectData mcloudDate = mList.get(i);
                    // 写入本地下载记录
                    if (mcloudDate instanceof CloudAudioData) {
                        // The record's data type follows the item's class; folders and any other
                        // class are stored as documents.
                        LocalDB.insertLocalData(param2,param1,
                                mcloudDate.getName(), mcloudDate.getFolderID(),
                                mcloudDate.getMntDir(), mcloudDate.getSize(),
                                getCurrentTime(), cmd, DataType.Audio.ordinal(),
                                0, 0);
                    } else if (mcloudDate instanceof CloudImageData) {
                        LocalDB.insertLocalData(param2, param1,
                                mcloudDate.getName(), mcloudDate.getFolderID(),
                                mcloudDate.getMntDir(), mcloudDate.getSize(),
                                getCurrentTime(), cmd, DataType.Image.ordinal(),
                                0, 0);
                    } else if (mcloudDate instanceof CloudVideoData) {
                        LocalDB.insertLocalData(param2, param1,
                                mcloudDate.getName(), mcloudDate.getFolderID(),
                                mcloudDate.getMntDir(), mcloudDate.getSize(),
                                getCurrentTime(), cmd, DataType.Video.ordinal(),
                                0, 0);
                    } else {
                        LocalDB.insertLocalData(param2, param1,
                                mcloudDate.getName(), mcloudDate.getFolderID(),
                                mcloudDate.getMntDir(), mcloudDate.getSize(),
                                getCurrentTime(), cmd, DataType.Document.ordinal(),
                                0, 0);
                    }
                    // 消息发送
                    mAppliation.getXmppInteractiveManager().sendMessageXpp(cmd,
                            param2, param1);
                } else {// 其他命令
                    mAppliation.getXmppInteractiveManager().sendMessageXpp(cmd,
                            param1, param2);
                }
            }
            // One toast per batch, chosen by the command and, for 302, by the rename flag set in
            // the loop.
            showToast(cmd);
        } else {
            Hlog.i(BUG, TAG, "mList = NULL");
        }
    }

    /**
     * 取得当前时间
     */
    @SuppressLint("SimpleDateFormat")
    private String getCurrentTime() {
        // Formats the current time with the pattern held in format_time_ss; the result is stored
        // with each download record.
        String mFormatTime = getResources().getString(R.string.format_time_ss);
        SimpleDateFormat sdf = new SimpleDateFormat(mFormatTime);
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = sdf.format(curDate);
        return str;
    }

    /**
     * Maps a command to its progress message; 314 tests mOwner the same way exceCommand does, so
     * the message matches the direction sent; unknown commands return without a toast.
     */
    private void showToast(int cmd) {
        int toast = 0;
        switch (cmd) {
            case 202:
                toast = R.string.toast_start_download;
                break;
            case 314:
                if (mOwner != null && mOwner.equals("public")) {
                    toast = R.string.privating;
                } else {
                    toast = R.string.publicing;
                }
                break;
            case 310:
                toast = R.string.safetyboxing;
                break;
            case 304:
                toast = R.string.deleting;
                break;
            case 302:
                if (mRenameFlag) {
                    toast = R.string.renaming;
                } else {
                    toast = R.string.moving;
                }

                break;
            case 307:
                toast = R.string.labeling;
                break;
            case 301:
                toast = R.string.sharing;
                break;
            default:
                return;
        }
        ReminderToast.show(mContext, toast);
    }    

    /**
     * Called when the dialog closes; only a confirmed result runs the command, and a cancel does
     * nothing.
     */
    private HybroadDialog.OnResusltHybroadDialog mOnResusltHybroadDialog = new HybroadDialog.OnResusltHybroadDialog() {

        @Override
        public void onResult(int type, boolean isok) {
            if (isok) {
                exceCommand(type);
            }
        }
    };
}
