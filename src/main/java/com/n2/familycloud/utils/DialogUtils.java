/*
 * Each method builds a HybroadDialog with a type and a question, and acts only in the result
 * callback. A positive answer sends an XMPP command through the application's interactive manager.
 * initDialogExit relies on the caller's handler to react to the delayed logout message, and
 * deldeteDialog calls back into the fragment that opened it.
 */
package com.n2.familycloud.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Button;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.ui.fragment.CatalogFragment;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.view.HybroadDialog;
import com.n2.familycloud.xmpp.ParseJson;
import com.n2.familycloud.xmpp.XmppDatabaseTask;

/**
 * Confirm dialogs of the home screen.
 */
public class DialogUtils {

	/**
	 * MineFragment's message for "logged out": it opens the login screen.
	 */
	private static final int MESSAGE_LOGOUT_SUCCESS = 65553;

	/**
	 * Time to wait for the box's 107 reply before the login screen is opened anyway.
	 */
	private static final long LOGOUT_TIME_OUT = 3000;

	/**
	 * Log off: asks for confirmation, then sends 107 (Logout). The 107 reply makes MineFragment
	 * send MESSAGE_LOGOUT_SUCCESS to handler; the same message is posted delayed in case no reply
	 * comes, and MineFragment drops the one left over.
	 */
	public static void initDialogExit(Context context, final Activity activity, final Handler handler) {
		final HybroadApplication application = (HybroadApplication) activity.getApplication();
		HybroadDialog dialog = new HybroadDialog(context, application,
				new HybroadDialog.OnResusltHybroadDialog() {

					@Override
					public void onResult(int type, boolean flag) {
						// A negative answer does nothing: no command is sent and no message is
						// queued.
						if (flag) {
							application.getXmppInteractiveManager().sendMessageXpp(107, "");
							// The delay is measured from this call, made right after the command
							// is sent.
							handler.sendEmptyMessageDelayed(MESSAGE_LOGOUT_SUCCESS, LOGOUT_TIME_OUT);
						}
					}
				});
		dialog.setType(107);
		// the question is the text of the log-off button that was pressed
		Button logoff = (Button) activity.findViewById(R.id.btn_fragment_more_logoff);
		// Needs an activity whose layout contains the log-off button, because its text is read to
		// build the question.
		dialog.setTip(logoff.getText() + "?");
		dialog.show();
	}

	/**
	 * Empty the recycle bin (count items): asks for confirmation, then sends 313 with an empty
	 * path (the whole trash of every disc). The bin leaves its select mode either way.
	 */
	public static void deldeteDialog(final CatalogFragment catalogFragment,
			final HybroadApplication application, final Context context, int count) {
		HybroadDialog dialog = new HybroadDialog(context, application,
				new HybroadDialog.OnResusltHybroadDialog() {

					@Override
					public void onResult(int type, boolean flag) {
						if (flag) {
							XmppDatabaseTask xmppDatabaseTask = new XmppDatabaseTask();
							xmppDatabaseTask.addNewCmd(313,
									new ParseJson(context, application).parse(313, ""));
							application.getXmppInteractiveManager().sendMessageXmpp(xmppDatabaseTask);
							ReminderToast.show(context, R.string.cleancarpageing);
						}
						// Placed after the if, so this runs for both answers.
						catalogFragment.setCarpageBoxState(false);
					}
				});
		dialog.setType(313);
		// count fills the format argument of the string resource.
		dialog.setTip(context.getString(R.string.carpage_clean_tip, count));
		dialog.show();
	}

}
