/*
 * Recursively scans the primary external storage, plus at most one extra SD card path, for
 * document files, and posts each match to a handler as soon as it is found. getSDCardPath builds
 * the root list. The primary external directory comes first, followed by the first "sdcard" line
 * of the mount command output whose path is readable and writable and reports positive free space
 * different from the primary's. browserFiles walks each root depth first, skipping hidden and
 * unreadable files and matching the name's suffix against a case-insensitive pattern. setStop
 * makes the walk unwind after the current entry. getDownloadPath reuses the same root list.
 */
package com.n2.familycloud.thread;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.db.DataType;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocumentScanThread extends Thread {

    /**
     * The what code of each posted message; obj holds the LocalFileData of one document.
     */
    public static final int CALLBACK_DATA = 1000;

    private Handler mHandler;

    private static final String TAG = "DocumentScanThread";

    private Pattern mPattern;

    /**
     * Matched with find() against the text from the last dot, so it is a substring match rather
     * than an exact one: ".docx" matches through ".doc".
     */
    private static final String EXNAME = ".txt|.chm|.mobi|.epub|.azw3|.doc|.ppt|.xls|.pdf|.rar";

    /**
     * Checked after each entry in browserFiles, including after returning from a subdirectory.
     */
    private boolean mStop = false;

    public DocumentScanThread(Context context, Handler mHandler) {
        super();
        mPattern = Pattern.compile(EXNAME, Pattern.CASE_INSENSITIVE);
        this.mHandler = mHandler;
    }

    public void run() {
        super.run();
        List<String> sdList = getSDCardPath();
        if (sdList != null) {
            for (int i = 0; i < sdList.size(); i++) {
                File file = new File(sdList.get(i));
                Log.i(TAG, "run -> path:" + file.getAbsolutePath());
                browserFiles(file);
            }
        } else {
            return;
        }
    }

    private void browserFiles(File file) {
        if (file == null) {
            return;
        }
        // listFiles gives null for unreadable directories or on I/O errors; those directories are
        // skipped.
        File[] files = file.listFiles();
        if (files == null) {
            Log.d(TAG, "files == null.");
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Directories are entered even when hidden; only hidden files are skipped.
                browserFiles(f);
            } else {
                if (f.isHidden()) {
                    continue;
                }
                if (!f.canRead()){
                    continue;
                }
                // index > 0 excludes names without a dot and names starting with one, such as
                // ".nomedia".
                int index = f.getName().lastIndexOf(".");
                if (index > 0) {
                    String filename = f.getName().substring(index);
                    Log.d(TAG, "file name: " + filename);
                    Matcher matcher = mPattern.matcher(filename);
                    if (matcher.find()) {
                        LocalFileData data = new LocalFileData();
                        data.setName(f.getName());
                        data.setPath(f.getAbsolutePath());
                        data.setSize(f.length());
                        data.setTime(f.lastModified());
                        data.setFileType(DataType.Document);
                        // Each match is posted from this background thread; the handler's own
                        // thread receives it.
                        mHandler.sendMessage(mHandler.obtainMessage(
                                CALLBACK_DATA, data));
                    }
                }
            }
            if (mStop) {
                return;
            }
        }
    }

    public void setStop() {
        mStop = true;
    }

    /**
     * Always returns a list whose first entry is the primary external directory; an extra path is
     * added only from the mount output.
     */
    public static List<String> getSDCardPath() {
        String inPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        List<String> sdcards= new ArrayList<String>();
        File inFile = new File(inPath);
        long inFreeSize = inFile.getFreeSpace();
        Log.i(TAG, "inPath:" + inPath + " FreeSize:" + inFreeSize);
        sdcards.add(inPath);
        BufferedReader bReader = null;
        try {
            Runtime runtime = Runtime.getRuntime();
            // Reads the mount command's output line by line; on any exception, only the entries
            // added so far (at least the primary path) are returned.
            Process process = runtime.exec("mount");
            bReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            while ((line = bReader.readLine()) != null) {
                Log.i(TAG, "line:" + line);
                if (line.contains("sdcard")) {
                    String[] strArray = line.split(" ");
                    // Takes the second space-separated field as the mount point, e.g. "dev
                    // /storage/sdcard1 vfat rw" gives "/storage/sdcard1".
                    String path = strArray[1];
                    Log.i(TAG, "path:" + path);
                    if (inPath.equals(path)) {
                        continue;
                    }
                    File file =new File(path);
                    long size = file.getFreeSpace();
                    Log.i(TAG, "size:" + file.getFreeSpace());
                    // A path reporting the same free space as the primary, or 0, is not added; the
                    // first path that qualifies ends the search.
                    if (file.canWrite() && file.canRead() && size != inFreeSize && size > 0){
                        Log.i(TAG, "path:" + path);
                        sdcards.add(path);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sdcard:" + sdcards.toString());
        return sdcards;
    }

    /**
     * 返回下载目录
     */
    public static List<String> getDownloadPath(Context context) {
        // Starts from the scan roots and drops at most one non-primary root whose
        // Android/data/<package> directory does not exist.
        List<String> list = getSDCardPath();
        for (int i = 0; i < list.size(); i++) {
            String path = list.get(i);
            if (path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                continue;
            }
            // The returned directory is discarded; only the call itself takes effect here.
            context.getExternalFilesDir("");
            File file2 = new File(path + "/Android/data/" + context.getPackageName());
            if (!file2.exists()) {
                // Breaks right after removal, so the shifted index is never used again.
                list.remove(i);
                break;
            }
        }
        return list;
    }

}
