package com.valsalia.sql.common;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

public class SslClientSocket extends PlainSocketLayer {
   public SslClientSocket(String host, int port) throws IOException {
      super(SSLSocketFactory.getDefault().createSocket(host, port));
   }
}
