package com.quaritix.common.util;

import org.apache.commons.codec.digest.DigestUtils;

public class MD5Util {
	
	/**
	 * The lowercase hex MD5 of the value's UTF-8 bytes.
	 */
	public static String generate(String value){
		return DigestUtils.md5Hex(value);
	}

}
