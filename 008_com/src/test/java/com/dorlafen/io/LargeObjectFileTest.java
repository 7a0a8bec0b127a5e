package com.dorlafen.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LargeObjectFileTest {
	/** Values written with compression requested read back as written, also where deflate makes them longer. */
	@Test
	void compressedValuesReadBack(@TempDir Path dir) throws Exception {
		ConnectionSettings settings = new ConnectionSettings(0, null, null, null);
		LocalFile file = new LocalFile(new File(dir.toFile(), "t.lob"), settings);
		StorageFactory.writeAll(file, LargeObjectFile.createTemplateHeader(64), 0, settings);
		LargeObjectFile lob = new LargeObjectFile(file, 3, 0, settings);
		byte[] text = new byte[300];
		Arrays.fill(text, (byte) 'a');
		byte[] noise = new byte[100];
		new Random(1).nextBytes(noise);
		int first = lob.writeBlock(1, text, 0, text.length, true, 1000);
		int second = lob.writeBlock(1, noise, 0, noise.length, true, 1000);
		assertArrayEquals(text, lob.readBytes(first));
		assertArrayEquals(noise, lob.readBytes(second));
		lob.close();
	}
}
