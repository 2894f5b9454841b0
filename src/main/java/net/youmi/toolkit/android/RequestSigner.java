/*
 * Builds a request signature from data and a shared secret in two parts. The first part is six
 * symbols from RandomUtil.ALPHABET taken from hex digits 9 to 17 of MD5(secret + data). MD5 of
 * that prefix plus the secret then supplies an XOR key and a number from which a multiplier and a
 * seed are found; the data is XORed with the key, hex-encoded, and re-encoded in three-digit
 * groups whose symbols are shifted by a sequence driven by that multiplier and seed. The result is
 * the prefix followed by the encoded data.
 */
package net.youmi.toolkit.android;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * <p>Signs request data using a shared secret.</p>
 */
class RequestSigner {
    // small primes used to search for a prime multiplier
    private static int[] primes = {2,3,5,7,11,13,17,19,23,29,31};
    
    // hex digits used to encode bytes
    static final char[] hexDigits = "0123456789ABCDEF".toCharArray();
    
    /** Create a signature for the data using the secret */
    protected final static String sign(byte[] data, String secret) {
    	final StringBuilder output = new StringBuilder();
    	
		// Secret bytes come first, then the data; the secret is encoded with the platform default
		// charset.
		byte[] secretBytes = secret.getBytes();
		byte[] buffer = new byte[secretBytes.length + data.length];
		System.arraycopy(secretBytes,0,buffer,0,secretBytes.length);
		System.arraycopy(data,0,buffer,secretBytes.length,data.length);

        // Keeps nine hex digits, indices 9 to 17, as three groups of three digits, each a 12-bit
        // value.
        String content = md5Hex(buffer).substring(9,18);
        int len = content.length();
        int part = 0;
        byte b = 0;
        int bytesPerPart = 3;

        for (int i = 0; i < 9 ;i += 3) {
            // E.g. "fff" is 4095 and gives indexes 63 and 63, while "03f" is 63 and gives 0 and
            // 63.
            part = Integer.parseInt(content.substring(i, (i + bytesPerPart < len ? i + bytesPerPart : len)), 16);
            b = (byte)(part < 64 ? 0 : part >>> 6);
            // Indexes run from 0 to 63, so RandomUtil.ALPHABET must hold at least 64 symbols.
            output.append(RandomUtil.ALPHABET[b]);
            b = (byte)(part & 0x3F);
            output.append(RandomUtil.ALPHABET[b]);            
        }

        String sig = output.toString();

        /////////////////////////////////////////////////////////////        
        content = sig + secret;
        content = md5(content);
         
        long pprime = 0x00;
        // Each of the first 26 hex digits becomes one bit, 1 for '8' through 'f', giving a value
        // below 2^26.
        for (int i = 0; i < 26; i++) {
            pprime = pprime << 1;
            if (content.charAt(i) > '7') {
                pprime += 0x01;
            }
        }

        // E.g. a raw value of 5 is raised to 67, and the search below then starts at 65.
        pprime = (pprime < 67 ? 67 : pprime);
        // the clamped value seeds the final encoding step
        final int initialSeed = (int)pprime;
        // search downwards for an odd number not divisible by any of the small primes
        pprime = (pprime & 0x01) == 0 ? pprime - 0x01 : pprime - 0x02;
        // From 67 the candidates are 65, 63, then 61, which no listed prime divides, so prime
        // becomes 61; since only factors up to 31 are tested, a value such as 37 * 37 = 1369 also
        // passes.
        for (; pprime > 0 ; pprime -= 2) {
            // b is reused here as a flag, 1 while no small prime divides the candidate.
            b = 1;
            for (int i = 0; i < primes.length; i++) {
                if ((pprime % primes[i]) == 0) {
                    b = 0x00;
                    break;
                }
            }
            if (b == 0x01) {
                break;
            }
        }
          
        // sig already holds the prefix, so the builder is cleared for the next stage.
        output.delete(0, output.length());
                
        // XOR the data with the bytes of the hash and hex-encode the result
        byte[] keyBytes = content.getBytes();
         
        int keyLen = keyBytes.length;
        int keyidx = 0;
        byte c = 0x00;
        for (byte ch : data) {
            // keyBytes are the ASCII hex digits of the second hash, cycled every 32 bytes of data.
            c = (byte)(ch ^ keyBytes[keyidx++]); 
            keyidx = (keyidx >= keyLen ? 0 : keyidx);
            // Each XORed byte becomes two uppercase hex digits, so content is twice as long as
            // data.
            output.append(hexDigits[(c & 0xF0) >>> 4]);
            output.append(hexDigits[c & 0x0F]);
        }        
        content = output.toString();
        output.delete(0, output.length());
        
        len = content.length();      
        int prime = (int)pprime;
        int seed = initialSeed;
        b = 0;
        int idx = 0;
        // The leading symbol records len % 3, the digit count of the final short group, or 0 when
        // all groups are full.
        output.append(RandomUtil.ALPHABET[len % 3]);
        for (int i = 0; i < len; i += 3) {
            // A final group may hold one or two digits; e.g. a length of 8 ends with a two-digit
            // group.
            part = Integer.parseInt(content.substring(i, i + 3 < len ? i + 3 : len), 16);
            b = (byte)(part < 64 ? 0 : part >>> 6);
            // idx comes from the previous seed and the next seed from idx, both cut to 0..63;
            // overflow in prime * seed leaves the low six bits unchanged.
            idx = (prime * seed + 0x23461) & 0x3F;
            // write the shifted high symbol
            output.append(RandomUtil.ALPHABET[(b + idx) & 0x3F]);
            seed = (prime * idx + 0x23461) & 0x3F;
            // write the shifted low symbol
            output.append(RandomUtil.ALPHABET[(part + seed) & 0x3F]);
        }
	        
        return sig + output.toString();
    }
	
    /** Create a md5 */
    static String md5Hex(byte[] a) {
    	String result = null;
        char md5c[]= {
    		'0', '1', '2', '3', '4', '5', '6', '7',
    		'8','9', 'a', 'b', 'c', 'd', 'e', 'f'
    	};
    	
    	try {
	    	MessageDigest md = MessageDigest.getInstance("MD5");
	    	md.update(a);
	        // The digest is always 16 bytes, giving 32 lowercase hex digits; result stays null
	        // only if MD5 is unavailable.
	        byte md5[] = md.digest();
	        char content[]= new char[32];
	        int i, j = 0;
	        for (i = 0; i < 16; i++) {
	            // >>> works on the sign-extended int, and & 0x0F isolates the high nibble; byte
	            // 0xA5 gives 'a' then '5'.
	            content[j++] = md5c[(md5[i] >>> 4) & 0x0F] ;
	            content[j++] = md5c[md5[i] & 0x0F] ;               
	        }
	        result = new String(content);
    	}
    	catch (Exception e) {}
    	return result;
    }
    
	/** Create a md5 */
    protected static String md5(final String s) {
    	try {
		    String resultMd5 = null; 
		    if (s != null && s.length() > 0) {
    			try {
			        final MessageDigest mdEnc = MessageDigest.getInstance("MD5");
				    // For ASCII text s.length() equals the byte count, so every byte is hashed.
				    mdEnc.update(s.getBytes(), 0, s.length());
					resultMd5 = String.format("%032x", new BigInteger(1, mdEnc.digest()));
			    } catch (Exception e) {
			    }
		    }
	        // null for null or empty input.
	        return resultMd5;
    	} catch (Exception e) {
			return "";
    	}
    }
    
    /** Convert a hex string to a shortened base64-style string */
    static final String hexToBase64(String hex) {
        final int length = hex.length();
        // The capacity estimate is two symbols for every three hex digits.
        StringBuilder base64 = new StringBuilder((length << 1) / 3);
        
        int i = 0, 
            part = 0,
            bytesPerPart = 3;
        
        byte b = 0;
        for(i = 0; i < length ;i += 3) {
            // A final short group still yields two symbols; "abcd" splits into 0xabc, giving 42
            // and 60, and 0xd, giving 0 and 13. Non-hex characters throw NumberFormatException.
            part = Integer.parseInt(hex.substring(i, (i + bytesPerPart < length ? i + bytesPerPart : length)), 16);
            
            b = (byte)(part < 64 ? 0 : part >>> 6);
            base64.append(RandomUtil.ALPHABET[b]);
            b = (byte)(part & 0x3F);
            base64.append(RandomUtil.ALPHABET[b]); 
        }
            
        return base64.toString();
    }
}
