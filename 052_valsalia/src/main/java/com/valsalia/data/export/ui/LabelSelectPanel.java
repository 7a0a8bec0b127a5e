/*
 * An abstract wizard step that shows its choices as an array of labels and tracks one selected
 * index. The chosen label is bold with a rounded magenta border, and subclasses react through
 * selectionChanged. A refresh closes the target held by the inherited context.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.exporter.ExportConfig;
import com.valsalia.data.export.exporter.ExportSession;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

abstract class LabelSelectPanel extends StepBase implements Refreshable{
	static Font plainFont=new Font("宋体",Font.PLAIN,12);
	static Font boldFont=new Font("宋体",Font.BOLD,12);
	static Border selectedBorder=new LineBorder(new Color(204,0,204),2,true);
	static Border emptyBorder=BorderFactory.createEmptyBorder(0,0,0,0);
	JLabel[] labels=null;
	/**
	 * -1 means nothing is selected yet, so selectItem has no old label to reset on its first call.
	 */
	int selectedIndex=-1;
	List items=null;
	final ExportConfig settings;
	LabelSelectPanel(ExportSession info,ExportConfig config){
		super(info);
		settings=config;
	}
	public final void refresh(){
		context.getTarget().close();
	}
	/**
	 * index must lie within labels. The old label is reset before the new one is styled, then the
	 * subclass reacts in selectionChanged.
	 */
	protected final void selectItem(int index){
		if(selectedIndex>=0){
			labels[selectedIndex].setFont(plainFont);
			// The label is reset with a null border, not with emptyBorder.
			labels[selectedIndex].setBorder(null);
		}
		selectedIndex=index;
		labels[selectedIndex].setFont(boldFont);
		labels[selectedIndex].setBorder(selectedBorder);
		selectionChanged();
	}
	protected final int firstIndex(){
		return 0;
	}
	protected final int lastIndex(){
		// This returns 0 both when labels is null and when it holds one label, so callers cannot
		// tell those two cases apart from the result.
		return labels==null?0:labels.length-1;
	}
	abstract void selectionChanged();
}
