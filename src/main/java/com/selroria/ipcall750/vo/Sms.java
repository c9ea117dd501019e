package com.selroria.ipcall750.vo;

import java.io.Serializable;

/**
 * A message to send and the people it goes to.
 */
public class Sms implements Serializable {

    private static final long serialVersionUID = 1L;

    SmsPeople[] mSmsPeople;

    public SmsPeople[] getSmsPeople() {
        return mSmsPeople;
    }

    public void setSmsPeople(SmsPeople[] smsPeople) {
        mSmsPeople = smsPeople;
    }
}
