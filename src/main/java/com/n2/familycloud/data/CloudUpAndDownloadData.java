/*
 * Holds the state of one transfer entry: names, a path on the app side and one on the stb side,
 * size, progress, rate, media ids, an encryption flag and a TransferState. Callers fill it through
 * setters, and the class itself only logs, in getEncrypt. The transfer state can be set from the
 * enum or from an int code from 0 to 4. A new entry starts as Waiting, with progress, rate and
 * every int field at 0 and the encryption flag off.
 */
package com.n2.familycloud.data;

import android.util.Log;

public class CloudUpAndDownloadData {

    /**
     * The declaration order matches the int codes that setTransferState(int) accepts: Transfering
     * 0, Pause 1, Waiting 2, Finished 3, StopWaiting 4.
     */
    public static enum TransferState {
        Transfering, Pause, Waiting, Finished,StopWaiting
    }

    private int mId;
    /**
     * Backs getRate and setRate. It starts at 0 until a rate is set.
     */
    private int mRage = 0;
    private int mType = 0;
    private int mFileType = 0;
    private int mSongId = 0;
    private int mAlbumId = 0;
    /**
     * Stored as an int. getEncrypt reads any nonzero value as encrypted.
     */
    private int mEncrypt = 0;
    private String mName;
    private String mAppPath;
    private long mSize;
    private String mStbPath;
    private int mProgress;
    private String mUploadDate;
    private boolean mIsFirst = false;
    /**
     * Stays null until setDecryptPath is called, so readers must handle null.
     */
    private String mDecryptPath = null;
    private TransferState mTransferState = TransferState.Waiting;
    private int mTime=0;

    public int getTime() {
		return mTime;
	}

	public void setTime(int time) {
		this.mTime = time;
	}

	public String getUploadDate() {
        return mUploadDate;
    }

    public void setUploadDate(String date) {
        mUploadDate = date;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getAppPath() {
        return mAppPath;
    }

    public void setAppPath(String path) {
        mAppPath = path;
    }

    public String getStbPath() {
        return mStbPath;
    }

    /**
     * The only setter for mStbPath. It pairs with getStbPath.
     */
    public void setStbPaht(String path) {
        mStbPath = path;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }
    
	public int getType() {
		return mType;
	}
	
	public int getFileType() {
		return mFileType;
	}
	
	public String getDecryptPath() {
	      return mDecryptPath;
	  }

	  public void setDecryptPath(String mDecryptPath) {
	      this.mDecryptPath = mDecryptPath;
	  }
	
	public void setFileType(int type) {
		mFileType = type;
	}
	
	public int getSongId() {
    return mSongId;
  }

  public void setSongId(int musicId) {
  	mSongId = musicId;
  }
  
  public int getAlbumId() {
    return mAlbumId;
  }

  public void setAlbumId(int musicId) {
  	mAlbumId = musicId;
  }
  
  
  /**
   * Logs the raw flag under the tag "devuser" on every call, then converts it: 0 gives false, and
   * any other value, such as 2 or -1, gives true.
   */
  public boolean getEncrypt() {
      Log.i("devuser",""+mEncrypt);
  	return mEncrypt == 0 ? false : true;
  }

  public void setEncrypt(int flag) {
  	mEncrypt = flag;
  }
	
	public void setType(int type) {
		mType = type;
	}
	
	public boolean isFirst() {
        return mIsFirst;
    }

    public void setIsFirst(boolean first) {
        mIsFirst = first;
    }

    @Override
    public String toString() {
        // Covers only id, name, progress, app path and state. Size, paths and the media ids are
        // left out.
        return "id:" + mId + "  Name:" + mName + "  mProgress:" + mProgress
                + "  mAppPath:" + mAppPath + " TransferState:" + mTransferState;
    }

    public void setRate(int rate) {
        mRage = rate;
    }

    public int getRate() {
        return mRage;
    }

    public void setTransferState(TransferState ts) {
        mTransferState = ts;
    }
    
    
    /**
     * Maps a numeric code onto the enum, so 3 becomes Finished. Codes outside 0 to 4, such as 5 or
     * -1, fall into default and keep the previous state instead of resetting it.
     */
    public void setTransferState(int ts){
        switch (ts) {
            case 0:
                mTransferState = TransferState.Transfering;
                break;
            case 1:
                mTransferState = TransferState.Pause;
                break;
            case 2:
                mTransferState =  TransferState.Waiting;
                break;
            case 3:
                mTransferState =  TransferState.Finished;
                break;
            case 4:
                mTransferState =  TransferState.StopWaiting;
                break;
            default:
                break;
        }
    }

    public TransferState getTransferState() {
        return mTransferState;
    }
}
