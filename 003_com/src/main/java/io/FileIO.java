package io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stream copy. */
public class FileIO {

	/** Copies is into os and closes is; os is closed too when close is true. */
	public static void copyFile(InputStream is, OutputStream os, boolean close) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		try {
			while ((n = is.read(buffer)) != -1) os.write(buffer, 0, n);
		} finally {
			try {
				is.close();
			} finally {
				if (close) os.close();
			}
		}
	}
}
