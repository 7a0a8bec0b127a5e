/*
 * Maximizes or minimizes a JFrame, depending on which frame states the default Toolkit reports as
 * supported.
 */
package com.valsalia.data.export.swing;

import java.awt.Frame;

import javax.swing.JFrame;

public class WindowUtil extends UtilBase {

	public WindowUtil() {
		super();
	}

	public static void maximize(JFrame frame) {
		// When the maximized state is unsupported, the frame is resized to the full screen size
		// instead.
		if (toolkit.isFrameStateSupported(Frame.MAXIMIZED_BOTH)) {
			frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
		} else {
			// some systems do not support the maximized state
			frame.setSize(toolkit.getScreenSize());
		}
	}
	
	public static void minimize(JFrame frame) {
		// When iconifying is unsupported, the frame is left unchanged.
		if (toolkit.isFrameStateSupported(Frame.ICONIFIED)) {
			frame.setExtendedState(JFrame.ICONIFIED);
		}
	}

}
