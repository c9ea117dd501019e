package com.selroria.ipcall750.record;

/**
 * A call the app placed, as written to its own call record.
 */
public class CallLogEntity {

    final String mName;
    final String mNumber;
    final String mDate;
    final long mCid;

    /**
     * date as "MM/dd HH:mm"; cid the contact id.
     */
    public CallLogEntity(String name, String number, String date, long cid) {
        mName = name;
        mNumber = number;
        mDate = date;
        mCid = cid;
    }
}
