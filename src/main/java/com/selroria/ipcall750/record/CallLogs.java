/*
 * Groups the calls of one number with its name and contact id. putPhone only appends, so the
 * newest-first order holds only if callers add calls in that order.
 */
package com.selroria.ipcall750.record;

import java.util.ArrayList;

/**
 * The calls of one number, newest first.
 */
public class CallLogs {

    String mName;
    String mPhone;
    long mContactID;
    ArrayList<CallItem> mPhoneList = new ArrayList<CallItem>();

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    /** 0: no contact known. */
    public long getContactID() {
        return mContactID;
    }

    public ArrayList<CallItem> getPhoneList() {
        return mPhoneList;
    }

    /**
     * Replaces the whole list; getPhoneList hands out this same list, so changes to it show here.
     */
    public void setPhoneList(ArrayList<CallItem> phoneList) {
        mPhoneList = phoneList;
    }

    /** Appends a call. */
    public void putPhone(CallItem item) {
        mPhoneList.add(item);
    }
}
