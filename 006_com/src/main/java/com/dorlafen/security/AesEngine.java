/*
 * Implements AES with 16-, 24- and 32-byte keys over whole buffers, using lookup tables that the
 * static initializer builds once from GF(2^8) log and exponent tables. A key is normalised to a
 * valid length, expanded into encryption and decryption round keys, and flattened into word arrays
 * that the per-block routines read. Every public encrypt or decrypt call goes through
 * processUpdate. On encryption it appends padding bytes that each hold the pad length, then runs
 * cryptAllBlocks. On decryption it runs decryptAllBlocks, then checks and strips that padding.
 * Errors are raised as SQLException from ErrorFactory with code 139264.
 */
package com.dorlafen.security;

import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.DefaultKeyHolder;
import com.dorlafen.global.ErrorFactory;

import java.sql.SQLException;

class AesEngine extends BaseCipher {

	/**
	 * Powers of the generator 3 in GF(2^8) modulo 0x11b, so expTable[i] = 3^i. It is not final
	 * because the static initializer nulls it, and logTable, once every derived table is built.
	 */
	private static int[] expTable = new int[256];
	/**
	 * Inverse of expTable: logTable[3^i] = i for i in 1..254. logTable[0] and logTable[1] both
	 * stay 0, so every caller must handle zero operands separately.
	 */
	private static int[] logTable = new int[256];
	/**
	 * SubBytes substitution table; invSBox is filled alongside it so that invSBox[sBox[v]] = v.
	 */
	private static final byte[] sBox = new byte[256];
	private static final byte[] invSBox = new byte[256];
	/**
	 * Encryption T-tables: encTableN[v] packs sBox[v] times row N of ivAES, big-endian, so one
	 * lookup does SubBytes plus one byte position's share of MixColumns.
	 */
	private static final int[] encTable0 = new int[256];
	private static final int[] encTable1 = new int[256];
	private static final int[] encTable2 = new int[256];
	private static final int[] encTable3 = new int[256];
	/**
	 * Decryption T-tables: like the encryption tables but built from invSBox and the inverted mix
	 * matrix, giving InvSubBytes plus InvMixColumns per lookup.
	 */
	private static final int[] decTable0 = new int[256];
	private static final int[] decTable1 = new int[256];
	private static final int[] decTable2 = new int[256];
	private static final int[] decTable3 = new int[256];
	/**
	 * InvMixColumns alone, with no substitution; expandKey uses these to convert the middle
	 * decryption round keys.
	 */
	private static final int[] invMixTable0 = new int[256];
	private static final int[] invMixTable1 = new int[256];
	private static final int[] invMixTable2 = new int[256];
	private static final int[] invMixTable3 = new int[256];
	/**
	 * Key-schedule round constants: rcon[0] = 1 and each later entry doubles the previous one in
	 * GF(2^8). expandKey consumes one per schedule pass, 10 for a 16-byte key.
	 */
	private static final byte[] rcon = new byte[30];

	private static final int BLOCK_SIZE = 16;

	private final static int DEFAULT_BLOCK_SIZE = 16;

	/**
	 * Holds bufferOffset bytes that processUpdate places ahead of the new input.
	 */
	private byte[] buffer = new byte[2 * BLOCK_SIZE];

	private int bufferOffset = 0;

	/**
	 * Reset to 16 at the end of every processUpdate.
	 */
	private int pendingBlockSize = DEFAULT_BLOCK_SIZE;

	/**
	 * Round keys as rounds+1 rows of four words. decKeys stores the rows in reverse round order,
	 * and its inner rows are passed through InvMixColumns.
	 */
	int[][] encKeys;
	int[][] decKeys;
	/**
	 * Set from decKeys.length. 13 or more rows means at least 12 rounds (a 24- or 32-byte key),
	 * and 15 rows means 14 rounds. decryptBlockCore uses these flags to add two or four unrolled
	 * rounds.
	 */
	private boolean has13PlusRounds;
	private boolean has15Rounds;
	/**
	 * Flattened copies of encKeys and decKeys, four words per round. decWords is rotated so that
	 * its last group sits at index 0.
	 */
	private int[] encWords;
	private int[] decWords;
	/**
	 * Word index of the final encryption round key, rounds * 4. cryptBlock stops its table rounds
	 * when it reaches this index.
	 */
	private int lastRoundOffset;

	private static final int[] validKeySizes;

	static {
		// 0x11b is x^8+x^4+x^3+x+1. (previous << 1) ^ previous multiplies by 3, and any overflow
		// into bit 8 is cleared by xor with the polynomial. Example: 0x80 gives 0x100 ^ 0x80 =
		// 0x180, and xor 0x11b gives 0x9b.
		int reductionPolynomial = 0x11b;
		expTable[0] = 1;

		for (int i = 1; i < 256; ++i) {
			int previous = expTable[(i - 1)];
			expTable[i] = (previous << 1 ^ previous);
			if ((expTable[i] & 0x100) != 0) {
				expTable[i] ^= reductionPolynomial;
			}
		}

		// Stops at 254 because 3 has order 255: expTable[255] is 1 again and would overwrite
		// logTable[1] with 255.
		for (int i = 1; i < 255; ++i) {
			logTable[expTable[i]] = i;
		}

		// A and B are the affine transform applied after inversion. Bit rows are in the same
		// most-significant-first order that bitMatrix1 uses.
		byte[][] A = { { 1, 1, 1, 1, 1, 0, 0, 0 }, { 0, 1, 1, 1, 1, 1, 0, 0 }, { 0, 0, 1, 1, 1, 1, 1, 0 },
				{ 0, 0, 0, 1, 1, 1, 1, 1 }, { 1, 0, 0, 0, 1, 1, 1, 1 }, { 1, 1, 0, 0, 0, 1, 1, 1 },
				{ 1, 1, 1, 0, 0, 0, 1, 1 }, { 1, 1, 1, 1, 0, 0, 0, 1 } };

		byte[] B = { 0, 1, 1, 0, 0, 0, 1, 1 };

		// bitMatrix1[v] holds the multiplicative inverse of v as eight bits, most significant
		// first. Row 0 stays all zero because zero has no inverse, and row 1 is set to 1 directly.
		byte[][] bitMatrix1 = new byte[256][8];
		bitMatrix1[1][7] = 1;
		for (int i = 2; i < 256; ++i) {
			// Inverse via logs is 3^(255 - log v). Example: v = 3 has log 1, so its inverse is
			// expTable[254], the value whose product with 3 is 1.
			int inverse = expTable[(255 - logTable[i])];
			for (int bit = 0; bit < 8; ++bit) {
				bitMatrix1[i][bit] = ((byte) (inverse >>> 7 - bit & 0x1));
			}
		}

		// Computes b[v] = A·inverse(v) xor B over GF(2), one bit at a time, using
		// multiply-and-xor.
		byte[][] b = new byte[256][8];
		for (int value = 0; value < 256; ++value) {
			for (int row = 0; row < 8; ++row) {
				b[value][row] = B[row];
				for (int col = 0; col < 8; ++col) {
					b[value][row] = (byte) (b[value][row] ^ A[row][col] * bitMatrix1[value][col]);
				}
			}
		}
		// Packs the eight bits back into a byte, with row 0 as the top bit, and records the
		// inverse mapping in the same pass.
		for (int value = 0; value < 256; ++value) {
			sBox[value] = (byte) (b[value][0] << 7);
			for (int row = 1; row < 8; ++row) {
				sBox[value] = ((byte) (sBox[value] ^ b[value][row] << 7 - row));
			}
			invSBox[(sBox[value] & 0xFF)] = ((byte) value);
		}

		// Row N lists what input byte N of a column contributes to output bytes 0..3 under
		// MixColumns; gfMultiplyRow turns each row into one T-table.
		byte[][] ivAES = { { 2, 1, 1, 3 }, { 3, 2, 1, 1 }, { 1, 3, 2, 1 }, { 1, 1, 3, 2 } };

		// Gauss-Jordan inversion over GF(2^8). The left half starts as ivAES and the right half as
		// the identity; when reduction finishes, the right half is the inverse.
		byte[][] ivInAES = new byte[4][8];
		for (int row = 0; row < 4; ++row) {
			for (int col = 0; col < 4; ++col) {
				ivInAES[row][col] = ivAES[row][col];
			}
			ivInAES[row][(row + 4)] = 1;
		}
		for (int col = 0; col < 4; ++col) {
			int i;

			byte ivByte = ivInAES[col][col];
			// When the pivot is zero, searches the rows below for a nonzero entry in this column
			// and swaps that row in.
			if (ivByte == 0) {
				for (i = col + 1; ivInAES[i][col] == 0; ++i) {
					if (i >= 4) {
						break;
					}
				}
				for (int aggCol = 0; aggCol < 8; ++aggCol) {
					byte aux = ivInAES[col][aggCol];
					ivInAES[col][aggCol] = ivInAES[i][aggCol];
					ivInAES[i][aggCol] = aux;
				}
				ivByte = ivInAES[col][col];
			}

			// Divides the pivot row by the pivot through log subtraction, which leaves the pivot
			// itself at 1. Adding 255 keeps the index non-negative.
			for (i = 0; i < 8; ++i) {
				if (ivInAES[col][i] != 0) {
					ivInAES[col][i] = ((byte) expTable[((255 + logTable[(ivInAES[col][i] & 0xFF)] - logTable[(ivByte & 0xFF)]) % 255)]);
				}
			}

			// Clears this column in every other row by xoring in the pivot row scaled by that
			// row's entry. Columns left of col are already zero in the pivot row, so only col+1
			// onward is updated before the entry is set to 0.
			for (i = 0; i < 4; ++i) {
				if (col != i) {
					for (int aggCol = col + 1; aggCol < 8; ++aggCol) {
						ivInAES[i][aggCol] ^= gfMultiply(ivInAES[col][aggCol], ivInAES[i][col]);
					}
					ivInAES[i][col] = 0;
				}
			}
		}

		// The right half of the reduced matrix is the inverse mix matrix.
		byte[][] invMixMatrix = new byte[4][4];
		for (int row = 0; row < 4; ++row) {
			for (int col = 0; col < 4; ++col) {
				invMixMatrix[row][col] = ivInAES[row][(col + 4)];
			}
		}

		for (int value = 0; value < 256; ++value) {
			byte s = sBox[value];
			encTable0[value] = gfMultiplyRow(s, ivAES[0]);
			encTable1[value] = gfMultiplyRow(s, ivAES[1]);
			encTable2[value] = gfMultiplyRow(s, ivAES[2]);
			encTable3[value] = gfMultiplyRow(s, ivAES[3]);

			s = invSBox[value];
			decTable0[value] = gfMultiplyRow(s, invMixMatrix[0]);
			decTable1[value] = gfMultiplyRow(s, invMixMatrix[1]);
			decTable2[value] = gfMultiplyRow(s, invMixMatrix[2]);
			decTable3[value] = gfMultiplyRow(s, invMixMatrix[3]);

			// Indexed by the raw value, not an S-box output, so these tables apply only
			// InvMixColumns.
			invMixTable0[value] = gfMultiplyRow(value, invMixMatrix[0]);
			invMixTable1[value] = gfMultiplyRow(value, invMixMatrix[1]);
			invMixTable2[value] = gfMultiplyRow(value, invMixMatrix[2]);
			invMixTable3[value] = gfMultiplyRow(value, invMixMatrix[3]);
		}

		// Successive doubling: 1, 2, 4, and so on, with reduction once a value passes 0x80.
		rcon[0] = 1;
		int powerOfTwo = 1;
		for (int i = 1; i < 30; ++i) {
			powerOfTwo = gfMultiply(2, powerOfTwo);
			rcon[i] = ((byte) powerOfTwo);
		}

		// After this line, gfMultiply and gfMultiplyRow would throw NullPointerException, so they
		// may only be called from inside this static block.
		logTable = null;
		expTable = null;

		// Assigned last. isValidKeySize reads it, so nothing may call that method before this
		// block finishes.
		validKeySizes = new int[] { 16, 24, 32 };
	}

	/**
	 * Constructs an AES crypto engine with the given key.
	 * 
	 * @param key
	 *            The key to use for encryption.
	 * @throws SQLException
	 */
	protected AesEngine(byte[] key) throws SQLException {
		// Normalises the key first because initKey accepts only 16, 24 or 32 bytes.
		key = normalizeKey(key);
		initKey(key);
	}

	/**
	 * Maps any key to a length initKey accepts. Null takes DefaultKeyHolder.defaultKey, and 16, 24
	 * or 32 bytes return the same array. A shorter key is copied into the next size up, and each
	 * tail byte gets its own index as its value. Example: a 10-byte key becomes 16 bytes with
	 * bytes 10..15 set to 10..15. A key longer than 32 bytes takes ByteArrayUtil.copyOfRange(key,
	 * 0, 32) and breaks out before the fill loop.
	 */
	private static byte[] normalizeKey(byte[] key) throws SQLException {
		byte[] ret = null;
		if (key == null) {
			key = DefaultKeyHolder.defaultKey;
		}
		switch (key.length) {
		case 16:
			return key;
		case 24:
			return key;
		case 32:
			return key;
		default:
			if (key.length < 16) {
				ret = new byte[16];
			} else if (key.length < 24) {
				ret = new byte[24];
			} else {
				if (key.length < 32) {
					ret = new byte[32];
				} else {
					ret = ByteArrayUtil.copyOfRange(key, 0, 32);
					break;
				}
			}
			System.arraycopy(key, 0, ret, 0, key.length);
			for (int i = key.length; i < ret.length; ++i) {
				ret[i] = (byte) i;
			}
		}
		return ret;
	}

	/**
	 * Always 16, the AES block size, whatever the key length.
	 */
	public int getBlockSize() {
		return DEFAULT_BLOCK_SIZE;
	}

	/**
	 * Goes through processUpdate, so it pads. len bytes become the next multiple of 16 above len,
	 * a full extra block when len is already a multiple, and out needs that much room from outOff.
	 * Example: 16 bytes in, 32 bytes written.
	 */
	public void encryptBlock(byte[] in, int inOff, int len, byte[] out, int outOff) throws SQLException {
		processUpdate(false, in, inOff, len, out, outOff);
	}

	/**
	 * len must be a multiple of 16. Only the unpadded plaintext is written, and the call throws if
	 * the final padding is invalid.
	 */
	public void decryptBlock(byte[] in, int inOff, int len, byte[] out, int outOff) throws SQLException {
		processUpdate(true, in, inOff, len, out, outOff);
	}

	/**
	 * Returns null for null input or a length of zero or less; otherwise returns a new array of
	 * padded ciphertext.
	 */
	public byte[] encryptBytes(byte[] raw, int rawOffset, int rawLength) throws SQLException {
		if ((raw != null) && (rawLength > 0)) {
			return cryptBytes(false, raw, rawOffset, rawLength);
		}
		return null;
	}

	/**
	 * Returns null for null input or a non-positive length; otherwise returns a new array holding
	 * the unpadded plaintext.
	 */
	public byte[] decryptBytes(byte[] encrypted, int encryptedOffset, int encryptedLength) throws SQLException {
		if ((encrypted != null) && (encryptedLength > 0)) {
			return cryptBytes(true, encrypted, encryptedOffset, encryptedLength);
		}
		return null;
	}

	/**
	 * Validates, expands, then flattens. prepareRoundKeys must run after encKeys and decKeys are
	 * assigned, because it reads both.
	 */
	private void initKey(byte[] key) throws SQLException {
		if (!isValidKeySize(key.length)) {
			throw ErrorFactory
					.create(new StringBuffer("Only allow 16, 24, 32 as AES key length but met ").append(key.length)
							.toString(), 139264);
		}
		int[][][] theKeys = expandKey(key);
		encKeys = theKeys[0];
		decKeys = theKeys[1];
		prepareRoundKeys();
	}

	/**
	 * AES key schedule producing rounds+1 groups of four words. Each group is stored twice: in
	 * encKeys at its round, and in decKeys at rounds minus that round, so decryption walks the
	 * rows forward. Example for 16 bytes: 10 rounds, 44 words, 11 rows.
	 */
	private static int[][][] expandKey(byte[] key) throws SQLException {
		if (key == null) {
			throw ErrorFactory.create("Empty key", 139264);
		}
		if (!isValidKeySize(key.length)) {
			throw ErrorFactory.create(
					new StringBuffer("Invalid AES key length: ").append(key.length).append(" bytes").toString(),
					139264);
		}
		// 16 bytes give 10 rounds, 24 give 12 and 32 give 14.
		int rounds = roundsForKeyLength(key.length);

		int BCPlusOne = 4 * (rounds + 1);

		int BC = 4;

		int[][] encKeys = new int[rounds + 1][BC];
		int[][] decKeys = new int[rounds + 1][BC];
		int idx = 0;

		// Number of key words: 4, 6 or 8.
		int Iterator = key.length / 4;
		int[] keyWords = new int[Iterator];
		int numTracker = 0;
		// Packs key bytes big-endian. The first byte needs no mask because shifting it by 24 drops
		// its sign-extended bits.
		for (int tracker = 0; tracker < Iterator; ++tracker) {
			keyWords[tracker] = (key[numTracker] << 24 | (key[(numTracker + 1)] & 0xFF) << 16
					| (key[(numTracker + 2)] & 0xFF) << 8 | key[(numTracker + 3)] & 0xFF);

			numTracker += 4;
		}
		// The raw key words are the first schedule words.
		for (int tracker = 0; (tracker < Iterator) && (idx < BCPlusOne); ++tracker) {
			encKeys[(idx / BC)][(idx % BC)] = keyWords[tracker];
			decKeys[(rounds - idx / BC)][(idx % BC)] = keyWords[tracker];
			++idx;
		}
		int roundConstantIndex = 0;
		// Each pass overwrites keyWords in place with the next batch of schedule words, then
		// copies as many as still fit.
		while (idx < BCPlusOne) {
			int temp = keyWords[(Iterator - 1)];

			// The first word is xored with the previous pass's last word after rotation (bytes
			// taken second, third, fourth, first) and substitution through sBox, plus the next
			// round constant in the top byte.
			keyWords[0] ^= sBox[(temp >>> 16 & 0xFF)] << 24 ^ (sBox[(temp >>> 8 & 0xFF)] & 0xFF) << 16
					^ (sBox[(temp & 0xFF)] & 0xFF) << 8 ^ sBox[(temp >>> 24)] & 0xFF
					^ rcon[(roundConstantIndex++)] << 24;

			// For 4- and 6-word keys, each later word is xored with the word before it.
			if (Iterator != 8) {
				numTracker = 1;
				for (int tracker = 0; numTracker < Iterator; ++tracker) {
					keyWords[numTracker] ^= keyWords[tracker];
					++numTracker;
				}
			} else {
				// For 8-word keys, the fifth word instead takes the substituted, unrotated fourth
				// word before the chain continues.
				numTracker = 1;
				for (int tracker = 0; numTracker < Iterator / 2; ++tracker) {
					keyWords[numTracker] ^= keyWords[tracker];
					++numTracker;
				}
				temp = keyWords[(Iterator / 2 - 1)];
				keyWords[(Iterator / 2)] ^= sBox[(temp & 0xFF)] & 0xFF ^ (sBox[(temp >>> 8 & 0xFF)] & 0xFF) << 8
						^ (sBox[(temp >>> 16 & 0xFF)] & 0xFF) << 16 ^ sBox[(temp >>> 24)] << 24;

				numTracker = Iterator / 2 + 1;
				for (int tracker = Iterator / 2; numTracker < Iterator; ++tracker) {
					keyWords[numTracker] ^= keyWords[tracker];
					++numTracker;
				}
			}
			int tracker = 0;
			// The last pass may make more words than needed; the idx bound stops at exactly 4 *
			// (rounds + 1). Example: a 24-byte key needs 52 words, and 6 initial words plus seven
			// passes of 6 make 48, so the eighth pass copies only 4.
			while ((tracker < Iterator) && (idx < BCPlusOne)) {
				encKeys[(idx / BC)][(idx % BC)] = keyWords[tracker];
				decKeys[(rounds - idx / BC)][(idx % BC)] = keyWords[tracker];
				++idx;

				++tracker;
			}
		}

		// Equivalent inverse cipher: the middle decryption keys get InvMixColumns so
		// decryptBlockCore can add them after its combined lookups. Rows 0 and rounds are applied
		// outside MixColumns and stay unchanged.
		for (int i = 1; i < rounds; ++i) {
			for (int j = 0; j < BC; ++j) {
				int tt = decKeys[i][j];
				decKeys[i][j] = (invMixTable0[(tt >>> 24 & 0xFF)] ^ invMixTable1[(tt >>> 16 & 0xFF)]
						^ invMixTable2[(tt >>> 8 & 0xFF)] ^ invMixTable3[(tt & 0xFF)]);
			}
		}

		int[][][] res = new int[2][][];
		res[0] = encKeys;
		res[1] = decKeys;
		return res;
	}

	/**
	 * Flattens both schedules and rotates decWords by one group. The final row, which holds the
	 * cipher key itself, moves to index 0, and the first decryption key starts at index 4, as
	 * decryptBlockCore expects. Example for 10 rounds: 44 words, where words 40..43 move to 0..3
	 * and 0..39 shift to 4..43.
	 */
	private void prepareRoundKeys() {
		encWords = new int[decKeys.length * 4];
		decWords = new int[decKeys.length * 4];
		for (int idx = 0; idx < decKeys.length; ++idx) {
			for (int i = 0; i < 4; ++i) {
				encWords[(idx * 4 + i)] = encKeys[idx][i];
				decWords[(idx * 4 + i)] = decKeys[idx][i];
			}

		}

		int w0 = decWords[(decWords.length - 4)];
		int w1 = decWords[(decWords.length - 3)];
		int w2 = decWords[(decWords.length - 2)];
		int w3 = decWords[(decWords.length - 1)];
		// Shifts from the top down so that no word is overwritten before it has moved.
		for (int i = decWords.length - 1; i > 3; --i) {
			decWords[i] = decWords[(i - 4)];
		}
		decWords[0] = w0;
		decWords[1] = w1;
		decWords[2] = w2;
		decWords[3] = w3;

		has13PlusRounds = decKeys.length >= 13;
		has15Rounds = decKeys.length == 15;
		lastRoundOffset = ((decKeys.length - 1) * 4);
	}

	/**
	 * Field product through logs. A zero factor must be caught first because logTable[0] is 0, the
	 * same as logTable[1]. Usable only during static initialization.
	 */
	private static final int gfMultiply(int left, int right) {
		if ((left == 0) || (right == 0)) {
			return 0;
		}
		return expTable[((logTable[(left & 0xFF)] + logTable[(right & 0xFF)]) % 255)];
	}

	/**
	 * Multiplies one byte by the four entries of a row and packs the products big-endian, with
	 * entry 0 in the top byte. Example: row {2,1,1,3} gives (2s, s, s, 3s).
	 */
	private static final int gfMultiplyRow(int left, byte[] right) {
		if (left == 0) {
			return 0;
		}
		int loggedLeft = logTable[(left & 0xFF)];
		int ret0 = right[0] == 0 ? 0
				: expTable[((loggedLeft + logTable[(right[0] & 0xFF)]) % 255)] & 0xFF;
		int ret1 = right[1] == 0 ? 0
				: expTable[((loggedLeft + logTable[(right[1] & 0xFF)]) % 255)] & 0xFF;
		int ret2 = right[2] == 0 ? 0
				: expTable[((loggedLeft + logTable[(right[2] & 0xFF)]) % 255)] & 0xFF;
		int ret3 = right[3] == 0 ? 0
				: expTable[((loggedLeft + logTable[(right[3] & 0xFF)]) % 255)] & 0xFF;

		return ret0 << 24 | ret1 << 16 | ret2 << 8 | ret3;
	}

	/**
	 * Encrypts one 16-byte block. cryptData reaches it only with false, which selects encWords.
	 * The block gets an initial key addition, then rounds-1 table rounds, then a final round using
	 * sBox and ShiftRows without MixColumns.
	 */
	private void cryptBlock(boolean encrypting, byte[] inputBlock, int inputOffset, byte[] result, int outputOffset) {
		int[] workingKey = encrypting ? decWords : encWords;
		int wordIndex = 0;

		// Loads the block as four big-endian column words and adds the first round key.
		int t0 = (inputBlock[(inputOffset++)] << 24 | (inputBlock[(inputOffset++)] & 0xFF) << 16
				| (inputBlock[(inputOffset++)] & 0xFF) << 8 | inputBlock[(inputOffset++)] & 0xFF)
				^ workingKey[(wordIndex++)];
		int t1 = (inputBlock[(inputOffset++)] << 24 | (inputBlock[(inputOffset++)] & 0xFF) << 16
				| (inputBlock[(inputOffset++)] & 0xFF) << 8 | inputBlock[(inputOffset++)] & 0xFF)
				^ workingKey[(wordIndex++)];
		int t2 = (inputBlock[(inputOffset++)] << 24 | (inputBlock[(inputOffset++)] & 0xFF) << 16
				| (inputBlock[(inputOffset++)] & 0xFF) << 8 | inputBlock[(inputOffset++)] & 0xFF)
				^ workingKey[(wordIndex++)];
		int t3 = (inputBlock[(inputOffset++)] << 24 | (inputBlock[(inputOffset++)] & 0xFF) << 16
				| (inputBlock[(inputOffset++)] & 0xFF) << 8 | inputBlock[(inputOffset++)] & 0xFF)
				^ workingKey[(wordIndex++)];

		int r0 = 0;
		int r1 = 0;
		int r2 = 0;
		// Each pass consumes one key group, and each output column gathers bytes from different
		// input columns in ShiftRows order. No r3 is needed: t3 is written last, after r0..r2 have
		// already read its old value.
		while (wordIndex < lastRoundOffset) {
			r0 = encTable0[(t0 >>> 24)] ^ encTable1[(t1 >>> 16 & 0xFF)] ^ encTable2[(t2 >>> 8 & 0xFF)]
					^ encTable3[(t3 & 0xFF)] ^ workingKey[(wordIndex++)];
			r1 = encTable0[(t1 >>> 24)] ^ encTable1[(t2 >>> 16 & 0xFF)] ^ encTable2[(t3 >>> 8 & 0xFF)]
					^ encTable3[(t0 & 0xFF)] ^ workingKey[(wordIndex++)];
			r2 = encTable0[(t2 >>> 24)] ^ encTable1[(t3 >>> 16 & 0xFF)] ^ encTable2[(t0 >>> 8 & 0xFF)]
					^ encTable3[(t1 & 0xFF)] ^ workingKey[(wordIndex++)];
			t3 = encTable0[(t3 >>> 24)] ^ encTable1[(t0 >>> 16 & 0xFF)] ^ encTable2[(t1 >>> 8 & 0xFF)]
					^ encTable3[(t2 & 0xFF)] ^ workingKey[(wordIndex++)];
			t0 = r0;
			t1 = r1;
			t2 = r2;
		}
		// Final round is a byte-wise S-box lookup with ShiftRows indexing. The cast to byte drops
		// the higher key bits, so the shifted key needs no mask.
		r0 = workingKey[(wordIndex++)];
		result[(outputOffset++)] = ((byte) (sBox[(t0 >>> 24)] ^ r0 >>> 24));
		result[(outputOffset++)] = ((byte) (sBox[(t1 >>> 16 & 0xFF)] ^ r0 >>> 16));
		result[(outputOffset++)] = ((byte) (sBox[(t2 >>> 8 & 0xFF)] ^ r0 >>> 8));
		result[(outputOffset++)] = ((byte) (sBox[(t3 & 0xFF)] ^ r0));
		r0 = workingKey[(wordIndex++)];
		result[(outputOffset++)] = ((byte) (sBox[(t1 >>> 24)] ^ r0 >>> 24));
		result[(outputOffset++)] = ((byte) (sBox[(t2 >>> 16 & 0xFF)] ^ r0 >>> 16));
		result[(outputOffset++)] = ((byte) (sBox[(t3 >>> 8 & 0xFF)] ^ r0 >>> 8));
		result[(outputOffset++)] = ((byte) (sBox[(t0 & 0xFF)] ^ r0));
		r0 = workingKey[(wordIndex++)];
		result[(outputOffset++)] = ((byte) (sBox[(t2 >>> 24)] ^ r0 >>> 24));
		result[(outputOffset++)] = ((byte) (sBox[(t3 >>> 16 & 0xFF)] ^ r0 >>> 16));
		result[(outputOffset++)] = ((byte) (sBox[(t0 >>> 8 & 0xFF)] ^ r0 >>> 8));
		result[(outputOffset++)] = ((byte) (sBox[(t1 & 0xFF)] ^ r0));
		r0 = workingKey[(wordIndex++)];
		result[(outputOffset++)] = ((byte) (sBox[(t3 >>> 24)] ^ r0 >>> 24));
		result[(outputOffset++)] = ((byte) (sBox[(t0 >>> 16 & 0xFF)] ^ r0 >>> 16));
		result[(outputOffset++)] = ((byte) (sBox[(t1 >>> 8 & 0xFF)] ^ r0 >>> 8));
		result[outputOffset] = ((byte) (sBox[(t2 & 0xFF)] ^ r0));
	}

	/**
	 * Decrypts one block with the equivalent inverse cipher. It starts at decWords[4], runs 9, 11
	 * or 13 table rounds by key size, and ends with invSBox and decWords[0..3]. Bytes are gathered
	 * in InvShiftRows order, taking rows 1 to 3 from t3, t2 and t1.
	 */
	private void decryptBlockCore(byte[] inputBlock, int inputOffset, byte[] result, int outputOffset) {
		int wordIndex = 4;

		int t0 = (inputBlock[(inputOffset++)] << 24 | (inputBlock[(inputOffset++)] & 0xFF) << 16
				| (inputBlock[(inputOffset++)] & 0xFF) << 8 | inputBlock[(inputOffset++)] & 0xFF)
				^ decWords[(wordIndex++)];
		int t1 = (inputBlock[(inputOffset++)] << 24 | (inputBlock[(inputOffset++)] & 0xFF) << 16
				| (inputBlock[(inputOffset++)] & 0xFF) << 8 | inputBlock[(inputOffset++)] & 0xFF)
				^ decWords[(wordIndex++)];
		int t2 = (inputBlock[(inputOffset++)] << 24 | (inputBlock[(inputOffset++)] & 0xFF) << 16
				| (inputBlock[(inputOffset++)] & 0xFF) << 8 | inputBlock[(inputOffset++)] & 0xFF)
				^ decWords[(wordIndex++)];
		int t3 = (inputBlock[(inputOffset++)] << 24 | (inputBlock[(inputOffset++)] & 0xFF) << 16
				| (inputBlock[(inputOffset++)] & 0xFF) << 8 | inputBlock[inputOffset] & 0xFF)
				^ decWords[(wordIndex++)];

		// 24- and 32-byte keys add two rounds here, and 32-byte keys two more inside, so the fixed
		// nine below complete the count.
		if (has13PlusRounds) {
			int r0 = decTable0[(t0 >>> 24)] ^ decTable1[(t3 >>> 16 & 0xFF)] ^ decTable2[(t2 >>> 8 & 0xFF)]
					^ decTable3[(t1 & 0xFF)] ^ decWords[(wordIndex++)];
			int r1 = decTable0[(t1 >>> 24)] ^ decTable1[(t0 >>> 16 & 0xFF)] ^ decTable2[(t3 >>> 8 & 0xFF)]
					^ decTable3[(t2 & 0xFF)] ^ decWords[(wordIndex++)];
			int r2 = decTable0[(t2 >>> 24)] ^ decTable1[(t1 >>> 16 & 0xFF)] ^ decTable2[(t0 >>> 8 & 0xFF)]
					^ decTable3[(t3 & 0xFF)] ^ decWords[(wordIndex++)];
			int r3 = decTable0[(t3 >>> 24)] ^ decTable1[(t2 >>> 16 & 0xFF)] ^ decTable2[(t1 >>> 8 & 0xFF)]
					^ decTable3[(t0 & 0xFF)] ^ decWords[(wordIndex++)];
			t0 = decTable0[(r0 >>> 24)] ^ decTable1[(r3 >>> 16 & 0xFF)] ^ decTable2[(r2 >>> 8 & 0xFF)]
					^ decTable3[(r1 & 0xFF)] ^ decWords[(wordIndex++)];
			t1 = decTable0[(r1 >>> 24)] ^ decTable1[(r0 >>> 16 & 0xFF)] ^ decTable2[(r3 >>> 8 & 0xFF)]
					^ decTable3[(r2 & 0xFF)] ^ decWords[(wordIndex++)];
			t2 = decTable0[(r2 >>> 24)] ^ decTable1[(r1 >>> 16 & 0xFF)] ^ decTable2[(r0 >>> 8 & 0xFF)]
					^ decTable3[(r3 & 0xFF)] ^ decWords[(wordIndex++)];
			t3 = decTable0[(r3 >>> 24)] ^ decTable1[(r2 >>> 16 & 0xFF)] ^ decTable2[(r1 >>> 8 & 0xFF)]
					^ decTable3[(r0 & 0xFF)] ^ decWords[(wordIndex++)];
			if (has15Rounds) {
				r0 = decTable0[(t0 >>> 24)] ^ decTable1[(t3 >>> 16 & 0xFF)] ^ decTable2[(t2 >>> 8 & 0xFF)]
						^ decTable3[(t1 & 0xFF)] ^ decWords[(wordIndex++)];
				r1 = decTable0[(t1 >>> 24)] ^ decTable1[(t0 >>> 16 & 0xFF)] ^ decTable2[(t3 >>> 8 & 0xFF)]
						^ decTable3[(t2 & 0xFF)] ^ decWords[(wordIndex++)];
				r2 = decTable0[(t2 >>> 24)] ^ decTable1[(t1 >>> 16 & 0xFF)] ^ decTable2[(t0 >>> 8 & 0xFF)]
						^ decTable3[(t3 & 0xFF)] ^ decWords[(wordIndex++)];
				r3 = decTable0[(t3 >>> 24)] ^ decTable1[(t2 >>> 16 & 0xFF)] ^ decTable2[(t1 >>> 8 & 0xFF)]
						^ decTable3[(t0 & 0xFF)] ^ decWords[(wordIndex++)];
				t0 = decTable0[(r0 >>> 24)] ^ decTable1[(r3 >>> 16 & 0xFF)] ^ decTable2[(r2 >>> 8 & 0xFF)]
						^ decTable3[(r1 & 0xFF)] ^ decWords[(wordIndex++)];
				t1 = decTable0[(r1 >>> 24)] ^ decTable1[(r0 >>> 16 & 0xFF)] ^ decTable2[(r3 >>> 8 & 0xFF)]
						^ decTable3[(r2 & 0xFF)] ^ decWords[(wordIndex++)];
				t2 = decTable0[(r2 >>> 24)] ^ decTable1[(r1 >>> 16 & 0xFF)] ^ decTable2[(r0 >>> 8 & 0xFF)]
						^ decTable3[(r3 & 0xFF)] ^ decWords[(wordIndex++)];
				t3 = decTable0[(r3 >>> 24)] ^ decTable1[(r2 >>> 16 & 0xFF)] ^ decTable2[(r1 >>> 8 & 0xFF)]
						^ decTable3[(r0 & 0xFF)] ^ decWords[(wordIndex++)];
			}
		}
		// Nine rounds common to every key size, alternating the r and t words as source and
		// target.
		int r0 = decTable0[(t0 >>> 24)] ^ decTable1[(t3 >>> 16 & 0xFF)] ^ decTable2[(t2 >>> 8 & 0xFF)]
				^ decTable3[(t1 & 0xFF)] ^ decWords[(wordIndex++)];
		int r1 = decTable0[(t1 >>> 24)] ^ decTable1[(t0 >>> 16 & 0xFF)] ^ decTable2[(t3 >>> 8 & 0xFF)]
				^ decTable3[(t2 & 0xFF)] ^ decWords[(wordIndex++)];
		int r2 = decTable0[(t2 >>> 24)] ^ decTable1[(t1 >>> 16 & 0xFF)] ^ decTable2[(t0 >>> 8 & 0xFF)]
				^ decTable3[(t3 & 0xFF)] ^ decWords[(wordIndex++)];
		int r3 = decTable0[(t3 >>> 24)] ^ decTable1[(t2 >>> 16 & 0xFF)] ^ decTable2[(t1 >>> 8 & 0xFF)]
				^ decTable3[(t0 & 0xFF)] ^ decWords[(wordIndex++)];

		t0 = decTable0[(r0 >>> 24)] ^ decTable1[(r3 >>> 16 & 0xFF)] ^ decTable2[(r2 >>> 8 & 0xFF)]
				^ decTable3[(r1 & 0xFF)] ^ decWords[(wordIndex++)];
		t1 = decTable0[(r1 >>> 24)] ^ decTable1[(r0 >>> 16 & 0xFF)] ^ decTable2[(r3 >>> 8 & 0xFF)]
				^ decTable3[(r2 & 0xFF)] ^ decWords[(wordIndex++)];
		t2 = decTable0[(r2 >>> 24)] ^ decTable1[(r1 >>> 16 & 0xFF)] ^ decTable2[(r0 >>> 8 & 0xFF)]
				^ decTable3[(r3 & 0xFF)] ^ decWords[(wordIndex++)];
		t3 = decTable0[(r3 >>> 24)] ^ decTable1[(r2 >>> 16 & 0xFF)] ^ decTable2[(r1 >>> 8 & 0xFF)]
				^ decTable3[(r0 & 0xFF)] ^ decWords[(wordIndex++)];
		r0 = decTable0[(t0 >>> 24)] ^ decTable1[(t3 >>> 16 & 0xFF)] ^ decTable2[(t2 >>> 8 & 0xFF)]
				^ decTable3[(t1 & 0xFF)] ^ decWords[(wordIndex++)];
		r1 = decTable0[(t1 >>> 24)] ^ decTable1[(t0 >>> 16 & 0xFF)] ^ decTable2[(t3 >>> 8 & 0xFF)]
				^ decTable3[(t2 & 0xFF)] ^ decWords[(wordIndex++)];
		r2 = decTable0[(t2 >>> 24)] ^ decTable1[(t1 >>> 16 & 0xFF)] ^ decTable2[(t0 >>> 8 & 0xFF)]
				^ decTable3[(t3 & 0xFF)] ^ decWords[(wordIndex++)];
		r3 = decTable0[(t3 >>> 24)] ^ decTable1[(t2 >>> 16 & 0xFF)] ^ decTable2[(t1 >>> 8 & 0xFF)]
				^ decTable3[(t0 & 0xFF)] ^ decWords[(wordIndex++)];
		t0 = decTable0[(r0 >>> 24)] ^ decTable1[(r3 >>> 16 & 0xFF)] ^ decTable2[(r2 >>> 8 & 0xFF)]
				^ decTable3[(r1 & 0xFF)] ^ decWords[(wordIndex++)];
		t1 = decTable0[(r1 >>> 24)] ^ decTable1[(r0 >>> 16 & 0xFF)] ^ decTable2[(r3 >>> 8 & 0xFF)]
				^ decTable3[(r2 & 0xFF)] ^ decWords[(wordIndex++)];
		t2 = decTable0[(r2 >>> 24)] ^ decTable1[(r1 >>> 16 & 0xFF)] ^ decTable2[(r0 >>> 8 & 0xFF)]
				^ decTable3[(r3 & 0xFF)] ^ decWords[(wordIndex++)];
		t3 = decTable0[(r3 >>> 24)] ^ decTable1[(r2 >>> 16 & 0xFF)] ^ decTable2[(r1 >>> 8 & 0xFF)]
				^ decTable3[(r0 & 0xFF)] ^ decWords[(wordIndex++)];
		r0 = decTable0[(t0 >>> 24)] ^ decTable1[(t3 >>> 16 & 0xFF)] ^ decTable2[(t2 >>> 8 & 0xFF)]
				^ decTable3[(t1 & 0xFF)] ^ decWords[(wordIndex++)];
		r1 = decTable0[(t1 >>> 24)] ^ decTable1[(t0 >>> 16 & 0xFF)] ^ decTable2[(t3 >>> 8 & 0xFF)]
				^ decTable3[(t2 & 0xFF)] ^ decWords[(wordIndex++)];
		r2 = decTable0[(t2 >>> 24)] ^ decTable1[(t1 >>> 16 & 0xFF)] ^ decTable2[(t0 >>> 8 & 0xFF)]
				^ decTable3[(t3 & 0xFF)] ^ decWords[(wordIndex++)];
		r3 = decTable0[(t3 >>> 24)] ^ decTable1[(t2 >>> 16 & 0xFF)] ^ decTable2[(t1 >>> 8 & 0xFF)]
				^ decTable3[(t0 & 0xFF)] ^ decWords[(wordIndex++)];
		t0 = decTable0[(r0 >>> 24)] ^ decTable1[(r3 >>> 16 & 0xFF)] ^ decTable2[(r2 >>> 8 & 0xFF)]
				^ decTable3[(r1 & 0xFF)] ^ decWords[(wordIndex++)];
		t1 = decTable0[(r1 >>> 24)] ^ decTable1[(r0 >>> 16 & 0xFF)] ^ decTable2[(r3 >>> 8 & 0xFF)]
				^ decTable3[(r2 & 0xFF)] ^ decWords[(wordIndex++)];
		t2 = decTable0[(r2 >>> 24)] ^ decTable1[(r1 >>> 16 & 0xFF)] ^ decTable2[(r0 >>> 8 & 0xFF)]
				^ decTable3[(r3 & 0xFF)] ^ decWords[(wordIndex++)];
		t3 = decTable0[(r3 >>> 24)] ^ decTable1[(r2 >>> 16 & 0xFF)] ^ decTable2[(r1 >>> 8 & 0xFF)]
				^ decTable3[(r0 & 0xFF)] ^ decWords[(wordIndex++)];
		r0 = decTable0[(t0 >>> 24)] ^ decTable1[(t3 >>> 16 & 0xFF)] ^ decTable2[(t2 >>> 8 & 0xFF)]
				^ decTable3[(t1 & 0xFF)] ^ decWords[(wordIndex++)];
		r1 = decTable0[(t1 >>> 24)] ^ decTable1[(t0 >>> 16 & 0xFF)] ^ decTable2[(t3 >>> 8 & 0xFF)]
				^ decTable3[(t2 & 0xFF)] ^ decWords[(wordIndex++)];
		r2 = decTable0[(t2 >>> 24)] ^ decTable1[(t1 >>> 16 & 0xFF)] ^ decTable2[(t0 >>> 8 & 0xFF)]
				^ decTable3[(t3 & 0xFF)] ^ decWords[(wordIndex++)];
		r3 = decTable0[(t3 >>> 24)] ^ decTable1[(t2 >>> 16 & 0xFF)] ^ decTable2[(t1 >>> 8 & 0xFF)]
				^ decTable3[(t0 & 0xFF)] ^ decWords[(wordIndex++)];
		t0 = decTable0[(r0 >>> 24)] ^ decTable1[(r3 >>> 16 & 0xFF)] ^ decTable2[(r2 >>> 8 & 0xFF)]
				^ decTable3[(r1 & 0xFF)] ^ decWords[(wordIndex++)];
		t1 = decTable0[(r1 >>> 24)] ^ decTable1[(r0 >>> 16 & 0xFF)] ^ decTable2[(r3 >>> 8 & 0xFF)]
				^ decTable3[(r2 & 0xFF)] ^ decWords[(wordIndex++)];
		t2 = decTable0[(r2 >>> 24)] ^ decTable1[(r1 >>> 16 & 0xFF)] ^ decTable2[(r0 >>> 8 & 0xFF)]
				^ decTable3[(r3 & 0xFF)] ^ decWords[(wordIndex++)];
		t3 = decTable0[(r3 >>> 24)] ^ decTable1[(r2 >>> 16 & 0xFF)] ^ decTable2[(r1 >>> 8 & 0xFF)]
				^ decTable3[(r0 & 0xFF)] ^ decWords[(wordIndex++)];
		r0 = decTable0[(t0 >>> 24)] ^ decTable1[(t3 >>> 16 & 0xFF)] ^ decTable2[(t2 >>> 8 & 0xFF)]
				^ decTable3[(t1 & 0xFF)] ^ decWords[(wordIndex++)];
		r1 = decTable0[(t1 >>> 24)] ^ decTable1[(t0 >>> 16 & 0xFF)] ^ decTable2[(t3 >>> 8 & 0xFF)]
				^ decTable3[(t2 & 0xFF)] ^ decWords[(wordIndex++)];
		r2 = decTable0[(t2 >>> 24)] ^ decTable1[(t1 >>> 16 & 0xFF)] ^ decTable2[(t0 >>> 8 & 0xFF)]
				^ decTable3[(t3 & 0xFF)] ^ decWords[(wordIndex++)];
		r3 = decTable0[(t3 >>> 24)] ^ decTable1[(t2 >>> 16 & 0xFF)] ^ decTable2[(t1 >>> 8 & 0xFF)]
				^ decTable3[(t0 & 0xFF)] ^ decWords[(wordIndex++)];
		// After the rotation in prepareRoundKeys, decWords[0..3] hold the cipher key itself.
		int k = decWords[0];
		result[(outputOffset++)] = ((byte) (invSBox[(r0 >>> 24)] ^ k >>> 24));
		result[(outputOffset++)] = ((byte) (invSBox[(r3 >>> 16 & 0xFF)] ^ k >>> 16));
		result[(outputOffset++)] = ((byte) (invSBox[(r2 >>> 8 & 0xFF)] ^ k >>> 8));
		result[(outputOffset++)] = ((byte) (invSBox[(r1 & 0xFF)] ^ k));
		k = decWords[1];
		result[(outputOffset++)] = ((byte) (invSBox[(r1 >>> 24)] ^ k >>> 24));
		result[(outputOffset++)] = ((byte) (invSBox[(r0 >>> 16 & 0xFF)] ^ k >>> 16));
		result[(outputOffset++)] = ((byte) (invSBox[(r3 >>> 8 & 0xFF)] ^ k >>> 8));
		result[(outputOffset++)] = ((byte) (invSBox[(r2 & 0xFF)] ^ k));
		k = decWords[2];
		result[(outputOffset++)] = ((byte) (invSBox[(r2 >>> 24)] ^ k >>> 24));
		result[(outputOffset++)] = ((byte) (invSBox[(r1 >>> 16 & 0xFF)] ^ k >>> 16));
		result[(outputOffset++)] = ((byte) (invSBox[(r0 >>> 8 & 0xFF)] ^ k >>> 8));
		result[(outputOffset++)] = ((byte) (invSBox[(r3 & 0xFF)] ^ k));
		k = decWords[3];
		result[(outputOffset++)] = ((byte) (invSBox[(r3 >>> 24)] ^ k >>> 24));
		result[(outputOffset++)] = ((byte) (invSBox[(r2 >>> 16 & 0xFF)] ^ k >>> 16));
		result[(outputOffset++)] = ((byte) (invSBox[(r1 >>> 8 & 0xFF)] ^ k >>> 8));
		result[outputOffset] = ((byte) (invSBox[(r0 & 0xFF)] ^ k));
	}

	/**
	 * length / 4 + 6.
	 */
	private static int roundsForKeyLength(int length) {
		return (length >> 2) + 6;
	}

	/**
	 * Sizes the output, runs processUpdate, then trims to the returned length. Example: decrypting
	 * 32 bytes whose last 5 are padding allocates 32 bytes and returns a 27-byte copy. Encrypting
	 * 20 bytes allocates 32 and returns that array unchanged.
	 */
	private byte[] cryptBytes(boolean decrypt, byte[] input, int inputOffset, int inputLength) throws SQLException {
		byte[] output = new byte[getOutputSize(decrypt, inputLength)];
		int outLength = processUpdate(decrypt, input, inputOffset, inputLength, output, 0);

		byte[] tmp = null;
		if (outLength < output.length) {
			tmp = new byte[outLength];
			if (outLength != 0) {
				System.arraycopy(output, 0, tmp, 0, outLength);
			}
		} else {
			tmp = output;
		}
		return tmp;
	}

	/**
	 * cryptBytes passes its decrypt flag as the first argument. When that flag is true the size is
	 * the joined length; when false, getPadLength is added, always at least one byte. Example: 20
	 * becomes 32, and 32 becomes 48.
	 */
	private int getOutputSize(boolean encrypt, int inputLength) {
		int total = bufferOffset + inputLength;
		if (encrypt) {
			return total;
		}
		return total + getPadLength(total);
	}

	/**
	 * Joins carried bytes with the input, then either pads and encrypts, or decrypts and unpads.
	 * Writes to output at outputOffset, returns the byte count and clears bufferOffset.
	 */
	private int processUpdate(boolean decrypt, byte[] input, int inputOffset, int inputLength, byte[] output,
			int outputOffset) throws SQLException {
		if (output == null) {
			throw ErrorFactory.create("AES output buffer is null", 139264);
		}

		int negativeLength = bufferOffset + inputLength;
		int total = negativeLength;
		// getPadLength never returns 0, so decryption is accepted only when it returns 16, which
		// means a whole number of blocks.
		int padLength = getPadLength(negativeLength);
		if ((padLength > 0) && (padLength != 16) && (decrypt)) {
			throw ErrorFactory.create("AES decrypt length should be multiple of 16", 139264);
		}

		if (!decrypt) {
			total += padLength;
		}

		int availableSize = output.length - outputOffset;
		// Encryption needs the full padded length. Decryption checks only total - 16 here, because
		// at least one pad byte will be removed; the exact length is checked again after
		// unpadding.
		if (((!decrypt) && (availableSize < total)) || ((decrypt) && (availableSize < total - 16))) {
			throw ErrorFactory
					.create(new StringBuffer("AES output buffer is too short: ").append(availableSize)
							.append(" bytes given, but ").append(total).append(" bytes needed").toString(),
							139264);
		}

		byte[] array1 = input;
		int offset = inputOffset;
		// Encryption always copies into a fresh array of the padded length, so padding never
		// touches the caller's input. Decryption with nothing carried reads input in place.
		if ((bufferOffset != 0) || (!decrypt)) {
			offset = 0;
			array1 = new byte[total];
			if (bufferOffset != 0) {
				System.arraycopy(buffer, 0, array1, 0, bufferOffset);
			}
			if (inputLength != 0) {
				System.arraycopy(input, inputOffset, array1, bufferOffset, inputLength);
			}
			// Padding starts at negativeLength, right after the carried and new bytes.
			if (!decrypt) {
				applyPadding(array1, negativeLength, padLength);
			}
		}
		int outLength;
		if (decrypt) {
			// Decrypts into scratch first, so bad padding is detected before anything is written
			// to output.
			byte[] unpadded = new byte[negativeLength];
			int outputLength = cryptData(true, array1, offset, unpadded, 0, negativeLength);
			// Returns where the padding starts, which equals the plaintext length because the
			// offset is 0; -1 means bad padding.
			int bytesRemoved = removePadding(unpadded, 0, outputLength);
			if (bytesRemoved < 0) {
				throw ErrorFactory.create("Given final block not properly padded", 139264);
			}
			availableSize = output.length - outputOffset;
			outLength = bytesRemoved;
			if (availableSize < outLength) {
				throw ErrorFactory.create(
						new StringBuffer("Output buffer too short: ").append(output.length - outputOffset)
								.append(" bytes given, ").append(outLength).append(" bytes needed").toString(),
						139264);
			}
			for (int i = 0; i < outLength; ++i) {
				output[(outputOffset + i)] = unpadded[i];
			}
		} else {
			outLength = cryptData(false, array1, offset, output, outputOffset, total);
		}
		// Every call consumes all carried bytes.
		bufferOffset = 0;
		pendingBlockSize = 16;
		return outLength;
	}

	/**
	 * Returns 0 for null input or a zero length. Otherwise the length must be a multiple of 16;
	 * every block is processed and totalLength is returned.
	 */
	private int cryptData(boolean decrypt, byte[] input, int inputOffset, byte[] output, int outputOffset,
			int totalLength) throws SQLException {
		if ((input == null) || (totalLength == 0)) {
			return 0;
		}
		if (totalLength % 16 != 0) {
			throw ErrorFactory.create("AES input length after padding is not multiple of 16 bytes", 139264);
		}

		if (decrypt) {
			decryptAllBlocks(input, inputOffset, totalLength, output, outputOffset);
		} else {
			cryptAllBlocks(decrypt, input, inputOffset, totalLength, output, outputOffset);
		}

		return totalLength;
	}

	/**
	 * Walks consecutive 16-byte blocks. A remainder under 16 is left untouched, though cryptData
	 * already rejects such lengths.
	 */
	private void cryptAllBlocks(boolean isEncrypting, byte[] inputBlock, int inputOffset, int blockSize, byte[] output,
			int outOff) {
		while (blockSize >= 16) {
			cryptBlock(isEncrypting, inputBlock, inputOffset, output, outOff);
			blockSize -= 16;
			inputOffset += 16;
			outOff += 16;
		}
	}

	private void decryptAllBlocks(byte[] inputBlock, int inputOffset, int blockSize, byte[] output, int outOff) {
		while (blockSize >= 16) {
			decryptBlockCore(inputBlock, inputOffset, output, outOff);
			blockSize -= 16;
			inputOffset += 16;
			outOff += 16;
		}
	}

	/**
	 * Linear check against 16, 24 and 32.
	 */
	private static boolean isValidKeySize(int keySize) {
		for (int i = 0; i < validKeySizes.length; ++i) {
			if (keySize == validKeySizes[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes len copies of the byte value len starting at offset. Example: 20 data bytes in a
	 * 32-byte array get 12 bytes of value 12 at indices 20..31. A null array returns without
	 * writing.
	 */
	private void applyPadding(byte[] bytes, int offset, int len) throws SQLException {
		if (bytes == null) {
			return;
		}
		if (offset + len > bytes.length) {
			throw ErrorFactory.create("Buffer is too small to hold padding", 139264);
		}
		byte paddingByte = (byte) (len & 0xFF);
		for (int i = 0; i < len; ++i) {
			bytes[(i + offset)] = paddingByte;
		}
	}

	/**
	 * Returns the index where the padding starts, offset + len - n for a final byte n. Returns 0
	 * for null or empty input. Returns -1 if n is outside 1..16, the padding would start before
	 * offset, or any of the last n bytes is not n. Example: 32 bytes ending in four 4s give 28.
	 */
	private int removePadding(byte[] bytes, int offset, int len) {
		if ((bytes == null) || (len == 0)) {
			return 0;
		}

		byte paddingByte = bytes[(offset + len - 1)];
		int paddingLen = paddingByte & 0xFF;
		int index = offset + len - paddingLen;
		if (paddingLen < 1 || paddingLen > 16) {
			return -1;
		}
		int i;
		if (index < offset) {
			return -1;
		}
		for (i = 0; i < paddingLen; ++i) {
			if (bytes[(index + i)] != paddingByte) {
				return -1;
			}
		}
		return index;
	}

	/**
	 * Always in 1..16, and a multiple of 16 gives a full 16, so padding is always present.
	 * Example: 20 gives 12, and 32 gives 16.
	 */
	private int getPadLength(int bytesUnprocessed) {
		return 16 - bytesUnprocessed % 16;
	}
}
