/*
 * Holds a single HTTP URL constant, which implementing classes inherit unqualified.
 */
package com.n2.familycloud.inface;

public interface UrlInterface {
	
	/**
	 * 电话号码所发过来的验证码地址
	 */
	public static final String URL_CHECK_CODE = "http://106.ihuyi.cn/webservice/sms.php?method=Submit";
}
