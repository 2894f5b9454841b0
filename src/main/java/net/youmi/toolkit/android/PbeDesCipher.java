/*
 * Encrypts and decrypts with the JCE password-based algorithm PBEWithMD5AndDES: the password
 * becomes the key, and an 8-byte salt with an iteration count of 100 forms the parameters.
 * Decryption needs the same password and salt that encryption used, so callers must keep the salt,
 * for instance one from randomSalt(). The string helpers add base64 text on top of the byte
 * methods and return null on any failure instead of throwing.
 */
package net.youmi.toolkit.android;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Holds no state; every call builds its own key and Cipher.
 */
class PbeDesCipher {

	// returns a random byte array to use for salt
	static byte[] randomSalt() {
		// PBEParameterSpec for this algorithm expects an 8-byte salt.
		byte salt[]= new byte[8];
		SecureRandom generator = new SecureRandom();
		generator.nextBytes(salt);
		return salt;
	}
	
	// derives the key from a password
	private static Key deriveKey(String password) throws NoSuchAlgorithmException, InvalidKeySpecException {
		// The key carries only the password; salt and iteration count are supplied later when the
		// cipher is initialized.
		char[] passwordChars = password.toCharArray(); 
		PBEKeySpec pbeKeySpec = new PBEKeySpec(passwordChars);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWITHMD5andDES");
		SecretKey key = keyFactory.generateSecret(pbeKeySpec);
		return key;
	}
	
	// encryption with a provided salt
	static byte[] encrypt(byte[] plaintext, String password, byte[] salt)  
			throws  
				InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, 
				InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
				NoSuchPaddingException {
		// Must match the count in decrypt, otherwise decryption ends in a padding error or
		// garbage.
		int hashCount = 100; 
		Key key = deriveKey(password);
		PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, hashCount);
		Cipher pbeCipher = Cipher.getInstance("PBEWITHMD5andDES");
		pbeCipher.init(Cipher.ENCRYPT_MODE, key, pbeParamSpec);
		// Output is padded to 8-byte DES blocks, so 5 plaintext bytes give 8 bytes and 8 give 16.
		return pbeCipher.doFinal(plaintext);
	}
	
	// convenience method
	static String encryptString(String plaintext, String password, byte[] salt) {
		try {
			// The plaintext is encoded with the platform default charset, and decryptString
			// decodes with the same default.
			byte[] bytes = encrypt(plaintext.getBytes(),password,salt);
			// The base64 text has no line breaks, since encode(byte[]) passes a line length of 0.
			return new String(Base64Streams.encode(bytes), "UTF-8");
		} catch (Throwable t) {
			// Any exception, including one from a null argument, becomes null.
			return null;
		}
	}

	static byte[] decrypt(byte[] encrypted, String password, byte[] salt)  
			throws  
				InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
				InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
				NoSuchPaddingException {
		int hashCount = 100; 
		Key key = deriveKey(password);
		PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, hashCount);
		Cipher pbeCipher = Cipher.getInstance("PBEWITHMD5andDES");
		pbeCipher.init(Cipher.DECRYPT_MODE, key, pbeParamSpec);
		return pbeCipher.doFinal(encrypted);
	}
	
	// convenience method
	static String decryptString(final String encrypted, String password, byte[] salt) {
		try {
			// Malformed base64 surfaces as RuntimeException from Base64Streams and a wrong
			// password or salt usually as BadPaddingException; both end up as null.
			byte decrypted[] = decrypt(Base64Streams.decode(encrypted.getBytes()),password,salt);
			return new String(decrypted);
		} catch (Throwable t) {
			return null;
		}
	}
}
