/*
 * Shows a full-screen popup where the user types a new folder name. Confirm runs the name through
 * a chain of checks, and only the first failing check shows its toast. A name that passes is
 * appended to the directory from setPath. It is then packed by ParseJson into command 305, wrapped
 * in an XmppDatabaseTask and sent through the application's XMPP interactive manager. Call setPath
 * before showing the popup, because the target path is built from mPath when confirm is pressed.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.xmpp.ParseJson;
import com.n2.familycloud.xmpp.XmppDatabaseTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CatalogCreateFilePopWindow extends PopupWindow implements View.OnClickListener {
	
	private static final String TAG="CatalogCreateFilePopWindow";
	private static final boolean BUG=true;
	
	private Context mContext;
	private HybroadApplication mAppliation;

	private TextView cancel;
	private TextView confirm;
	private TextView title;
	private LinearLayout creeat_file_linearLayout;
	private EditText fileName;
	
	/**
	 * Parent directory for the new folder. It is set by setPath and joined to the typed name with
	 * "/".
	 */
	private String mPath;
	private int mId=0;
	private String mContent;
	private String mTitle;

	public CatalogCreateFilePopWindow(Context context) {
		super(context);
		this.mContext = context;
		mAppliation=(HybroadApplication) mContext.getApplicationContext();
		LayoutInflater inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View poView=inflater.inflate(R.layout.catalog_create_file_popwindow, null);
		setContentView(poView);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
		initView(poView);
	}
	
	/**
	 * Same window setup as the plain constructor, but it uses initViewSetTitle. That variant also
	 * needs an R.id.title view and fills the title and name field from the passed strings.
	 */
	public CatalogCreateFilePopWindow(Context context,HybroadDialog.OnResusltHybroadDialog mOnResusltHybroadDialog, String title, String content) {
		super(context);
		this.mContext = context;
		this.mTitle = title;
		this.mContent = content;
		mAppliation=(HybroadApplication) mContext.getApplicationContext();
		LayoutInflater inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View poView=inflater.inflate(R.layout.catalog_create_file_popwindow, null);
		setContentView(poView);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
		initViewSetTitle(poView);
	}

	private void initView(View contentView) {
		cancel = (TextView) contentView.findViewById(R.id.pop_cancel);
		// The container row gets this class as its click listener, but onClick has no case for its
		// id. Its clicks therefore do nothing except stop the touch from reaching views behind it.
		creeat_file_linearLayout=(LinearLayout) contentView.findViewById(R.id.creeat_file_linearLayout);
		confirm = (TextView) contentView.findViewById(R.id.pop_confirm);
		fileName = (EditText) contentView.findViewById(R.id.pop_create_file_name);
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
		creeat_file_linearLayout.setOnClickListener(this);
	}

	private void initViewSetTitle(View contentView) {
		cancel = (TextView) contentView.findViewById(R.id.pop_cancel);
		confirm = (TextView) contentView.findViewById(R.id.pop_confirm);
		fileName = (EditText) contentView.findViewById(R.id.pop_create_file_name);
		title = (TextView) contentView.findViewById(R.id.title);
		creeat_file_linearLayout=(LinearLayout) contentView.findViewById(R.id.creeat_file_linearLayout);
		fileName.setText(mContent);
		title.setText(mTitle);
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
		creeat_file_linearLayout.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.pop_cancel:
			dismiss();
			break;
		case R.id.pop_confirm:
			String name=fileName.getText().toString();
			// An empty field stops here, before any other check runs.
			if(name.length()<1){
				ReminderToast.show(mContext, R.string.makedir_empty_error);;
            }else if(isEmoji(name)){
            	ReminderToast.show(mContext, R.string.makedir_empty_error_biqoqing);;
            }else if(name.contains("?")
                    ||name.contains("？")
                    ||name.contains("、")
                    ||name.contains("\\")
                    ||name.contains("*")
                    ||name.contains("*")
                    ||name.contains("\"\"")
                    ||name.contains("“”")
                    ||name.contains("“")
                    ||name.contains("”")
                    ||name.contains("\"")
                    ||name.contains("<>")
                    ||name.contains("|")
                    ||name.contains("<")
                    ||name.contains(">")){
                // Reached when the name contains any of ?, the full-width ？, 、, backslash, *,
                // straight or curly double quotes, <, > or |.
                ReminderToast.show(mContext, mContext.getString(R.string.wriright));
            }else if(name!=null
                    &&name.length()>0
                    &&name.length()>255){
            	// length() counts UTF-16 units, so a name of 256 units, such as 256 ASCII letters,
            	// is refused here.
            	ReminderToast.show(mContext, mContext.getString(R.string.limit));
            }else if(name==null
                    ||name.length()==0){
            	ReminderToast.show(mContext, mContext.getString(R.string.makedir_empty_error));
            }else if(name.substring(0,1).equals(" ")){
            	// A name that starts with a single space is refused. A leading tab or other
            	// whitespace is not checked.
            	ReminderToast.show(mContext, mContext.getString(R.string.limit_begin));
            }else {
            	// Exact, case-sensitive match against reserved folder names. The field is cleared
            	// but the popup stays open so the user can try again.
            	if(("一键拷贝").equals(name)||("公共文件").equals(name)||(".Trash").equals(name)||(".safebox").equals(name)){
            		ReminderToast.show(mContext, R.string.makedir_protect_error);
            		fileName.setText("");
            	}else {
            		// For example, mPath "/data" and name "Photos" give "/data/Photos".
            		String path=mPath+"/"+name;
            		XmppDatabaseTask mXmppDatabaseTask=new XmppDatabaseTask();
            		// The path is turned into the payload for command 305 and queued on a fresh
            		// task, which is sent right away.
            		mXmppDatabaseTask.addNewCmd(305, new ParseJson(mContext,mAppliation).parse(305,path));
            		mAppliation.getXmppInteractiveManager().sendMessageXmpp(mXmppDatabaseTask);
            		// The popup closes as soon as the message is handed off, without waiting for
            		// any reply.
            		ReminderToast.show(mContext, R.string.mkdiring);
            		dismiss();
            	}
            }
			break;
		}
	}
	public static boolean containsEmoji(String source) {
	    int len = source.length();
	    for (int i = 0; i < len; i++) {
	        char codePoint = source.charAt(i);
	        if (!isEmojiCharacter(codePoint)) {
	            return true;
	        }
	    }
	    return false;
	}
	
	 /** 判断是否是Emoji */
    public static boolean isEmoji(String string) {
        // Matches a surrogate pair whose high half is D83C or D83D and whose low half is in
        // DC00–DFFF, or a single BMP char from U+2600 to U+27FF. The pattern is compiled on every
        // call.
        Pattern p = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]", Pattern.UNICODE_CASE |Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(string);
        return m.find();
    }
	 
	/**
	 * True for NUL, tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD. A char is a 16-bit unit, so it
	 * never reaches the last range.
	 */
	private static boolean isEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) || 
        		(codePoint == 0x9) || 
        		(codePoint == 0xA) || 
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

	/**
	 * Also clears the name field, so each time the popup is reused it starts empty for the new
	 * directory.
	 */
	public void setPath(String mPath) {
		fileName.setText("");
		this.mPath = mPath;
	}
}
