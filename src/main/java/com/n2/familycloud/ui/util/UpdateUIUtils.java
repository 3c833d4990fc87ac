/*
 * Turns the result of a cloud file action, identified by an integer code, into UI work posted to a
 * ListView's queue. The UpdateResult callback and a toast therefore run later on that view's
 * thread. Each entry point picks one of three outcomes by code: show a toast only, ask the
 * callback to reload, or patch the caller's list in place and hand it back. Instance methods are
 * synchronized on the instance, and the callback is their only shared state; when it is null,
 * nothing is posted.
 */
package com.n2.familycloud.ui.util;

import android.content.Context;
import android.util.Log;
import android.widget.ListView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudAudioData;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudImageData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.CloudVideoData;
import com.n2.familycloud.data.ImageGroupData;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.ui.toast.ReminderToast;

import java.util.List;

public class UpdateUIUtils {
    private static final boolean DEBUG = true;
    private static final String TAG = "UpdateUIUtils";
    private UpdateResult mUpdateResult = null;

    public UpdateUIUtils(UpdateResult updateResult) {
        mUpdateResult = updateResult;
    }

    /**
     * The methods here call onResult() for a full reload and onResult(Object) with either the
     * image groups or the patched list. None of them calls the two-argument form.
     */
    public interface UpdateResult {
        void onResult();

        void onResult(Object object);

        void onResult(int type, Object object);
    }

    /**
     * Every code outside the toast-only set, including codes showToast has no text for, posts
     * onResult() before the toast, so the caller refreshes before the message appears.
     */
    public synchronized void update(final int type, final ListView listView, Object object) {
        if (mUpdateResult == null) {
            return;
        }

        switch (type) {
            // share, delete and safety-box actions only show a toast
            case 301:
            case 303:
            case 304:
            case 310:
                if (mUpdateResult != null) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            showToast(listView.getContext(), type);
                        }
                    });
                }
                break;
            default:
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        mUpdateResult.onResult();
                        showToast(listView.getContext(), type);
                    }
                });
                break;
        }

    }

    /**
     * Codes 301 and 303 share the shared text, and 304 and 313 share the deleted text. Any code
     * without a case leaves textID at 0 when ReminderToast.show is called.
     */
    private void showToast(Context context, int type){
        int textID = 0;
        switch(type){
            case 307:
                textID = R.string.add_labeled;
                break;
            case 397:
                textID = R.string.del_labeled;
                break;
            case 310:
                textID = R.string.safetyboxed;
                break;
            case 301:
            case 303:
                textID = R.string.shared;
                break;
            case 398:
                textID = R.string.deleted_forever;
                break;
            case 302:
                textID = R.string.moved;
                break;
            case 399:
                textID = R.string.renamed;
                break;
            case 304:
            case 313:
                textID = R.string.deleted;
                break;
            case 312:
                textID = R.string.recoveryed;
                break;
        }
        ReminderToast.show(context, textID);
    }
    
    /**
     * If the audio item at mpos has a non-empty header, the header is copied to the next item when
     * that item is also audio and the pinyin of its name's first character equals the header. This
     * keeps the header if the item at mpos is dropped.
     */
    private void updateAudioData(int mpos, List<CloudObjectData> objList) {
        if (objList.get(mpos) instanceof CloudAudioData) {
            CloudAudioData aud1 = (CloudAudioData) objList.get(mpos);
            String header1 = aud1.getHeader();
            if (header1 != null && header1.length() > 0) {
                if (mpos + 1 < objList.size() && objList.get(mpos + 1) instanceof CloudAudioData) {
                    String pinyin = HanziToPinyin.getPinyin(objList.get(mpos + 1).getName().substring(0, 1));
                    if (header1.equals(pinyin)) {
                        CloudAudioData aud3 = (CloudAudioData) objList.get(mpos + 1);
                        aud3.setHeader(header1);
                    }
                }
            }
        }
    }

    /**
     * Copies a non-empty header from the displayed item onto its replacement so the group header
     * survives the swap. Nothing is copied unless both items are audio.
     */
    private void updateAudioData(CloudObjectData aud1, CloudObjectData aud2) {
        if (aud1 instanceof CloudAudioData && aud2 instanceof CloudAudioData) {
            CloudAudioData cloudAudio1 = (CloudAudioData) aud1;
            String header1 = cloudAudio1.getHeader();
            if (header1 != null && header1.length() > 0) {
                CloudAudioData cloudAudio2 = (CloudAudioData) aud2;
                cloudAudio2.setHeader(header1);
            }
        }
    }

    /**
     * Only codes from 300 to 400 inclusive go on, and a null displayImgDataList stops the call
     * before anything is posted. Codes outside the toast-only set pass groupData to
     * onResult(Object).
     */
    public synchronized void updateImage(final int type, final ListView listView, final List<ImageGroupData> groupData,
            List<CloudObjectData> displayImgDataList) {
        if (DEBUG) {
            Log.i(TAG, "updateImage -> type:" + type);
        }
        if (displayImgDataList == null || type < 300 || type > 400) {
            return;
        }

        switch (type) {
            case 301:
            case 303:
            case 304:
            case 310:
                if (mUpdateResult != null) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            showToast(listView.getContext(), type);
                        }
                    });
                }
                break;
            default:
                if (mUpdateResult != null) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            mUpdateResult.onResult(groupData);
                            showToast(listView.getContext(), type);
                        }
                    });
                }
                break;
        }

    }

    /**
     * Edits the caller's displayDataList on the calling thread, then later hands that same list
     * object to onResult(Object) on the view's thread.
     */
    public synchronized void update(final int type, final ListView listView, final List<CloudObjectData> displayDataList,
            List<CloudObjectData> updateData) {
        if (DEBUG) {
            Log.i(TAG, "update-> type:" + type);
        }
        if (updateData == null) {
            return;
        }
        switch (type) {
            // Code 303 is absent here, so it takes the default branch and its toast follows
            // onResult(displayDataList).
            case 301:
            case 304:
            case 310:
                if (mUpdateResult != null) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            showToast(listView.getContext(), type);
                        }
                    });
                }
                break;
            // move and rename: the caller reloads the whole list
            case 302:
            case 399:
                if (DEBUG) {
                    Log.i(TAG, "111111");
                }
                if (mUpdateResult != null) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            mUpdateResult.onResult();
                            showToast(listView.getContext(), type);
                        }
                    });
                }
                break;
            default:
                // Each updated item matches the first displayed item with the same non-null mount
                // directory and an equal id. The break after the inner switch ends that scan,
                // which also keeps j valid after remove.
                for (int i = 0; i < updateData.size(); i++) {
                    CloudObjectData obj2 = updateData.get(i);
                    for (int j = 0; j < displayDataList.size(); j++) {
                        CloudObjectData obj = displayDataList.get(j);
                        if (obj2.getMntDir() != null && obj2.getMntDir().equals(obj.getMntDir())) {
                            if (obj2.getId() == obj.getId()) {
                                switch (type) {
                                    // Codes 307 and 397 swap the match at index j for the updated
                                    // object. For example, id 5 found at display index 3 becomes
                                    // the new element 3, carrying the old header. Other codes find
                                    // the match but change nothing.
                                    case 307:
                                    case 397:
                                        updateAudioData(obj, obj2);
                                        displayDataList.remove(j);
                                        displayDataList.add(j, obj2);
                                        break;
                                    case 310:
                                        updateAudioData(j, displayDataList);
                                        displayDataList.remove(j);
                                        break;
                                }
                                break;
                            }
                        }
                    }
                }
                if (mUpdateResult != null) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            mUpdateResult.onResult(displayDataList);
                            showToast(listView.getContext(), type);
                        }
                    });
                }
                break;
        }

    }

    /**
     * Returns true once any element from index 1 onward is of the kind type names, or for Unknow
     * has a name ending in ".hyencrypt" (case-sensitive). Index 0 is never examined, and lists
     * shorter than two return false. So [image, document] is false for Image, while [document,
     * image] is true.
     */
    public static boolean ifMeetUpdateCondiction(List<CloudObjectData> data, DataType type) {
        if (data.size() >= 2) {
            int i = 1;
            for (; i < data.size(); i++) {
                switch (type) {
                    case Image:
                        if (data.get(i) instanceof CloudImageData) {
                            return true;
                        }
                        break;
                    case Video:
                        if (data.get(i) instanceof CloudVideoData) {
                            return true;
                        }
                        break;
                    case Audio:
                        if (data.get(i) instanceof CloudAudioData) {
                            return true;
                        }
                        break;
                    case Document:
                        if (data.get(i) instanceof CloudFileData) {
                            return true;
                        }
                        break;
                    case Unknow:
                        if (data.get(i).getName().endsWith(".hyencrypt")) {
                            return true;
                        }
                        break;
                }
            }
        }
        return false;
    }
}
