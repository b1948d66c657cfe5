/*
 * Reports a Base64 decoding error as an IOException with a message.
 */
package com.garsato.thirdParty.http;

import java.io.IOException;

/**
 *此异常表示Base64解码时出错
 */
public class Base64DataException extends IOException {
	public Base64DataException(String str) {
		super(str);
	}
}
