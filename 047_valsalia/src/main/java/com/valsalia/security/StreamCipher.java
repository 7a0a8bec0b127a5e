package com.valsalia.security;

/**
 * RC4 stream cipher, which encrypted Access pages use: setKey starts a key stream, and process
 * XORs bytes with it, so one call both encrypts and decrypts.
 */
public class StreamCipher {
	private final int[] state = new int[256];
	private int i;
	private int j;

	public void setKey(byte[] key) {
		for (int k = 0; k < 256; k++)
			state[k] = k;
		for (int k = 0, m = 0; k < 256; k++) {
			m = (m + state[k] + (key[k % key.length] & 0xFF)) & 0xFF;
			int t = state[k];
			state[k] = state[m];
			state[m] = t;
		}
		i = 0;
		j = 0;
	}

	private int nextByte() {
		i = (i + 1) & 0xFF;
		j = (j + state[i]) & 0xFF;
		int t = state[i];
		state[i] = state[j];
		state[j] = t;
		return state[(state[i] + state[j]) & 0xFF];
	}

	/** Processes data[from, end) in place. */
	public void process(byte[] data, int from, int end) {
		process(data, from, end, data, from);
	}

	/** Processes data[from, end) into out from outOffset. */
	public void process(byte[] data, int from, int end, byte[] out, int outOffset) {
		for (int k = from; k < end; k++)
			out[outOffset + k - from] = (byte) (data[k] ^ nextByte());
	}
}
