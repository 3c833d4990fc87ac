/*
 * Holds one notice: id, title, time, int type and optional content. The five-argument constructor
 * delegates to the four-argument one and then adds the content, so content stays null with the
 * shorter form. Id and content have no setters and stay fixed after construction.
 */
package com.n2.familycloud.data;

public class SystemData{
	
	private int mId;
	private String mTitle;
	private String mTime;
	
	private String mContent;
	
	private int mType;
	
	public SystemData(int id,String notice,String time,int type){
	    mId = id;
		mTitle = notice;
		mTime = time;
		mType = type;
	}
	
	
   public SystemData(int id,String notice,String time,int type,String content){
       this(id,notice,time,type);
       mContent = content;
		
	}
   
   
   
    public int getID() {
        return mId;
    }

   public String getContent() {
        return mContent;
    }

	public String getTitle() {
		return mTitle;
	}
	public String getTime() {
		return mTime;
	}
	public int getType() {
		return mType;
	}
	public void setTitle(String notice) {
		this.mTitle = notice;
	}
	public void setTime(String time) {
		this.mTime = time;
	}
	public void setType(int type) {
		this.mType = type;
	}

    @Override
    public String toString() {
        return "SystemData [mId=" + mId + ", mTitle=" + mTitle + ", mTime=" + mTime + ", mContent="
                + mContent + ", mType=" + mType + "]";
    }
}
