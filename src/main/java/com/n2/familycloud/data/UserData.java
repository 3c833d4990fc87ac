/*
 * Holds a user's jid, user name, nickname and online flag. The two constructors fill different
 * subsets. The first sets the user name and leaves online false. The second sets the online state
 * but leaves the user name null until setUserName is called.
 */
package com.n2.familycloud.data;

public class UserData {
    
    private String mUserName;
    private String mNickName;
    private String mJid;
    private boolean mOnlineState=false;
    
    public UserData(String jid,String userName,String nicName){
        mJid=jid;    
        mUserName=userName;        
        mNickName=nicName;
        
        
    }
    
    public UserData(String jid,String nicName,boolean onlineState){
        mJid=jid; 
        mNickName=nicName;
        mOnlineState=onlineState;
    }
    
    public String getUserName() {
        return mUserName;
    }
    public String getNickName() {
        return mNickName;
    }
    
    public String getJid(){
      return mJid;  
    }
    
    public boolean getOnlineState(){
        return mOnlineState;
    }
    
    
    
    public void setUserName(String userName) {
        this.mUserName = userName;
    }
    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }
    
    public void setJid(String nickName){
        mJid = nickName;
    }
    
    public void setOnlineState(boolean onlineState){
        mOnlineState = onlineState;
    }
    
    
    
	
}
