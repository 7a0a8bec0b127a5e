/*
 * Gives panels one reportError entry for failures: an ExportException's message appears in a modal
 * error dialog owned by this panel, other Exceptions go to the handler from
 * ExceptionDialog.getHandler(), and non-Exception arguments are ignored.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.ui2.ExceptionDialog;
import com.valsalia.data.export.value.ErrorHandler;
import com.valsalia.data.export.value.ExportException;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

abstract class ExceptionReportingPanel extends JPanel {

	
	public void reportError(Object error) {

		 
		if(error instanceof Exception) { 
			   Exception e = (Exception)error;
			     if( e instanceof ExportException) { 
			    	 JOptionPane.showMessageDialog(this  ,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
			     }else {
			                        ErrorHandler exceptionHandler = ExceptionDialog.getHandler();
			                        exceptionHandler.handle(this, (Exception)error);
			     }
		}
    }
}
