/*
 * Builds the main Swing window that collects a design-rainfall query and hands it to a
 * FileReadWriter2 for searching. The user picks a search method: coordinates in one of three
 * formats, or a station name or number. The user also ticks durations and return periods and may
 * type a block size. Radio and check-box handlers record these choices in shared fields and swap
 * input fields in and out of the panels. The Proceed handler validates the inputs into
 * whole-minute coordinates, 0/1 selection arrays and a block size. It then asks for an output file
 * and calls readHeader followed by searchData. A coordinate search runs on background threads
 * while Proceed stays disabled; a station search runs directly on the event thread.
 */
package Rainfall;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A single frame holds the whole input state as fields, so each handler reads and writes the
 * values the others left behind and no per-query object is built.
 */
public class MainFrame2 extends JFrame {
   /**
    * Decimal-degree inputs and their values multiplied by 60, kept only between parsing and
    * rounding in the coordinate branch of jBCheckData.
    */
   double dLatDegDec = 0, dLatMinOnly = 0, dLongDegDec = 0, dLongMinOnly = 0;
   double durValue;
   /**
    * jBCheckData resets these 0/1 flags on every Proceed; checkBlock, checkCoords and checkStation
    * decide at its end whether a search is started.
    */
   int lengthOfFileName, checkBlock, checkCoords, checkMultiple, checkStation;
   /**
    * coordFlag records the chosen coordinate format: 0 for none yet, 1 for degrees and minutes, 2
    * for decimal degrees, 3 for minutes only. It also selects the case in jBCheckData's switch.
    */
   int coordFlag = 0, durFlag;
   /**
    * methodFlag is 0 until a search-method radio is clicked, 1 for latitude and longitude, 2 for
    * station; stationFlag is 0, 1 for name or 2 for number, and both are passed unchanged to
    * searchData.
    */
   int methodFlag = 0, stationFlag = 0;
   /**
    * iLatMinOnly and iLongMinOnly hold the location as whole minutes of arc whatever input format
    * was used; these two values are what searchData receives as the coordinates.
    */
   int iDec = 0, iDecPoint = 0, iLatDeg = 0, iLatMin = 0, iLatMinOnly = 0,
                  iLongDeg = 0, iLongMin = 0, iLongMinOnly = 0, iNextByte = 0,
                  iUserDur = 0;
   /**
    * Selection masks filled by jBCheckData with 1 for selected and 0 for not; indices 0 to 22 of
    * durationArray follow jCBDur and indices 0 to 6 of retPeriodArray follow jCBRetPer.
    */
   int durationArray[] = new int[24], retPeriodArray[] = new int[8];
   /**
    * The field i, not a local, is the loop counter in jBCheckData's mask loops; iBlockSize is the
    * parsed block size, 0 when the field is left blank.
    */
   private int i = 0, iBlockSize = 0;
   /**
    * Set by displayFileDialogBox, and null after the dialog is cancelled, which is how jBCheckData
    * knows not to start a search.
    */
   File outputFile;
   /**
    * One shared reader for every search; each run calls readHeader before searchData, and
    * ProcessData later reads its processThread field.
    */
   FileReadWriter2 fileReadWriter = new FileReadWriter2();
   GridBagLayout gridBag1 = new GridBagLayout();
   GridBagConstraints c = new GridBagConstraints();
   /**
    * Both logos are looked up by absolute path at the classpath root and drawn by the ImagePanel
    * instances in the header row.
    */
   Image image1 = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/logoWRC.gif"));
   Image image2 = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/logoUN.gif"));
   ImagePanel imagePanel1 = new ImagePanel(image1);
   ImagePanel imagePanel2 = new ImagePanel(image2);
   JButton durationButton = new JButton();
   JButton exitButton = new JButton();
   JButton jBAbout = new JButton("About");
   JButton jBCheckData = new JButton("Proceed");
   JButton jBHelpBlockSize = new JButton("Help");
   JButton jBHelpCoord = new JButton("Help");
   JButton jBHelpDuration = new JButton("Help");
   JButton jBHelpReturnPeriod = new JButton("Help");
   JButton jBHelpSearchMethod = new JButton("Help");
   JButton jBHelpStation = new JButton("Help");
   JButton jBProcessData = new JButton();
   /**
    * jCBDur has 25 slots: 0 to 22 are specific durations, 23 is All and 24 is User defined;
    * jCBRetPer has 0 to 6 for return periods and 7 for All.
    */
   JCheckBox jCBDur[] = new JCheckBox[25], jCBRetPer[] = new JCheckBox[9];
   JLabel message1 = new JLabel();
   JLabel message2 = new JLabel();
   /**
    * Nested panels: jPanel1 stacks jPanel2, holding the header and search-method row, over
    * jPanel3, holding the duration grid and the return-period, block-size and buttons area.
    */
   JPanel jPanel1 = new JPanel(new GridLayout(2,1));
   JPanel jPanel2 = new JPanel(new GridLayout(2,1));
   JPanel jPanel3 = new JPanel(new GridLayout(1,2));
   JPanel jPanel4 = new JPanel(gridBag1);
   JPanel jPanel4a = new JPanel(new GridLayout());
   JPanel jPanel4b = new JPanel(new GridLayout(2,1));
   JPanel jPanel4b1 = new JPanel(new GridLayout(2,1));
   JPanel jPanel4b1a = new JPanel(new FlowLayout());
   JPanel jPanel4b1b = new JPanel(new FlowLayout());
   JPanel jPanel4b2 = new JPanel(new GridLayout(3,1));
   JPanel jPanel4b2a = new JPanel(new BorderLayout());
   JPanel jPanel4c = new JPanel(new GridLayout());
   JPanel jPanel5 = new JPanel(new GridLayout(1,2));
   JPanel jPanel6 = new JPanel(new GridLayout(6,1));
   JPanel jPanel6a = new JPanel(new GridLayout());
   JPanel jPanel6a1 = new JPanel(new BorderLayout());
   JPanel jPanel6b = new JPanel(new GridLayout());
   JPanel jPanel7a1 = new JPanel(new BorderLayout());
   JPanel jPanel7 = new JPanel(new GridLayout(5,1));
   JPanel jPanel8 = new JPanel(new GridLayout(1,3));
   JPanel jPanel8b1 = new JPanel(new GridLayout(10,1));
   JPanel jPanel8bx = new JPanel(new BorderLayout());   
   JPanel jPanel8b2 = new JPanel(new GridLayout(10,1));
   JPanel jPanel8b3 = new JPanel(new GridLayout(10,1));
   JPanel jPanel9 = new JPanel(new GridLayout(1,2));
   JPanel jPanel10 = new JPanel(new GridLayout(10,1));
   JPanel jPanel10a = new JPanel(new BorderLayout());
   JPanel jPanel11 = new JPanel(new GridLayout(3,1));
   JPanel jPanel12 = new JPanel(new GridLayout(4,1));
   JPanel jPanel12a = new JPanel(new BorderLayout());
   JPanel jPanel13 = new JPanel(new FlowLayout());
   JPanel jPanel14 = new JPanel(new GridLayout(2,1));
   JPanel jPanel14a = new JPanel(new FlowLayout());
   JPanel jPanel14b = new JPanel(new FlowLayout());
   JRadioButton jDurButton1 = new JRadioButton("min"),
                jDurButton2 = new JRadioButton("hr"),
                jDurButton3 = new JRadioButton("day"),
                jRadioButton1 = new JRadioButton("Search by Latitude and Longitude"),
                jRadioButton2 = new JRadioButton("Search by Rainfall Station"),
                jRadioButton3 = new JRadioButton("Degrees and Minutes"),
                jRadioButton4 = new JRadioButton("Degrees Decimal"),
                jRadioButton5 = new JRadioButton("Minutes Only"),
                jRadioButton6 = new JRadioButton("Station Name"),
                jRadioButton7 = new JRadioButton("SAWS Number");
   /**
    * The coordinate fields and stationText are created only when their radio button is clicked, so
    * they stay null until then and are replaced with fresh empty fields on every later click.
    */
   JTextField blockSize, 
              durationValueField = new JTextField(" "), 
              latDeg, 
              latDegDec, 
              latMin, 
              latMinOnly, 
              longDeg, 
              longDegDec, 
              longMin, 
              longMinOnly, 
              stationText,
              userFile;
   /**
    * Three long-lived auxiliary windows that are refilled and shown again on each use: one for
    * validation errors, one for the executing notice, one for help and About text.
    */
   MiniFrame2 frameError = new MiniFrame2();
   MiniFrame2 frameExecute = new MiniFrame2();
   MiniFrame2 frameHelp = new MiniFrame2();
   String durUnits = new String(); 
   /**
    * Name of the data source passed to readHeader on every search.
    */
   String inputFile = new String("/DRE.dbf");
   String prevFile = new String(" ");
   String sLatMinOnly;
   String sLongMinOnly;
   String sNewLatMinOnly, sNewLongMinOnly, station;
   String userDirFile;

   /**
    * Starts the program: the main window opens and the handlers take over from there.
    */
   public static void main(String[] args) {
      new MainFrame2().setVisible(true);
   }

	/**
	 * Window events are enabled before the layout is built so that processWindowEvent sees the
	 * closing event.
	 */
	public MainFrame2() {
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		jbInit();
	}
	
   private void jbInit() {
      // The frame is sized to 80% of the screen in each direction and centred; a 1920x1080 screen
      // gives a 1536x864 frame placed at (192, 108).
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension frameSize = getSize();
      frameSize.height = (screenSize.height * 8 / 10);
      frameSize.width = (screenSize.width * 8 / 10);
      this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
      this.setTitle("Design Rainfall Estimation in South Africa");
      setSize(frameSize.width, frameSize.height);
      // Each listener only forwards the event to a named handler method below, so the behaviour
      // lives in those methods.
      jBAbout.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jBAbout_actionPerformed(e);
        }
      });
      jBCheckData.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jBCheckData_actionPerformed(e);
        }
      });
      jBHelpBlockSize.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jBHelpBlockSize_actionPerformed(e);
        }
      });
      jBHelpCoord.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jBHelpCoord_actionPerformed(e);
        }
      });
      jBHelpDuration.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jBHelpDuration_actionPerformed(e);
        }
      });
      jBHelpReturnPeriod.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jBHelpReturnPeriod_actionPerformed(e);
        }
      });
      jBHelpSearchMethod.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jBHelpSearchMethod_actionPerformed(e);
        }
      });
      jBHelpStation.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jBHelpStation_actionPerformed(e);
        }
      });
      // Turning off focus-on-click keeps the keyboard focus in whichever text field the user was
      // typing in when a button or radio is clicked.
      jBAbout.setRequestFocusEnabled(false);
      jBHelpBlockSize.setRequestFocusEnabled(false);
      jBCheckData.setRequestFocusEnabled(false);
      jBHelpCoord.setRequestFocusEnabled(false);
      jBHelpDuration.setRequestFocusEnabled(false);
      jBHelpReturnPeriod.setRequestFocusEnabled(false);
      jBHelpSearchMethod.setRequestFocusEnabled(false);
      jBHelpStation.setRequestFocusEnabled(false);
      jBHelpBlockSize.setSelected(false);
      jBCheckData.setSelected(false);
      jBHelpCoord.setSelected(false);
      jBHelpDuration.setSelected(false);
      jBHelpReturnPeriod.setSelected(false);
      jBHelpSearchMethod.setSelected(false);
      jBHelpStation.setSelected(false);
      jRadioButton1.setRequestFocusEnabled(false);
      jRadioButton2.setRequestFocusEnabled(false);
      jRadioButton3.setRequestFocusEnabled(false);
      jRadioButton4.setRequestFocusEnabled(false);
      jRadioButton5.setRequestFocusEnabled(false);
      jRadioButton6.setRequestFocusEnabled(false);
      jRadioButton7.setRequestFocusEnabled(false);
      jRadioButton1.setSelected(false);
      jRadioButton2.setSelected(false);
      jRadioButton3.setSelected(false);
      jRadioButton4.setSelected(false);
      jRadioButton5.setSelected(false);
      jRadioButton6.setSelected(false);
      jRadioButton7.setSelected(false);
      // The content pane holds one bevelled panel in its centre; all other panels hang below it in
      // a tree whose sizes are derived from frameSize.
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(jPanel1, BorderLayout.CENTER);
      jPanel1.setBorder(BorderFactory.createRaisedBevelBorder());
      jPanel1.add(jPanel2);
      jPanel1.add(jPanel3);
      jPanel2.add(jPanel4);
      jPanel2.add(jPanel5);
      jPanel3.add(jPanel8);
      jPanel8.setBorder(BorderFactory.createRaisedBevelBorder());
      jPanel3.add(jPanel9, null);
      jPanel9.setBorder(BorderFactory.createRaisedBevelBorder());
      // The header row gets a quarter of the frame height as its preferred height, split among
      // logo, title block and second logo by the GridBag weights below.
      Dimension panel4Size = new Dimension(frameSize.width, frameSize.height / 4);
      jPanel4.setPreferredSize(panel4Size);
      // The single constraints object c is changed and then registered with setConstraints for
      // each panel. GridBagLayout keeps its own copy, so later edits to c do not affect panels
      // already registered. The weights 1, 2 and 1 give the title block twice the spare width of
      // each logo.
      c.fill = GridBagConstraints.BOTH;
      c.weightx = 1.0;
      c.weighty = 1.0;
      gridBag1.setConstraints(jPanel4a, c);
      jPanel4.add(jPanel4a);
      jPanel4a.add(imagePanel1);
      c.weightx = 2.0;
      gridBag1.setConstraints(jPanel4b, c);
      Dimension panel4bSize = new Dimension(frameSize.width / 2, frameSize.height / 4);
      jPanel4b.setPreferredSize(panel4bSize);
      jPanel4.add(jPanel4b);
      Dimension panel4b1Size = new Dimension(frameSize.width / 2, frameSize.height / 8);
      jPanel4b1.setPreferredSize(panel4b1Size);
      Dimension panel4b2Size = new Dimension(frameSize.width / 2, frameSize.height / 8);
      jPanel4b2.setPreferredSize(panel4b2Size);
      jPanel4b.add(jPanel4b1);
      jPanel4b.add(jPanel4b2);
      jPanel4b2.add(jPanel4b2a);
      c.weightx = 1.0;
      gridBag1.setConstraints(jPanel4c, c);
      Dimension panel4cSize = new Dimension(frameSize.width / 4, frameSize.height / 4);
      jPanel4c.setPreferredSize(panel4cSize);
      jPanel4.add(jPanel4c);
      jPanel4c.add(imagePanel2);
      jPanel4a.setBorder(BorderFactory.createRaisedBevelBorder());
      jPanel4b.setBorder(BorderFactory.createRaisedBevelBorder());
      jPanel4b1.setBorder(BorderFactory.createRaisedBevelBorder());
      jPanel4b2.setBorder(BorderFactory.createRaisedBevelBorder());
      jPanel4c.setBorder(BorderFactory.createRaisedBevelBorder());
      JLabel designLabel = new JLabel("Design Rainfall Estimation in South Africa");
      designLabel.setFont(new Font("Times Roman", Font.BOLD, 15));
      jPanel4b1.add(jPanel4b1a);
      jPanel4b1a.add(designLabel);
      jPanel4b1.add(jPanel4b1b);
      jPanel4b1b.add(jBAbout);
      JLabel searchMethodHdg = new JLabel("Search Method");
      searchMethodHdg.setFont(new Font("Times Roman", Font.BOLD, 15));
      jPanel4b2a.add(searchMethodHdg, BorderLayout.WEST);
      jPanel4b2a.add(jBHelpSearchMethod, BorderLayout.EAST);
      // These radio buttons are in no ButtonGroup; their handlers clear the other button
      // themselves to keep only one selected.
      jPanel4b2.add(jRadioButton1, null);
      jPanel4b2.add(jRadioButton2, null);
      jRadioButton1.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jRadioButton1_actionPerformed(e);
        }
      });
      jRadioButton2.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jRadioButton2_actionPerformed(e);
        }
      });
      // jPanel6 holds the heading, the three format radios and the two rows jPanel6a and jPanel6b
      // that the format handlers fill with text fields.
      jPanel6.setBorder(BorderFactory.createRaisedBevelBorder());
      jPanel5.add(jPanel6);
      jPanel5.add(jPanel7);
      jPanel7.setBorder(BorderFactory.createRaisedBevelBorder());
      jPanel6.add(jPanel6a1);
      JLabel coordSearchHdg = new JLabel("Latitude and Longitude Search");
      coordSearchHdg.setFont(new Font("Times Roman", Font.BOLD, 15));
      jPanel6a1.add(coordSearchHdg, BorderLayout.WEST);
      jPanel6a1.add(jBHelpCoord, BorderLayout.EAST);
      jPanel6.add(jRadioButton3, null);
      jPanel6.add(jRadioButton4, null);
      jPanel6.add(jRadioButton5, null);
      jRadioButton3.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jRadioButton3_actionPerformed(e);
        }
      });
      jRadioButton4.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jRadioButton4_actionPerformed(e);
        }
      });
      jRadioButton5.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jRadioButton5_actionPerformed(e);
        }
      });
      jPanel6.add(jPanel6a);
      jPanel6.add(jPanel6b);
      // Both search panels start hidden and are shown one at a time by the search-method handlers.
      jPanel6.setVisible(false);
      jPanel7.add(jPanel7a1);
      JLabel stationSearchHdg = new JLabel("Rainfall Station Search");
      stationSearchHdg.setFont(new Font("Times Roman", Font.BOLD, 15));
      jPanel7a1.add(stationSearchHdg, BorderLayout.WEST);
      jPanel7a1.add(jBHelpStation, BorderLayout.EAST);
      jPanel7.add(new JLabel(" "));
      jPanel7.add(jRadioButton6, null);
      jRadioButton6.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jRadioButton6_actionPerformed(e);
        }
      });
      jRadioButton7.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jRadioButton7_actionPerformed(e);
        }
      });
      jPanel7.add(jRadioButton7, null);
      jPanel7.setVisible(false);
      jPanel11.setBorder(BorderFactory.createRaisedBevelBorder());
      jPanel8.add(jPanel8b1);
      jPanel8.add(jPanel8b2);
      jPanel8.add(jPanel8b3);
      JLabel durationHdg = new JLabel("Duration");
      durationHdg.setFont(new Font("Times Roman", Font.BOLD, 15));
      jPanel8b1.add(durationHdg);
      // The array position of each box is its position in durationArray, so reordering these
      // labels changes which duration is sent to searchData.
      jCBDur[0] = new JCheckBox("5 min");
      jCBDur[1] = new JCheckBox("10 min");
      jCBDur[2] = new JCheckBox("15 min");
      jCBDur[3] = new JCheckBox("30 min");
      jCBDur[4] = new JCheckBox("45 min");
      jCBDur[5] = new JCheckBox("1 hour");
      jCBDur[6] = new JCheckBox("1.5 hour");
      jCBDur[7] = new JCheckBox("2 hour");
      jCBDur[8] = new JCheckBox("4 hour");
      jCBDur[9] = new JCheckBox("6 hour");
      jCBDur[10] = new JCheckBox("8 hour");
      jCBDur[11] = new JCheckBox("10 hour");
      jCBDur[12] = new JCheckBox("12 hour");
      jCBDur[13] = new JCheckBox("16 hour");
      jCBDur[14] = new JCheckBox("20 hour");
      jCBDur[15] = new JCheckBox("24 hour");
      jCBDur[16] = new JCheckBox("1 day");
      jCBDur[17] = new JCheckBox("2 day");
      jCBDur[18] = new JCheckBox("3 day");
      jCBDur[19] = new JCheckBox("4 day");
      jCBDur[20] = new JCheckBox("5 day");
      jCBDur[21] = new JCheckBox("6 day");
      jCBDur[22] = new JCheckBox("7 day");
      jCBDur[23] = new JCheckBox("All");
      jCBDur[24] = new JCheckBox("User defined");
      jPanel8b1.add(new JLabel(" "));
      // Durations are laid out in three columns: 0 to 7, 8 to 15 and 16 to 22, with All placed
      // after the last column's boxes.
      for (int i=0; i<8; i++) {
          jCBDur[i].setRequestFocusEnabled(false);
          jPanel8b1.add(jCBDur[i], null);
          jCBDur[i].addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
              jCBDuri_actionPerformed(e);
            }
          });
      }
      jPanel8b2.add(new JLabel(" "));
      jPanel8b2.add(new JLabel(" "));
      for (int i=8; i<16; i++) {
          jCBDur[i].setRequestFocusEnabled(false);
          jPanel8b2.add(jCBDur[i], null);
          jCBDur[i].addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
              jCBDuri_actionPerformed(e);
            }
          });
      }
      jPanel8b3.add(jPanel8bx);
      // The help button's own margin object is halved on all four sides and then reused for the
      // return-period and block-size help buttons, making the three small buttons match.
      Insets anyMargin = jBHelpDuration.getMargin();
      anyMargin.top = anyMargin.top / 2;
      anyMargin.left = anyMargin.left / 2;
      anyMargin.bottom = anyMargin.bottom / 2;
      anyMargin.right = anyMargin.right / 2;
      jBHelpDuration.setMargin(anyMargin);
      jPanel8bx.add(jBHelpDuration, BorderLayout.EAST);
      jPanel8b3.add(new JLabel(" "));
      for (int i=16; i<23; i++) {
          jCBDur[i].setRequestFocusEnabled(false);
          jPanel8b3.add(jCBDur[i], null);
          jCBDur[i].addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
              jCBDuri_actionPerformed(e);
            }
          });
      }
      // All gets its own handler, which clears the specific boxes, instead of the shared handler
      // used by the specific boxes.
      jPanel8b3.add(jCBDur[23]);
      jCBDur[23].addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jCBDurAll_actionPerformed(e);
        }
      });
      jPanel9.add(jPanel10);
      jPanel9.add(jPanel11);
      jPanel10.setBorder(BorderFactory.createRaisedBevelBorder());
      jPanel10.add(jPanel10a);
      JLabel rpHdg = new JLabel("Return Period");
      rpHdg.setFont(new Font("Times Roman", Font.BOLD, 15));
      jPanel10a.add(rpHdg, BorderLayout.WEST);
      jBHelpReturnPeriod.setMargin(anyMargin); // Inner pad
      jPanel10a.add(jBHelpReturnPeriod, BorderLayout.EAST);
      jPanel10.add(new JLabel(" "));
      jCBRetPer[0] = new JCheckBox("2 Year");
      jCBRetPer[1] = new JCheckBox("5 Year");
      jCBRetPer[2] = new JCheckBox("10 Year");
      jCBRetPer[3] = new JCheckBox("20 Year");
      jCBRetPer[4] = new JCheckBox("50 Year");
      jCBRetPer[5] = new JCheckBox("100 Year");
      jCBRetPer[6] = new JCheckBox("200 Year");
      jCBRetPer[7] = new JCheckBox("All");
      for (int i=0; i<7; i++) {
          jCBRetPer[i].setRequestFocusEnabled(false);
          jPanel10.add(jCBRetPer[i], null);
          jCBRetPer[i].addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
              jCBRetPeri_actionPerformed(e);
            }
          });
      }
      // The return-period All box gets its own handler, like the duration All box.
      jPanel10.add(jCBRetPer[7]);
      jCBRetPer[7].setRequestFocusEnabled(false);
      jCBRetPer[7].addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jCBRetPerAll_actionPerformed(e);
        }
      });
      jPanel11.add(jPanel12);
      jPanel11.add(jPanel13);
      jPanel11.add(jPanel14);
      jPanel12.add(jPanel12a);
      JLabel blockSizeHdg = new JLabel("Block Size");
      blockSizeHdg.setFont(new Font("Times Roman", Font.BOLD, 15));
      jPanel12a.add(blockSizeHdg, BorderLayout.WEST);
      jBHelpBlockSize.setMargin(anyMargin);
      jPanel12a.add(jBHelpBlockSize, BorderLayout.EAST);
      jPanel12.add(new JLabel());
      // The field starts with a single space, which trims to an empty string in jBCheckData and so
      // counts as the default block size 0.
      blockSize = new JTextField(" ");
      blockSize.setToolTipText("Integer Field");
      jPanel12.add(blockSize);
      blockSize.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          blockSize_actionPerformed(e);
        }
      });
      jPanel12.add(new JLabel(" "));
      jPanel14.add(jPanel14a);
      jPanel14.add(jPanel14b);
      jPanel14a.add(jBCheckData);
      jPanel14b.add(exitButton);
      exitButton.setText("Exit");
      // Exit hides the frame and ends the program.
      exitButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
           exitButton_actionPerformed(e);
        }
      });
   }
   
   /**
    * System.exit stops the JVM at once, including any search thread still running.
    */
   void exitButton_actionPerformed(ActionEvent e) {
      this.setVisible(false);
      System.exit(0);
   }
   
   /**
    * When All becomes ticked it stays ticked and every specific duration is cleared; unticking All
    * changes nothing else.
    */
   void jCBDurAll_actionPerformed(ActionEvent e) {
      if (jCBDur[23].isSelected()) { 
         jCBDur[23].setSelected(true);
         for (int i=0; i<23; i++) {
            if (jCBDur[i].isSelected()) {
               jCBDur[i].setSelected(false);
            }
         }
      }
   }	

	/**
	 * The loop checks every specific box, not only the one clicked, so any ticked specific
	 * duration clears All; a box that is already ticked is only set ticked again.
	 */
	void jCBDuri_actionPerformed(ActionEvent e) {
		for (int i=0; i<23; i++) {
			if (jCBDur[i].isSelected()) {
				if (jCBDur[23].isSelected()) { 
					jCBDur[23].setSelected(false);
				}
				jCBDur[i].setSelected(true);
			}				
      }
   }
   
   /**
    * The same rule as for durations: ticking All clears return periods 0 to 6, and unticking it
    * leaves the others alone.
    */
   void jCBRetPerAll_actionPerformed(ActionEvent e) {
      if (jCBRetPer[7].isSelected()) { 
         jCBRetPer[7].setSelected(true);
         for (int i=0; i<7; i++) {
            if (jCBRetPer[i].isSelected()) {
               jCBRetPer[i].setSelected(false);
            }
         }
      }
   }	

	/**
	 * Any ticked specific return period clears the All box; the loop scans all seven boxes rather
	 * than the event source.
	 */
	void jCBRetPeri_actionPerformed(ActionEvent e) {
		for (int i=0; i<7; i++) {
			if (jCBRetPer[i].isSelected()) {
				if (jCBRetPer[7].isSelected()) { 
					jCBRetPer[7].setSelected(false);
				}
				jCBRetPer[i].setSelected(true);
			}				
      }
   }
   
   /**
    * Pressing Enter in the block-size field moves focus to Proceed, so a second Enter press can
    * start the check.
    */
   void blockSize_actionPerformed(ActionEvent e) {
      jBCheckData.requestFocus();
   }	

   void userFile_actionPerformed(ActionEvent e) {
      jBCheckData.requestFocus();
   }	

   /**
    * Pressing Enter in the station field moves focus on to the first duration box.
    */
   void stationText_actionPerformed(ActionEvent e) {
      jCBDur[0].requestFocus();
   }	

   /**
    * Selecting the coordinate method shows the coordinate panel and hides the station panel; the
    * input fields themselves appear only after a format radio is also clicked.
    */
   void jRadioButton1_actionPerformed(ActionEvent e) {
      methodFlag = 1;
      jRadioButton1.setSelected(true);
      jRadioButton2.setSelected(false);
      jPanel6.setVisible(true);
      jPanel6a.setVisible(true);
      jPanel6b.setVisible(true);
      jPanel7.setVisible(false);
         
   }	

   /**
    * Selecting the station method hides the coordinate rows and shows the station panel; coordFlag
    * and any values already parsed stay as they were.
    */
   void jRadioButton2_actionPerformed(ActionEvent e) {
      methodFlag = 2;
      jRadioButton1.setSelected(false);
      jRadioButton2.setSelected(true);
      jPanel6.setVisible(false);
      jPanel6a.setVisible(false);
      jPanel6b.setVisible(false);
      jPanel7.setVisible(true);

   }	

   /**
    * Rebuilds both coordinate rows with four new empty integer fields, so values typed under
    * another format are discarded. Pressing Enter then moves through latitude degrees, latitude
    * minutes, longitude degrees, longitude minutes and on to the first duration box.
    */
   void jRadioButton3_actionPerformed(ActionEvent e) {
      coordFlag = 1;
      jRadioButton3.setSelected(true);
      jRadioButton4.setSelected(false);
      jRadioButton5.setSelected(false);
      // removeAll clears the previous format's labels and fields so repeated clicks do not stack
      // extra fields in the row.
      jPanel6a.removeAll();
      jPanel6a.add(new JLabel("Latitude ( \u00B0 )"));
      latDeg = new JTextField(" ");
      latDeg.setToolTipText("Integer Field");
      latDeg.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          latDeg_actionPerformed(e);
        }
      });
      jPanel6a.add(latDeg);
      latDeg.requestFocus();
      jPanel6a.add(new JLabel(" Latitude ( \' )"));
      latMin = new JTextField(" ");
      latMin.setToolTipText("Integer Field");
      latMin.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          latMin_actionPerformed(e);
        }
      });
      jPanel6a.add(latMin);
      // validate is needed after changing the children of a visible container, or the new fields
      // are not laid out.
      jPanel6a.validate();
      jPanel6b.removeAll();
      jPanel6b.add(new JLabel("Longitude ( \u00B0 )"));
      longDeg = new JTextField(" ");
      longDeg.setToolTipText("Integer Field");
      longDeg.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          longDeg_actionPerformed(e);
        }
      });
      jPanel6b.add(longDeg);
      jPanel6b.add(new JLabel(" Longitude ( \' )"));
      longMin = new JTextField(" ");
      longMin.setToolTipText("Integer Field");
      longMin.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          longMin_actionPerformed(e);
        }
      });
      jPanel6b.add(longMin);
      jPanel6b.validate();      
   }	

   void latDeg_actionPerformed(ActionEvent e) {
      latMin.requestFocus();
   }	

   void latMin_actionPerformed(ActionEvent e) {
      longDeg.requestFocus();
   }	

   void longDeg_actionPerformed(ActionEvent e) {
      longMin.requestFocus();
   }	

   void longMin_actionPerformed(ActionEvent e) {
      jCBDur[0].requestFocus();
   }	

   /**
    * Rebuilds the rows with one decimal field each for latitude and longitude; jBCheckData later
    * multiplies these by 60 and rounds to whole minutes.
    */
   void jRadioButton4_actionPerformed(ActionEvent e) {
      coordFlag = 2;
      jRadioButton3.setSelected(false);
      jRadioButton4.setSelected(true);
      jRadioButton5.setSelected(false);
      jPanel6a.removeAll();
      jPanel6a.add(new JLabel("Latitude ( \u00B0 Decimal )"));
      latDegDec = new JTextField(" ");
      latDegDec.setToolTipText("Real Field");
      latDegDec.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          latDegDec_actionPerformed(e);
        }
      });
      jPanel6a.add(latDegDec);
      latDegDec.setRequestFocusEnabled(true);
      latDegDec.requestFocus();
      jPanel6a.validate();
      jPanel6b.removeAll();
      jPanel6b.add(new JLabel("Longitude ( \u00B0 Decimal )"));
      longDegDec = new JTextField(" ");
      longDegDec.setToolTipText("Real Field");
      longDegDec.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          longDegDec_actionPerformed(e);
        }
      });
      jPanel6b.add(longDegDec);
      jPanel6b.validate();      
   }	

   void latDegDec_actionPerformed(ActionEvent e) {
      longDegDec.requestFocus();
   }	

   void longDegDec_actionPerformed(ActionEvent e) {
      jCBDur[0].requestFocus();
   }	

   /**
    * Rebuilds the rows with a single integer-minutes field each; this is the only format whose
    * values jBCheckData checks against the bounds of South Africa.
    */
   void jRadioButton5_actionPerformed(ActionEvent e) {
      coordFlag = 3;
      jRadioButton3.setSelected(false);
      jRadioButton4.setSelected(false);
      jRadioButton5.setSelected(true);
      jPanel6a.removeAll();
      jPanel6a.add(new JLabel("Latitude ( \' )"));
      latMinOnly = new JTextField(" ");
      latMinOnly.setToolTipText("Integer Field");
      latMinOnly.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          latMinOnly_actionPerformed(e);
        }
      });
      jPanel6a.add(latMinOnly);
      latMinOnly.setRequestFocusEnabled(true);
      latMinOnly.requestFocus();
      jPanel6a.validate();
      jPanel6b.removeAll();
      jPanel6b.add(new JLabel("Longitude ( \' )"));
      longMinOnly = new JTextField(" ");
      longMinOnly.setToolTipText("Integer Field");
      longMinOnly.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          longMinOnly_actionPerformed(e);
        }
      });
      jPanel6b.add(longMinOnly);
      jPanel6b.validate();      
   }	

   void latMinOnly_actionPerformed(ActionEvent e) {
      longMinOnly.requestFocus();
   }	

   void longMinOnly_actionPerformed(ActionEvent e) {
      jCBDur[0].requestFocus();
   }	

   /**
    * A station field exists whenever stationFlag is 1 or 2, so it is removed before a new empty
    * one is added. Without that step, switching between name and number would leave two fields in
    * the panel.
    */
   void jRadioButton6_actionPerformed(ActionEvent e) {
      if (stationFlag == 1 | stationFlag == 2) {
          jPanel7.remove(stationText);
      }
      stationFlag = 1;
      stationText = new JTextField(" ");
      jPanel7.add(stationText);
      stationText.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          stationText_actionPerformed(e);
        }
      });
      jRadioButton7.setSelected(false);
      stationText.requestFocus();
      jPanel7.validate();
   }	

   /**
    * Does the same as the name option but sets stationFlag to 2, which tells searchData to match a
    * station number.
    */
   void jRadioButton7_actionPerformed(ActionEvent e) {
      if (stationFlag == 1 | stationFlag == 2) {
          jPanel7.remove(stationText);
      }
      stationFlag = 2;
      stationText = new JTextField(" ");
      jPanel7.add(stationText);
      stationText.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          stationText_actionPerformed(e);
        }
      });
      jRadioButton6.setSelected(false);
      stationText.requestFocus();
      jPanel7.validate();
   }	

   /**
    * Validates every input, fills the shared fields and masks, and starts a search only if the
    * checks for the chosen method passed. Each problem found opens the error window, but the
    * method keeps going so later fields are still parsed.
    */
   void jBCheckData_actionPerformed(ActionEvent e) {
   	checkMultiple = 0;
      checkBlock = 0;
      checkCoords = 0;
      checkStation = 0;
      // With methodFlag 0 the final else branch sees checkStation still 0, so only this message
      // appears and no search starts.
      if (methodFlag == 0) {
         frameError.errorFrame("No search criteria have been specified.",
                               "Specify either station details or coordinates"); 
         frameError.validate();
         frameError.setVisible(true);
         checkCoords = 0;
      }
      if (methodFlag == 1) {
         // With coordFlag 0 the switch below matches no case, so checkCoords stays 0 and no search
         // starts.
         if (coordFlag == 0) {
            frameError.errorFrame("You have requested to search by Latitude and Longitude",
                               " but you have not entered the coordinate values."); 
            frameError.validate();
            frameError.setVisible(true);
         }
         switch(coordFlag) {
            case 1: 
               // An untouched field holds a single space, which trims to an empty string, and
               // Integer.valueOf rejects it with a NumberFormatException.
               String sLatDeg = latDeg.getText().trim();
               String sLatMin = latMin.getText().trim();
               String sLongDeg = longDeg.getText().trim();
               String sLongMin = longMin.getText().trim();
               try {
                  iLatDeg = Integer.valueOf(sLatDeg).intValue();
                  iLatMin = Integer.valueOf(sLatMin).intValue();
                  iLongDeg = Integer.valueOf(sLongDeg).intValue();
                  iLongMin = Integer.valueOf(sLongMin).intValue();
                  checkCoords = 1;
               } catch (NumberFormatException n) {
                  frameError.errorFrame("All values for Degrees and Minutes must be Integer values.",
                                        "Check your input for missing or non-integer values.");
                  frameError.validate();
                  frameError.setVisible(true);
                  checkCoords = 0;
               }
         		// Whole minutes are degrees times 60 plus minutes; 29° 36' gives 29*60+36 = 1776
         		// and 30° 24' gives 1824.
         		iLatMinOnly = (iLatDeg * 60) + iLatMin;
         		iLongMinOnly = (iLongDeg * 60) + iLongMin;
               break;
            case 2: 
               String sLatDegDec = latDegDec.getText().trim();
               String sLongDegDec = longDegDec.getText().trim();
               try {
                  dLatDegDec = Double.valueOf(sLatDegDec).doubleValue();
                  dLongDegDec = Double.valueOf(sLongDegDec).doubleValue();
                  checkCoords = 1;
               } catch (NumberFormatException n) {
                  frameError.errorFrame("All values for Degrees Decimal must be Numeric.",
                                        "Check your input for missing or non-numeric values.");
                  frameError.validate();
                  frameError.setVisible(true);
                  checkCoords = 0;
               }
         		// Degrees become minutes by multiplying by 60, so 29.61 gives 1776.6 before
         		// rounding.
         		dLatMinOnly = dLatDegDec * 60;
               dLongMinOnly = dLongDegDec * 60;
               // Round to whole minutes and keep the integer part
            	Double dDLatMinOnly = new Double(dLatMinOnly);
            	double doubleValue = dDLatMinOnly.doubleValue();
            	// Math.pow(10, 0) is 1, so this is Math.round to the nearest whole number. 1776.6
            	// rounds to 1777, toString gives "1777.0", and the first token before the dot is
            	// parsed as 1777. A negative input such as -1776.6 gives "-1777.0" and parses to
            	// -1777.
            	Double doubleNumber = new Double(Math.round(doubleValue * Math.pow(10, 0)) / Math.pow(10, 0));
            	sNewLatMinOnly = doubleNumber.toString();
            	StringTokenizer st = new StringTokenizer(sNewLatMinOnly, ".");
            	iLatMinOnly = Integer.valueOf(st.nextToken()).intValue();
            	Double dDLongMinOnly = new Double(dLongMinOnly);
            	doubleValue = dDLongMinOnly.doubleValue();
            	doubleNumber = new Double(Math.round(doubleValue * Math.pow(10, 0)) / Math.pow(10, 0));
            	sNewLongMinOnly = doubleNumber.toString();
            	st = new StringTokenizer(sNewLongMinOnly, ".");
            	iLongMinOnly = Integer.valueOf(st.nextToken()).intValue();
         		break;
            case 3:
               // These locals hide the fields of the same names, so the fields sLatMinOnly and
               // sLongMinOnly are not changed here.
               String sLatMinOnly = latMinOnly.getText().trim();
               String sLongMinOnly = longMinOnly.getText().trim();
               try {
                  iLatMinOnly = Integer.valueOf(sLatMinOnly).intValue();
                  iLongMinOnly = Integer.valueOf(sLongMinOnly).intValue();
               } catch (NumberFormatException n) {
                  frameError.errorFrame("All values for Minutes Only must be Integer values.",
                                        "Check your input for missing or non-integer values.");
                  frameError.validate();
                  frameError.setVisible(true);
                  checkCoords = 0;
                  // Breaking out of the switch from the catch skips the bounds check, leaving
                  // checkCoords at 0.
                  break;
               }
               // The limits are exclusive: latitude must lie strictly between 1320 and 2100
               // minutes (22° to 35°) and longitude strictly between 480 and 1980 (8° to 33°).
               // 1776 and 1824 pass; 1320 itself fails.
               if (!((iLatMinOnly > 1320) & (iLatMinOnly < 2100) & 
                     (iLongMinOnly > 480) & (iLongMinOnly < 1980))) {
                  frameError.errorFrame("The coordinates you have specified lie outside the boudaries of South Africa.",
                                        "Check your co-ordinate values and re-enter them.");
                  frameError.validate();
                  frameError.setVisible(true);
                  checkCoords = 0;
               } else {
                  checkCoords = 1;
               }
               break;
         		}
      } else if (methodFlag == 2) {
   		// stationText is still null if no station radio was ever clicked, and getText then throws
   		// the NullPointerException caught below, which shows the same message as an empty entry.
   		try {
            station = stationText.getText().trim();
   			if (station.equals("")) {
                  frameError.errorFrame("You have requested to search by Station Details but you have not",
         						  "entered the Station Name or Station Number.");
                  frameError.validate();
                  frameError.setVisible(true);
   			} else {
   				checkStation = 1;
            }  
   		} catch (NullPointerException n) {
    	        frameError.errorFrame("You have requested to search by Station Details but you have not",
                                     "entered the Station Name or Station Number.");
            frameError.validate();
            frameError.setVisible(true);
   		}
      }
      // A blank block size means 0 and counts as valid; "2" parses to 2. Text that is not an
      // integer shows an error and resets the field to a single space.
      String sBlockSize = blockSize.getText().trim();
   	if (sBlockSize.equals("")) {
   		iBlockSize = 0;
         checkBlock = 1;
      } else {
         try {
            iBlockSize = Integer.valueOf(sBlockSize).intValue();
            checkBlock = 1;
         	} catch (NumberFormatException n) {
  	            frameError.errorFrame("Block size is not an integer value.",
   									  "Check your input and re-enter the block size.");
            frameError.validate();
            frameError.setVisible(true);
            blockSize.setText(" ");
            checkBlock = 0;
   		}
   	}
      // Each ticked duration sets its slot to 1. If none is ticked, or All is, every one of the 23
      // slots becomes 1; ticking only 1 hour gives a 1 at index 5 and 0 elsewhere.
      int selectCount = 0, retPeriodCount = 0;
      for (i=0; i<23; i++) {
         if (jCBDur[i].isSelected()) {
            durationArray[i] = 1;
            selectCount++;
         } else {
            durationArray[i] = 0;
         }
      }
      if ((selectCount == 0) | (jCBDur[23].isSelected())) {
         for (i=0; i<23; i++) {
            durationArray[i] = 1;
         }
      }
      // Return periods follow the same rule over seven slots, so leaving every box empty requests
      // all seven return periods.
      for (i=0; i<7; i++) {
         if (jCBRetPer[i].isSelected()) {
            retPeriodArray[i] = 1;
            retPeriodCount++;
         } else {
            retPeriodArray[i] = 0;
         }
      }
      if ((retPeriodCount == 0) | (jCBRetPer[7].isSelected())) {
         for (i=0; i<7; i++) {
            retPeriodArray[i] = 1;
         }
      }
      // A coordinate search needs both a valid block size and valid coordinates, then an output
      // file. Proceed is disabled before the two worker threads start and is enabled again by
      // ProcessData when the search ends.
      if (methodFlag == 1) { 
         if (checkBlock == 1 & checkCoords == 1) {
             displayFileDialogBox();
             if (outputFile != null) {
             jBCheckData.setEnabled(false);
             ExecutingMessage thread1 = new ExecutingMessage();
             new Thread(thread1).start();
             ProcessData thread2 = new ProcessData();
             new Thread(thread2).start();
             }
         }
      } else {
         // Both methodFlag 0 and 2 reach this branch, and only checkStation decides whether a
         // search runs. checkBlock is not consulted here, and the search runs on the event thread
         // without disabling Proceed. The coordinates passed are whatever iLatMinOnly and
         // iLongMinOnly last held.
         if (checkStation == 1) { 
             displayFileDialogBox();
             if (outputFile != null) {
             fileReadWriter.readHeader(inputFile);
             fileReadWriter.searchData(frameExecute, methodFlag, stationFlag, iLatMinOnly, 
                                           iLongMinOnly, station, durationArray, 
                                           retPeriodArray, iBlockSize, outputFile);
             }
         }
      }
   }	

   /**
    * The FileDialog is modal, so setVisible(true) blocks until the user saves or cancels. The
    * throwaway MiniFrame2 only serves as the dialog's parent and is disposed straight afterwards.
    */
   void displayFileDialogBox() { // This routine allows the user to enter
   								// a file name for the output file.
       MiniFrame2 parent1 = new MiniFrame2();
       FileDialog fileDialog =
          new FileDialog(parent1, "Select path and enter output file name");
       fileDialog.setMode(FileDialog.SAVE);
		 fileDialog.validate();
       fileDialog.setVisible(true);
	     String userDirectory = fileDialog.getDirectory();
       String userFilename = fileDialog.getFile();
       fileDialog.dispose();
       parent1.dispose();
       // On cancel, getFile returns null and outputFile is cleared, so no search runs.
       if (userFilename == null) { 
      	  outputFile = null;
      	  return;
       } else {
          // The directory string and file name are joined as they are, with no separator added,
          // and the resulting path becomes outputFile.
          userDirFile = userDirectory.concat(userFilename);
          outputFile = new File(userDirFile);
       }
   }

   /**
    * Every help handler builds a new text area and loads it into the shared frameHelp through
    * helpFrame, so opening one help topic replaces the one shown before. In the block-size
    * example, a 2' radius gives a 5x5 grid of 25 points, which is 24 points around the centre.
    */
   void jBHelpBlockSize_actionPerformed(ActionEvent e) {
      JTextArea helpBlock = new JTextArea();
      String helpTitle = new String("Block Size Help Button"); 
      helpBlock.setText("Utilising the procedures developed, design rainfall " +
                        "can be estimated at a spatial resolution of 1'x1' " +
                        "latitude and longitude for any grid point in South " +
                        "Africa.  The user can also specify a \"radius\", " +
                        "in minutes, from the point of interest and design " +
                        "rainfall will be estimated at each 1'x1' latitude " +
                        "and longitude point within this area. Thus the spatial " +
                        "variation of design rainfall within an area or " +
                        "catchment can be evaluated by the user.  " +
                        "For example, if a block size of 2' is specified, " +
                        "then design rainfall will be estimated at a 1'x1' " +
                        "latitude and longitude grid consisting of 24 points " +
                        "surrounding the point of interest. If no value is " +
                        "specified by the user, the default block size (0) " +
                        "is used by the program.");
      frameHelp.helpFrame(helpTitle, helpBlock);
 		frameHelp.validate();
 		frameHelp.setVisible(true);
   }

   /**
    * Shows the short help on the three coordinate input formats in the shared help window.
    */
   void jBHelpCoord_actionPerformed(ActionEvent e) {
      JTextArea helpCoord = new JTextArea();
      String helpTitle = new String("Latitude and Longitude Search Help Button"); 
      helpCoord.setText("If the latitude and longitude option is selected, a user " +
                        "may input the location either in decimal degrees, " +
                        "degrees and minutes or as minutes."); 
      frameHelp.helpFrame(helpTitle, helpCoord);
 		frameHelp.validate();
 		frameHelp.setVisible(true);
   }

   /**
    * Shows the duration help in the shared help window; the All box it mentions is jCBDur[23].
    */
   void jBHelpDuration_actionPerformed(ActionEvent e) {
      JTextArea helpDuration = new JTextArea();
      String helpTitle = new String("Duration Help Button"); 
      helpDuration.setText("The user is required to input the duration(s) of the required " +
                        	"design rainfall by selecting the appropriate check boxes, " + 
                        	"or by selecting the \"ALL\" check box which indicates that " +
                        	"the user wants design rainfall for all durations."); 
      frameHelp.helpFrame(helpTitle, helpDuration);
 		frameHelp.validate();
 		frameHelp.setVisible(true);
   }

   /**
    * Shows the return-period help in the shared help window; the All box it mentions is
    * jCBRetPer[7].
    */
   void jBHelpReturnPeriod_actionPerformed(ActionEvent e) {
      JTextArea helpReturnPeriod = new JTextArea();
      String helpTitle = new String("Return Period Help Button"); 
      helpReturnPeriod.setText("The user is required to input the return periods of the " + 
                        	   "design rainfall by selecting the appropriate check boxes, " + 
                        	   "or by selecting the \"ALL\" check box which indicates that " +
                        	   "the user wants design rainfall estimated for all available " +
                        	   "return periods."); 
      frameHelp.helpFrame(helpTitle, helpReturnPeriod);
 		frameHelp.validate();
 		frameHelp.setVisible(true);
   }

   /**
    * Shows the help on the two search methods and the station options in the shared help window.
    */
   void jBHelpSearchMethod_actionPerformed(ActionEvent e) {
      JTextArea helpSearchMethod = new JTextArea();
      String helpTitle = new String("Search Method Help Button"); 
      helpSearchMethod.setText("In order to specify the location for the design rainfall estimate, " +
                        "a user has two options (SEARCH METHOD).  A user may either " +
                        "select to input the location by latitude and longitude  or " +
                        "to search for a location.  If the latitude and longitude option " +
                        "is selected, a user may input the location either in decimal " +
                        "degrees, degrees and minutes or as minutes.  Further options for " +
                        "searching for a rainfall station are by means of the South African " +
                        "Weather Service (SAWS), formerly known as the South African Weather " +
                        "Bureau (SAWB), station number (e.g. 0239482)  or by entering a " +
                        "station name (e.g. Cedara).");
      frameHelp.helpFrame(helpTitle, helpSearchMethod);
 		frameHelp.validate();
 		frameHelp.setVisible(true);
   }

   /**
    * Shows the station search help in the shared help window.
    */
   void jBHelpStation_actionPerformed(ActionEvent e) {
      JTextArea helpStation = new JTextArea();
      String helpTitle = new String("Station Search Help Button"); 
      helpStation.setText("The options for searching for a rainfall station are by means of " +
                          "the South African Weather Service (SAWS), formerly known as the " +
                          "South African Weather Bureau (SAWB), station number (e.g. 0239482) " +
                          "or by entering a station name (e.g. Cedara).");
      frameHelp.helpFrame(helpTitle, helpStation);
 		frameHelp.validate();
 		frameHelp.setVisible(true);
   }

   /**
    * Shows the About text in the same frameHelp window, but through aboutFrame and an AWT TextArea
    * of 10 rows and 1 column with only a vertical scroll bar, so long text scrolls instead of
    * resizing the window.
    */
   void jBAbout_actionPerformed(ActionEvent e) {
      String helpTitle = new String("ABOUT Button"); 
      String aboutString = new String("This program implements procedures to estimate design " +
      				"rainfall in South Africa developed by AB Fielding and CD Marsh.  " +
      				"Funding for this project was obtained from the Water Research Commission " +
      				"through a project entitled \"Rainfall Statistics for Design Flood " + 
      				"Estimation in South Africa\" (WRC Project K5/1060), and from the University " +
      				"of Natal Research Fund.  Details of the procedures are contained in the WRC " +
      				"Report No. XXX/Y/2002 entitled \"Design Rainfall and Flood Estimation in South " +
      				"Africa\" by AB Fielding and CD Marsh.  The software was developed by EF Coder." +
      				"\n\n" +
      				"Any queries can be referred to:\n" +
      				"\n" +
      				"Department of Sample Studies\n" +
   				   "Example Institute \n" +
   				   "Private Bag X00 \n" +
   				   "Sampletown \n" +
   				   "0000 \n" + 
   				   "South Africa \n" +
   				   "Telephone:000-5550100 \n" +
   				   "Fax: 000-5550101 \n" +
   				   "E-Mail: contact@rainfall.example");
      TextArea helpAbout = new TextArea(aboutString, 10, 1, TextArea.SCROLLBARS_VERTICAL_ONLY);
      frameHelp.aboutFrame(helpTitle, helpAbout);
      frameHelp.validate();
      frameHelp.setVisible(true);
   }
   
   /**
    * Shows the executing notice from its own thread. Nothing orders it against ProcessData; both
    * threads use the same frameExecute, which is also passed to searchData.
    */
   public class ExecutingMessage implements Runnable {
      public void run() {
      	System.out.println("in ExecutingMessage");
      	frameExecute.executeFrame("Program is executing...");
      	frameExecute.validate();
      	frameExecute.setVisible(true);
      }
   }   


   /**
    * Runs a search using the shared fields that the event thread set before starting this thread.
    * Thread.start ensures those writes are visible here. It then waits for the reader's processing
    * thread and re-enables Proceed in every case.
    */
   public class ProcessData implements Runnable {

      public void run() {
      	System.out.println("in ProcessData");

      	try {
      	// readHeader must run before searchData, as in the station branch of jBCheckData.
      	fileReadWriter.readHeader(inputFile);
      	fileReadWriter.searchData(frameExecute, methodFlag, stationFlag, iLatMinOnly, 
                                           iLongMinOnly, station, durationArray, 
                                           retPeriodArray, iBlockSize, outputFile);
      	// the search goes on in the reader's own thread; Proceed comes back when it ends
      	Thread search = fileReadWriter.processThread;
      	if (search != null) {
      	   search.join();
      	}
      	} catch (InterruptedException e) {
      	} finally {
      	   // The button is changed through invokeLater because Swing components are meant to be
      	   // changed on the event thread, not on this worker thread.
      	   SwingUtilities.invokeLater(new Runnable() {
      	      public void run() {
      	         jBCheckData.setEnabled(true);
      	      }
      	   });
      	}
     }
   }   

   /**
    * Starts the notice and search threads directly, without the checks, the file dialog or the
    * disabling of Proceed done by jBCheckData; the search uses whatever the shared fields
    * currently hold.
    */
   public void jBProcessData_actionPerformed(ActionEvent e) {
   
   	ExecutingMessage thread1b = new ExecutingMessage();
      new Thread(thread1b).start();
   
      ProcessData thread2b = new ProcessData();
      new Thread(thread2b).start();

   }

   // Overridden so we can exit when window is closed
   protected void processWindowEvent(WindowEvent e) {
      // The superclass call comes first so the normal window handling and any registered listeners
      // still run.
      super.processWindowEvent(e);
      // Only the closing event ends the program; System.exit also stops any search threads still
      // running.
      if (e.getID() == WindowEvent.WINDOW_CLOSING) {
         System.exit(0);
      }
   }

}
