/*
 * Decodes little-endian UTF-16 bytes from a Buffer into its char array and records in the buffer
 * how many bytes were consumed and chars produced. fill stops quietly at the first disallowed
 * character, while drain decodes everything and, in strict XML mode, raises an XQST0090 error
 * instead.
 */
package com.dorlafen.cache;

import java.sql.SQLException;

public final class CharDecoder implements Transfer
{
	private boolean strictXml;
	
	public CharDecoder(boolean strictXml)
	{
		this.strictXml = strictXml;
	}

	@Override
	public int getPosition() 
	{
		return 2;
	}

	@Override
	public int getLength() 
	{
		return 2;
	}
	
	// Copies UTF-16LE characters up to and including '>', stopping early at an invalid or control character.
	@Override
	public void fill(Buffer buffer, int offset, int len, int position, int length)
	{
		int count = 0;
		int pos;
		// Stopping at len - 1 keeps the high byte at pos + 1 in range; a trailing odd byte is left
		// unconsumed.
		int max = len - 1;
		for (pos = 0; pos < max && count < length; pos += 2)
		{
			char c = (char)(((buffer.bytes[offset + pos + 1] & 0xFF) << 8) | (buffer.bytes[offset + pos] & 0xFF));
			if (c < 0x20)
			{
				switch (c){
				case 9:
				case 10:
				case 13:
					buffer.chars[(position + count++)] = c;
					break;
				default:
					// pos is not advanced here, so byteCount excludes the rejected character and a
					// later call starts on it.
					buffer.byteCount = pos;
					buffer.charCount = count;
					return;
				}
			}
			else
			{
				if ((c <= 0xFFFD) || ((c >= 0x10000) && (c <= 0x10FFFF))){
					buffer.chars[(position + count++)] = c;
					if (c == '>')
					{
						// The '>' itself is counted: bytes 61 00 3E 00 end with count 2 and
						// byteCount 4.
						pos += 2;
						break;
					}
				}
				else
				{
					break;
				}
			}
		}
		buffer.byteCount = pos;
		buffer.charCount = count;
	}
	
	 @Override
	 public void drain(Buffer buffer, int offset, int len, int position, int length)
	  throws SQLException
	  {
	    int count = 0;
	    int pos=0;
	    int max = len - 1;
	    for (pos = 0; (pos < max) && (count < length); pos += 2) {
	      char c = (char)(((buffer.bytes[(offset + pos + 1)] & 0xFF) << 8) | (buffer.bytes[(offset + pos)] & 0xFF));
	      if (c < ' ') {
	        switch (c) {
	        case '\t':
	        case '\n':
	        case '\r':
	          break;
	        default:
	          // Without strict mode, control characters and every other value are kept as decoded.
	          if (this.strictXml)
	          {
	            throw com.dorlafen.global.ErrorFactory.create("err:XQST0090 Illegal XML character: 0x" + Integer.toHexString(c), 787202);
	          }
	          break;
	        }
	      }
	      if ((!this.strictXml) || (c <= 65533) || ((c >= 65536) && (c <= 1114111)))
	      {
	        buffer.chars[(position + count++)] = c;
	      }
	      else {
	        throw com.dorlafen.global.ErrorFactory.create("err:XQST0090 Illegal XML Character: 0x" + Integer.toHexString(c), 787202);
	      }
	    }
	    buffer.start = offset; buffer.outStart = position; buffer.byteCount = pos; buffer.charCount = count;
	  }
}
