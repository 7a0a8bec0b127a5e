package com.valsalia.sql.access;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PageCipherTest {

    @Test
    void eachPageHasItsOwnKeyAndDecryptsBack() {
        byte[] key = {0x11, 0x22, 0x33, 0x44};
        byte[] page = new byte[64];
        for (int i = 0; i < page.length; i++)
            page[i] = (byte) i;

        PageCipher cipher = new PageCipher(64, key);
        byte[] onPage1 = cipher.encryptPage(1, page, 0).clone();
        byte[] onPage2 = cipher.encryptPage(2, page, 0).clone();
        assertFalse(Arrays.equals(onPage1, onPage2));
        assertFalse(Arrays.equals(onPage1, page));

        // the key buffer is rebuilt from the stored key each time
        assertArrayEquals(onPage1, new PageCipher(64, key).encryptPage(1, page, 0));

        byte[] inPlace = onPage2.clone();
        cipher.encryptPageInPlace(2, inPlace, 0);
        assertArrayEquals(page, inPlace);
    }
}
