package com.valsalia.global;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;

public class BlobOutputStream extends ByteArrayOutputStream {
	BlobWriter blob;

	  public BlobOutputStream(BlobWriter blob) {
	    this.blob = blob;
	  }

	  // writes the buffered bytes to the blob when the stream is closed
	  public void close() throws IOException {
	    super.close();
	    if (blob != null) {
	      try {
	        // Written from position 1. An SQLException is rethrown as an IOException.
	        blob.write(1, this.toByteArray());
	      }
	      catch (SQLException e) {
	        throw new IOException(e);
	      }
	    }
	  }
	}
