package com.a;

/**
 * Drops a hash index by name.
 */
public class DropHashIndex extends l {

	private String name = null; // Index name

	public DropHashIndex( String name ) {
		this.name = name;
	}

	public String if_() {
		return name;
	}

	/**
	 * Executes the statement.
	 */
	void a( MemoryDatabase session ) throws Exception {

		// The lookup comes first, so an unknown name throws before any later call runs.
		aw index = session.getHashIndex(name);
		if (index == null)
			throw new a("Hash index '" + name + "' not found");

        index.do__2();

		session.dropHashIndex(name);
		session.setProcessedRows(0);
	}

}
