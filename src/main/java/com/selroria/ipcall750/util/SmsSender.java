package com.selroria.ipcall750.util;

import android.content.Context;
import android.telephony.SmsManager;

import java.util.ArrayList;

/**
 * Sends a text message; a long text goes out in parts.
 */
public class SmsSender {

	public SmsSender(Context context) {
		Contract.require(context != null, "context == null");
	}

	public void sendSMS(String number, String text) {
		Contract.require(Strings.notEmpty(number), "number is null or empty");
		Contract.require(text != null, "text == null");
		SmsManager sms = SmsManager.getDefault();
		ArrayList<String> parts = sms.divideMessage(text);
		if (parts.size() > 1) {
			sms.sendMultipartTextMessage(number, null, parts, null, null);
		} else {
			sms.sendTextMessage(number, null, text, null, null);
		}
	}
}
