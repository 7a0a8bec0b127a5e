/*
 * Supplies text readers and XML parse sessions, and keeps idle sessions in two stacks chosen by
 * the boolean type flag: true uses primaryParsers, false uses secondaryParsers. borrowParser pops
 * an idle session or builds a new one through newSession, and returnParser pushes one back while
 * its stack holds fewer than 30. After close both stacks are null, so borrowing always builds a
 * new session and returned sessions are dropped. The background TaskQueue is created on first
 * request.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.concurrent.ByteSource;
import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.FileHandle;
import com.dorlafen.concurrent.FileObject;
import com.dorlafen.concurrent.RangeSource;
import com.dorlafen.concurrent.TextReader;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.global.ParseContext;
import com.dorlafen.global.ObjectStore;
import com.dorlafen.global.TaskQueue;
import com.valsalia.xml.parse.XmlParseWorker;
import com.valsalia.xml.DelegatingSequence;
import com.valsalia.xml.ParserProvider;
import com.valsalia.xml.XmlNode;
import com.valsalia.xml.parse.ParseReader;
import com.valsalia.xml.parse.FileSource;
import com.valsalia.xml.parse.XmlStreamParser;

/**
 * This class represent <code>{@link com.valsalia.xml.ParserProvider ParserProvider}</code>
 * implementation and keeps pools of parse sessions for multi-thread use.
 * <p>
 * At most 30 idle sessions are kept in each pool.
 */
public class ParserPool
    implements ParserProvider {
    private ObjectStack primaryParsers = new ObjectStack();
    private ObjectStack secondaryParsers = new ObjectStack();

    public TextReader createParser(boolean type, ByteSource source, boolean checker,
                           String encoding) throws SQLException {
        // true picks a ParseReader that gets the checker flag; false ignores checker and builds a
        // plain TextReader with both flags false.
        if (type == true) {
            return new ParseReader(source, checker, encoding);
        }
        return new TextReader(source, false, false, encoding);
    }

    protected XmlParseWorker newSession(boolean type, ConnectOptions threadPool) {
       // The type flag chooses the session kind here and the stack in borrowParser and
       // returnParser, so a session must be returned with the same flag it was borrowed with.
       if(type==true){
           return new XmlStreamParser(this, threadPool);
       }
        return new NodeTreeBuilder(this,threadPool);
    }

    public FileSource parse(FileObject source,
                          FileHandle file, boolean writeable)throws SQLException {
        return parseWith(false, source, file, writeable);
    }

    public FileSource parseBuffered(FileObject source,
                                  FileHandle file, boolean writeable)throws SQLException {
        return parseWith(true, source, file, writeable);
    }

    private FileSource parseWith(boolean type,
                               FileObject source,
        FileHandle file, boolean writeable) throws SQLException{
        XmlParseWorker session = borrowParser(type);
        return session.openReader(source, file, writeable);
    }

    protected DelegatingSequence createFromString(boolean type,
        String s) throws SQLException {
        XmlParseWorker session = borrowParser(type);
        // The finally block returns the session to its pool even when createCommand throws.
        try {
            return session.createCommand(s);
        } finally {
            returnParser(type, session);
        }
    }

    public XmlNode parseRange(FileHandle file,
                                     String nodeLabel, long start, long end,
                                     String encoding) throws SQLException {
        XmlNode result = new XmlNode(nodeLabel);
        // Ranged loads use the true-flag pool. The length passed below is (int)(end - start), so
        // the range must fit an int or the length wraps. The session reads only between start and
        // end, through RangeSource, and fills the new node named nodeLabel.
        boolean stream = true;
        TextReader session = new TextReader(new RangeSource(file,
                                                        start, end), false,
                                                    false, encoding);
        borrowParser(stream).executeLoad(result,
            new ParseContext(),
            1, session, 0, (int) (end - start));
        return result;
    }

    protected void finalize() {
        close();
    }

    public boolean isClosed() {
        // This is true only after close, which nulls both stacks.
        return (primaryParsers == null) && (secondaryParsers == null);
    }

    /**
     * Clears and drops both stacks and releases the owner and thread pool. Calling it again does
     * nothing more, since each stack is checked for null first.
     */
    public synchronized void close() {
        if (primaryParsers != null) {
            primaryParsers.clear();
            primaryParsers = null;
        }
        if (secondaryParsers != null) {
            secondaryParsers.clear();
            secondaryParsers = null;
        }
        this.owner = null;
        this.threadPool = null;
    }

    private ObjectStore owner;
    private ConnectOptions threadPool;

    private TaskQueue executor;

    /** The queue that parses in the background and wakes the readers of the nodes they fill. */
    public synchronized TaskQueue getExecutor() {
        // The method is synchronized, so concurrent first calls share a single queue.
        if (executor == null) {
            executor = new TaskQueue();
        }
        return executor;
    }

    public ObjectStore getOwner() {
        return owner;
    }

    public ParserPool(ObjectStore owner,ConnectOptions threadPool){
        this.threadPool = threadPool;
        this.owner =owner;
    }

    public void returnParser(boolean type,XmlParseWorker session){
        ObjectStack session1=type==true?primaryParsers:secondaryParsers;
        if (session1 != null) {
            synchronized (session1) {
                // Sessions beyond the 30th are dropped instead of being pooled.
                if(session1.size()<30)
                session1.add(session);
            }
        }
    }

    public XmlParseWorker borrowParser(boolean type){
        ObjectStack xmlSessions=type==true?primaryParsers:secondaryParsers;
        if (xmlSessions != null) {
            synchronized (xmlSessions) {
                final int sessionCount = xmlSessions.size();
                // The size check and the pop run under the stack's lock, the same lock
                // returnParser takes, so two callers cannot pop the same session.
                if (sessionCount > 0) {
                    return (XmlParseWorker) xmlSessions.pop();
                }
            }
        }
        // Reached when the stack is empty or the pool is closed. The new session is built with the
        // pool's current thread pool, which close sets to null.
        return newSession(type,this.threadPool);
    }
}
