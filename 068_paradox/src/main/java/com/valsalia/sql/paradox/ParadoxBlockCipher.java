/*
 * Reversibly scrambles byte arrays in 256-byte blocks by XORing each byte with masks taken from
 * three fixed tables, and derives a 32-bit checksum from a key. transformBlocks and
 * transformBlocksDerived split a buffer into whole blocks and pass seed-derived shifts to
 * transformBlock. The inverse methods pass the same shifts to inverseTransformBlock to undo them.
 * computeChecksum runs a key buffer through inverseTransformBlock and buildKeySchedule and packs
 * the result with foldChecksum. Each block method builds its output in one shared static buffer
 * under a lock, so source and target may be the same array.
 */
package com.valsalia.sql.paradox;

import com.valsalia.global.ByteUtil;

// Scrambles data in 256-byte blocks using three fixed tables.
class ParadoxBlockCipher
{
    /**
     * Every lookup into these tables masks its index with & 255, so shifted indices wrap back into
     * 0..255 instead of running past the end.
     */
    private static final short sboxPrimary[] =
    {
        178, 165, 12, 221, 56, 254, 203, 91, 12, 35, 
        236, 106, 149, 62, 213, 45, 44, 247,
        45, 48, 234, 21, 152, 180, 95, 130, 
        211, 175, 244, 76, 132, 22, 116, 23, 5, 17, 
        172, 219, 67, 145, 156, 119, 160,
        56, 190, 214, 143, 37, 177, 238,
        109, 128, 55, 20, 169, 122, 87, 56, 108, 47, 
        166, 79, 124, 56, 113, 212, 11,
        81, 246, 185, 69, 33, 29, 108,
        77, 135, 110, 167, 231, 33, 13, 133, 244, 206, 
        58, 129, 106, 62, 215, 50,
        164, 35, 172, 233, 1, 145, 176, 237, 
        199, 70, 18, 172, 21, 61, 255, 27, 123, 59, 
        186, 238, 44,
        44, 104, 166, 98, 96, 237, 91, 132,
        51, 97, 98, 57, 121, 212, 210, 235, 96, 184, 
        37, 29, 219,
        255, 58, 33, 154, 176, 195, 247, 
        99, 82, 245, 34, 148, 249, 180, 183, 190, 159, 
        84, 59, 206,
        225, 60, 115, 203, 234, 45, 69, 0, 
        157, 194, 120, 231, 150, 15, 20, 58, 164, 220, 
        1, 100, 141, 214, 89,
        78, 57, 15, 21, 125, 240, 140,
        138, 197, 120, 3, 74, 232, 251, 239, 24, 180, 
        82, 49, 121, 208, 142,
        170, 195, 198, 206, 237, 233, 66, 90, 
        214, 45, 6, 199, 154, 177, 56, 98, 217, 126, 
        97, 116, 210, 70, 222, 203, 43,
        12, 89, 11, 100, 157, 28, 79, 178, 6, 145, 155, 
        99, 181, 178, 169, 253, 173, 90, 56, 249, 19, 
        110, 157, 45, 75, 2,
        249, 19, 111, 80, 203, 33, 9, 250
    };
    private static final short sboxSecondary[ ] =
    {
        97, 167, 121, 2, 55, 52, 111, 129, 1, 194, 178, 179, 
        214, 77, 62, 3, 6, 96, 152, 68, 70, 104, 28, 235, 16, 
        74, 91, 174, 34, 72, 36, 66, 159, 85,
        144, 193, 125, 47, 108, 65, 78, 130, 86, 216,
        30, 50, 40, 198, 237, 188, 60, 58, 233,
        135, 59, 143, 134, 8, 163, 251, 164, 
        98, 153, 255, 89, 185, 222, 45, 88, 147, 27, 
        177, 118, 43, 170, 217, 42, 172, 202, 249, 224, 183, 5,
        17, 119, 169, 142, 239, 181, 187, 38, 234, 
        141, 24, 155, 254, 199, 248, 90, 131, 253, 46, 
        107, 132, 51, 250, 105, 212,
        116, 191, 203, 196, 25, 150, 63, 
        229, 37, 242, 165, 213, 149, 243, 160, 57, 
        220, 228, 161, 127, 123,
        73, 122, 241, 238, 247, 117, 9, 145, 103, 151, 
        56, 211, 137, 71, 49, 31, 44, 14, 206, 32,
        204, 156, 35, 23, 146, 15, 244, 19,
        100, 113, 200, 205, 61, 180, 207, 225, 
        80, 82, 175, 109, 39, 182,
        148, 48, 4, 140, 83, 75, 210, 79, 33, 41, 106,
        26, 236, 92, 126, 81, 154, 13, 133, 230, 
        29, 197, 136, 168, 221, 158, 246, 95, 218, 
        189, 110, 157, 84, 219, 94, 192, 128, 93, 
        184, 64, 99, 21, 18, 162, 12, 7, 173, 112, 20, 114, 
        22, 208, 166, 101, 53, 186, 231, 171,
        252, 195, 201, 190, 11, 176, 245, 
        69, 226, 76, 115, 10, 54, 120, 
        67, 139, 138, 240, 102, 209, 0, 223, 
        124, 227, 232, 87, 215
    };
    private static final short sboxPermutation[] =
    {
        249, 8, 3, 15, 173, 82, 16, 216, 57, 135, 240, 233, 
        215, 188, 146, 154, 24, 83, 213, 156, 219, 212, 221, 
        152, 93, 112, 182, 70, 22, 191, 44,
        144, 148, 179, 28, 151, 30, 116, 90, 
        169, 46, 180, 76, 73, 145, 67, 101, 37,
        172, 143, 45, 104, 5, 225, 241, 4, 139, 123, 51, 54, 
        50, 161, 14, 114, 210, 39, 31, 243, 19, 236, 
        20, 142, 29, 129, 25,
        176, 238, 13, 40, 178, 165, 186, 166, 
        175, 203, 33, 42, 254, 68, 64, 98, 26, 
        184, 208, 205, 198, 17,
        0, 61, 211, 157, 224, 247, 137, 21, 106, 
        181, 102, 38, 168, 201, 6, 218, 158, 
        220, 239, 108, 134, 72, 84, 242, 2, 
        130, 128, 251, 36, 185, 127, 207, 7, 
        41, 99, 103, 189, 56, 53, 193, 141, 
        245, 244, 174, 92, 86, 55, 34, 136,
        153, 69, 171, 120, 113, 138, 18, 62, 
        187, 94, 150, 202, 196, 32, 122, 126, 214, 58, 
        60, 118, 223, 1, 194, 85, 74, 228, 77, 217, 27, 167,
        234, 71, 10, 11, 162, 88, 170, 81, 209, 65,
        226, 89, 49, 200, 232, 109, 206, 35, 9, 230, 
        111, 192, 47, 96, 159, 231, 78, 
        110, 149, 160, 147, 163, 222, 248, 
        177, 140, 107, 119, 12, 255, 43, 75, 
        199, 204, 124, 195, 66, 250, 80, 
        164, 237, 252, 125, 115, 190, 227, 
        253, 52, 91, 23, 183, 48, 132, 87,
        246, 131, 117, 121, 155, 235, 197, 
        133, 97, 79, 105, 59, 229, 
        100, 95, 63
    };

    /**
     * Scratch block shared by all calls; each method that uses it holds its lock from the first
     * write until its contents are copied out.
     */
    private static byte blockBuffer[] = new byte[256];

    // Gathers the 256 bytes of one block through the permutation table and XORs each with the tables.
    private static void transformBlock(byte source[], int sourceOffset, 
                                       byte target[], int targetOffset, short primaryShift, 
                                       short secondaryShift, short permutationShift, short indexShift)
    {
        // The lock keeps two threads from mixing bytes in the shared buffer.
        synchronized(blockBuffer)
        {
            for(short position = 0; position < 256; position++)
            {
                // Subtraction binds tighter than &, so a negative difference wraps: a table value
                // of 3 with indexShift 5 gives -2 & 255 = 254.
                short index = (short)(sboxPermutation[position] - indexShift & 255);
                // The byte is gathered from the permuted index, while the mask depends on both
                // position and index; XORing short table values and casting to byte keeps only the
                // low 8 bits.
                blockBuffer[position] = (byte)(source[index + sourceOffset] ^ 
                                            sboxPrimary[position + primaryShift & 255] ^ 
                                            sboxSecondary[index + secondaryShift & 255] ^ sboxPermutation[
                                                    index + permutationShift & 255]);
            }

            // Copying only after the whole block is built lets target overlap source without later
            // reads seeing bytes that were already scrambled.
            System.arraycopy(blockBuffer, 0, target, targetOffset, 256);
        }
    }

    // Transforms every whole 256-byte block, shifting the permutation by the given amount.
    static void transformBlocks(byte source[], byte target[], int seed, int length, 
                                short indexShift)
    {
        // Seed 0x1234 gives seedLow 0x34 (52) and seedHigh 0x12 (18).
        short seedLow = (short)(seed & 255);
        short seedHigh = (short)(seed >> 8 & 255);
        // Only whole blocks are processed: a length of 600 gives 2 blocks, and bytes 512..599 of
        // target are left unwritten.
        int blockCount = length >> 8;
        for(short block = 0; block < blockCount; block++)
        {
            // The block number is passed as the permutation shift, so each block gets a different
            // mask even when its bytes match another block's.
            transformBlock(source, block << 8, target, block << 8, seedLow, 
                           seedHigh, block, indexShift);
        }

    }

    // Transforms every whole 256-byte block with shifts derived from the seed alone.
    static void transformBlocksDerived(byte source[], byte target[], int seed, 
                                       int length)
    {
        short seedLow = (short)(seed & 255);
        short seedHigh = (short)(seed >> 8 & 255);
        int blockCount = length >> 8;
        for(short block = 0; block < blockCount; block++)
        {
            // Every block here gets the same four shifts; seed 0x1234 gives 52, 18, 53 and 19. A
            // seedLow of 255 gives 256, which the & 255 masks treat like 0.
            transformBlock(source, block << 8, target, block << 8, seedLow, 
                           seedHigh, (short)(seedLow + 1), (short)(seedHigh + 1));
        }

    }

    // Reverses transformBlock: scatters each XORed byte back to its permuted position.
    private static void inverseTransformBlock(byte source[], int sourceOffset, 
                                              byte target[], int targetOffset, short primaryShift, 
                                              short secondaryShift, short permutationShift, 
                                              short indexShift)
    {
        synchronized(blockBuffer)
        {
            for(short position = 0; position < 256; position++)
            {
                short index = (short)(sboxPermutation[position] - indexShift & 255);
                // The mask for each position and index pair matches transformBlock's, and the byte
                // read at position is written to index, the slot it was gathered from. With equal
                // shifts this restores the input.
                blockBuffer[index] = (byte)(source[position + sourceOffset] ^ 
                                            sboxPrimary[position + primaryShift & 255] ^ 
                                            sboxSecondary[index + secondaryShift & 255] ^ sboxPermutation[
                                                    index + permutationShift & 255]);
            }

            System.arraycopy(blockBuffer, 0, target, targetOffset, 256);
        }
    }

    // Reverses transformBlocks.
    static void inverseTransformBlocks(byte source[], byte target[], int seed, 
                                       int length, short indexShift)
    {
        short seedLow = (short)(seed & 255);
        short seedHigh = (short)(seed >> 8 & 255);
        int blockCount = length >> 8;
        for(short block = 0; block < blockCount; block++)
        {
            inverseTransformBlock(source, block << 8, target, block << 8, seedLow, 
                                  seedHigh, block, indexShift);
        }

    }

    // Reverses transformBlocksDerived.
    static void inverseTransformBlocksDerived(byte source[], byte target[], 
                                              int seed, int length)
    {
        short seedLow = (short)(seed & 255);
        short seedHigh = (short)(seed >> 8 & 255);
        int blockCount = length >> 8;
        for(short block = 0; block < blockCount; block++)
        {
            inverseTransformBlock(source, block << 8, target, block << 8, seedLow, 
                                  seedHigh, (short)(seedLow + 1), (short)(seedHigh + 1));
        }

    }

    // Derives a 32-bit value from the key bytes; 0 for a missing or empty key.
    static int computeChecksum(byte key[])
    {
        // A key whose first byte is zero is treated like a missing one and gives 0, which the
        // folding below can never return for a real key.
        if(key == null || key.length == 0 || key[0] == 0)
            return 0;
        byte buffer[] = new byte[256];
        short keyLength = (short)key.length;
        short remaining;
        // Fill the 256-byte buffer with repeated copies of the key
        for(remaining = 256; remaining >= keyLength; remaining = (short)(remaining - keyLength))
        {
            // Each pass copies one whole key after the last. A 100-byte key is copied at 0 and at
            // 100, leaving remaining at 56.
            System.arraycopy(key, 0, buffer, 256 - remaining, keyLength);
        }

        // The tail is then filled with the first remaining key bytes; in the 100-byte example, 56
        // bytes go at offset 200.
        if(remaining > 0)
            System.arraycopy(key, 0, buffer, 256 - remaining, remaining);
        // The buffer is scrambled in place, and its own first four bytes supply the shifts.
        inverseTransformBlock(buffer, 0, buffer, 0, ByteUtil.toUnsigned(buffer[0]), 
                              ByteUtil.toUnsigned(buffer[1]), ByteUtil.toUnsigned(buffer[2]), 
                              ByteUtil.toUnsigned(buffer[3]));
        short low = ByteUtil.toUnsigned(buffer[0]);
        // Seed holds 16 bits: byte 1 is the high byte and byte 0 the low byte of the scrambled
        // buffer.
        int seed = (ByteUtil.toUnsigned(buffer[1]) << 8) + low;
        // The raw key is copied back over the start of the buffer, so the schedule grows from the
        // key itself and not from the scrambled bytes.
        System.arraycopy(key, 0, buffer, 0, keyLength);
        // Overwrites every byte from keyLength to 255, discarding what was left over from the
        // first transform.
        buildKeySchedule(buffer, buffer, keyLength);
        // The second pass takes its shifts from spread-out bytes 0, 20, 40 and 255 of the
        // schedule.
        inverseTransformBlock(buffer, 0, buffer, 0, ByteUtil.toUnsigned(buffer[0]), 
                              ByteUtil.toUnsigned(buffer[20]), ByteUtil.toUnsigned(buffer[40]), 
                              ByteUtil.toUnsigned(buffer[255]));
        // Since seed fits in 16 bits, it fills the low half of the result without overlapping the
        // folded value.
        return foldChecksum(seed, buffer);
    }

    // Extends the first keyLength bytes to 256 bytes through the primary table.
    private static void buildKeySchedule(byte source[], byte target[], 
                                         short keyLength)
    {
        synchronized(blockBuffer)
        {
            // All 256 bytes of source are read, so source must hold at least 256 bytes even if
            // keyLength is shorter.
            System.arraycopy(source, 0, blockBuffer, 0, 256);
            for(short position = keyLength; position < 256; position++)
            {
                // Each byte is built from the byte keyLength places earlier, which may itself have
                // been generated, so the ascending order matters. With keyLength 4, position 8
                // comes from the new byte at position 4, XORed with 8.
                blockBuffer[position] = (byte)(sboxPrimary[ByteUtil.toUnsigned(blockBuffer[position - keyLength])] ^ 
                                            position);
            }

            System.arraycopy(blockBuffer, 0, target, 0, 256);
        }
    }

    // XORs even and odd bytes separately into the high 16 bits (never 0); the seed forms the low 16 bits.
    private static int foldChecksum(int seed, byte buffer[])
    {
        int evenXor = 0;
        int oddXor = 0;
        short position = 0;
        do
        {
            // Position advances by two per pass, so the last pass reads bytes 254 and 255 and
            // stops when position reaches 256.
            if(position > 255)
                break;
            evenXor ^= ByteUtil.toUnsigned(buffer[position]);
            position++;
            oddXor ^= ByteUtil.toUnsigned(buffer[position]);
            position++;
        } while(true);
        // If even bytes XOR to 0x12 and odd bytes XOR to 0x34, folded is 0x3412.
        int folded = oddXor << 8 | evenXor;
        // Zero is replaced by 1 so the high half of the result is never zero.
        if(folded == 0)
            folded = 1;
        // With folded 0x3412 and seed 0x00AB the result is 0x341200AB. A folded value of 0x8000 or
        // more makes the int negative.
        return folded << 16 | seed;
    }
}
