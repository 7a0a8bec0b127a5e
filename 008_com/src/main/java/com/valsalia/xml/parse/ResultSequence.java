package com.valsalia.xml.parse;

import com.dorlafen.global.JdbcTypes;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ThreadPool;
import com.valsalia.xml.QName2;
import com.valsalia.xml.XmlNode;

import java.sql.SQLException;

/**
 * A node whose values are the results of a walk (executeQuery), run at once or on a thread of the pool: a reader
 * asking for a result not yet given waits until the walk gives it or ends, and past the last result reads
 * JdbcTypes.LOCK. The walk pauses while the reader is more than the buffer size behind.
 */
public abstract class ResultSequence extends XmlNode implements Runnable {
	private final ObjectArrayList results = new ObjectArrayList();
	private Runnable walk;
	private ThreadPool pool;
	private int bufferSize = Integer.MAX_VALUE;
	private int read;
	private volatile boolean finished;

	protected ResultSequence(QName2 name) {
		super(name);
		setValue(results);
	}

	protected abstract boolean executeQuery() throws SQLException;

	/** Takes the walk to run and the pool it runs on when started apart. */
	public void attach(Runnable walk, ThreadPool pool) {
		this.walk = walk;
		this.pool = pool;
	}

	@Override
	public void setBufferSize(int size) {
		bufferSize = size;
	}

	public void startAsync() {
		if (pool != null)
			pool.execute(walk);
		else
			new Thread(walk).start();
	}

	@Override
	public void run() {
		try {
			executeQuery();
		} catch (SQLException e) {
			// a failed walk ends with the results it gave
		} finally {
			finish();
		}
	}

	public synchronized void finish() {
		finished = true;
		notifyAll();
	}

	/** Whether the walk is still on. */
	public boolean isRunning() {
		return !finished;
	}

	@Override
	public boolean isComplete() {
		return finished;
	}

	/** How many nodes the walk visits between two looks at its reader. */
	public int getYieldInterval() {
		return bufferSize;
	}

	/** Waits while the reader is more than the buffer size behind the walk. */
	public synchronized void yieldToConsumer() {
		while (results.size() - read > bufferSize && !Thread.currentThread().isInterrupted()) {
			try {
				wait(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** The result at the place, once the walk has given it; JdbcTypes.LOCK past the last. */
	public synchronized Object resultAt(int i) {
		while (i >= results.size() && !finished) {
			try {
				wait(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		if (i >= results.size())
			return JdbcTypes.LOCK;
		read = Math.max(read, i + 1);
		notifyAll();
		return results.get(i);
	}

	public Object fetch(long i) {
		return resultAt((int) i);
	}

	/** The results given so far, null before the first. */
	public synchronized ObjectArrayList getChildren() {
		return results.size() == 0 ? null : results;
	}

	public synchronized void addResult(Object result) {
		results.append(result);
		notifyAll();
	}

	public synchronized void setResultAt(int pos, Object result) {
		results.insert(pos, result);
		notifyAll();
	}

	/** Takes a result out and gives its place, -1 when it is not there. */
	public synchronized int indexOfResult(Object result) {
		int i = results.indexOf(result);
		if (i >= 0)
			results.removeAndGet(i);
		return i;
	}

	public synchronized void clearResults(Object o) {
		results.clear();
	}
}
