package com.valsalia.data.export.ui;

import com.valsalia.data.export.exporter.ExportSession;

/**
 * A step panel of the export wizard without a label or value of its own.
 */
class ExportStepPanel extends AbstractMappingPanel
{

    /**
	 * @param exportSession
	 */
	ExportStepPanel(ExportSession exportSession) 
	{
		super(exportSession);
	}

    /**
     * @see AbstractMappingPanel#getLabel()
     */
    @Override
    public String getLabel() 
    {
        return null;
    }

    
    /**
     * @see AbstractMappingPanel#getValue()
     */
    @Override
    public Object getValue() throws Exception 
    {
        // Declared to throw Exception so subclasses may fail while building a value; this one
        // never does.
        return null;
    }

}
