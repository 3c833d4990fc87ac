// Stand-in for the WeChat SDK's WXFileObject (com.tencent.mm.sdk.modelmsg): a file given by its
// bytes or its path, of at most 10 MB.
package com.tencent.mm.sdk.modelmsg;

import java.io.File;

public class WXFileObject implements WXMediaMessage.IMediaObject {
	private static final int CONTENT_LENGTH_LIMIT = 10 * 1024 * 1024;
	private static final int PATH_LENGTH_LIMIT = 10240;

	public byte[] fileData;
	public String filePath;

	@Override
	public boolean checkArgs() {
		return fits(fileData, filePath);
	}

	/** The bytes, else the file at the path, exist and are at most 10 MB. */
	static boolean fits(byte[] data, String path) {
		if (data != null && data.length > 0) {
			return data.length <= CONTENT_LENGTH_LIMIT;
		}
		if (path == null || path.isEmpty() || path.length() > PATH_LENGTH_LIMIT) {
			return false;
		}
		File file = new File(path);
		return file.isFile() && file.length() <= CONTENT_LENGTH_LIMIT;
	}
}
