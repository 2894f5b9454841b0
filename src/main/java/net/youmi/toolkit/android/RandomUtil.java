/*
 * Builds random strings from a 64-character alphabet, using one shared Random seeded with the
 * clock when the class loads.
 */
package net.youmi.toolkit.android;

import java.util.Random;

class RandomUtil
{
	private static final Random random = new Random(System.currentTimeMillis());
	protected static final char[] ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-".toCharArray();
	
	protected static String randomString(int length)
	{
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++)
		{
			// Each character is picked uniformly, so length 0 gives an empty string. A negative
			// length fails earlier, in the StringBuilder constructor.
			sb.append(ALPHABET[randomInt(ALPHABET.length)]);
		}
		return sb.toString();
	}
	
	final static int randomInt(int i)
	{
		return random.nextInt(i);
	}
}
