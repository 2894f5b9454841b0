/*
 * Runs data through the base64 encoder and decoder streams. The array variants wrap their input in
 * memory streams, delegate to the stream variants and return the collected bytes, turning any
 * IOException into a RuntimeException. The stream variants pump bytes with copy(), which reads
 * 1024-byte chunks until end of input.
 */
package net.youmi.toolkit.android;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>Converts to/from base64 using the standard base64 alphabet.
 * Line breaks are skipped when decoding.</p>
 */
class Base64Streams {
	/** Encode the provided byte array into base64 */
	public static byte[] encode(byte[] b) {
		// A line length of 0 turns line breaks off.
		return encode(b, 0);
	}

	/** Encode the provided byte array into base64, inserting a line break after each line of the given length (0 for none) */
	public static byte[] encode(byte[] b, int maxLineLength) {
		ByteArrayInputStream in = new ByteArrayInputStream(b);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try {
			encode(in,out,maxLineLength);
		} catch (IOException e) {
			throw new RuntimeException("Unexpected I/O error", e);
		} finally {
			try { in.close(); } catch (Throwable t) { }
			try { out.close(); } catch (Throwable t) { }
		}
		
		// Closing a ByteArrayOutputStream has no effect, so its bytes can still be read here.
		return out.toByteArray();
	}
	
	/** Decode the provided byte array from base64 */
	public static byte[] decode(byte[] b) {
		ByteArrayInputStream in = new ByteArrayInputStream(b);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try {
			decode(in,out);
		} catch (IOException e) {
			// Malformed base64 makes the decoder throw IOException, which surfaces here as
			// RuntimeException.
			throw new RuntimeException("Unexpected I/O error", e);
		} finally {
			try { in.close(); } catch (Throwable t) { }
			try { out.close(); } catch (Throwable t) { }
		}
		
		return out.toByteArray();
	}
	
	/** Encode the byte stream and write it to the provided output stream */
	public static void encode(InputStream in, OutputStream out, int maxLineLength) throws IOException {
		Base64OutputStream encodedOut = new Base64OutputStream(out,maxLineLength);
		copy(in,encodedOut);
		// Flushes the last one- or two-byte group with padding without closing out, so the caller
		// keeps ownership of the wrapped stream.
		encodedOut.encodeBuffer();
	}
	
	/** Decode the provided stream and write the byte stream to the provided output stream */
	public static void decode(InputStream in, OutputStream out) throws IOException {
		// The wrapped input stream is left open, and decoding errors propagate as IOException.
		copy(new Base64InputStream(in),out);
	}
	
	/** copies bytes from one stream to another */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int len = -1;
		// InputStream.read(byte[]) and OutputStream.write(byte[], int, int) fall back to
		// single-byte read() and write(int) calls when not overridden, which is how the base64
		// streams see every byte.
		while( (len = in.read(buffer)) != -1) {
			out.write(buffer,0,len);
		}
	}
}
