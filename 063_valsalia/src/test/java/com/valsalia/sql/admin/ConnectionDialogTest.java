package com.valsalia.sql.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/** The connection dialog as its main opens it: Enter in the URL field checks that a URL was typed. */
class ConnectionDialogTest {
    @Test
    void asksForTheUrlOnEnter() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb in CI)");
        ConnectionDialog.main(new String[0]);
        ConnectionDialog[] dialog = new ConnectionDialog[1];
        for (int i = 0; i < 250 && dialog[0] == null; i++) {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof ConnectionDialog && w.isShowing())
                        dialog[0] = (ConnectionDialog) w;
            });
            Thread.sleep(20);
        }
        assertNotNull(dialog[0]);
        try {
            List<Component> all = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> collect(dialog[0], all));
            JTextField url = (JTextField) all.stream().filter(c -> c instanceof JTextField).findFirst().get();
            JLabel message = (JLabel) all.stream()
                    .filter(c -> c instanceof JLabel && new Color(255, 0, 51).equals(c.getForeground())).findFirst().get();
            // the form and its message line can be seen, not packed away to nothing
            assertFalse(url.getVisibleRect().isEmpty());
            assertFalse(message.getVisibleRect().isEmpty());
            SwingUtilities.invokeAndWait(url::postActionEvent);
            assertEquals("not input the url", message.getText());
            SwingUtilities.invokeAndWait(() -> {
                url.setText("jdbc:csv:/data");
                url.postActionEvent();
            });
            assertEquals("", message.getText());
        } finally {
            SwingUtilities.invokeAndWait(() -> dialog[0].getOwner().dispose());
        }
    }

    private static void collect(Container c, List<Component> into) {
        for (Component child : c.getComponents()) {
            into.add(child);
            if (child instanceof Container)
                collect((Container) child, into);
        }
    }
}
