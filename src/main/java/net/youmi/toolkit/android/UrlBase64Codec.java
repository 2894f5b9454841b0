/*
 * Maps 12-bit groups of hex text to pairs of symbols from a 64-character URL-safe alphabet, and
 * converts single symbols to and from their 0..63 index.
 */
package net.youmi.toolkit.android;

/**
 * Hex and base64 utility methods to and from a modified base64 format that uses only URL-safe characters.
 */
class UrlBase64Codec {
    // URL-safe alphabet: '0'-'9', 'a'-'z', 'A'-'Z', '_', '-'
    private static final char[] urlSafeAlphabet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-".toCharArray();
    
    // small prime numbers
    private static int[] primes = {2,3,5,7,11,13,17,19,23,29,31};

    // hexadecimal digits
    static final char[] hexDigits = "0123456789ABCDEF".toCharArray();
    
    /** convert hex string to a shortened, URL-safe modified base64 string */
    static final String hexToBase64Url(String hex) {
        final int length = hex.length();
        StringBuilder base64 = new StringBuilder((length << 1) / 3);
        
        int part = 0;
        byte b = 0;
        int bytesPerPart = 3;
        for(int i = 0; i < length ;i += 3) {
            // E.g. "fff" gives index 63 twice, "--", and a lone "1" gives indexes 0 and 1, "01".
            part = Integer.parseInt(hex.substring(i, (i + bytesPerPart < length ? i + bytesPerPart : length)), 16);
            
            b = (byte)(part < 64 ? 0 : part >>> 6);
            base64.append(urlSafeAlphabet[b]);
            b = (byte)(part & 0x3F);
            base64.append(urlSafeAlphabet[b]); 
        }
            
        return base64.toString();
    }
    
    /** convert ASCII URL-safe base64 encoding symbol to a number */
    static final int symbolIndex(char ch) {
    	// Returns -1 for a character outside the alphabet; a new String is built on every call.
    	return new String(urlSafeAlphabet).indexOf(ch);
    }
    
    /** convert a number to URL-safe base64 encoding symbol */
    static final char symbolAt(int index) {
    	try {
	    	// Out-of-range indexes fall back to '0', the same symbol as index 0, so the result
	    	// alone cannot tell them apart.
	    	if (index < urlSafeAlphabet.length && index > -1) {
	    		return urlSafeAlphabet[index];
	    	}
	    	return '0';
    	} catch (Throwable t) {
    		return '0';
    	}
    }
}
