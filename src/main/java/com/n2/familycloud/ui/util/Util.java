/*
 * Reads a whole file into memory in 8 KB chunks.
 */
package com.n2.familycloud.ui.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Util {

	/**
	 * The whole content of a file (WeChat thumbData); an empty array when it cannot be read.
	 */
	public static byte[] pathToByteArray(String path) {
		// The output buffer grows as needed, so the entire file is held in memory at once.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream in = new FileInputStream(path);
			byte[] buffer = new byte[8192];
			int len;
			// Loops until read returns -1; short reads are normal, and each one writes only len
			// bytes.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

}
