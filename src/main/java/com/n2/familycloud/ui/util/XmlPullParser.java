/*
 * Holds a platform pull parser, created for each instance by Xml.newPullParser.
 */
package com.n2.familycloud.ui.util;

import android.util.Xml;

public class XmlPullParser {
	private static final String TAG = "XmlPullParser";
	org.xmlpull.v1.XmlPullParser parser = Xml.newPullParser();
}
