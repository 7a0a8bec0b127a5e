package com.valsalia.sql;

import com.valsalia.concurrent.VirtualFile;

/**
 * A sequence a statement reads its values from, as SequenceFiles reads and advances it: its name,
 * which its generator is cached under, its file, and how long (ms) the file's lock is waited for;
 * only the statement engine's compiler, which is not in this build, would make one.
 */
class SequenceValue {
	protected String sequenceName;
	protected VirtualFile sequence;
	protected int sessionId;
}
