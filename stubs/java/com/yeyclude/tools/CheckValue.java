/*
 * Replacement for the maker's utility class com.yeyclude.tools.CheckValue (not served by any
 * registry), written from its callers: checks a mobile number typed by the user.
 */
package com.yeyclude.tools;

public class CheckValue {

	// A mainland mobile number: 11 digits starting with 1.
	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}
}
