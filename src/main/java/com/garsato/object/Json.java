/*
 * Returns an empty string for any message, reading none of its fields.
 */
package com.garsato.object;

public class Json {
	public static String toString(TalkMessage msg) {
		return "";
	}
}
