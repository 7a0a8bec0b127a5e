package com.valsalia.security;

/**
 * Chained (CBC) variant of {@link Blowfish}: each block is combined with the
 * previous cipher block held in {@link #feedback}.
 */
public class ChainedBlockCipher extends Blowfish {
	long feedback;

	/**
	 * Writes the current feedback value into the start of the given array.
	 */
	public void storeFeedback(byte bs[]) {
		LongBytes.writeLong(feedback, bs, 0);
	}

	/**
	 * Sets the feedback attribute of the ChainedBlockCipher object
	 *
	 * @param M0
	 *            The new feedback value
	 */
	public void setFeedback(long M0) {
		feedback = M0;
	}

	/**
	 * Reads the feedback value from the start of the given array.
	 */
	public void loadFeedback(byte bs[]) {
		feedback = LongBytes.readLong(bs, 0);
	}

	public ChainedBlockCipher(byte k[]) {
		super(k);
		setFeedback(0);
	}

	public ChainedBlockCipher(byte k[], long M0) {
		super(k);
		setFeedback(M0);
	}

	public ChainedBlockCipher(byte k[], byte bs[]) {
		super(k);
		loadFeedback(bs);
	}

	public void reset() {
		feedback = 0;
		super.reset();
	}

	private long encryptChainBlock(long M0) {
		long L1 = (M0 ^ feedback);
		long L2 = super.encryptBlock(L1);
		feedback = L2;
		return L2;
	}

	private long decryptChainBlock(long M0) {
		long L1 = M0;
		long L2 = super.decryptBlock(M0) ^ feedback;
		feedback = L1;
		return L2;
	}

public void encrypt(byte bs0[], int i, int eLen, byte bs1[], int i2) {
		setFeedback(0);
		for (int i3 = 0; i3 < eLen; i3 += 8) {
			long L1 = encryptChainBlock(LongBytes.readLong(bs0, i + i3));
			LongBytes.writeLong(L1, bs1, i2 + i3);
		}
	}

	public void encryptInPlace(byte bs[]) {
		int i0 = bs.length;
		for (int i = 0; i < i0; i += 8) {
			long L1 = encryptChainBlock(LongBytes.readLong(bs, i));
			LongBytes.writeLong(L1, bs, i);
		}
	}

	/**
	 * Decrypts starting from a zero feedback value.
	 */
	public void decrypt(byte bs0[], int defStart, int length, byte bs1[],
			int defStart0) {
		setFeedback(0);
		for (int i = 0; i < length; i += 8) {
			long L1 = decryptChainBlock(LongBytes.readLong(bs0, defStart + i));
			LongBytes.writeLong(L1, bs1, defStart0 + i);
		}
	}

	public void decryptInPlace(byte bs[]) {
		int i0 = bs.length;
		for (int i = 0; i < i0; i += 8) {
			long L1 = decryptChainBlock(LongBytes.readLong(bs, i));
			LongBytes.writeLong(L1, bs, i);
		}
	}
}
