/*
 * Standard base64 alphabet and pad character shared by the encoder and decoder.
 */
package net.youmi.toolkit.android;

/** Character constants for base64. */
class Base64Constants {
	static String alphabet= "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	static char padChar = '=';
}
