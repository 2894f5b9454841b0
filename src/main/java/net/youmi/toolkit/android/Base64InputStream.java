/*
 * Decodes base64 text from a wrapped stream into raw bytes. read() hands out bytes from a small
 * buffer and calls fillBuffer() whenever it runs out; fillBuffer() gathers four symbols, skipping
 * CR and LF, checks the padding and turns them into one to three bytes. Once padding or a clean
 * end of input is seen, eof stops any further refill. Any other character, a partial group at the
 * end or data after padding raises IOException.
 */
package net.youmi.toolkit.android;

import java.io.IOException;
import java.io.InputStream;

/** Decodes base64 from an input stream. */
class Base64InputStream extends InputStream {
	private InputStream in;
	/**
	 * Holds the decoded bytes of the current group, one per int, and pos indexes the next one to
	 * return.
	 */
	private int[] buffer;
	private int pos = 0;
	private boolean eof = false;

	/** Construct an input stream of decoded base64 content from the provided input stream */
	public Base64InputStream(InputStream in) {
		this.in = in;
	}

	@Override
	public int read() throws IOException {
		// buffer starts null, so the first read always triggers a refill.
		if (buffer == null || pos == buffer.length) {
			if (eof) {
				return -1;
			}
			fillBuffer();
			// An empty buffer means the wrapped stream ended exactly on a group boundary.
			if (buffer.length == 0) {
				buffer= null;
				return -1;
			}
			pos = 0;
		}
		return buffer[pos++];
	}

	private void fillBuffer() throws IOException {
		int bits = 0;
		char arr[] = new char[4];
		int count = 0, numPadTokens = 0;
		do {
			int i = in.read();
			if (i == -1) {
				if (count != 0) {
					throw new IOException("Bad base64 stream");
				}
				buffer = new int[0];
				eof = true;
				return;
			}
			char ch = (char) i;
			if (Base64Constants.alphabet.indexOf(ch) != -1 || ch == Base64Constants.padChar) {
				arr[count++] = ch;
				continue;
			}
			if (ch == '\r' || ch == '\n') {
				continue; 
			}
			throw new IOException("Bad base64 stream");
		} while (count < 4);

		// Once a pad appears, every later symbol in the group must also be a pad, so "AB=C" is
		// rejected.
		for (int i = 0; i < 4; i++) {
			if (arr[i] == Base64Constants.padChar) {
				if (numPadTokens == 0) {
					numPadTokens = 1;
				}
			} else {
				if (numPadTokens != 0) {
					throw new IOException("Bad base64 stream");
				}
			}
		}

		int outputCount= 3;
		// A padded group must be the last one; only CR or LF may follow it before end of input.
		if (arr[3] == Base64Constants.padChar) {
			int next;
			while ((next = in.read()) == '\r' || next == '\n') {
			}
			if (next != -1) {
				throw new IOException("Bad base64 stream");
			}
			// "xx==" yields one byte and "xxx=" yields two.
			outputCount= arr[2] == Base64Constants.padChar ? 1 : 2;
			eof= true;
		}
		
		for (int i = 0; i < 4; i++) {
			if (arr[i] != Base64Constants.padChar) {
				// Each symbol adds 6 bits to a 24-bit value and pads add zeros; "TWFu" gives 19,
				// 22, 5, 46, which packs to 0x4D616E.
				bits |= Base64Constants.alphabet.indexOf(arr[i]) << (6 * (3 - i));
			}
		}

		buffer= new int[outputCount];
		for (int i = 0; i < outputCount; i++) {
			 // Bytes come from the top down, bits 23-16, then 15-8, then 7-0, and the mask keeps
			 // them in 0..255 so none can be mistaken for -1.
			 buffer[i] = (bits >>> (8 * (2 - i))) & 0xFF;
		}
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
