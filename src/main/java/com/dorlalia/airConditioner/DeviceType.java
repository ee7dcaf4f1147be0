/*
 * Holds one public static, non-final String field whose value is the text A1.
 */
package com.dorlalia.airConditioner;

public class DeviceType {

	public static String A1 = "A1";
	
}
