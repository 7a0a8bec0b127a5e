/*
 * Writes an XML document, built from a declaration and several optional parts, to a file stream.
 * open() either uses the WriteContext passed in or opens one on connection, and wraps it in the
 * writer that close() later releases. getStream() rewrites the whole content from offset zero,
 * either into the held file or into a new stream on another connection. markReading() sets a flag
 * that getStream() clears once it has written the content back for the same connection.
 * lockStream() switches the held file's mode when the file supports it.
 */
package com.valsalia.xml;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.concurrent.FilePath;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.WriteContext;
import com.valsalia.global.CharWriter;
import com.valsalia.global.ObjectList;
import java.sql.SQLException;

public class CachedFileSource 
	extends AbstractXmlWriter
{
	private String path;
	private WriteContext file;
	/**
	 * Set by markReading() and cleared whenever getStream() writes back for the same connection;
	 * while no write is pending, getStream() returns null for that connection.
	 */
	private boolean reading = false;
	/**
	 * Optional parts written in the order ruleSet, writer2, schemaSet, formatter, optionSet; all
	 * of them except formatter are skipped when null.
	 */
	ObjectList ruleSet;
        DocType writer2;
        ObjectList schemaSet;
        public XmlElement formatter;
        ObjectList optionSet;
	public CachedFileSource(
		FilePath         connection, 
		WriteContext     file, 
		ExecutionContext ec,
		String           path)
	{
		super(connection, ec);
		this.file = file;
		this.path = path;
	}

	@Override
	public void close()throws XmlException{
		// Does nothing unless opened, so a second close() has no effect; writer and file are
		// nulled, so a later open() builds both again from connection.
		if(opened){
			if(writer != null){
				writer.close();
				writer = null;
			}
			if(file != null){
				try{
					file.close();
					file = null;
				}catch(SQLException e){
					throw new XmlException(
                                                2,
                                                "8",
                                                e.getMessage());
				}
			}
			opened = false;
		}
	}
	@Override
	public void open()throws XmlException{
		// A second open() without close() is rejected.
		if(opened){
			throw new XmlException(
                                2,
                                "2",
                                null);
		}
		// A file passed to the constructor is used as is; otherwise, one is opened only when
		// connection is a file.
		if(file == null){
			if(connection.isFile()){
				try{
					file = 
						FileFactory.open(
							connection, 
							6, 
							4096,
							executor);
				}catch(SQLException e){
					throw new XmlException(
                                                2,
                                                "8",
                                                e.getMessage());
				}
			}else{
				throw new XmlException(
                                        2,
                                        "app:XQE0001",
                                        connection + " is not a file.");
			}
		}
		this.writer = 
			new CharsetReader(
				declaration, 
				file, 
				path);
		opened = true;
	}
	public boolean isReading(){
		return reading;
	}
	public void markReading(){
		reading = true;
	}

        // Writes the current content to a stream of the given connection;
        // returns null when nothing was written.
        public WriteContext getStream(DatabaseFile connection) 
		throws SQLException
	{
		// For the same connection with its own file, content is written back only when reading is
		// set, between setMode(1) and setMode(3).
		if(file != null && this.connection.equals(connection))
		{
			// The held file is switched to mode 1 for the rewrite and to mode 3 afterwards, and
			// the same object is returned.
			if(reading){
				reading = false;
				file.setMode(1);
				writeContent(file);
				file.setMode(3);
				return file;
			}
			else{
				return null;
			}
		}else if(reading || !this.connection.equals(connection)){
	     	     // Reached when no file is held or the connection differs: a fresh stream is
	     	     // opened and filled, and if filling fails, the stream is closed and any close
	     	     // error is attached as suppressed before the original is rethrown.
	     	     WriteContext src = 
			     FileFactory.open(
			             connection,
			             1, 
			             4096,
			             new ExecutionContext(0, null, null, null));
		     try{
			     writeContent(
			             src);
		     }catch(SQLException e){
			     try{
				     src.close();
			     }catch(SQLException ce){
				     e.addSuppressed(ce);
			     }
			     throw e;
		     }
		     // For the own connection, the new stream becomes the held file and reading is
		     // cleared, so a later call takes the first branch.
		     if(this.connection.equals(connection)){
				     reading = false;
				     file = src;
		     }
		     return src;
		}
		else{
			// No file is held, the connection matches and nothing is pending, so nothing is
			// written.
			return null;
		}
	}
	
	private void writeContent(WriteContext file)
		throws SQLException
	{
		CharWriter line = new CharWriter();
		// Seeking to zero and truncating makes each write replace the whole content rather than
		// append to it.
		file.seek(0L);
		file.truncateAt(0L);
		declaration.writeTo(
			file, 
			line, 
			"ISO8859_1");
		if(ruleSet != null){
			XmlUtils.writeValue(
				file,
				line,
				ruleSet,
				path);
		}
                if(writer2 != null){
                        writer2.writeTo(
                                file,
                                line,
                                path);
                }
                if(schemaSet != null){
                    XmlUtils.writeValue(
                        file,
                        line,
                        schemaSet,
                        path);
                }
		// Unlike the parts around it, formatter is always written, so it must be set before
		// getStream() writes anything.
		formatter.writeTo(
			file,
			line,
			path);
                if(optionSet != null){
                    XmlUtils.writeValue(
                        file,
                        line,
                        optionSet,
                        path);
                }
		XmlUtils.writeBuffer(
			file,
			line,
			path);
	}

        /**
         * Returns false only when a file is held and does not support fMode; with no file held, it
         * returns true and changes nothing.
         */
        public synchronized boolean lockStream(int fMode)
                throws SQLException
        {
                if(file != null){
                        if(!file.isModeSupported(fMode)) return false;
                        file.setMode(fMode);
                        return true;
                }else{
                        return true;
                }
        }
}
