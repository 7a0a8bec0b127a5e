/*
 * Keeps text in a char array whose first length slots are the content, with spare capacity after
 * them. Every append and insert computes the new total, calls grow when the array is too small,
 * copies characters in, and then raises length. reserve and getBuffer hand out the live array, so
 * a caller can fill it directly and then set the count with setLength. toString, toCharArray and
 * toBytes read only the first length characters, and flushTo passes a non-empty builder to a
 * handler.
 */
package com.dorlafen.global;

import java.sql.SQLException;

//  Growable character buffer, similar to StringBuilder.

public final class CharBuilder implements SpecialValue {

    private char[] chars;
    private int length;
    
    /**
     * Returns the internal array itself, grown to at least size slots; length is unchanged, so a
     * caller writing into it must call setLength afterwards.
     */
    public char[] reserve(int size) {
    	if ( this.chars.length < size ) {
    		grow(size);
    	}
    	return this.chars;
    }

    public char[]
        getBuffer()
    { 
    	return chars; 
    }
    
    public CharBuilder() { 
    	this(16); 
    }
    
    public CharBuilder(int cap)
    {
    	this.chars = new char[cap];
    }
    public CharBuilder(String cpy)
    {
        this(cpy.length() + 16);
        this.appendString(cpy);
    }

    public int length()
    { 
    	return length; 
    }
    
    /**
     * New capacity is twice the old one plus two, or needed if that is larger; e.g. capacity 16
     * needing 20 gives 34, while needing 100 gives 100.
     */
    private void grow(int needed) 
    {
        int cap = 2 * (this.chars.length + 1);
        // Doubling a capacity near Integer.MAX_VALUE overflows to a negative value, so it is
        // clamped to the maximum instead.
        if (cap < 0)
        {
            cap = Integer.MAX_VALUE;
        } else if (needed > cap)
        {
            cap = needed;
        }

        char[] newBuffer = new char[cap];
        // Only the live characters are copied; slots past length start as zero in the new array.
        System.arraycopy(this.chars, 0, newBuffer, 0, this.length);
        this.chars = newBuffer;
    }
    
    public void setLength(int newLen)
    {
        // Raising the length exposes whatever the array holds past the old content, which may be
        // characters left behind by clear or deleteRange.
        if (this.chars.length < newLen) {
        	grow(newLen);
        }
        this.length = newLen;
    }
    
    public void appendChars(char[] data)
    {
        int dlen  = data.length;
        int total = dlen + this.length;
        if ( total > this.chars.length ) {
        	grow( total );
        }
        System.arraycopy(data, 0, this.chars, this.length, dlen);
        this.length = total;
    }
    
    public void appendCharRange(char[] data, int startIndex, int len) 
    {
        // A zero or negative len appends nothing and leaves the builder untouched.
        if ( len > 0 ) {
	        int total = len + this.length;
	        if ( total > this.chars.length ) {
	        	grow(total);
	        }
			System.arraycopy(data, startIndex, this.chars, this.length, len);
	        this.length = total;
        }
    }
    
    public void appendBuilder(CharBuilder x) 
    {
    	appendCharRange(x.getBuffer(), 0, x.length());
    }

    public void appendString(String s)
    {
    	// A null string is appended as the four characters "null", as String.valueOf gives.
    	if (s == null) s = String.valueOf(s);
        appendSubstring(s, 0, s.length());
    }
    
    public void appendSubstring(String s, int pos, int count)
    {
        int total = this.length + count;

        if (total > this.chars.length) {
        	this.grow(total);
        }
        s.getChars(pos, pos + count, this.chars, this.length);
        this.length = total;
    }

    public void appendChar(char c)
    {
        int total = this.length + 1;
        if (total > this.chars.length) {
        	grow(total);
        }
        this.chars[this.length++] = c;
    }
    
    public void insertString(int pos, String s)
    {
        if (pos < 0 || pos > this.length)
        {
            throw new StringIndexOutOfBoundsException();
        }
        if (s == null) s = String.valueOf(s);
        int slen  = s.length();
        int total = this.length + slen;
        if (total > this.chars.length) {
        	grow(total);
        }
        // Shifts the tail right by the inserted length before the string is copied into the gap;
        // System.arraycopy handles the overlapping source and target correctly.
        System.arraycopy(this.chars, // src
                   		 pos,          // srcPos
                   		 this.chars,   // dest
                   		 pos + slen,   // destPos
                   		 this.length - pos); // len
        s.getChars(0, slen, this.chars, pos);
        this.length = total;
    }
    
    public void insertChar(int pos, char c)
    {
        int total = this.length + 1;
        if (total > this.chars.length) {
        	this.grow(total);
        }
        System.arraycopy(this.chars, // src
        		   		 pos,          // srcPos
        		   		 this.chars,   // dest
        		   		 pos + 1,      // destPos
        		   		 this.length - pos); // len
        this.chars[pos] = c;
        this.length = total;
    }
    
    public void clear() 
    {
    	// Only the count is reset; old characters and capacity stay in the array.
    	length = 0; 
    }

    // Reverses the characters in place by swapping from both ends.
    public void reverse() 
    {
    	// Swaps i with L1 - i from the middle outward; for length 5, i starts at 1, swapping 1
    	// with 3 and then 0 with 4, leaving the centre in place. Lengths 0 and 1 skip the loop.
    	int L1 = this.length - 1;
    	int i = (L1 - 1) >> 1;
    	for ( ; i >= 0; i--) {
    		char tmp = chars[i];
    		this.chars[i] 	  = this.chars[L1 - i];
    		this.chars[L1 - i] = tmp;
    	}
    }
    
    public String toString()
    { 
    	return new String(this.chars, 0, this.length); 
    }

    public int hashCode() 
    { 
    	return ValueConverter.hashChars(chars, 0, length); 
    }
    
    public char[] 
    	toCharArray()
    { 
    	return ArrayUtil.copyRange(chars, 0, length); 
    }

    public char charAt(int index) 
    {
        return this.chars[index]; 
    }

    public void setCharAt(int index, char ch) 
    {
		if (index + 1 > this.chars.length) {
			grow(index + 1);
		}
	
    this.chars[index] = ch;
    
    }
    
    public void deleteRange(int start, int len) 
    {
    	if ( len > 0 ) {
    		// A range reaching or passing the end just truncates; e.g. length 10, start 7, len 5
    		// leaves length 7.
    		if ( start + len >= this.length ) {
    			this.length = start;
    		} else {
    			System.arraycopy( 
					this.chars,
					start + len,
					this.chars,
					start,                       
					this.length - start - len); 
				this.length -= len; 	
    		}
    	}
    }
    
    public void appendLine(String s) 
    {
    	appendString(s);
    	appendChar('\r');
    	appendChar('\n');
    }
    
    public void appendRepeated(char ch, int count) 
    {
    	insertRepeated(this.length, ch, count);
    }
    
    public void insertRepeated(int pos, char ch, int amount)
    {
    	if ( amount > 0 ) {
			// An out-of-range position is ignored without error, unlike insertString, which
			// throws.
			if ( pos > this.length || pos < 0 ) return;
			int total = this.length + amount;
			if (total > this.chars.length) {
				this.grow(total);
			}
			System.arraycopy(
					this.chars, // src
	        		pos,        // srcPos
	        		this.chars, // dest
	        		pos + amount, // destPos
	        		this.length - pos); // len
			for ( int i = 0; i < amount; i++) {
				this.chars[pos + i] = ch;
			}

			this.length = total;
    	}
    }

    /** Converts to bytes using the given encoding. */
    public byte[] 
    	toBytes(String encoding) throws SQLException 
    { 
    	return StringUtil.getBytes(this.toString(), encoding);
    }

    public static final void flushTo(SqlErrorHandler handler, CharBuilder buffer, String encoding) throws SQLException {
        // Empty buffers and a null handler are skipped, so the handler only sees builders holding
        // at least one character.
        if ( handler != null && buffer.length() > 0 ) {
            handler.handle(buffer, encoding);
        }
    }

}
