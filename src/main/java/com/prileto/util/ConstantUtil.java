/*
 * Holds the base server address that request paths are appended to.
 */
package com.prileto.util;

public class ConstantUtil {
	public final static String url = "http://203.0.113.27/taylorMade2";
}
