/*
 * Encodes bytes written to it as base64 on a wrapped stream. write() packs each byte into the
 * 24-bit accumulator bits and emits four symbols through encodeBuffer() once three bytes are held;
 * close() or a direct encodeBuffer() call flushes a final partial group with '=' padding. When
 * lineMax is positive, CRLF is written before a group that would start past a full line.
 */
package net.youmi.toolkit.android;

import java.io.IOException;
import java.io.OutputStream;

/** Encodes bytes to base64. */
class Base64OutputStream extends OutputStream {
	private OutputStream out = null;
	private int bits = 0;
	private int count = 0;
	private int lineLen = 0;
	private int lineMax = 0;
	
	/** Creates a base64 output stream that will use the provided output stream */
	public Base64OutputStream(OutputStream out, int maxLineLength) {
		this.out = out;
		this.lineMax = maxLineLength;
	}

	@Override
	public void write(int b) throws IOException {
		b &= 0xFF;
		// The first byte lands in bits 23-16, the second in 15-8 and the third in 7-0.
		this.bits |= (b << (16 - (count * 8)));
		count++;
		if (count == 3) {
			encodeBuffer();
		}
	}

	@Override
	public void close() throws IOException {
		encodeBuffer();
		this.out.close();
	}

	protected void encodeBuffer() throws IOException {
		if (count > 0) {
			// lineLen grows in steps of 4, so a break is written only when lineMax is a multiple
			// of 4, and never after the last group.
			if (lineMax > 0 && lineLen == lineMax) {
				out.write("\r\n".getBytes());
				lineLen = 0;
			}
			
			// Shifting left by 8 drops the unused top byte of the int, then >>> 26 keeps the next
			// 6 bits; each later shift brings the following 6 bits into place.
			char c0 = Base64Constants.alphabet.charAt((bits << 8) >>> 26);
			char c1 = Base64Constants.alphabet.charAt((bits << 14) >>> 26);
			// One held byte gives two pads, two held bytes give one.
			char c2 = (count < 2) ? Base64Constants.padChar : Base64Constants.alphabet.charAt((bits << 20) >>> 26);
			char c3 = (count < 3) ? Base64Constants.padChar : Base64Constants.alphabet.charAt((bits << 26) >>> 26);
			
			this.out.write(c0);
			this.out.write(c1);
			this.out.write(c2);
			this.out.write(c3);
			lineLen += 4;
			
			// With count reset, a repeated call writes nothing.
			count = 0;
			bits = 0;
		}
	}
}
