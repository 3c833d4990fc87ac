/*
 * Holds one contact's name plus lists of phones and emails, each entry an int type and a string
 * value. The lists start empty, not null, but the setters store whatever list is passed, including
 * null. The getters hand back the stored list itself, so adding to it changes this contact.
 */
package com.n2.familycloud.data;

import java.util.ArrayList;
import java.util.List;

public class ContactInfo {

    public static class EmailInfo {
        public int mType;
        public String mEmail;
    }

    public static class PhoneInfo {
        public int mType;
        public String mNumber;
    }

    private String mName = "";

    private List<PhoneInfo> mPhones = new ArrayList<PhoneInfo>();

    private List<EmailInfo> mEmails = new ArrayList<EmailInfo>();

    public ContactInfo(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public List<PhoneInfo> getPhoneList() {
        return mPhones;
    }

    public void setPhoneList(List<PhoneInfo> list) {
        mPhones = list;
    }

    public List<EmailInfo> getEmailList() {
        return mEmails;
    }

    public void setEmailList(List<EmailInfo> list) {
        mEmails = list;
    }

    @Override
    public String toString() {
        // The nested entry classes do not override toString, so list entries print as default
        // object strings.
        return "Name:" + mName + " Phones:" + mPhones + "  Emails:" + mEmails;
    }

}
