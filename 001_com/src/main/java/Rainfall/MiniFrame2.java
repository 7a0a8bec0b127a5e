/*
 * A single Swing window that is reconfigured in place to act as a selection, duration, error,
 * about, help, progress or exit screen. The constructor sizes and centres the frame and builds
 * panel1 as a column of panel2 (a spacer and the heading), panel3 (the body) and panel4 (the
 * buttons). Each ...Frame method then changes the title and heading and rearranges or refills
 * those same panels. The panels, heading, labels, buttons and the GridBagConstraints c are shared
 * by every method, so what one call leaves behind is where the next one starts. OK and Return only
 * hide the window, while Exit hides it and ends the JVM.
 */
package Rainfall;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class MiniFrame2 extends JFrame {
    BorderLayout borderLayout1 = new BorderLayout();
    Dimension frameSize;
    Dimension screenSize;
    Dimension panelSize = new Dimension();
    GridBagLayout grid1 = new GridBagLayout();
    /**
     * Shared by selectionFrame, aboutFrame and helpFrame and never reset, so each call starts from
     * the gridwidth, weights and gridheight the previous call left. Reusing one object works
     * because GridBagLayout.setConstraints stores a copy, so later changes to c do not reach
     * components already placed.
     */
    GridBagConstraints c = new GridBagConstraints();
    JButton exitButton = new JButton();
    JButton OKButton = new JButton();
    JButton returnButton = new JButton();
    JLabel message1 = new JLabel();
    JLabel message2 = new JLabel();
    JLabel message3 = new JLabel();
    JPanel panel1 = new JPanel(new GridLayout(3, 1));
    JPanel panel2 = new JPanel(new GridLayout(2, 1));
    JPanel panel3 = new JPanel(new FlowLayout());
    JPanel panel4 = new JPanel(new FlowLayout());
    JTextArea message = new JTextArea();
    JLabel heading = new JLabel();
    /**
     * Set only by selectionFrame, to the top-left corner at which it centres the frame.
     */
    Point location = new Point();

    public MiniFrame2() {
            jbInit();
    }//constructor

    //Initialise and place components in the Pane
    private void jbInit() {
        //size and center the frame
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // getSize() returns a new Dimension, which is then overwritten with 70% of the screen
        // width and 60% of its height. On a 1920x1080 screen that is 1344x648, and the centring
        // call below puts the corner at (288, 216). aboutFrame and helpFrame later derive panel3's
        // size from this frameSize.
        frameSize = this.getSize();
        frameSize.height = screenSize.height * 3 / 5;
        frameSize.width = screenSize.width * 7 / 10;
        setLocation((screenSize.width - frameSize.width) / 2,
                (screenSize.height - frameSize.height) / 2);
        setSize(frameSize.width, frameSize.height);
        //set up main pane
        getContentPane().setLayout(borderLayout1);
        //set up panel1
        panel1.setLayout(new GridLayout(3, 1));
        getContentPane().add(panel1, BorderLayout.CENTER);
        panel1.add(panel2);
        panel1.add(panel3);
        panel1.add(panel4);
        panel2.add(new JLabel("  ")); //provides space for improved display
        heading.setFont(new java.awt.Font("Times Roman", Font.BOLD, 15));
        // Component.CENTER_ALIGNMENT is 0.5f, and the int cast makes it 0, the value of
        // SwingConstants.CENTER, so the heading text is centred; the same cast centres the OK
        // button's text below.
        heading.setHorizontalAlignment((int) Component.CENTER_ALIGNMENT);
        panel2.add(heading);
        // Clicking the button with the mouse does not move keyboard focus to it.
        OKButton.setRequestFocusEnabled(false);
        OKButton.setText("OK");
        OKButton.setHorizontalTextPosition((int) Component.CENTER_ALIGNMENT);
        // Registered here during construction, so the OK button that errorFrame, aboutFrame and
        // helpFrame add carries this single listener, which hides the frame.
        OKButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                OKButton_actionPerformed(e);
            }
        }); //addActionListener(new java.awt.event.ActionListener)

    }//jbInit

    public void selectionFrame() {
        //size and position frame
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        frameSize = this.getSize();
        frameSize.height = screenSize.height * 3 / 5;
        // This frame is wider than the constructor's: 95% of the screen width. On a 1920-wide
        // screen it is 1824 pixels wide, with its left edge at 48.
        frameSize.width = screenSize.width * 95 / 100;
        setLocation((screenSize.width - frameSize.width) / 2,
                (screenSize.height - frameSize.height) / 2);
        // Read back after setLocation, so location holds the centred corner computed just above.
        location = this.getLocation();
        setSize(frameSize.width, frameSize.height);
        //set up main pane
        getContentPane().setLayout(borderLayout1);
        getContentPane().add(panel1, BorderLayout.CENTER);
        setTitle("Selection Frame");
        // All four panels are emptied first so nothing from a previous screen lingers, including
        // the heading, which is re-added to panel2 below.
        panel1.removeAll();
        panel2.removeAll();
        panel3.removeAll();
        panel4.removeAll();
        //set up panel2
        panel1.setLayout(grid1);
        panel3.setLayout(new BorderLayout());
        // REMAINDER puts panel2, panel3 and panel4 each on its own row. On the first call c still
        // has zero weights, but on later calls panel2 inherits the 1.0 weights left in c by the
        // previous call.
        c.gridwidth = GridBagConstraints.REMAINDER;
        grid1.setConstraints(panel2, c);
        panel1.add(panel2);
        heading.setText("Results of Station Search");
        panel2.add(new JLabel(" ")); //ensures good positioning on screen
        panel2.add(heading);
        //set up panel3
        c.weightx = 1.0;
        c.weighty = 1.0;
        // A gridheight of 4 with full weights lets panel3, the body, take most of the spare
        // height, while panel4 below keeps a single row.
        c.gridheight = 4;
        grid1.setConstraints(panel3, c);
        panel1.add(panel3);
        //set up panel4
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridheight = 1;
        grid1.setConstraints(panel4, c);
        panel1.add(panel4);
    }//selectionFrame

    public void durationFrame() {
        setTitle("Duration Frame");
        heading.setText("Specify Duration Criteria");
        panel1.removeAll();
        // Unlike the grid screens, panel2 and panel3 keep their contents and sit side by side in a
        // flow. panel4 is dropped from panel1, and panel2 becomes an 11-by-1 grid.
        panel1.setLayout(new FlowLayout());
        panel2.setLayout(new GridLayout(11, 1));
        panel1.add(panel2);
        panel1.add(panel3);
    }//durationFrame

    public void errorFrame(String errorMessage1, String errorMessage2) {
        setTitle("Error Frame");
        heading.setText("Warning");
        message1.setText(errorMessage1);
        message2.setText(errorMessage2);
        // Nothing is cleared first, so the labels and the OK button join whatever panel3 and
        // panel4 already hold. Re-adding a component that already has a parent moves it rather
        // than duplicating it, so repeat calls keep one copy of each.
        panel3.add(message1);
        panel3.add(message2);
        panel4.add(OKButton);
    }//errorFrame

    public void fileDialogFrame() {
        // Only the title changes; the panels keep the layout of the previous screen.
        setTitle("Select path and enter output file");
    }

    /**
     * The TextArea parameter hides the message field, so the caller's area is the one configured
     * and shown. panel2 is not cleared, so its spacer and heading stay.
     */
    public void aboutFrame(String helpTitle, TextArea message) {
        setTitle("About Frame");
        panel1.removeAll();
        panel1.setLayout(grid1);
        panel3.setLayout(new GridLayout());
        c.gridwidth = GridBagConstraints.REMAINDER;
        grid1.setConstraints(panel2, c);
        panel1.add(panel2);
        heading.setText(helpTitle);
        //set up panel3
        Dimension panel3Size = (new Dimension(frameSize.width * 9 / 10, frameSize.height / 2));
        panel3.setPreferredSize(panel3Size);
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridheight = 4;
        grid1.setConstraints(panel3, c);
        panel1.add(panel3);
        // Emptied after being added to panel1, which removes only the previous body content, not
        // panel3 itself.
        panel3.removeAll();
        message.setRows(10);
        message.setFont(new java.awt.Font("Times Roman", Font.PLAIN, 12));
        message.setEditable(false);
        message.setBackground(panel1.getBackground());
        panel3.add(message);
        //set up panel4
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridheight = 1;
        grid1.setConstraints(panel4, c);
        panel1.add(panel4);
        panel4.add(OKButton);
    }//aboutFrame

    /**
     * Same arrangement as aboutFrame, but for a Swing JTextArea, which is also set to wrap long
     * lines at word boundaries.
     */
    public void helpFrame(String helpTitle, JTextArea message) {
        setTitle("Help Frame");
        panel1.removeAll();
        panel1.setLayout(grid1);
        panel3.setLayout(new GridLayout());
        c.gridwidth = GridBagConstraints.REMAINDER;
        grid1.setConstraints(panel2, c);
        panel1.add(panel2);
        heading.setText(helpTitle);
        //set up panel3
        Dimension panel3Size = (new Dimension(frameSize.width * 9 / 10, frameSize.height / 2));
        panel3.setPreferredSize(panel3Size);
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridheight = 4;
        grid1.setConstraints(panel3, c);
        panel1.add(panel3);
        panel3.removeAll();
        message.setRows(10);
        message.setFont(new java.awt.Font("Times Roman", Font.PLAIN, 12));
        message.setLineWrap(true);
        message.setWrapStyleWord(true);
        message.setEditable(false);
        message.setBackground(panel1.getBackground());
        panel3.add(message);
        //set up panel4
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridheight = 1;
        grid1.setConstraints(panel4, c);
        panel1.add(panel4);
        panel4.add(OKButton);
    }//helpFrame

    /**
     * Only the title and heading change; the panels keep the layout of whichever screen was built
     * before. The println is a console trace.
     */
    public void executeFrame(String progressMessage1) {
        System.out.println("in ExecuteFrame");
        setTitle("Execute Frame");
        heading.setText(progressMessage1);
    }//executeFrame

    public void exitFrame(String exitMessage1, String exitMessage2) {
        System.out.println("In exitFrame");
        setTitle("Exit Frame");
        message1.setText(exitMessage1);
        message2.setText(exitMessage2);
        panel3.add(message1);
        panel3.add(message2);
        // The same button persists across calls, so its state is set again on every call: no focus
        // on click, not selected, labelled Return.
        returnButton.setRequestFocusEnabled(false);
        returnButton.setSelected(false);
        returnButton.setText("Return");
        // Listeners are registered on returnButton and exitButton only when they have none, so
        // each click runs its handler once.
        if (returnButton.getActionListeners().length == 0) returnButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                returnButton_actionPerformed(e);
            }
        }); //addActionListener(new java.awt.event.ActionListener)
        panel4.add(returnButton);
        exitButton.setText("Exit");
        if (exitButton.getActionListeners().length == 0) exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exitButton_actionPerformed(e);
            }
        });
        panel4.add(exitButton);
    }//exitFrame

    public void gridSetup(int rows) {
        System.out.println("in gridSetup");
        panel1.removeAll();
        panel2.removeAll();
        panel3.removeAll();
        panel4.removeAll();
        // panel1 becomes a grid of rows by one column. GridLayout derives the column count from
        // the row count, so with rows = 2 the three panels fall into two columns, and with rows =
        // 0 they stack in one column of three rows. The heading goes too, since panel2 is emptied.
        panel1.setLayout(new GridLayout(rows, 1));
        panel3.setLayout(new FlowLayout());
        panel1.add(panel2);
        panel1.add(panel3);
        panel1.add(panel4);
    }

    /**
     * OK and Return both only hide the frame, so the window and its components stay in place for
     * the next ...Frame call to reuse.
     */
    void OKButton_actionPerformed(ActionEvent e) {
        this.setVisible(false);
    }

    /**
     * Hides the window and then ends the whole JVM with status 0, not just this frame.
     */
    void exitButton_actionPerformed(ActionEvent e) {
        this.setVisible(false);
        System.exit(0);
    }

    void returnButton_actionPerformed(ActionEvent e) {
        this.setVisible(false);
    }
}
