package com.valsalia.concurrent;

import com.dorlafen.global.Attachment;
import com.dorlafen.global.Database;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

/**
 * The store a spilling list writes its unpinned elements to: each element serialized and
 * appended to a temporary store, read back by position and length. The store is made on the
 * first write and dropped by close.
 */
public class PageLoader {
	public final Attachment attachment;
	private final ConnectionConfig config;
	private AbstractStore store;
	private long end;

	public PageLoader(Database database, ConnectionConfig config, boolean shared, Attachment attachment) {
		this.config = config;
		this.attachment = attachment;
	}

	byte[] toBytes(Object element) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream objects = new ObjectOutputStream(out);
			objects.writeObject(element);
			objects.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException("An element could not be written out of memory", e);
		}
	}

	synchronized long write(byte[] bytes) {
		try {
			if (store == null)
				store = StoreFactory.createStore("SPILL", config);
			long position = end;
			store.writeBytesAt(position, bytes, 0, bytes.length);
			end += bytes.length;
			return position;
		} catch (SQLException e) {
			throw new IllegalStateException("An element could not be written out of memory", e);
		}
	}

	synchronized Object read(long position, int length) {
		try {
			byte[] bytes = new byte[length];
			store.readBytesAt(position, bytes, 0, length);
			return new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
		} catch (SQLException | IOException | ClassNotFoundException e) {
			throw new IllegalStateException("An element could not be read back into memory", e);
		}
	}

	public synchronized void close() {
		if (store != null) {
			try {
				store.close();
			} catch (SQLException ignored) {
			}
			store = null;
		}
	}
}
