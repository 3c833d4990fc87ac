/*
 * Holds one parsed entry's version, title, content, link and image. Only the link and the image
 * have getters, so those are the two values readers take out.
 */
package com.n2.familycloud.data;

/**
 * One advertisement/update entry parsed from the server's XML (utils/PullParser).
 */
public class UpdataInfo {

	private String mVersion;

	private String mTitle;

	private String mContent;

	private String mUrl;

	private String mImage;

	public void setVersion(String version) {
		mVersion = version;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getImage() {
		return mImage;
	}

	public void setImage(String image) {
		mImage = image;
	}

}
