/*
 * Groups the permission and confirmation dialogs used at start-up and when album backup is turned
 * on. check either answers at once or starts an asynchronous request whose answer comes later in
 * the activity, so a false result means not yet, rather than denied. The two dialog helpers cannot
 * be cancelled and continue only through their buttons.
 */
package com.n2.familycloud.ui.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.n2.familycloud.thread.BackupThread;
import com.n2.familycloud.ui.view.HyToggleButton;

/**
 * Runtime permissions. A missing permission is requested with code 17, which LogoActivity
 * answers in onRequestPermissionsResult.
 */
public class PermissionChecked {

	public static final int REQUEST_CODE = 17;

	/**
	 * Callback run after the user confirms keepProcAlive's dialog.
	 */
	public interface IkeepProcAlivefinish {
		void finish();
	}

	/**
	 * True when the permission is granted; otherwise it is requested and false is returned.
	 */
	public static boolean check(Activity activity, String permission) {
		if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		// Every request uses the same code, so the result handler must read the permission names
		// to tell requests apart.
		ActivityCompat.requestPermissions(activity, new String[] { permission }, REQUEST_CODE);
		return false;
	}

	/**
	 * Asks the user to let the app keep running in the background (message), then goes on with
	 * callback.finish() once the user has confirmed.
	 */
	public static void keepProcAlive(Activity activity, String message,
			final IkeepProcAlivefinish callback) {
		// The dialog cannot be cancelled and has only an OK button, so back cannot skip it, and
		// callback.finish() runs once for each dialog shown.
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						callback.finish();
					}
				}).show();
	}

	/**
	 * A needed permission was refused: tells why (message), opens the app's settings page so it
	 * can be granted there and closes the activity.
	 */
	public static void openSettingActivity(final Activity activity, String message) {
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
						activity.startActivity(intent);
						// The activity ends right after it starts the settings screen. Cancel ends
						// it too, so the user leaves this activity either way.
						activity.finish();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}

	/**
	 * Album backup was switched on: with the storage permission the setting "N2_backup_album" is
	 * stored and the backup starts; without it the permission is requested and the toggle goes
	 * back to off.
	 */
	public static void backUpReqPermission(Activity activity, HyToggleButton toggleButton) {
		if (check(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
			activity.getSharedPreferences("n2", Context.MODE_PRIVATE).edit()
					.putBoolean("N2_backup_album", true).commit();
			BackupThread.getInstance(activity).start();
		} else {
			// The preference is not stored on this path, so after granting the permission the user
			// must switch backup on again to start it.
			toggleButton.setTaggleState(false);
		}
	}

}
