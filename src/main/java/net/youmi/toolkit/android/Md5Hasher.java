/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits; null or empty input,
 * or any failure inside, yields null.
 */
package net.youmi.toolkit.android;

import java.math.BigInteger;
import java.security.MessageDigest;

class Md5Hasher {
	/** Create a md5 hash of a string */
	static String md5(final String s) {
		try {
			String resultMd5 = null; 
			if (s != null && s.length() > 0) {
				try {
			        final MessageDigest mdEnc = MessageDigest.getInstance("MD5");
					byte[] buffer = s.getBytes("UTF-8");
					mdEnc.update(buffer, 0, buffer.length);
					// %032x restores leading zeros that BigInteger drops, so a digest starting
					// with 0x0a still gives 32 characters.
					resultMd5 = String.format("%032x", new BigInteger(1, mdEnc.digest()));
			    } catch (Throwable t) {
			    }
			}
		    return resultMd5;
	    } catch (Throwable t) {
	    	return "";
	    }
	}
}
