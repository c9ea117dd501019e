package com.selroria.ipcall750.vo;

import java.io.Serializable;

/**
 * A receiver of a message: a contact's number, or a typed number.
 */
public class SmsPeople implements Serializable {

    private static final long serialVersionUID = 1L;

    long mSystemId;
    String mName;
    String mNum;

    public SmsPeople(long systemId, String name, String num) {
        mSystemId = systemId;
        mName = name;
        mNum = num;
    }

    /**
     * A typed number: no contact id, the number is its name.
     */
    public SmsPeople(String num) {
        this(0, num, num);
    }

    /** The contact id. */
    public long getSystemId() {
        return mSystemId;
    }

    public String getName() {
        return mName;
    }

    public String getNum() {
        return mNum;
    }
}
