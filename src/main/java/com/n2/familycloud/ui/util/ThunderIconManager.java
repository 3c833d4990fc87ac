/*
 * Maps a file name to the drawable id of its type icon, using only the text after the last dot.
 * The extension is upper-cased before it is compared, so "Clip.Mp4" and "clip.MP4" get the same
 * icon. Any name without a recognised extension gets the unknown-file icon. Nothing is cached or
 * shared, and each call depends only on its argument.
 */
package com.n2.familycloud.ui.util;

import com.n2.familycloud.R;

public class ThunderIconManager {
    private static final boolean BUG = true;
    private static final String TAG = "ThunderIconManager";
    
    
    /**
     * Starts from the unknown icon and overwrites it only when the extension matches a branch. A
     * null name throws NullPointerException at lastIndexOf.
     */
    public static int getFileIcon(String thunderFileName) {

        // This is the result for a name with no dot, a name whose only dot is its first character,
        // or an unlisted extension such as "EXE".
        int id = R.drawable.icon_default_unknown;
        // The last dot is used, so "a.tar.zip" yields ZIP. Requiring index > 0 means ".mp3" keeps
        // an empty extension and so gets the unknown icon.
        int index = thunderFileName.lastIndexOf(".");
        String exName = "";

        if (index > 0) {
            // A trailing dot, as in "notes.", leaves an empty string here, and that matches no
            // branch.
            exName = thunderFileName.substring(index+1).toUpperCase();
        }

        // Comparisons run top to bottom and stop at the first match, so an extension listed twice
        // always takes the earlier branch's icon.
        if (exName.equals("AVI")) {
            id = R.drawable.icon_default_avi;
        } else if (exName.equals("MP4")) {
            id = R.drawable.icon_default_mp4;
        } else if (exName.equals("RMVB")) {
            id = R.drawable.icon_default_rmvb;
        } else if (exName.equals("WMV")) {
            id = R.drawable.icon_default_wmv;
        } else if (exName.equals("MKV")) {
            id = R.drawable.icon_default_mkv;
        } else if (exName.equals("FLV")) {
            id = R.drawable.icon_default_flv;
        } else if (exName.equals("M2TS")) {
            id = R.drawable.icon_default_m2ts;
        } else if (exName.equals("MOV")) {
            id = R.drawable.icon_default_mov;
        } else if (exName.equals("MPG")) {
            id = R.drawable.icon_default_mpg;
        } else if (exName.equals("TS")) {
            id = R.drawable.icon_default_ts;
        } else if (exName.equals("3GP")) {
            id = R.drawable.icon_default_3gp;
        } else if (exName.equals("MP3")) {
            id = R.drawable.icon_default_mp3;
        } else if (exName.equals("APE")) {
            id = R.drawable.icon_default_ape;
        } else if (exName.equals("AAC")) {
            id = R.drawable.icon_default_aac;
        } else if (exName.equals("FLAC")) {
            id = R.drawable.icon_default_flac;
        } else if (exName.equals("WAV")) {
            id = R.drawable.icon_default_wav;
        } else if (exName.equals("WMA")) {
            id = R.drawable.icon_default_wma;
        } else if (exName.equals("M4A")) {
            id = R.drawable.icon_default_wma_m4a;
        } else if (exName.equals("AMR")) {
            id = R.drawable.icon_default_wma_amr;
        } else if (exName.equals("3GP")) {
            id = R.drawable.icon_default_wma_3gp;
        } else if (exName.equals("BMP")) {
            id = R.drawable.icon_default_bmp;
        } else if (exName.equals("GIF")) {
            id = R.drawable.icon_default_gif;
        } else if (exName.equals("JPEG")) {
            id = R.drawable.icon_default_jpeg;
        } else if (exName.equals("PNG")) {
            id = R.drawable.icon_default_png;
        } else if (exName.equals("PSD")) {
            id = R.drawable.icon_default_psd;
        } else if (exName.equals("JPG")) {
            id = R.drawable.icon_default_jpg;
        } else if (exName.equals("CSS")) {
            id = R.drawable.icon_default_css;
        } else if (exName.equals("DLL")) {
            id = R.drawable.icon_default_dll;
        } else if (exName.equals("DOC") || exName.equals("DOCX")) {
            id = R.drawable.icon_default_doc;
        } else if (exName.equals("HTML")) {
            id = R.drawable.icon_default_html;
        } else if (exName.equals("JS")) {
            id = R.drawable.icon_default_js;
        } else if (exName.equals("PDF")) {
            id = R.drawable.icon_default_pdf;
        } else if (exName.equals("PHP")) {
            id = R.drawable.icon_default_php;
        } else if (exName.equals("PPT")) {
            id = R.drawable.icon_default_ppt;
        } else if (exName.equals("TXT")) {
            id = R.drawable.icon_default_txt;
        } else if (exName.equals("XLS") || exName.equals("XLSX")) {
            id = R.drawable.icon_default_xls;
        } else if (exName.equals("ZIP")) {
            id = R.drawable.icon_default_zip;
        } else if (exName.equals("RAR")) {
            id = R.drawable.icon_default_rar;
        } else if (exName.equals("APK")) {
            id = R.drawable.icon_default_apk;
        } else if (exName.equals("XML")) {
            id = R.drawable.icon_default_xml;
        } else if (exName.equals("CHM")) {
            id = R.drawable.icon_default_chm;
        } else if (exName.equals("PPTX")) {
            id = R.drawable.icon_default_pptx;
        } else if (exName.equals("EPUB")) {
            id = R.drawable.icon_default_epub;
        }

        return id;
    }
}
