/*
 * Maps a file name to an Android drawable resource id for its icon. getFileDataType sorts the
 * upper-cased text after the last dot into Document, Image, Audio, Video or Unknow. getFileIcon
 * then picks a per-extension drawable through one private lookup per type, and each lookup has its
 * own generic fallback. The one-argument getFileIcon chains both steps, while callers that already
 * know the type can call the two-argument form directly. The only fields are constants, so the
 * static methods share no state.
 */
package com.n2.familycloud.ui.util;

import com.n2.familycloud.R;
import com.n2.familycloud.db.DataType;

public class FileIconManager {

	private static final String TAG = "FileIconManager";
	private static final boolean BUG = true;
	
	/**
	 * The name must be non-null, since getFileDataType calls lastIndexOf on it. Through this path
	 * the generic document thumbnail only comes back for names classed Unknow, which take the
	 * switch's default branch. Swapping it here gives unclassified files their own unknown icon:
	 * "notes" has no dot, is Unknow, and ends as icon_default_unknown.
	 */
	public static int getFileIcon(String name) {
		final DataType dataType = getFileDataType(name);
		int fileIcon = getFileIcon(dataType, name);
		if (fileIcon == R.drawable.thumb_default_doc) {
			fileIcon = R.drawable.icon_default_unknown;
		}
		return fileIcon;
	}

    /**
     * Returns thumb_default_doc when name is null or dataType has no case below. The switch
     * dereferences dataType, so it must be non-null whenever name is. A dot at index 0, as in
     * ".profile", is not taken as a separator, which leaves exName empty so each lookup returns
     * its type fallback.
     */
    public static int getFileIcon(final DataType dataType, final String name) {
        int fileIcon = R.drawable.thumb_default_doc;
        String exName = "";
		if (name != null) {
            int index = name.lastIndexOf(".");
            if (index > 0) {
                exName = name.substring(index + 1).toUpperCase();
            }
            // The extension is only looked up in the table for the given type, so a mismatched
            // pair such as Image with "song.mp3" yields transfer_list_img.
            switch (dataType) {
            case Audio:
                fileIcon = getAudioIcon(exName);
                break;
            case Video:
                fileIcon = getVideoIcon(exName);
                break;
            case Image:
                fileIcon = getImageIcon(exName);
                break;
            case Document:
                fileIcon = getDocumentIcon(exName);
                break;
            default:
                break;
            }
        }
        return fileIcon;
    }

    /**
     * Unmatched extensions fall back to transfer_list_video. 3GP reaches its branch here only when
     * a caller passes Video itself, because getFileDataType classes 3GP as Audio.
     */
    private static int getVideoIcon(String exName) {
        int fileIcon = R.drawable.transfer_list_video;
        if (exName.equals("AVI")) {
            fileIcon = R.drawable.icon_default_avi;
        } else if (exName.equals("MP4")) {
            fileIcon = R.drawable.icon_default_mp4;
        } else if (exName.equals("RMVB")) {
            fileIcon = R.drawable.icon_default_rmvb;
        } else if (exName.equals("WMV")) {
            fileIcon = R.drawable.icon_default_wmv;
        } else if (exName.equals("MKV")) {
            fileIcon = R.drawable.icon_default_mkv;
        } else if (exName.equals("FLV")) {
            fileIcon = R.drawable.icon_default_flv;
        } else if (exName.equals("M2TS")) {
            fileIcon = R.drawable.icon_default_m2ts;
        } else if (exName.equals("MOV")) {
            fileIcon = R.drawable.icon_default_mov;
        } else if (exName.equals("MPG")) {
            fileIcon = R.drawable.icon_default_mpg;
        } else if (exName.equals("TS")) {
            fileIcon = R.drawable.icon_default_ts;
        } else if (exName.equals("3GP")) {
            fileIcon = R.drawable.icon_default_3gp;
        }
        return fileIcon;
    }

    /**
     * Unmatched extensions fall back to transfer_list_music. exName must be non-null and upper
     * case, as getFileIcon prepares it.
     */
    private static int getAudioIcon(String exName) {
        int fileIcon = R.drawable.transfer_list_music;
        if (exName.equals("MP3")) {
            fileIcon = R.drawable.icon_default_mp3;
        } else if (exName.equals("APE")) {
            fileIcon = R.drawable.icon_default_ape;
        } else if (exName.equals("AAC")) {
            fileIcon = R.drawable.icon_default_aac;
        } else if (exName.equals("FLAC")) {
            fileIcon = R.drawable.icon_default_flac;
        } else if (exName.equals("WAV")) {
            fileIcon = R.drawable.icon_default_wav;
        } else if (exName.equals("WMA")) {
            fileIcon = R.drawable.icon_default_wma;
        } else if (exName.equals("M4A")) {
            fileIcon = R.drawable.icon_default_wma_m4a;
        } else if (exName.equals("AMR")) {
            fileIcon = R.drawable.icon_default_wma_amr;
        } else if (exName.equals("3GP")) {
            fileIcon = R.drawable.icon_default_wma_3gp;
        } else if (exName.equals("MID")) {
            fileIcon = R.drawable.icon_default_wma_mid;
        }
        return fileIcon;
    }

    /**
     * Falls back to transfer_list_img; JPG and JPEG map to separate drawables.
     */
    private static int getImageIcon(String exName) {
        int fileIcon = R.drawable.transfer_list_img;
        if (exName.equals("BMP")) {
            fileIcon = R.drawable.icon_default_bmp;
        } else if (exName.equals("GIF")) {
            fileIcon = R.drawable.icon_default_gif;
        } else if (exName.equals("JPEG")) {
            fileIcon = R.drawable.icon_default_jpeg;
        } else if (exName.equals("PNG")) {
            fileIcon = R.drawable.icon_default_png;
        } else if (exName.equals("PSD")) {
            fileIcon = R.drawable.icon_default_psd;
        } else if (exName.equals("JPG")) {
            fileIcon = R.drawable.icon_default_jpg;
        }
        return fileIcon;
    }

    /**
     * Every extension that getFileDataType files under Document has a branch here. So the
     * thumb_default_doc fallback appears only when a caller passes Document with some other
     * extension, and the one-argument getFileIcon then turns it into the unknown icon.
     */
    private static int getDocumentIcon(String exName) {
        int fileIcon = R.drawable.thumb_default_doc;
        if (exName.equals("TORRENT")) {
            fileIcon = R.drawable.icon_default_bt;
        } else if (exName.equals("CSS")) {
            fileIcon = R.drawable.icon_default_css;
        } else if (exName.equals("DLL")) {
            fileIcon = R.drawable.icon_default_dll;
        } else if (exName.equals("DOC") || exName.equals("DOCX")) {
            fileIcon = R.drawable.icon_default_doc;
        } else if (exName.equals("HTML")) {
            fileIcon = R.drawable.icon_default_html;
        } else if (exName.equals("JS")) {
            fileIcon = R.drawable.icon_default_js;
        } else if (exName.equals("PDF")) {
            fileIcon = R.drawable.icon_default_pdf;
        } else if (exName.equals("PHP")) {
            fileIcon = R.drawable.icon_default_php;
        } else if (exName.equals("PPT")) {
            fileIcon = R.drawable.icon_default_ppt;
        } else if (exName.equals("TXT")) {
            fileIcon = R.drawable.icon_default_txt;
        } else if (exName.equals("XLS") || exName.equals("XLSX")) {
            fileIcon = R.drawable.icon_default_xls;
        } else if (exName.equals("ZIP")) {
            fileIcon = R.drawable.icon_default_zip;
        } else if (exName.equals("RAR")) {
            fileIcon = R.drawable.icon_default_rar;
        } else if (exName.equals("APK")) {
            fileIcon = R.drawable.icon_default_apk;
        } else if (exName.equals("XML")) {
            fileIcon = R.drawable.icon_default_xml;
        } else if (exName.equals("CHM")) {
            fileIcon = R.drawable.icon_default_chm;
        } else if (exName.equals("PPTX")) {
            fileIcon = R.drawable.icon_default_pptx;
        } else if (exName.equals("EPUB")) {
            fileIcon = R.drawable.icon_default_epub;
        }
        return fileIcon;
    }

	/**
	 * Matching is exact on the upper-cased text after the last dot, so "a.Mp3" is Audio but
	 * "a.mp3.bak" is Unknow. A name whose only dot is at index 0 gets an empty extension and is
	 * Unknow.
	 */
	public static DataType getFileDataType(String name) {
		DataType dataType = DataType.Unknow;
		String exName = "";
		int index = name.lastIndexOf(".");
		if (index > 0) {
			exName = name.substring(index + 1).toUpperCase();
		}
		if (exName.equals("CSS")
				|| exName.equals("DLL")
				|| exName.equals("DOCX")
				|| exName.equals("DOC")
				|| exName.equals("HTML")
				|| exName.equals("JS")
				|| exName.equals("PDF")
				|| exName.equals("PHP")
				|| exName.equals("PPT")
				|| exName.equals("TXT")
				|| exName.equals("XLS")
				|| exName.equals("XLSX")
				|| exName.equals("ZIP")
				|| exName.equals("RAR")
				|| exName.equals("APK")
				|| exName.equals("XML")
				|| exName.equals("CHM")
				|| exName.equals("PPTX")
				|| exName.equals("EPUB")
				|| exName.equals("TORRENT")) {
			dataType = DataType.Document;
		} else if (exName.equals("BMP")
				|| exName.equals("GIF")
				|| exName.equals("JPEG")
				|| exName.equals("PNG")
				|| exName.equals("PSD")
				|| exName.equals("JPG")) {
			dataType = DataType.Image;
		} else if (exName.equals("MP3")
				|| exName.equals("APE")
				|| exName.equals("AAC")
				|| exName.equals("FLAC")
				|| exName.equals("WAV")
				|| exName.equals("WMA")
				|| exName.equals("M4A")
				|| exName.equals("AMR")
				|| exName.equals("3GP")
				|| exName.equals("MID")) {
			// Also reached for 3GP, because this test runs before the Video test that lists 3GP
			// too.
			dataType = DataType.Audio;
		} else if (exName.equals("AVI")
				|| exName.equals("MP4")
				|| exName.equals("RMVB")
				|| exName.equals("WMV")
				|| exName.equals("MKV")
				|| exName.equals("FLV")
				|| exName.equals("M2TS")
				|| exName.equals("MOV")
				|| exName.equals("MPG")
				|| exName.equals("TS")
				|| exName.equals("3GP")) {
			dataType = DataType.Video;
		} else {
			dataType = DataType.Unknow;
		}
		return dataType;
	}
}
