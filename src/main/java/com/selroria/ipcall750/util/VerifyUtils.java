package com.selroria.ipcall750.util;

public final class VerifyUtils {
	VerifyUtils() {
	}

	/** A Chinese mobile number: 11 digits starting with 1. */
	public static boolean checkPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}
}
