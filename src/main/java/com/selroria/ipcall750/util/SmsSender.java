/*
 * Sends a single-part text SMS through the default SmsManager, with no sent or delivery
 * PendingIntents, so no result comes back.
 */
package com.selroria.ipcall750.util;

import android.content.Context;
import android.telephony.SmsManager;

/**
 * Sends a short text message.
 */
public class SmsSender {

	public SmsSender(Context context) {
		Contract.require(context != null, "context == null");
	}

	public void sendSMS(String number, String text) {
		Contract.require(Strings.notEmpty(number), "number is null or empty");
		Contract.require(text != null, "text == null");
		SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
	}
}
