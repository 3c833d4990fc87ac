/*
 * Extends CloudObjectData with a user name, a percent string and an ImageView reference. Two
 * constructors pass the object fields up to the superclass. The third sets only the three added
 * fields and relies on the superclass no-argument constructor for the rest.
 */
package com.n2.familycloud.data;

import android.widget.ImageView;

public class CloudUserInfoData extends CloudObjectData {
    
    private ImageView mImageView;
    
    private String username;
    
    /**
     * 百分比
     */
    private String percent;
    
    public ImageView getmImageView() {
        return mImageView;
    }

    public void setmImageView(ImageView mImageView) {
        this.mImageView = mImageView;
    }



    public CloudUserInfoData() {
        super();
    }

    public CloudUserInfoData(int id, String name, int type, String cTime ,String mntDir) {
        super(id, name, type, cTime, mntDir);
    }
    
    /**
     * Leaves every inherited field at the values the implicit super() gives it. Only the view, the
     * user name and the percent are set here.
     */
    public CloudUserInfoData(ImageView imageView,String username,String percent){
    
        mImageView=imageView;
        this.username=username;
        this.percent=percent;
    }

    @Override
    public String toString() {
        // Prints only the three fields added here. Inherited fields such as id and name do not
        // appear.
        return "CloudUserInfoData [mImageView=" + mImageView + ", username=" + username + ", percent="
                + percent + "]";
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }
    
    
    
    

}
