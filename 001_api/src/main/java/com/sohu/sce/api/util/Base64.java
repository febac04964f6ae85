package com.sohu.sce.api.util;

/**
 * Base64 encoding with the alphabet and pad of {@link Shared}.
 */
public class Base64 {

	/**
	 * Encodes each group of three bytes as four characters; a last group of one or two bytes is
	 * padded to four.
	 */
	public static char[] encode(byte[] data) {
		// A started group of three bytes gives four chars. Four bytes give (4+2)/3*4 = 8 chars,
		// and the last group of one byte gets two pads.
		char[] out = new char[(data.length + 2) / 3 * 4];
		int o = 0;
		for (int i = 0; i < data.length; i += 3) {
			// The group's bytes fill n from its highest bits down; a missing byte stays zero.
			int n = (data[i] & 0xff) << 16;
			if (i + 1 < data.length) {
				n |= (data[i + 1] & 0xff) << 8;
			}
			if (i + 2 < data.length) {
				n |= data[i + 2] & 0xff;
			}
			out[o++] = Shared.chars.charAt(n >> 18 & 63);
			out[o++] = Shared.chars.charAt(n >> 12 & 63);
			out[o++] = i + 1 < data.length ? Shared.chars.charAt(n >> 6 & 63) : Shared.pad;
			out[o++] = i + 2 < data.length ? Shared.chars.charAt(n & 63) : Shared.pad;
		}
		return out;
	}
}
