package com.valsalia.data.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.util.Arrays;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;

import com.valsalia.sql.driver.DriverConfig;

class MainFrameTest {

	@Test
	void startOpensAnExportWizardAtItsConnectionStep() throws Exception {
		new DriverConfig("text057", Arrays.asList("com.valsalia.sql.text.TextDriver"));
		Main.main(new String[0]);
		EventQueue.invokeAndWait(() -> {
			MainFrame frame = (MainFrame) Arrays.stream(Frame.getFrames()).filter(MainFrame.class::isInstance).findFirst().get();
			assertTrue(frame.isVisible());
			frame.startMenu.getItem(0).doClick();
			JInternalFrame[] frames = frame.desktop.getAllFrames();
			assertEquals(1, frames.length);
			assertEquals("JDBC Data Export -- 1", frame.windowsMenu.getItem(0).getText());
			ConnectionPanel step = (ConnectionPanel) frames[0].getContentPane().getComponent(0);
			step.topPanel.driverCombo.setSelectedItem("text057");
			assertTrue(step.topPanel.urlHelpLabel.getText().contains("jdbc:csv:"));
			frame.dispose();
		});
	}
}
