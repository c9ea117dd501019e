package com.selroria.ipcall750.record;

import java.util.Date;

/**
 * One call of the phone's call log.
 */
public class CallItem {

    int mCallTpye;
    Date mDate;
    long mId;
    long mDuration;

    /** CallLog.Calls.INCOMING_TYPE, OUTGOING_TYPE or MISSED_TYPE. */
    public int getCallTpye() {
        return mCallTpye;
    }

    public void setCallTpye(int callTpye) {
        mCallTpye = callTpye;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    /** The call log _id. */
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    /** Seconds. */
    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }
}
