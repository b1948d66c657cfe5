package com.garsato.thirdParty.http;

/**
 * 这接口实现由需要返回工作JSONObject.toString()值不转义。
 */
public interface JsonValueInterface {

	/**
	 * 转义的字节数组不透明的值。
	 * 
	 * @return 字节数组，将出现在内JSON对象，这些字符是否已代表。
	 */
	public byte[] getEscapedJsonValue();
}
