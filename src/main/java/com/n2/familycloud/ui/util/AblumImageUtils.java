/*
 * Loads a song's cover picture from the media provider in two tries. The first uses the album-art
 * table by album id; the second, only if allowed, uses the art attached to the song itself by song
 * id. Any failure is swallowed and ends as null.
 */
package com.n2.familycloud.ui.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.InputStream;

/**
 * Album art of a phone song from the MediaStore.
 */
public class AblumImageUtils {

	private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

	/**
	 * The art of the album albumId; when there is none and allowdefault is set, the art stored
	 * with the song songId. Null when neither exists.
	 */
	public static Bitmap getArtwork(Context context, long songId, long albumId, boolean allowdefault) {
		// A negative album id skips the album lookup and goes straight to the song fallback.
		if (albumId >= 0) {
			ContentResolver res = context.getContentResolver();
			Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
			try {
				InputStream in = res.openInputStream(uri);
				if (in != null) {
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// decodeStream gives null for data it cannot decode, and that case also falls
					// through to the song fallback.
					if (bitmap != null) {
						return bitmap;
					}
				}
			} catch (Exception e) {
				// no album art for this album
			}
		}
		if (allowdefault && songId >= 0) {
			return getArtworkFromSong(context, songId);
		}
		return null;
	}

	private static Bitmap getArtworkFromSong(Context context, long songId) {
		Uri uri = Uri.parse("content://media/external/audio/media/" + songId + "/albumart");
		try {
			ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
			if (pfd != null) {
				FileDescriptor fd = pfd.getFileDescriptor();
				Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd);
				pfd.close();
				// Can still be null when the descriptor opens but its data is not an image.
				return bitmap;
			}
		} catch (Exception e) {
			// the song has no embedded art
		}
		return null;
	}

}
