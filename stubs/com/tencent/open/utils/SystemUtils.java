// Stand-in for the QQ Open SDK's com.tencent.open.utils.SystemUtils: reports QQ as installed.
package com.tencent.open.utils;

import android.content.Context;

public class SystemUtils {
	public static boolean checkMobileQQ(Context context) {
		return true;
	}
}
