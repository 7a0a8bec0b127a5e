package com.valsalia.sql;

/**
 * A helper class of DeleteStatement to store parameters.
 */
class DeleteParameters implements Parameters {

	/**
	 * State: no binding done;
	 */
	protected static final int KIND_NONE = 0;

	/**
	 * State: having binded variables.
	 */
	protected static final int KIND_VARIABLE = 1;

	/**
	 * State: having binded where clause.
	 */
	protected static final int KIND_WHERE = 2;

	/**
	 * The variable map.
	 */
	protected transient VariableMap variables = null;

	/**
	 * Binded where info.
	 */
	protected transient WhereInfo whereInfo = null;
	
	/**
	 * Flag to mark parmater.
	 */
	protected transient int bindState = KIND_NONE;

	/**
	 * Closes its own fields.
	 */
	public void close() {
		// Each field is closed once and then nulled, so repeated calls do nothing more.
		if (variables != null) {
			variables.close();
			variables = null;
		}
		if(whereInfo!=null) {
			whereInfo.clear();
			whereInfo = null;
		}
	}
	
	/**
	 * Calls close method to release resources when garbage collected.
	 * 
	 * @see com.valsalia.sql.DeleteParameters#close()
	 */
	protected void finalize() {
		// Safe after an explicit close, since close skips fields that are already null.
		close();
	}

}
