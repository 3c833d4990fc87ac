/*
 * Connects Java to the native xmpp_jni library. The static initializer loads the library and calls
 * nativeinit once when the class loads, and the private constructor hands the new object to
 * nativesetup. getSingleInstance creates that one instance lazily. Outgoing commands go to the
 * native send through sendMessageToXmpp, and receiveMessageFromXmpp passes its arguments on to the
 * static listener.
 */
package com.n2.familycloud.xmpp;

import a_vcard.android.util.Log;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

// xmpp到java之间的通信
public class XmppManager {
	private static final String TAG = "XmppManager";
	//接口方法
	private static XmppChangedListener mXmppChangedListener = null;
	private static XmppManager mXmppManager = null;
	private int mNativeContext;
	private static final boolean BUG = true;
	
	//检测是否是arm7架构
	private static boolean isARMV7() {
		// First checks the primary ABI and then CPU_ABI2, which is read by reflection when the SDK
		// level is 8 or higher. If neither matches, it scans /proc/cpuinfo for a line containing
		// "ARMv7". A reflection failure returns false without reading cpuinfo.
		String abi = Build.CPU_ABI;
		String abi2 = "none";
		if (Build.VERSION.SDK_INT >= 8) {
			try {
				abi2 = (String) Build.class.getDeclaredField("CPU_ABI2").get(
						null);
			} catch (Exception e) {
				return false;
			}
		}
		Log.i(TAG, "CPU_ABI:" + abi + "  CPU_ABI2:" + abi2);
		boolean b = false;
		if (abi.equals("armeabi-v7a")) {
			b = true;
		} else if (abi2.equals("armeabi-v7a")) {
			b = true;
		} else {
			FileReader fileReader;
			try {
				fileReader = new FileReader("/proc/cpuinfo");
				BufferedReader bufferedReader = new BufferedReader(fileReader);
				while (true) {
					String line = bufferedReader.readLine();
					if (line == null) {
						fileReader.close();
						return false;
					}
					if (line.contains("ARMv7")) {
						b = true;
						break;
					}
				}
			} catch (IOException ee) {
				ee.printStackTrace();
				b = false;
				return b;
			}
		}
		return b;
	}
	
	//定义接口
	public interface XmppChangedListener {
		//检测返回结果
		//type,box,errocode,param(json)
		public abstract void CheckResult(int cmdType, int status,
				int errorCode, String param);
	}
	
	//判断arm7架构并加载库
	static {
		// The result is only logged; the library is loaded in either case.
		if (isARMV7()) {
			Log.i(TAG, "armeabi-v7a");
		}
		//加载库
		System.loadLibrary("xmpp_jni");
		//native层初始化
		XmppManager.nativeinit();

	}
	
	private XmppManager() {
		//创建指向java层的引用 给后边接口回调
		XmppManager.nativesetup(this);
	}
	
	//获取类实例确保方法回调的唯一
	public static XmppManager getSingleInstance(XmppChangedListener listener) {
		if (mXmppManager == null)
			mXmppManager = new XmppManager();
		// The listener is replaced on every call, even when the instance already exists, so only
		// the most recently passed listener receives results.
		mXmppChangedListener = listener;
		return mXmppManager;
	}
	
	
	//native层初始化
	private static final native void nativeinit();

	//创建指向java层接口的引用
	private static final native void nativesetup(Object object);
	
	//发送消息给Xmpp
	private static final native int xmppMangerSendMessage(int type, int box, int errorCode, String message);
	
	/**
	 * 以 type/100-1，0，0，message 发送给Xmpp
	 * @param type
	 * @param message
	 * @return
	 */
	public int sendMessageToXmpp(int type, String message) {
		Log.i(TAG, "ssssssssssss=sendMessageToXmpp Type : " + type
				+ "  Message:" + message);
		// Integer division turns a command code into its category index: 702 gives 6 and 103 gives
		// 0. The box and error-code arguments are always sent as 0.
		return xmppMangerSendMessage(type / 100 - 1, 0, 0, message);
	}
	
	//接收来自Xmpp命令
	public void receiveMessageFromXmpp(int type, int status, int errorCode, String fileName) {
		Log.i(TAG, "ssssssssss=receiveMessageFromXmpp -> type:"
				+ TAG + "  fileName:" + fileName + "errorcode:" + errorCode);
		// Exceptions thrown by the listener are printed and not passed back to the caller. This
		// includes the NullPointerException thrown when no listener has been set yet.
		try {
			//回调
			mXmppChangedListener.CheckResult(type, status, errorCode,
					fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
