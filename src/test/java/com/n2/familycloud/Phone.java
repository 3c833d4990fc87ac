/*
 * Drives the app under Robolectric as a user and the phone system would. launch prepares
 * permissions, graphics, the media provider, Wi-Fi and storage figures, then opens the launcher
 * activity. next and open follow each activity the app starts and keep its controller in
 * CONTROLLERS, so backTo and toFront can drive its lifecycle later. Time moves through step, which
 * lets BoxStandIn finish, gives real threads a moment and advances the main looper; settle repeats
 * it a fixed number of times, until against a real-time deadline. Taps hold the box while the
 * click runs.
 */
package com.n2.familycloud;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Plays the phone's part under Robolectric: starts the app from its launcher intent, follows the
 * screens it opens, prints what each shows and saves a screenshot of it under target/screens.
 */
public class Phone {
	/**
	 * Granted at launch so the app's runtime permission checks pass.
	 */
	public static final String[] PERMISSIONS = { Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_FINE_LOCATION };

	/**
	 * Maps each activity opened through open to its controller. backTo and toFront look activities
	 * up here and throw a NullPointerException for any other activity.
	 */
	private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<Activity, ActivityController<? extends Activity>>();

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Taps the launcher icon: the manifest's MAIN/LAUNCHER activity, inside the manifest's Application. */
	public static Activity launch() throws Exception {
		shadowOf(app()).grantPermissions(PERMISSIONS);
		// Native graphics sets up its JNI constants at the first file decode, and must do so on
		// the main thread: the app's first decodes run on its worker threads.
		android.graphics.BitmapFactory.decodeFile(Phone.class.getResource("Phone.class").getPath());
		// Registers the media provider class under the media authority, which the app's media
		// queries use.
		Robolectric.setupContentProvider(n2phone.MediaStandIn.class, "media");
		network(ConnectivityManager.TYPE_WIFI);
		File sd = android.os.Environment.getExternalStorageDirectory();
		// Reports usable space in 4096-byte blocks, capped at Integer.MAX_VALUE. For example, 100
		// GiB usable gives 26214400 blocks, and the cap keeps the int from overflowing beyond
		// about 8 TiB.
		int blocks = (int) Math.min(Integer.MAX_VALUE, sd.getUsableSpace() / 4096);
		org.robolectric.shadows.ShadowStatFs.registerStats(sd, blocks, blocks, blocks);
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return open(launcher);
	}

	/** Starts the activity an intent names, as the system does. */
	public static Activity open(Intent intent) throws Exception {
		// The intent must name a component. Its class is loaded and built with setup, which runs
		// create, start and resume and makes the activity visible.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		CONTROLLERS.put(c.get(), c);
		// Runs the work the new activity posted to the main looper before returning it.
		idle(0);
		return c.get();
	}

	/** The user is back on a (opened by open) after the screen it started has finished: a resumes. */
	public static void backTo(Activity a) {
		// Pause then resume, as when a screen on top finishes; this works only for activities
		// opened by open.
		CONTROLLERS.get(a).pause().resume();
		idle(0);
	}

	/**
	 * Waits up to ms for the app to start a (opened by open, launchMode singleTask) again and brings
	 * it to the front with that intent, as the system does; false if it is not started.
	 */
	public static boolean toFront(Activity a, long ms) {
		// Polls every 100 ms, so ms = 1000 gives 11 polls. Each poll takes one started intent off
		// the queue, whether or not it matches.
		for (long t = 0; t <= ms; t += 100) {
			Intent intent = shadowOf(app()).getNextStartedActivity();
			if (intent != null && a.getClass().getName().equals(intent.getComponent().getClassName())) {
				// pause, stop, newIntent, restart and resume are the steps a singleTask activity
				// goes through when it is brought back.
				CONTROLLERS.get(a).pause().stop().newIntent(intent).restart().resume();
				idle(0);
				return true;
			}
			step(100);
		}
		return false;
	}

	/** Starts the app and goes through the guide (first run) to the login screen. */
	public static Activity toLogin() throws Exception {
		launch();
		Activity a = next(3000);
		// The guide's fourth page (index 3) holds the start button.
		if (a instanceof com.n2.familycloud.ui.WelcomeActivity) {
			((android.support.v4.view.ViewPager) a.findViewById(R.id.activity_guide_page_viewpage)).setCurrentItem(3);
			// Half a second lets the page change settle before the button is tapped.
			idle(500);
			tap(a, R.id.start_cloud);
			a = next(1000);
		}
		return a;
	}

	/** Logs in on the login screen, lets the box list enter the only box, and returns the home screen. */
	public static Activity loginToHome(Activity login, String user, String password) throws Exception {
		type(login, R.id.login_username, user);
		type(login, R.id.login_password, password);
		tap(login, R.id.login_sign_in);
		// The first screen after sign-in is the box list, and its result is not kept. settle lets
		// it pick the box before the home screen is opened.
		next(5000);
		settle(1000);
		return next(5000);
	}

	/** Puts the phone on Wi-Fi (TYPE_WIFI) or on LTE mobile data (TYPE_MOBILE), and tells the app. */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The radio subtype is LTE only for mobile; Wi-Fi gets 0.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
				type == ConnectivityManager.TYPE_MOBILE ? TelephonyManager.NETWORK_TYPE_LTE : 0, true, NetworkInfo.State.CONNECTED));
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		// TelephonyManager reports LTE in either case.
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		// Broadcasts and idles so the app's connectivity receivers run before this returns.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(0);
	}

	/** The text of the app's latest toast (ReminderToast shows it in its own view), or null. */
	public static String toast() {
		android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
		// Reads the text from R.id.TextViewInfo in the toast's own view; a toast without that view
		// throws here.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.TextViewInfo)).getText().toString();
	}

	/** Taps a view; true when the app answers with the toast message (among others it may show). */
	public static boolean shows(Activity a, int id, int message) {
		// Clears earlier toasts so only answers to this tap count.
		org.robolectric.shadows.ShadowToast.reset();
		tap(a, id);
		settle(300);
		return org.robolectric.shadows.ShadowToast.showedToast(a.getString(message));
	}

	/** Waits for the box stand-in and the main thread together, ms at most. */
	public static void settle(long ms) {
		// Runs ms / 100 steps of 100 ms of main-looper time each. Every step also waits for the
		// box and sleeps, so settle(1000) runs 10 steps and takes more than a second of real time.
		for (long t = 0; t < ms; t += 100) {
			step(100);
		}
	}

	/** The screen HomeActivity shows now (the fragment last put in R.id.framelayout_home). */
	public static Fragment shown(Activity home) {
		return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.framelayout_home);
	}

	/** From the home screen: the Mine tab, then its header (the account) opens the personal information. */
	public static Fragment personalInformation(Activity home) {
		tap(home, R.id.checktextview_homeactivity_mine);
		settle(300);
		tap(home, R.id.fragment_mine_header);
		settle(500);
		return shown(home);
	}

	/** Taps the "get code" button and reads the code the SMS gateway stand-in then gets for the number (null in 10 s). */
	public static String smsCode(Activity a, int button, String mobile) {
		// Compared with ==, so any newly returned message object ends the wait. While the gateway
		// returns the same object, the loop polls up to 100 steps.
		String before = smsgateway.SmsGateway.lastMessage(mobile);
		tap(a, button);
		for (long t = 0; t < 10000 && smsgateway.SmsGateway.lastMessage(mobile) == before; t += 100) {
			step(100);
		}
		idle(0);
		return smsgateway.SmsGateway.lastCode(mobile);
	}

	/** Lets the app run (box, its own threads, main thread) until cond holds, ms of real time at most. */
	public static boolean until(java.util.function.BooleanSupplier cond, long ms) {
		// The deadline is real time, unlike settle. cond is checked first, so a condition that
		// already holds returns without stepping.
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			step(50);
		}
		return true;
	}

	/** One step of time: the box and the app's own threads run for real, the main thread for ms. */
	private static void step(long ms) {
		// Lets the box finish its work for up to 200 ms, then sleeps 10 ms so the app's own
		// threads run before the main looper advances.
		n2box.BoxStandIn.awaitIdle(200);
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
		}
		idle(ms);
	}

	/** Types into a text field as the user does (the field takes the focus). */
	public static void type(Activity a, int id, String text) {
		TextView field = (TextView) a.findViewById(id);
		// Calls both requestFocus and setCurrentFocus, so code that asks for the focused view
		// finds the field.
		field.requestFocus();
		shadowOf(a).setCurrentFocus(field);
		field.setText(text);
	}

	/** Taps a view as the user does. */
	public static void tap(Activity a, int id) {
		click(a.findViewById(id));
		idle(0);
	}

	/** Taps a view of a dialog. */
	public static void tap(Dialog d, int id) {
		click(d.findViewById(id));
		idle(0);
	}

	/** Taps a view inside another view (a popup's content, a list row). */
	public static void tap(View root, int id) {
		click(root.findViewById(id));
		idle(0);
	}

	/** The content of the popup window shown last. */
	public static View popup() {
		PopupWindow w = shadowOf(app()).getLatestPopupWindow();
		// Null when no popup was shown or the last one has been dismissed.
		return w == null || !w.isShowing() ? null : w.getContentView();
	}

	/** Opens the catalog tab and in it the box's Local Disk 1 (HDD1); returns the list showing its files. */
	public static android.widget.ListView openDisk(Activity home) {
		tap(home, R.id.checktextview_homeactivity_catalog);
		android.widget.ListView catalog = (android.widget.ListView) home.findViewById(R.id.listview_fragment_catalog);
		tapRow(catalog, "HDD1");
		return catalog;
	}

	/** The visible texts of each row of a list (headers and footers included). */
	public static List<String> rows(AdapterView<?> list) {
		// Each row is built fresh by the adapter with no convert view, so rows off screen count
		// too. A row showing A and a song.mp3 becomes "A a song.mp3".
		idle(0);
		List<String> out = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			List<String> texts = new ArrayList<String>();
			collect(adapter.getView(i, null, list), texts);
			out.add(String.join(" ", texts));
		}
		return out;
	}

	/** The names of the files, folders and disks a list shows. */
	public static List<String> names(AdapterView<?> list) {
		idle(0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Items that are not CloudObjectData are skipped.
			if (item instanceof com.n2.familycloud.data.CloudObjectData) {
				names.add(((com.n2.familycloud.data.CloudObjectData) item).getName());
			}
		}
		return names;
	}

	/** The names a list shows once they are the expected ones, or else after ms. */
	public static List<String> names(AdapterView<?> list, List<String> expected, long ms) {
		// Returns the list as it stands after the wait, so a failing assertion shows what the list
		// held.
		until(() -> expected.equals(names(list)), ms);
		return names(list);
	}

	/** Taps the first row of a list that shows text, as the user does. */
	public static void tapRow(AdapterView<?> list, String text) {
		int i = rowOf(list, text);
		// Holds the box while the click runs, so its answers arrive only after the click handler
		// returns; finally releases the hold even if the click throws.
		n2box.BoxStandIn.hold(true);
		try {
			// The clicked view is a freshly built row, not the on-screen child.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		} finally {
			n2box.BoxStandIn.hold(false);
		}
		idle(0);
	}

	/** Taps the view id (e.g. a selection mark) in the first row of a list that shows text. */
	public static void tapInRow(AdapterView<?> list, String text, int id) {
		// The id's view comes from a freshly built row, so its listener must be set by the
		// adapter's getView.
		click(list.getAdapter().getView(rowOf(list, text), null, list).findViewById(id));
		idle(0);
	}

	/**
	 * Matches one whole text of a row exactly, and the first matching row wins. If no row has the
	 * text, it fails and lists every row's texts.
	 */
	private static int rowOf(AdapterView<?> list, String text) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			List<String> texts = new ArrayList<String>();
			collect(adapter.getView(i, null, list), texts);
			if (texts.contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row shows " + text + ": " + rows(list));
	}

	/** From a dialog's path row: opens the folder picker, taps each folder in turn and hands the choice back to caller. */
	public static void pickFolder(Activity caller, Dialog dialog, String... folders) throws Exception {
		// The path row's image opens the picker activity; once commit finishes the picker, its
		// result is handed to caller.
		tap(dialog, R.id.dialog_delete_imageView);
		Activity picker = next(1000);
		android.widget.ListView list = (android.widget.ListView) picker.findViewById(R.id.lv_upload_choose_path_list);
		for (String folder : folders) {
			tapRow(list, folder);
		}
		tap(picker, R.id.btn_upload_choose_path_commit);
		result(caller, picker);
	}

	/** The dialog shown last, while it shows. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? null : d;
	}

	/** Pulls a list down from its top and lets go, as the user does to refresh it. */
	public static void pull(View list) {
		// Down at y = 10, moves to 60, 160, 260 and 360 at 20 ms intervals, and up at 360 after
		// 120 ms: a 350-pixel drag down the middle of the list.
		long t = android.os.SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		int[] ys = { 10, 60, 160, 260, 360 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, action, x, ys[i], 0));
		}
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x, 360, 0));
		idle(0);
	}

	/** Slides a switch to its on (right) or off (left) end as the user does. */
	public static void slide(View toggle, boolean on) {
		// The touch lands on the last pixel column for on and the first for off, one pixel from
		// the top, with down and up 50 ms apart.
		float x = on ? toggle.getWidth() - 1 : 0;
		long t = SystemClock.uptimeMillis();
		toggle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
		toggle.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 1, 0));
		idle(0);
	}

	/** Gives the box stand-in a factory-fresh state folder of its own (tests that change the box). */
	public static void freshBox(String name) {
		// freshBox("open") uses n2box-open under the temporary directory; reset runs after
		// configure, so the box starts from its initial state in that folder.
		n2box.BoxStandIn.configure(new File(System.getProperty("java.io.tmpdir"), "n2box-" + name).getPath());
		n2box.BoxStandIn.reset();
	}

	/** A tap: the phone handles it before the box answers anything it sent. */
	private static void click(View v) {
		n2box.BoxStandIn.hold(true);
		try {
			v.performClick();
		} finally {
			n2box.BoxStandIn.hold(false);
		}
	}

	/** Taps the shown text (in a list row, dialog or popup): the touch goes to the clickable view around it. */
	public static void tapText(View root, String text) {
		// Finds the first visible TextView with exactly that text, depth first. It then clicks the
		// nearest ancestor with a click listener, or the topmost view reached if none has one.
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no view shows \"" + text + "\"");
		}
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		click(v);
		idle(0);
	}

	private static View find(View v, String text) {
		// A view that is not VISIBLE hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Logs alice in to a box of her own (freshBox) and opens Mine → box settings; returns the home screen. */
	public static Activity boxSettings(String box) throws Exception {
		freshBox(box);
		Activity home = loginToHome(toLogin(), "alice", "alice123");
		tap(home, R.id.checktextview_homeactivity_mine);
		tap(home, R.id.fragment_mine_info);
		return home;
	}

	/** Lets time pass on the main thread. */
	public static void idle(long ms) {
		// idleFor advances the looper clock by ms and runs tasks as they come due; idle then runs
		// whatever is due at the new time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to ms for the app to start another screen and opens it; null if none. */
	public static Activity next(long ms) throws Exception {
		for (long t = 0; t <= ms; t += 100) {
			// Intents without a component, such as an implicit ACTION_VIEW, are taken off the
			// queue and skipped.
			Intent intent = shadowOf(app()).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null) {
				return open(intent);
			}
			step(100);
		}
		return null;
	}

	/** Hands the result of a screen that finished back to the screen that started it for a result. */
	public static void result(Activity caller, Activity finished) {
		// Passes the finished activity's own intent as the request; the result code and data come
		// from its shadow.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle(0);
	}

	/** Puts a file of size bytes on the box's Local Disk 1 (rel below /mnt/usb0), last modified at mtime. */
	public static File boxFile(String rel, int size, long mtime) throws Exception {
		File f = new File(n2box.BoxStandIn.diskRoot(), rel);
		f.getParentFile().mkdirs();
		// Writes size zero bytes, replacing any existing file. The mtime is set after the write so
		// the write does not override it.
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		f.setLastModified(mtime);
		return f;
	}

	/** Puts a small JPEG photo taken by camera (its EXIF Model; null for none) on the box's Local Disk 1. */
	public static File boxPhoto(String rel, String camera, long mtime) throws Exception {
		java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		byte[] image = jpeg.toByteArray();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// Copies the JPEG start marker (the first two bytes), inserts the APP1 segment after it,
		// then writes the rest of the image.
		out.write(image, 0, 2);
		if (camera != null) {
			// APP1 "Exif": a big-endian TIFF block whose IFD0 holds the one entry Model (0x0110, ASCII)
			java.nio.ByteBuffer tiff = java.nio.ByteBuffer.allocate(26 + camera.length() + 1);
			// Layout: MM, 42, IFD0 at offset 8, one entry (Model, type 2 ASCII, count length + 1,
			// value at offset 26), next IFD 0, then the name and a NUL. The offset is 26 = 8
			// header + 2 count + 12 entry + 4 next.
			tiff.put("MM".getBytes()).putShort((short) 42).putInt(8).putShort((short) 1)
					.putShort((short) 0x0110).putShort((short) 2).putInt(camera.length() + 1).putInt(26).putInt(0)
					.put(camera.getBytes()).put((byte) 0);
			// The segment length counts its own two bytes, the six bytes of Exif plus two zeros,
			// and the TIFF block: a five-character model gives a 32-byte block and length 40.
			int len = 2 + 6 + tiff.capacity();
			out.write(new byte[] { (byte) 0xff, (byte) 0xe1, (byte) (len >> 8), (byte) len, 'E', 'x', 'i', 'f', 0, 0 });
			out.write(tiff.array());
		}
		out.write(image, 2, image.length - 2);
		// boxFile creates the folders and an empty file, which the JPEG bytes then replace. The
		// mtime is set again afterwards because that write changed it.
		File f = boxFile(rel, 0, mtime);
		FileOutputStream file = new FileOutputStream(f);
		file.write(out.toByteArray());
		file.close();
		f.setLastModified(mtime);
		return f;
	}

	/** Puts a file with content on the phone's storage (rel below external storage). */
	public static File phoneFile(String rel, byte[] content) throws Exception {
		File f = new File(android.os.Environment.getExternalStorageDirectory(), rel);
		f.getParentFile().mkdirs();
		java.nio.file.Files.write(f.toPath(), content);
		return f;
	}

	/** Writes a real JPEG photo of at least kb kilobytes (padding after its end) for the media stand-in to find. */
	public static File photo(File file, int kb) throws Exception {
		file.getParentFile().mkdirs();
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
		// Sets one pixel from the file name's hash, so photos with different names differ in
		// content.
		img.setRGB(0, 0, file.getName().hashCode());
		FileOutputStream out = new FileOutputStream(file);
		javax.imageio.ImageIO.write(img, "jpg", out);
		// Padding after the JPEG's end: kb = 100 adds 102400 zero bytes.
		out.write(new byte[kb * 1024]);
		out.close();
		return file;
	}

	/** Prints the screen's activity, its fragments and visible texts, and saves a PNG of it. */
	public static List<String> show(Activity a, String name) throws Exception {
		idle(0);
		View decor = a.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collect(decor, texts);
		StringBuilder sb = new StringBuilder("== " + name + ": " + a.getClass().getSimpleName());
		if (a instanceof FragmentActivity) {
			for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
				if (f != null && f.isVisible()) sb.append(" / ").append(f.getClass().getSimpleName());
			}
		}
		System.out.println(sb + "\n   texts: " + texts);
		// Falls back to 480 by 800 when the decor has not been laid out and reports zero size.
		int w = decor.getWidth() > 0 ? decor.getWidth() : 480, h = decor.getHeight() > 0 ? decor.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Writes one PNG per name under target/screens, replacing an earlier file of that name.
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return texts;
	}

	/** The visible texts in a view and its children, in layout order. */
	public static List<String> texts(View v) {
		List<String> texts = new ArrayList<String>();
		collect(v, texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// Adds a non-empty text. An empty field with a hint adds the hint in brackets instead,
			// such as [Password].
			if (t != null && t.length() > 0) texts.add(t.toString());
			CharSequence hint = ((TextView) v).getHint();
			if ((t == null || t.length() == 0) && hint != null) texts.add("[" + hint + "]");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Visits children in index order, which gives the texts in layout order.
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), texts);
		}
	}
}
