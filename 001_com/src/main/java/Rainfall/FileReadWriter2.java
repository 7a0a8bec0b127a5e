/*
 * Looks up stations in a .dbf station file and writes a text report of their values per duration
 * and return period, plus estimates for every grid point within a block around a location. The
 * station is found in one of two ways: the six nearest records to coordinates given in minutes, or
 * a station matched by name or number. readHeader parses a dBase header and leaves the shared
 * stream at the first record, and searchData then reads every record. For a station search with
 * several matches, a table and Proceed button choose the record. Work moves to a background thread
 * running findNearest, which calls outputStationData, getGridValues and outputGridData in that
 * order, all appending to nextLineOutput. readHeader overwrites the shared record and field
 * metadata each time it runs.
 */
package Rainfall;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class FileReadWriter2 {
  boolean ALLOW_COLUMN_SELECTION = false;
  /**
   * When true, searchData registers a listener that stores the chosen table row in
   * selectedStation; when false, row selection is switched off on the table.
   */
  boolean ALLOW_ROW_SELECTION = true;
  boolean DEBUG = true;
  /**
   * Holds the fixed 32-byte dBase header; readHeader decodes the record count, header size and
   * record size from it.
   */
  byte[] header1 = new byte[32];
  byte[] header2;
  byte[] nextLineInput;
  double[] dDur = new double[23];
  /**
   * Distances of the six nearest records, sorted ascending, so slot 0 is the closest;
   * nearestStation holds the matching record indexes slot for slot.
   */
  double[] shortestDistance = new double[6];
  double[][] dgcValue;
  double[][] dmedianValue;
  double[][] dLRegressionValue;
  double[][] dSRegressionValue;
  double d24Hr;
  double dOneDay;
  double dCoeff;
  double dCoeff1;
  double dCoeff2;
  double dConst;
  double dConst1;
  double dConst2;
  double dXCoeff;
  double dXCoeff1;
  double dXCoeff2;
  double dKappa;
  double dRho;
  double dUpsilon;
  double dTheta;
  double dTau;
  double dSigma;
  double dSlopeAMS;
  double dSlopeLower;
  double dSlopeUpper;
  double dStationLat;
  double dStationLong;
  double dThisLat;
  double dThisLong;
  double distanceSum;
  double distanceX;
  double distanceXSquare;
  double distanceY;
  double distanceYSquare;
  double thisDistance;
  double lDre1;
  double uDre1;
  double lDre2;
  double uDre2;
  double lDreTemp;
  double uDreTemp;
  double meanAMS;
  /**
   * One flag per duration index 0–22, where 1 means requested; index 23 set to 1 means all and
   * only changes the wording of the criteria line.
   */
  int[] dDurationArray = new int[24];
  int[] fieldLength;
  int[] nearestStation = new int[6];
  /**
   * One flag per return period index 0–6, in retPerLabel order; index 7 set to 1 means all and
   * only changes the wording of the criteria line.
   */
  int[] rRetPeriodArray = new int[8];
  /**
   * exitThread becomes 1 once a closing message has been shown, so ExitingMessage2 never shows
   * success after a failure message; finishedFlag becomes 1 after grid values succeed; findNearest
   * does its work only while thisThread is 0.
   */
  int exitThread = 0;
  int finishedFlag = 0;
  int thisThread = 0;
  int iAlt = 0;
  int iMap = 0;
  int iCluster = 0;
  int iACluster = 0;
  int iSCluster = 0;
  int iDur = 0;
  int iiBlockSize = 0;
  int iiLatMinMin = 0;
  int iiLongMinMin = 0;
  int iiLatMinMax = 0;
  int iiLongMinMax = 0;
  int iiLatMinOnly = 0;
  int iiLongMinOnly = 0;
  int index1 = 0;
  int index2 = 0;
  int intRec = 0;
  int iOneDay = 0;
  int iPointLat = 0;
  int iPointLong = 0;
  int iThread = 0;
  int iRowCount, iRowHeight, iViewportHeight, iViewportWidth;
  int cCheckMultiple = 0;
  int mMethodFlag = 0;
  int numberOfFields = 0;
  int numberOfRecords = 0;
  int numBlanks = 0;
  int numDurations = 0;
  int numRetPeriods = 0;
  int numLongDurations = 0;
  int numShortDurations = 0;
  int recordCount = 0;
  int recordOutput = 0;
  int selectedStation = 0;
  int sizeOfHeader = 0;
  int sizeOfRecord = 0;
  int sStationFlag = 0;
  int stationRec = 0;
  int stringLength = 0;
  BufferedInputStream newInputStream;
  BufferedOutputStream outputStream;
  Dimension panelSize = new Dimension();
  Dimension frameSize = new Dimension();
  Double DgcValue;
  File outputFile;
  GregorianCalendar nowDate = new GregorianCalendar();
  InputStream inputStream;
  JButton exitButton = new JButton();
  JButton proceedButton = new JButton();
  MiniFrame2 frameExecute2 = new MiniFrame2();
  MiniFrame2 frameExit = new MiniFrame2();
  MiniFrame2 frameSelect = new MiniFrame2();
  Object[][] data = new Object[0][];
  PrintWriter out;
  String[] durLabel = new String[24];
  String[] fieldName;
  /**
   * Raw records as strings, kept so that findNearest and outputStationData can re-extract fields
   * after searchData has closed the stream.
   */
  String[] lineInput;
  String[] retPerLabel = new String[8];
  /**
   * Field text indexed [record][field]; entries exist only for the records and fields extracted so
   * far.
   */
  String[][] fieldValue;
  String fieldHeader1;
  String fieldHeader2;
  String filler1 = new String(
    "                                                                                        ");
  String filler2 = new String(
    "                                                      ");
  String filler3 = new String("                                  ");
  String inputFile;
  String map;
  String sMap;
  String newMap;
  String sAlt;
  String newAlt;
  String sDur;
  String newDur;
  String newFieldName;
  String newFieldValue;
  String outputString;
  String sRP;
  String sStation;
  String gcValue;
  ExecutingMessage2 thread1b;
  ProcessData2 thread2b;
  ExitingMessage2 thread3b;
  Thread processThread;
  Vector closest = new Vector();
  Vector durHdg = new Vector();
  Vector dur;
  Vector durLong;
  Vector durShort;
  /**
   * Every report line in output order; outputGridData writes them all to the output file.
   */
  Vector nextLineOutput;
  /**
   * Record indexes of matched stations, in ascending order, one per table row.
   */
  Vector recordMatch;
  Vector rP;

  /**
   * Only fills the label tables; no file is read until readHeader is called.
   */
  public FileReadWriter2() {
    jbInit();
  }

  //  jbInit
  private void jbInit() {
    // Labels follow duration indexes 0–22 and return period indexes 0–6; slots 23 and 7 stay empty
    // because those flags are printed as the word All.
    durLabel[0] = "5 m";
    durLabel[1] = "10 m";
    durLabel[2] = "15 m";
    durLabel[3] = "30 m";
    durLabel[4] = "45 m";
    durLabel[5] = "1 h";
    durLabel[6] = "1.5 h";
    durLabel[7] = "2 h";
    durLabel[8] = "4 h";
    durLabel[9] = "6 h";
    durLabel[10] = "8 h";
    durLabel[11] = "10 h";
    durLabel[12] = "12 h";
    durLabel[13] = "16 h";
    durLabel[14] = "20 h";
    durLabel[15] = "24 h";
    durLabel[16] = "1 d";
    durLabel[17] = "2 d";
    durLabel[18] = "3 d";
    durLabel[19] = "4 d";
    durLabel[20] = "5 d";
    durLabel[21] = "6 d";
    durLabel[22] = "7 d";
    retPerLabel[0] = "2 yr";
    retPerLabel[1] = "5 yr";
    retPerLabel[2] = "10 yr";
    retPerLabel[3] = "20 yr";
    retPerLabel[4] = "50 yr";
    retPerLabel[5] = "100 yr";
    retPerLabel[6] = "200 yr";
  }

  // readHeader
  public void readHeader(String inputFile) {
    // Decodes a dBase header from a classpath resource and leaves newInputStream positioned at the
    // first data record, so records must be read next, in order. It replaces numberOfRecords,
    // sizeOfHeader, sizeOfRecord, numberOfFields, fieldName and fieldLength, so later code sees
    // the values of the last file read. IOExceptions are printed or ignored.
    try {
      // read the file into a buffered input stream
      try {
        inputStream = getClass().getResourceAsStream(inputFile);

        newInputStream = new BufferedInputStream(inputStream);

        // Transfer bytes from the buffered Input Stream to the header1 array.
        newInputStream.read(header1);
      } catch (IOException ee) {
        System.out.println("Data file does not exist");
      }

      // The 1st byte(0) is the .dbf file type
      //  Bytes 1, 2, 3 shows the last update date for the .dbf
      //  Bytes 4, 5, 6, 7, show the number of records in .dbf
      //     (Please note that the bytes read from the
      //     header are in little endian order: least significant 1st)
      int temp1 = header1[7] << 24;
      int temp2 = (0x000000ff & header1[6]) << 16;
      int temp3 = (0x000000ff & header1[5]) << 8;
      int temp4 = 0x000000ff & header1[4];
      // Bytes 4–7 are little-endian, so the highest byte is shifted furthest: bytes 10 27 00 00
      // (hex) give 0x00002710, which is 10000 records. Masking with 0xff makes a byte at or above
      // 0x80 add its unsigned value instead of a sign-extended negative int.
      numberOfRecords = temp1 | temp2 | temp3 | temp4;

      // Bytes 8, 9 shows the size of the .dbf header
      temp1 = header1[9] << 8;
      temp2 = 0x000000ff & header1[8];
      // The same assembly over two bytes: 0x61 in byte 8 and 0x01 in byte 9 give 0x0161, a
      // 353-byte header.
      sizeOfHeader = temp1 | temp2;

      // Bytes 10, 11 shows the size of one record
      temp1 = header1[11] << 8;
      temp2 = 0x000000ff & header1[10];
      sizeOfRecord = temp1 | temp2;

      // This next loop transfers Field information from
      //  the DBF's header to field arrays.
      numberOfFields = (sizeOfHeader - 33) / 32;
      fieldName = new String[numberOfFields];
      fieldLength = new int[numberOfFields];
      // Reading every descriptor plus the terminator uses up the rest of the header, so the next
      // read on the stream returns the first record.
      header2 = new byte[(numberOfFields * 32) + 1];
      newInputStream.read(header2);

      for (int field = 0; field < numberOfFields; field++) {
        // Each descriptor starts with an 11-byte name and holds the field length at offset 16;
        // field 2's descriptor starts at byte 64 of header2.
        int startint = field * 32;
        fieldName[field] = new String(header2, startint, 11);

        Byte bFieldLength = new Byte(header2[startint + 16]);
        fieldLength[field] = bFieldLength.intValue();
      }
    } catch (IOException e) {
    }
  } 

  // searchData
  public void searchData(MiniFrame2 frameExecute, int methodFlag, 
    int stationFlag, int iLatMinOnly, int iLongMinOnly, String station, 
    int[] durationArray, int[] retPeriodArray, int iBlockSize, File userOutputFile) {
    // Resets per-search state and copies the criteria into fields, then reads every record from
    // the stream readHeader left open. readHeader must therefore have run on the station file just
    // before, since fieldValue and lineInput are sized from its counts. Method 1 starts processing
    // at once. Method 2 matches stations and then either shows a message, starts processing, or
    // shows a selection table whose Proceed button continues.
    nextLineOutput = new Vector();
    dur = new Vector();
    durLong = new Vector();
    durShort = new Vector();
    rP = new Vector();
    // Clearing these flags lets findNearest, startThreads and the closing message run again for
    // this search.
    thisThread = 0;
    exitThread = 0;
    finishedFlag = 0;
    intRec = 0;
    frameExecute2 = frameExecute;
    recordMatch = new Vector();
    outputFile = userOutputFile;
    fieldValue = new String[numberOfRecords][numberOfFields];
    iiBlockSize = iBlockSize;
    iiLatMinOnly = iLatMinOnly;
    iiLongMinOnly = iLongMinOnly;
    lineInput = new String[numberOfRecords];
    mMethodFlag = methodFlag;
    nextLineInput = new byte[sizeOfRecord];
    sStation = station;
    sStationFlag = stationFlag;
    String[] field = new String[7];
    String[] newField = new String[7];
    int[] fieldSize = new int[7];

    try {
      // Prepare to produce results matrix
      MyTableModel myModel = new MyTableModel(this); // inner class defined 
      // The table reads its rows from the data field through MyTableModel, so assigning a new
      // array later changes what it shows; it starts with zero rows.
      JTable table = new JTable(myModel);
      JScrollPane scrollPane = new JScrollPane(table);
      scrollPane.setAutoscrolls(true);

      JScrollBar scrollBarH = new JScrollBar();
      JScrollBar scrollBarV = new JScrollBar();
      scrollPane.createHorizontalScrollBar();
      scrollPane.createVerticalScrollBar();
      scrollPane.setHorizontalScrollBarPolicy(
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
      scrollPane.setVerticalScrollBarPolicy(
        ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      scrollPane.setHorizontalScrollBar(scrollBarH);
      scrollPane.add(scrollBarH);
      scrollPane.setVerticalScrollBar(scrollBarV);
      scrollPane.add(scrollBarV);

      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); // add single row selectability

      if (ALLOW_ROW_SELECTION) { // true 
        ListSelectionModel rowSelectionModel = table.getSelectionModel();
        rowSelectionModel.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
              //Ignore extra messages. 
              if (e.getValueIsAdjusting()) {
                return;
              }

              ListSelectionModel lsm = (ListSelectionModel) e.getSource();

              if (lsm.isSelectionEmpty()) {
                System.out.println("No Row has been selected");
                // An empty selection gives -1 here, so the first row is used instead.
                selectedStation = Math.max(0, lsm.getMinSelectionIndex());
              } else {
                // Selection is single-row, so the maximum index is the one selected row.
                selectedStation = lsm.getMaxSelectionIndex();
                System.out.println("Row" + selectedStation + "isSelected");
              }
            }
          });
      } else {
        table.setRowSelectionAllowed(false);
      }

      // Only the first 8 return period flags and the first 24 duration flags are copied, so the
      // caller's arrays must be at least that long.
      for (int i = 0; i < 8; i++) {
        rRetPeriodArray[i] = retPeriodArray[i];
      }

      for (int i = 0; i < 24; i++) {
        dDurationArray[i] = durationArray[i];
      }

      if (mMethodFlag == 1) {
        sStation = "   ";
      }

      // Number of records that match the user's search
      recordCount = 0;

      // 1 is a search by coordinates in minutes and 2 a search by station name or number; any
      // other value reads nothing and starts nothing.
      switch (mMethodFlag) {
        case 1:

          // Transfer bytes in the BufferedInputStream to the records array.
          for (int rec = 0; rec < numberOfRecords; rec++) {
            // Every record is kept in lineInput because the stream is closed after this loop and
            // findNearest works from these strings.
            newInputStream.read(nextLineInput);
            lineInput[rec] = new String(nextLineInput, 0, sizeOfRecord);
          }

          newInputStream.close();

          // Spawn the search and grid results thread(s).
          if (finishedFlag == 0) { // thread not yet started
            // finishedFlag was cleared above, so this starts the worker thread, and processing
            // continues there after this method returns.
            startThreads();
          }

          break;

        case 2:

          // Read every record and collect those where the
          //  station name/number in the inputstream
          //  matches that selected by the user
          for (int rec = 0; rec < numberOfRecords; rec++) {
            newInputStream.read(nextLineInput);
            lineInput[rec] = new String(nextLineInput, 0, sizeOfRecord);

            // Only a prefix of the stored name as long as the user's text is compared, ignoring
            // case, so the entry "ab" matches every station whose name starts with "Ab".
            int sStationStringLen = sStation.length();

            // Match on station name (flag 1) or station number (flag 2)
            if (sStationFlag == 1) {
              // Field 15 is read at a fixed byte offset instead of by summing field lengths; the
              // other fields are extracted only once the record matches.
              fieldValue[rec][15] = new String(nextLineInput, 136, 
                  fieldLength[15]);

              if (fieldValue[rec][15].substring(0, sStationStringLen)
                                       .equalsIgnoreCase(sStation.trim())) {
                Integer recInt = new Integer(rec);
                System.out.println("recInt=" + recInt + 
                  ", added to recordMatch");
                recordMatch.add(recInt);

                // Extraction starts at byte 1 because the first byte of every dBase record is the
                // deletion marker. Each field then follows the previous one, so fields of lengths
                // 4, 10 and 3 start at bytes 1, 5 and 15.
                int startint = 1;

                for (int i = 0; i < numberOfFields; i++) {
                  // The line below works as a variable
                  //  length extraction from the record string
                  fieldValue[rec][i] = new String(nextLineInput, startint, 
                      fieldLength[i]);
                  startint += (fieldLength[i]);
                }

                recordCount++;
              }
            }

            if (sStationFlag == 2) {
              // Field 0 is read from byte 0, deletion marker included, which is why the comparison
              // skips its first character. The trimmed prefix of the user's length must equal the
              // trimmed number exactly.
              fieldValue[rec][0] = new String(nextLineInput, 0, 
                  fieldLength[0]);

              if (fieldValue[rec][0].substring(1, sStationStringLen + 1)
                                      .trim().equals(sStation.trim())) {
                Integer recInt = new Integer(rec);
                System.out.println("recInt=" + recInt + 
                  ", added to recordMatch");
                recordMatch.add(recInt);

                int startint = 1;

                for (int i = 0; i < numberOfFields; i++) {
                  // The line below works as a variable
                  //  length extraction from the record string
                  fieldValue[rec][i] = new String(nextLineInput, startint, 
                      fieldLength[i]);
                  startint += (fieldLength[i]);
                }

                recordCount++;
              }
            }
          }

          newInputStream.close();

          frameSelect.selectionFrame();
          frameSize = frameSelect.getSize();
          System.out.println("frameSize=" + frameSize);

          // The table panel takes the selection frame's full width and a third of its height,
          // measured after selectionFrame() has run.
          panelSize.width = frameSize.width;
          panelSize.height = frameSize.height / 3;
          panelSize.setSize(panelSize.width, panelSize.height);
          System.out.println("panelSize=" + panelSize);
          // iViewportHeight holds whatever the last multi-match search left, 0 at first; for
          // several matches it is recomputed below from the row count.
          table.setPreferredScrollableViewportSize(new Dimension(panelSize.width, 
                iViewportHeight));

          proceedButton.setHorizontalTextPosition(SwingConstants.CENTER);
          proceedButton.setText("Proceed");
          // proceedButton is a field reused across searches, so its listener is added only once;
          // otherwise each press would run the handler once per earlier search.
          if (proceedButton.getActionListeners().length == 0)
          proceedButton.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                proceedButton_actionPerformed(e);
              }
            });

          //      Display warning message if no stations match search criteria
          //          or build table of matching stations, that allows user to
          //          select station that he wants to see in output
          switch (recordCount) {
            case 0:

              // With no matches, intRec is still 0, so pressing Proceed only hides the frame.
              JLabel messageNoStations = new JLabel();
              frameSelect.panel3.add(messageNoStations);
              messageNoStations.setText(
                "No stations match your search criteria.");
              messageNoStations.setFont(new java.awt.Font("Times Roman", 
                  Font.BOLD, 15));
              messageNoStations.setHorizontalAlignment(SwingConstants.CENTER);
              frameSelect.panel4.add(proceedButton);
              frameSelect.validate();
              frameSelect.setVisible(true);

              break;

            case 1:
              // A single match needs no choice, so its record becomes stationRec and processing
              // starts without showing the table.
              stationRec = ((Integer) recordMatch.get(0)).intValue();

              // Spawn the search and grid results thread(s). 
              if (finishedFlag == 0) { // thread not yet started 
                startThreads();
              }

              break;
          }

          if (recordCount > 1) {
            iRowCount = recordCount;
            System.out.println("iRowcount=" + iRowCount);

            iRowHeight = table.getRowHeight();
            // The viewport is made tall enough for every matched row: 4 rows of 16 pixels give 64
            // pixels.
            iViewportHeight = (iRowCount * iRowHeight);
            table.setPreferredScrollableViewportSize(new Dimension(panelSize.width, 
                  iViewportHeight));
            System.out.println("recordCount=" + recordCount);

            // Nine columns match the nine names in MyTableModel. Row i shows recordMatch entry i,
            // so a selected row index maps back to a record through recordMatch.
            data = new Object[recordCount][9];

            for (int i = 0; i < recordCount; i++) {
              // After this loop intRec holds the last matched record index. That index is above 0,
              // because matches ascend and there are at least two, and Proceed uses it to tell a
              // built table from the no-match case.
              intRec = ((Integer) recordMatch.get(i)).intValue();
              System.out.println("i= " + i + ", recordMatch.get(i)=" + 
                recordMatch.get(i));
              // The table columns are fields 15, 0, 1, 4..7, 10 and 11, in the order of MyTableModel's
              // column names.
              data[i][0] = fieldValue[intRec][15];

              data[i][1] = fieldValue[intRec][0];

              data[i][2] = fieldValue[intRec][1];
              data[i][3] = fieldValue[intRec][4];
              data[i][4] = fieldValue[intRec][5];
              data[i][5] = fieldValue[intRec][6];
              data[i][6] = fieldValue[intRec][7];
              data[i][7] = fieldValue[intRec][10];
              data[i][8] = fieldValue[intRec][11];
            }

            frameSelect.panel3.add(new JLabel(
                "The following stations match your search criteria:"), 
              BorderLayout.NORTH);
            frameSelect.panel3.add(scrollPane);
            frameSelect.panel3.add(new JLabel(
                "Select required station and press the Proceed Button"), 
              BorderLayout.SOUTH);

            frameSelect.panel4.add(proceedButton);
            // pack sizes the frame from the preferred sizes of the labels, the table viewport and
            // the button panel.
            frameSelect.pack();
            frameSelect.setResizable(false);
            frameSelect.setVisible(true);
          }

          break;
      }
    } catch (IOException e) {
    }
  }

  /**
   * Runs when Proceed is pressed: hides the selection frame and, if a table was built, turns the
   * selected row into a record index and starts processing. selectedStation keeps the last row
   * chosen, and is 0 before any choice, so pressing Proceed without clicking uses that row.
   */
  void proceedButton_actionPerformed(ActionEvent e) {
    System.out.println("In proceedButton, stationRec=" + stationRec + 
      ",  intRec=" + intRec);
    frameSelect.setVisible(false);

    if (intRec != 0) {
      if (stationRec == 0) {
        stationRec = ((Integer) recordMatch.get(0)).intValue();
      }

      // Table rows follow recordMatch order, so row 2 maps to the third matched record.
      stationRec = ((Integer) recordMatch.get(selectedStation)).intValue();
      System.out.println("stationRec=" + stationRec);

      // Spawn the search and grid results thread(s). 
      if (finishedFlag == 0) {
        startThreads();
      }
    }
  }

  /**
   * Runs on the worker thread once per search, guarded by thisThread. It fixes the reference
   * coordinates, ranks every record by distance keeping the six closest, then builds and writes
   * the report. Being synchronized, overlapping calls run one at a time, and the later one finds
   * thisThread set and does nothing.
   */
  synchronized public void findNearest() {
    System.out.println("Beginning of findNearest, stationRec=" + stationRec);

    if (thisThread == 0) {
      switch (mMethodFlag) {
        case 1:
          // Method 1 uses the user's coordinates as the reference point, both in minutes.
          dStationLat = iiLatMinOnly;
          dStationLong = iiLongMinOnly;

          break;

        case 2:
          // Method 2 takes the reference from the chosen station's fields 8 and 9. They are parsed
          // as doubles for distances and as ints for the grid block, so these fields must hold
          // whole numbers or Integer.valueOf throws.
          dStationLat = Double.valueOf(fieldValue[stationRec][8].trim())
                              .doubleValue();
          dStationLong = Double.valueOf(fieldValue[stationRec][9].trim())
                               .doubleValue();

          iiLatMinOnly = Integer.valueOf(fieldValue[stationRec][8].trim())
                                .intValue();
          iiLongMinOnly = Integer.valueOf(fieldValue[stationRec][9].trim())
                                 .intValue();

          break;
      }

      // 20000 exceeds every distance met, so the first records fill all six slots; with fewer than
      // six records the unused slots keep record 0.
      for (int i = 0; i < 6; i++) {
        nearestStation[i] = 0;
        shortestDistance[i] = 20000.0;
      }

      for (int rec = 0; rec < numberOfRecords; rec++) {
        nextLineInput = lineInput[rec].getBytes();
        // Coordinates are re-extracted at fixed byte offsets from the saved record strings, since
        // the stream was closed in searchData.
        fieldValue[rec][8] = new String(nextLineInput, 73, fieldLength[8]);
        fieldValue[rec][9] = new String(nextLineInput, 82, fieldLength[9]);

        dThisLat = Double.valueOf(fieldValue[rec][8].trim()).doubleValue();
        dThisLong = Double.valueOf(fieldValue[rec][9].trim()).doubleValue();

        distanceX = dStationLat - dThisLat;
        distanceXSquare = distanceX * distanceX;

        distanceY = dStationLong - dThisLong;
        distanceYSquare = distanceY * distanceY;

        // Straight-line distance in coordinate minutes, with latitude and longitude weighted
        // equally: differences of 3 and 4 minutes give 5.
        thisDistance = Math.sqrt(distanceXSquare + distanceYSquare);

        int j = 0; //  Set j (shift factor) to zero

        if (thisDistance < shortestDistance[5]) { // we have a new 6th lowest yet.

          // Find how many of the six nearest stations
          //  must be shifted down to insert this one
          int loops;

          // The nested tests count how many current entries lie farther than this record. Every
          // test is strict, so ties go after existing entries; in method 2 the station itself, at
          // distance 0, comes first unless an earlier record sits at the same point.
          if (thisDistance < shortestDistance[4]) {
            if (thisDistance < shortestDistance[3]) {
              if (thisDistance < shortestDistance[2]) {
                if (thisDistance < shortestDistance[1]) {
                  if (thisDistance < shortestDistance[0]) {
                    loops = 5;
                  } else {
                    loops = 4;
                  }
                } else {
                  loops = 3;
                }
              } else {
                loops = 2;
              }
            } else {
              loops = 1;
            }
          } else {
            loops = 0;
          }

          // Working up from the last slot, loops entries each move down one place and the new
          // record takes the freed slot. With distances 1, 2, 3, 4, 5, 6 and a new 2.5, loops is 3
          // and the list becomes 1, 2, 2.5, 3, 4, 5, dropping the 6.
          j = 5;

          for (int i = 1; i < loops + 1; i++) { // this code shifts the nearest stations down and drops the sixth off the list
            shortestDistance[j] = shortestDistance[j - 1];
            nearestStation[j] = nearestStation[j - 1];
            j--;
          }

          shortestDistance[j] = thisDistance;
          nearestStation[j] = rec;
        }
      }

      // Order matters: outputStationData formats station rows with the station file's fieldLength,
      // and getGridValues then calls readHeader on other files, replacing that metadata.
      // outputGridData writes whatever lines were collected, even when the grid step failed.
      outputStationData();

      getGridValues();

      outputGridData(outputFile);
      System.out.println("end of findNearest");
      // Marks this search done, so any later call does nothing until searchData clears the flag.
      thisThread = 1;
    }
  }

  /**
   * Appends the criteria summary, the column headings and the rows for the six nearest records to
   * nextLineOutput. It fills dur, durShort, durLong, rP and durHdg, which getGridValues reads
   * afterwards. Station rows list only the day durations, indexes 16–22, and if none of those are
   * requested no station rows are added.
   */
  public void outputStationData() {
    System.out.println("in outputStationData");

    int count = 0;
    int selectedFields = 0;

    Vector selectedFieldName = new Vector();

    nextLineOutput.add("User selection has the following criteria:");

    switch (mMethodFlag) {
      case 1:

        // Coordinates are whole minutes, so 1805 splits into 30 degrees and 5 minutes.
        int iLatDeg = iiLatMinOnly / 60;
        int iLatMin = iiLatMinOnly - (iLatDeg * 60);
        int iLongDeg = iiLongMinOnly / 60;
        int iLongMin = iiLongMinOnly - (iLongDeg * 60);

        nextLineOutput.add("Coordinates: Latitude: " + iLatDeg + 
          " degrees " + iLatMin + " minutes;  Longitude: " + iLongDeg + 
          " degreess " + iLongMin + " minutes");

        break;

      case 2:

        switch (sStationFlag) {
          case 1:
            nextLineOutput.add("Station Name: " + sStation);

            break;

          case 2:
            nextLineOutput.add("Station Number: " + sStation);

            break;
        }

        break;
    }

    // Indexes 0–15 are the durations up to 24 h and 16–22 the day durations; dur receives both in
    // ascending order, so grid lines come out shortest first.
    for (int i = 0; i < 16; i++) {
      if (dDurationArray[i] == 1) {
        durShort.add(new Integer(i));
        dur.add(new Integer(i));
      }
    }

    for (int i = 16; i < 23; i++) {
      if (dDurationArray[i] == 1) {
        durLong.add(new Integer(i));
        dur.add(new Integer(i));
      }
    }

    numShortDurations = durShort.size();
    numLongDurations = durLong.size();
    numDurations = numLongDurations + numShortDurations;

    for (int i = 0; i < 7; i++) {
      if (rRetPeriodArray[i] == 1) {
        rP.add(new Integer(i));
      }
    }

    numRetPeriods = rP.size();

    int durCount = 0;
    outputString = "Durations requested: ";

    //  If the last duration flag is set, print "All"
    //  instead of listing each duration
    if (dDurationArray[23] == 1) {
      outputString = outputString.concat("All");
    } else {
      // A comma follows every label but the last: with three durations chosen the line ends "5 m,
      // 1 h, 2 d".
      for (int i = 0; i < 23; i++) {
        if (dDurationArray[i] == 1) {
          durCount++;
          outputString = outputString.concat(durLabel[i]);

          if (durCount < numDurations) {
            outputString = outputString.concat(", ");
          }
        }
      }
    }

    nextLineOutput.add(outputString);

    int retPeriodCount = 0;
    outputString = "Return Periods requested: ";

    //  If the last return period flag is set, print "All"
    //  instead of listing each return period
    if (rRetPeriodArray[7] == 1) {
      outputString = outputString.concat("All");
    } else {
      for (int i = 0; i < 7; i++) {
        if (rRetPeriodArray[i] == 1) {
          retPeriodCount++;
          outputString = outputString.concat(retPerLabel[i]);

          if (retPeriodCount < numRetPeriods) {
            outputString = outputString.concat(", ");
          }
        }
      }
    }

    nextLineOutput.add(outputString);

    nextLineOutput.add("Block Size requested: " + iiBlockSize + " minutes");
    nextLineOutput.add("");
    nextLineOutput.add("Data extracted from Daily Rainfall Estimate " + 
      "Database File");

    switch (mMethodFlag) {
      case 1:
        nextLineOutput.add("The six closest stations are listed");

        break;

      case 2:
        nextLineOutput.add("The station selected and the " + 
          "five closest stations are listed");

        break;
    }

    nextLineOutput.add("");

    outputString = "Station Name                SAWS      Distance  Record";
    fieldHeader1 = 
      "  Latitude Longitude  MAP Altitude Duration   Return Period (years)";
    nextLineOutput.add(outputString.concat(fieldHeader1));

    outputString = "                            Number        (km) (Years)";
    fieldHeader2 = "  (°)  (')  (°)  (') (mm)      (m)  (m/h/d)";

    // Each selected return period adds a mean, a lower and an upper column, in the same order the
    // value loops write them.
    if (rRetPeriodArray[0] == 1) {
      fieldHeader2 = fieldHeader2.concat("        2       2L       2U");
      rP.add(new Integer(0));
    }

    if (rRetPeriodArray[1] == 1) {
      fieldHeader2 = fieldHeader2.concat("        5       5L       5U");
      rP.add(new Integer(1));
    }

    if (rRetPeriodArray[2] == 1) {
      fieldHeader2 = fieldHeader2.concat("       10      10L      10U");
      rP.add(new Integer(2));
    }

    if (rRetPeriodArray[3] == 1) {
      fieldHeader2 = fieldHeader2.concat("       20      20L      20U");
      rP.add(new Integer(3));
    }

    if (rRetPeriodArray[4] == 1) {
      fieldHeader2 = fieldHeader2.concat("       50      50L      50U");
      rP.add(new Integer(4));
    }

    if (rRetPeriodArray[5] == 1) {
      fieldHeader2 = fieldHeader2.concat("      100     100L     100U");
      rP.add(new Integer(5));
    }

    if (rRetPeriodArray[6] == 1) {
      fieldHeader2 = fieldHeader2.concat("      200     200L     200U");
      rP.add(new Integer(6));
    }

    outputString = outputString.concat(fieldHeader2);
    nextLineOutput.add(outputString);
    nextLineOutput.add(" ");

    // durHdg gets one column name per selected duration, in index order; index 15 is named
    // ADJ_L1_1D, the column getGridValues reads as the one-day value.
    if (dDurationArray[0] == 1) {
      durHdg.add("P5");
    }

    if (dDurationArray[1] == 1) {
      durHdg.add("P10");
    }

    if (dDurationArray[2] == 1) {
      durHdg.add("P15");
    }

    if (dDurationArray[3] == 1) {
      durHdg.add("P30");
    }

    if (dDurationArray[4] == 1) {
      durHdg.add("P45");
    }

    if (dDurationArray[5] == 1) {
      durHdg.add("P60");
    }

    if (dDurationArray[6] == 1) {
      durHdg.add("P90");
    }

    if (dDurationArray[7] == 1) {
      durHdg.add("P120");
    }

    if (dDurationArray[8] == 1) {
      durHdg.add("P240");
    }

    if (dDurationArray[9] == 1) {
      durHdg.add("P360");
    }

    if (dDurationArray[10] == 1) {
      durHdg.add("P480");
    }

    if (dDurationArray[11] == 1) {
      durHdg.add("P600");
    }

    if (dDurationArray[12] == 1) {
      durHdg.add("P720");
    }

    if (dDurationArray[13] == 1) {
      durHdg.add("P960");
    }

    if (dDurationArray[14] == 1) {
      durHdg.add("P1200");
    }

    if (dDurationArray[15] == 1) {
      durHdg.add("ADJ_L1_1D");
    }

    if (dDurationArray[16] == 1) {
      durHdg.add("P1D");
    }

    if (dDurationArray[17] == 1) {
      durHdg.add("P2D");
    }

    if (dDurationArray[18] == 1) {
      durHdg.add("P3D");
    }

    if (dDurationArray[19] == 1) {
      durHdg.add("P4D");
    }

    if (dDurationArray[20] == 1) {
      durHdg.add("P5D");
    }

    if (dDurationArray[21] == 1) {
      durHdg.add("P6D");
    }

    if (dDurationArray[22] == 1) {
      durHdg.add("P7D");
    }

    //  Output 6 closest stations

    for (int rec = 0; rec < 6; rec++) {
      // Each of the six records is split again into all of its fields from byte 1, so fieldValue
      // holds full rows even for records the name search never extracted.
      int startint = 1;

      for (int i = 0; i < numberOfFields; i++) {
        count = nearestStation[rec];
        // The line below works as a variable
        //  length extraction from the record string
        fieldValue[count][i] = new String(lineInput[count].getBytes(), 
            startint, fieldLength[i]);
        startint += (fieldLength[i]);
      }

      // The distance is scaled by 1.8 and rounded to one decimal for the Distance (km) column:
      // 12.34 becomes 22.212, then 222.12 rounds to 222, giving 22.2.
      double kmDist = shortestDistance[rec] * 1.8;
      Double dDist = new Double(kmDist);

      double doubleValue = dDist.doubleValue();
      Double doubleNumber = new Double(Math.round(doubleValue * Math.pow(10, 
              1)) / Math.pow(10, 1));

      String sDist = doubleNumber.toString();
      String newDist = resizeString(sDist, 9);
      String newYrs = resizeString(fieldValue[count][1], 8);
      String newLatD = resizeString(fieldValue[count][4], 5);
      String newLatM = resizeString(fieldValue[count][5], 5);
      String newLongD = resizeString(fieldValue[count][6], 5);
      String newLongM = resizeString(fieldValue[count][7], 5);
      newMap = resizeString(fieldValue[count][10], 5);
      newAlt = resizeString(fieldValue[count][11], 9);
      // A station's first line carries its name, number, distance, record length, coordinates, MAP
      // and altitude, followed by the values of its first day duration.
      outputString = String.valueOf(String.valueOf(
            (new StringBuffer(String.valueOf(String.valueOf(fieldValue[count][15])))).append(" ")
                                                                                     .append(fieldValue[count][0])
                                                                                     .append(newDist)
                                                                                     .append(newYrs)
                                                                                     .append(newLatD)
                                                                                     .append(newLatM)
                                                                                     .append(newLongD)
                                                                                     .append(newLongM)
                                                                                     .append(newMap)
                                                                                     .append(newAlt)
             ));

      for (int i = 0; i < numLongDurations; i++) {
        iDur = ((Integer) durLong.get(i)).intValue();
        sDur = durLabel[iDur];
        newDur = resizeString(sDur, 9);
        outputString = outputString.concat(newDur);

        for (int ii = 0; ii < numRetPeriods; ii++) {
          int iRP = ((Integer) rP.get(ii)).intValue();

          // Records hold 21 fields per day duration, three per return period, with L and U in the
          // fields just before and after the mean. For 1 d (iDur 16) and 2 yr (iRP 0) the mean is
          // field 17; for 2 d and 10 yr it is 17 + 21 + 6 = 44.
          int field = 17 + (21 * ((iDur - 1) - 15)) + (3 * iRP);

          String nextField = fieldValue[count][field].trim();
          String newField = resizeString(nextField, 9);

          String nextFieldL = fieldValue[count][field - 1].trim();
          String newFieldL = resizeString(nextFieldL, 9);

          String nextFieldU = fieldValue[count][field + 1].trim();
          String newFieldU = resizeString(nextFieldU, 9);

          outputString = outputString.concat(newField).concat(newFieldL)
                                     .concat(newFieldU);
        }

        nextLineOutput.add(outputString);
        // Later duration lines start with filler1 blanks in place of the station details.
        outputString = filler1;
      }
    }
  }

  /**
   * Right-aligns the trimmed text in a field of thisSize characters using at most 10 padding
   * blanks: "18.0" at size 9 becomes five blanks plus "18.0". If the text is longer than the
   * field, or needs more than 10 blanks, substring throws, the message is printed, and the text
   * comes back unchanged.
   */
  public String resizeString(String thisString, int thisSize) {
    try {
      stringLength = thisString.trim().length();
      numBlanks = thisSize - stringLength;

      String sblanks = new String("          ");
      String iblanks = sblanks.substring(0, numBlanks);
      thisString = iblanks.concat(thisString.trim());
    } catch (StringIndexOutOfBoundsException e) {
      System.out.println("String index out of bounds");
    }

    return thisString;
  }

  /**
   * Left-aligns: the trimmed text is followed by blanks up to thisSize, with at most 27 blanks.
   * Longer text or a wider pad makes substring throw StringIndexOutOfBoundsException, which is not
   * caught here.
   */
  public String resizeString2(String thisString2, int thisSize2) {
    stringLength = thisString2.trim().length();
    numBlanks = thisSize2 - stringLength;

    String sblanks = new String("                           ");
    String iblanks = sblanks.substring(0, numBlanks);
    thisString2 = thisString2.trim().concat(iblanks);

    return thisString2;
  }

  /**
   * Base-10 logarithm through natural logs; 0 gives negative infinity and a negative value gives
   * NaN, and either carries into the slope arithmetic.
   */
  public double log10(double dValue) {
    return Math.log(dValue) / Math.log(10);
  }

  /**
   * Loads four lookup tables, queries every grid point within iiBlockSize minutes of the
   * reference, and for each point and chosen duration estimates a mean with lower and upper
   * bounds. These are scaled per return period and appended as one line per duration.
   * outputStationData must run first to fill dur, durHdg, rP and the headers. An IO, SQL or
   * driver-loading failure shows the failure message and leaves finishedFlag at 0.
   */
  public void getGridValues() {
    System.out.println("in getGridvalues");

    double dAMS[] = new double[23];
    double pValue[] = new double[23];
    int j = 0;
    int startint = 0;
    String[] coord = new String[4];
    String gcValue;
    Connection c1 = null;

    try {
      nextLineOutput.add(" ");
      nextLineOutput.add("Gridded values of all points within the specified block");
      nextLineOutput.add(fieldHeader1);
      nextLineOutput.add(fieldHeader2);
      nextLineOutput.add("");
      outputString = "";

      // Each table is loaded the same way: readHeader replaces the metadata, then every field of
      // every record is parsed from byte 1 as a double into a [record][field] matrix. A field that
      // does not parse throws NumberFormatException, which is not among the exceptions caught
      // below.
      String gcFile = new String("/gc_1day.dbf");
      readHeader(gcFile);
      byte[] gcLineInput = new byte[sizeOfRecord];
      dgcValue = new double[numberOfRecords][numberOfFields];

      for (int rec = 0; rec < numberOfRecords; rec++) {
        newInputStream.read(gcLineInput);
        startint = 1;

        for (int i = 0; i < numberOfFields; i++) {
          // The line below works as a variable
          //  length extraction from the record string
          String gcValue1 = new String(gcLineInput, startint, fieldLength[i]);
          dgcValue[rec][i] = Double.valueOf(gcValue1.trim()).doubleValue();

          startint += (fieldLength[i]);
        }
      }

      newInputStream.close();

      // Column 3 of this table, in the row for the point's S_CLUSTER, converts the one-day value
      // into d24Hr below.
      String medianFile = new String("/24h21dratios.dbf");
      readHeader(medianFile);
      byte[] medianLineInput = new byte[sizeOfRecord];
      dmedianValue = new double[numberOfRecords][numberOfFields];

      for (int rec = 0; rec < numberOfRecords; rec++) {
        newInputStream.read(medianLineInput);
        startint = 1;

        for (int i = 0; i < numberOfFields; i++) {
          // The line below works as a variable
          //  length extraction from the record string
          String medianValue = new String(medianLineInput, startint, 
              fieldLength[i]);
          dmedianValue[rec][i] = Double.valueOf(medianValue.trim())
                                       .doubleValue();
          startint += (fieldLength[i]);
        }
      }

      newInputStream.close();

      // Rows come in blocks of 16 per S_CLUSTER, one per duration index 0–15; columns 2 and 3 hold
      // the slope and constant used below.
      String sRegressionFile = new String(
          "/ShortDurationL_1Regressions.dbf");
      readHeader(sRegressionFile);
      byte[] sRegressionLineInput = new byte[sizeOfRecord];
      dSRegressionValue = new double[numberOfRecords][numberOfFields];

      for (int rec = 0; rec < numberOfRecords; rec++) {
        newInputStream.read(sRegressionLineInput);
        startint = 1;

        for (int i = 0; i < numberOfFields; i++) {
          // The line below works as a variable
          //   length extraction from the record string
          String sRegressionValue = new String(sRegressionLineInput, startint, 
              fieldLength[i]);
          dSRegressionValue[rec][i] = Double.valueOf(sRegressionValue.trim())
                                            .doubleValue();
          startint += (fieldLength[i]);
        }
      }

      newInputStream.close();

      // Rows are indexed by AV_CLUSTER; columns 1–6 supply the six parameters read for each grid
      // point.
      String lRegressionFile = new String(
          "/Daily2-7dayL1regressions7Regions.dbf");
      readHeader(lRegressionFile);
      byte[] lRegressionLineInput = new byte[sizeOfRecord];
      dLRegressionValue = new double[numberOfRecords][numberOfFields];

      for (int rec = 0; rec < numberOfRecords; rec++) {
        newInputStream.read(lRegressionLineInput);
        startint = 1;

        for (int i = 0; i < numberOfFields; i++) {
          // The line below works as a variable 
          //   length extraction from the record string
          String sLRegressionValue = new String(lRegressionLineInput, 
              startint, fieldLength[i]);
          dLRegressionValue[rec][i] = Double.valueOf(sLRegressionValue.trim())
                                            .doubleValue();

          startint += (fieldLength[i]);
        }
      }

      newInputStream.close();

      // The block is a square around the reference in minutes: a latitude of 1800 with a block of
      // 10 selects LATM from 1790 to 1810.
      iiLatMinMax = iiLatMinOnly + iiBlockSize;
      iiLatMinMin = iiLatMinOnly - iiBlockSize;
      iiLongMinMax = iiLongMinOnly + iiBlockSize;
      iiLongMinMin = iiLongMinOnly - iiBlockSize;

      // Connects through a JDBC driver for .dbf files, loaded by class name; if that class is
      // absent, ClassNotFoundException is raised and handled below.
      String dbUrl = "jdbc:DBF:/.";
      String user = "";
      String password = "";

      Class.forName("com.valsalia.sql.dbf.DBFDriver");

      c1 = DriverManager.getConnection(dbUrl, user, password);

      // The query returns every SAgrid point whose LATM and LONGM lie inside the block, bounds
      // included, ordered by P5, together with the columns read for each row below.
      Statement s = c1.createStatement();

      // Create the query string 
      ResultSet r1 = s.executeQuery(String.valueOf(
            (new StringBuffer(
              "SELECT LATM, LONGM, MAP, ALTITUDE, CLUSTER, S_CLUSTER, " + 
              "AV_CLUSTER, ADJ_L1_1D,P1D, P2D, P3D, P4D, P5D, P6D, P7D, P5, " + 
              "P10, P15, P30, P45, P60, P90, P120,P240, P360, P480, " + 
              "P600, P720, P960, P1200 " + "FROM SAgrid ")).append("WHERE ")
                                                          .append("(((LATM ")
                                                          .append(">=")
                                                          .append(iiLatMinMin)
                                                          .append(") AND (LATM ")
                                                          .append("<=")
                                                          .append(iiLatMinMax)
                                                          .append(")) AND ((LONGM ")
                                                          .append(">=")
                                                          .append(iiLongMinMin)
                                                          .append(") AND (LONGM ")
                                                          .append("<=")
                                                          .append(iiLongMinMax)
                                                          .append(")))")
                                                          .append("ORDER BY ")
                                                          .append("P5"))
       );

      int durCount = 0;
      int retPeriodCount = 0;

      while (r1.next()) {
        outputString = "";
        // dAMS is cleared for each point, so a zero entry means that duration has not yet been
        // estimated for this point.
        dAMS = new double[23];

        int iPointLat = r1.getInt("LATM");
        int iPointLong = r1.getInt("LONGM");

        // The line opens with four coordinates of 5 characters, MAP of 5 and altitude of 9, 34
        // characters in all, which filler3 replaces on later lines.
        int iLatDeg = iPointLat / 60;
        coord[0] = new Integer(iLatDeg).toString();

        int iLatMin = iPointLat - (iLatDeg * 60);
        coord[1] = new Integer(iLatMin).toString();

        int iLongDeg = iPointLong / 60;
        coord[2] = new Integer(iLongDeg).toString();

        int iLongMin = iPointLong - (iLongDeg * 60);
        coord[3] = new Integer(iLongMin).toString();

        for (int i = 0; i < 4; i++) {
          String newCoord = resizeString(coord[i], 5); // pad all coordinate values to 5 characters
          outputString = outputString.concat(newCoord);
        }

        int iMap = r1.getInt("MAP");
        String sMap = new Integer(iMap).toString();
        newMap = resizeString(sMap, 5);
        outputString = outputString.concat(newMap);

        int iAlt = r1.getInt("ALTITUDE");
        String sAlt = new Integer(iAlt).toString();
        newAlt = resizeString(sAlt, 9);
        outputString = outputString.concat(newAlt);

        iCluster = r1.getInt("CLUSTER");
        iSCluster = r1.getInt("S_CLUSTER");
        iACluster = r1.getInt("AV_CLUSTER");
        dOneDay = r1.getDouble("ADJ_L1_1D");
        // d24Hr scales the one-day value by this point's S_CLUSTER ratio; cluster numbers start at
        // 1, hence the - 1 in every table row index.
        d24Hr = dOneDay * dmedianValue[iSCluster - 1][3];
        // Percent spreads are read only for the anchor indexes 0, 2, 7, 15, 16, 18 and 22; P1D
        // serves both 15 and 16.
        pValue[0] = r1.getDouble("P5");
        pValue[2] = r1.getDouble("P15");
        pValue[7] = r1.getDouble("P120");
        pValue[15] = r1.getDouble("P1D");
        pValue[16] = pValue[15];
        pValue[18] = r1.getDouble("P3D");
        pValue[22] = r1.getDouble("P7D");

        // The six long-duration regression parameters for this point's AV_CLUSTER.
        dUpsilon = dLRegressionValue[iACluster - 1][1];
        dKappa = dLRegressionValue[iACluster - 1][2];
        dRho = dLRegressionValue[iACluster - 1][3];
        dTheta = dLRegressionValue[iACluster - 1][4];
        dTau = dLRegressionValue[iACluster - 1][5];
        dSigma = dLRegressionValue[iACluster - 1][6];

        durCount = 0;

        // Some slots are assigned twice. The final values are minutes 5, 10, 15, 30, 45, 60, 90,
        // 120, 240, 360, 480, 600, 720, 960, 1200 and 1440 at indexes 0–15, and days 1–7 at
        // indexes 16–22.
        dDur[0] = 5.0;
        dDur[1] = 10.0;
        dDur[2] = 15.0;
        dDur[3] = 30.0;
        dDur[4] = 45.0;
        dDur[5] = 60.0;
        dDur[6] = 90.0;
        dDur[7] = 120.0;
        dDur[8] = 240.0;
        dDur[9] = 360.0;
        dDur[10] = 480.0;
        dDur[11] = 600.0;
        dDur[12] = 720.0;
        dDur[13] = 900.0;
        dDur[14] = 1200.0;
        dDur[15] = 1440.0;
        dDur[16] = 360.0;
        dDur[10] = 480.0;
        dDur[11] = 600.0;
        dDur[12] = 720.0;
        dDur[13] = 960.0;
        dDur[14] = 1200.0;
        dDur[15] = 1440.0;
        dDur[16] = 1.0;
        dDur[17] = 2.0;
        dDur[18] = 3.0;
        dDur[19] = 4.0;
        dDur[20] = 5.0;
        dDur[21] = 6.0;
        dDur[22] = 7.0;

        // Durations come from dur in ascending order, and durHdg is read at the same position i.
        for (int i = 0; i < numDurations; i++) {
          int iDur = ((Integer) dur.get(i)).intValue();

          sDur = durLabel[iDur];
          newDur = resizeString(sDur, 9);
          outputString = outputString.concat(newDur);

          String durString = new String();
          durString = durHdg.get(i).toString();

          if (durString == "ADJ_L1_1D") {
            durString = "P1D";
            iOneDay = 1;
          }

          // Up to 24 h, indexes 0, 2, 7 and 15 are anchors computed straight from the regression;
          // the others are interpolated between neighbouring anchors.
          if (iDur <= 15) {
            if ((iDur == 0) | (iDur == 2) | (iDur == 7) | (iDur == 15)) {
              // Row ((S_CLUSTER - 1) * 16) + index: S_CLUSTER 2 at 120 minutes uses row 23. The
              // mean is d24Hr times the slope plus the constant, and the bounds are that mean
              // minus and plus P percent, so 50 with P of 20 gives 40 and 60.
              dXCoeff = dSRegressionValue[((iSCluster - 1) * 16) + iDur][2];
              dConst = dSRegressionValue[((iSCluster - 1) * 16) + iDur][3];

              dAMS[iDur] = (d24Hr * dXCoeff) + dConst;
              meanAMS = dAMS[iDur];
              lDreTemp = dAMS[iDur] * (1 - (pValue[iDur] / 100));
              uDreTemp = dAMS[iDur] * (1 + (pValue[iDur] / 100));
            } else {
              // Bracketing anchors: 10 minutes lies between indexes 0 and 2; 30–90 minutes between
              // 2 and 7; 240–1200 minutes between 7 and 15.
              if ((iDur > 0) & (iDur < 2)) {
                index1 = 0;
                index2 = 2;
              }

              if ((2 < iDur) & (iDur < 7)) {
                index1 = 2;
                index2 = 7;
              }

              if ((7 < iDur) & (iDur < 15)) {
                index1 = 7;
                index2 = 15;
              }

              // An anchor is computed here only if no earlier duration in this row has already
              // filled it.
              if (dAMS[index1] == 0) {
                dXCoeff1 = dSRegressionValue[((iSCluster - 1) * 16) + 
                index1][2];
                  
                dConst1 = dSRegressionValue[((iSCluster - 1) * 16) + 
                index1][3];
                dAMS[index1] = (d24Hr * dXCoeff1) + dConst1;
              }

              if (dAMS[index2] == 0) {
                dXCoeff2 = dSRegressionValue[((iSCluster - 1) * 16) + 
                index2][2];
                dConst2 = dSRegressionValue[((iSCluster - 1) * 16) + 
                index2][3];
                dAMS[index2] = (d24Hr * dXCoeff2) + dConst2;
              }

              // Interpolation is a straight line in log-log space between the two anchors. With 10
              // at 5 minutes and 20 at 15 minutes, the slope is log 2 / log 3 ≈ 0.631, and 10
              // minutes gives 10^(log 20 − 0.631 × log 1.5) ≈ 15.5.
              dSlopeAMS = ((log10(dAMS[index2]) - log10(dAMS[index1])) / 
                (log10(dDur[index2]) - log10(dDur[index1])));

              // A falling slope is clamped to 0, which makes the interpolated mean equal the upper
              // anchor's value.
              if (dSlopeAMS < 0) {
                dSlopeAMS = 0.0;
              }

              meanAMS = Math.pow(10, log10(dAMS[index2]) - 
                  (dSlopeAMS * (log10(dDur[index2]) - log10(dDur[iDur]))));

              // The bounds are interpolated the same way, each between the anchors' own lower or
              // upper values with its own slope.
              lDre1 = dAMS[index1] * (1 - (pValue[index1] / 100));
              uDre1 = dAMS[index1] * (1 + (pValue[index1] / 100));
              lDre2 = dAMS[index2] * (1 - (pValue[index2] / 100));
              uDre2 = dAMS[index2] * (1 + (pValue[index2] / 100));

              dSlopeLower = ((log10(lDre2) - log10(lDre1)) / 
                (log10(dDur[index2]) - log10(dDur[index1])));

              if (dSlopeLower < 0) {
                dSlopeLower = 0.0;
              }

              dSlopeUpper = ((log10(uDre2) - log10(uDre1)) / 
                (log10(dDur[index2]) - log10(dDur[index1])));

              if (dSlopeUpper < 0) {
                dSlopeUpper = 0.0;
              }

              lDreTemp = Math.pow(10, log10(lDre2) - 
                  (dSlopeLower * 
                    (log10(dDur[index2]) - log10(dDur[iDur]))));

              uDreTemp = Math.pow(10, log10(uDre2) - 
                  (dSlopeUpper * 
                    (log10(dDur[index2]) - log10(dDur[iDur]))));
            }
          } else {
            // For day durations, 1, 3 and 7 days are anchors, and 1 day takes ADJ_L1_1D as it
            // stands; the others are interpolated.
            if ((iDur == 16) | (iDur == 18) | (iDur == 22)) {
              // The constant is υ + κ·d^ρ and the coefficient θ + τ·d^σ, with d in days, and the
              // estimate is constant + coefficient × one-day value. With υ = 1, κ = 2, ρ = 1, θ =
              // 1, τ = 0.5, σ = 1 and a one-day value of 40, 3 days give 7 + 2.5 × 40 = 107.
              dConst = dUpsilon + (dKappa * Math.pow(dDur[iDur], dRho));
              dCoeff = dTheta + (dTau * Math.pow(dDur[iDur], dSigma));

              if (iDur == 16) {
                dAMS[iDur] = dOneDay;
              } else {
                dAMS[iDur] = dConst + (dCoeff * dOneDay);
              }

              meanAMS = dAMS[iDur];
              lDreTemp = dAMS[iDur] * (1 - (pValue[iDur] / 100));
              uDreTemp = dAMS[iDur] * (1 + (pValue[iDur] / 100));
            } else {
              // 2 days lies between the 1- and 3-day anchors; 4 to 6 days lie between the 3- and
              // 7-day anchors.
              if ((16 < iDur) & (iDur < 18)) {
                index1 = 16;
                index2 = 18;
              }

              if ((18 < iDur) & (iDur < 22)) {
                index1 = 18;
                index2 = 22;
              }

              // An anchor not yet filled for this point is computed here from the regression form.
              if (dAMS[index1] == 0) {
                dConst1 = dUpsilon + 
                  (dKappa * Math.pow(dDur[index1], dRho));

                dCoeff1 = dTheta + 
                  (dTau * Math.pow(dDur[index1], dSigma));
                dAMS[index1] = dConst1 + (dCoeff1 * dOneDay);
              }

              if (dAMS[index2] == 0) {
                dConst2 = dUpsilon + 
                  (dKappa * Math.pow(dDur[index2], dRho));

                dCoeff2 = dTheta + 
                  (dTau * Math.pow(dDur[index2], dSigma));
                dAMS[index2] = dConst2 + (dCoeff2 * dOneDay);
              }

              dSlopeAMS = ((log10(dAMS[index2]) - log10(dAMS[index1])) / 
                (log10(dDur[index2]) - log10(dDur[index1])));

              if (dSlopeAMS < 0) {
                dSlopeAMS = 0.0;
              }

              // The same log-log line as for short durations, measured up from the lower anchor;
              // it gives the same value as measuring down from the upper anchor.
              meanAMS = Math.pow(10, 
                  log10(dAMS[index1]) + 
                  (dSlopeAMS * 
                    (log10(dDur[iDur]) - log10(dDur[index1]))));

              lDre1 = dAMS[index1] * (1 - (pValue[index1] / 100));
              uDre1 = dAMS[index1] * (1 + (pValue[index1] / 100));
              lDre2 = dAMS[index2] * (1 - (pValue[index2] / 100));
              uDre2 = dAMS[index2] * (1 + (pValue[index2] / 100));
              dSlopeLower = ((log10(lDre2) - log10(lDre1)) / 
                (log10(dDur[index2]) - log10(dDur[index1])));
              dSlopeUpper = ((log10(uDre2) - log10(uDre1)) / 
                (log10(dDur[index2]) - log10(dDur[index1])));
              lDreTemp = Math.pow(10, 
                  log10(lDre2) - (dSlopeLower * 
                    (log10(dDur[index2]) - log10(dDur[iDur]))));

              uDreTemp = Math.pow(10, 
                  log10(uDre2) - (dSlopeUpper * 
                    (log10(dDur[index2]) - log10(dDur[iDur]))));
            }
          }

          retPeriodCount = 0;

          // Each chosen return period scales the estimates by growth factors from the gc_1day row
          // for this CLUSTER, in columns iRP·3 + 2, 3 and 4 for lower, mean and upper: 5 yr (iRP
          // 1) uses columns 5, 6 and 7.
          for (int ii = 0; ii < numRetPeriods; ii++) {
            int iRP = ((Integer) rP.get(ii)).intValue();

            double lDre = dgcValue[iCluster - 1][(iRP * 3) + 2] * lDreTemp;
            double mDre = dgcValue[iCluster - 1][(iRP * 3) + 3] * meanAMS;
            double uDre = dgcValue[iCluster - 1][(iRP * 3) + 4] * uDreTemp;

            Double dLDre = new Double(lDre);
            Double dMDre = new Double(mDre);
            Double dUDre = new Double(uDre);

            double doubleValueL = dLDre.doubleValue();
            double doubleValueM = dMDre.doubleValue();
            double doubleValueU = dUDre.doubleValue();
            // Each product is rounded to one decimal: 123.456 × 10 = 1234.56 rounds to 1235,
            // giving 123.5.
            Double doubleNumberL = new Double(Math.round(doubleValueL * 
                  Math.pow(10, 1)) / Math.pow(10, 1));
            Double doubleNumberM = new Double(Math.round(doubleValueM * 
                  Math.pow(10, 1)) / Math.pow(10, 1));
            Double doubleNumberU = new Double(Math.round(doubleValueU * 
                  Math.pow(10, 1)) / Math.pow(10, 1));

            String sLDre = doubleNumberL.toString();
            String sMDre = doubleNumberM.toString();
            String sUDre = doubleNumberU.toString();
            String newLDre = resizeString(sLDre, 9);
            String newMDre = resizeString(sMDre, 9);
            String newUDre = resizeString(sUDre, 9);
            // Written as mean, lower, upper, matching the heading order such as 2, 2L, 2U.
            outputString = outputString.concat(newMDre).concat(newLDre)
                                       .concat(newUDre);
            retPeriodCount++;
          }

          iOneDay = 0;
          nextLineOutput.add(outputString);
          // Later durations of the same point start with filler3 in place of the coordinate, MAP
          // and altitude prefix.
          outputString = filler3;
          durCount++;
        }
      }

      r1.close();
      s.close();

      newInputStream.close();

      // Set only when every grid point has been processed; it stops startThreads from running
      // again for this search.
      finishedFlag = 1;
    }

    catch (IOException e) {
      // The station lines are already in nextLineOutput, and findNearest still writes them
      // afterwards. showFailure also sets exitThread, so the success message is not shown.
      showFailure("Gridded values could not be produced. Station data only is in the file: ");
    } catch (SQLException e) {
      gcValue = e.getMessage();
      System.out.println("My SQL Exception " + gcValue);
      gcValue = "";
      showFailure("Gridded values could not be produced. Station data only is in the file: ");
    } catch (ClassNotFoundException e) {
      gcValue = e.getMessage();
      System.out.println("ClassNotFoundException " + gcValue);
      gcValue = "";
      showFailure("Gridded values could not be produced. Station data only is in the file: ");
    } finally {
      // The connection is closed on every path, and a failure while closing is ignored.
      if (c1 != null) {
        try {
          c1.close();
        } catch (SQLException e) {
        }
      }
    }
  }

  //  Inner Class definitions
  static class MyTableModel extends AbstractTableModel {
    /**
     * A read-only table model over the owner's data array. Row count and cells are read live from
     * owner.data, so assigning a new array changes the table. The nine column names must stay in
     * step with the nine data columns filled in searchData.
     */
    final String[] columnNames;
    private final FileReadWriter2 owner;

    MyTableModel(FileReadWriter2 owner) {
      super();
      this.owner = owner;

      columnNames = new String[] {
          "Station Name", "SAWS Number", "Record Length (years)", 
          "Latitude (°)", "Latitude (')", "Longitude (°)", "Longitude (')", 
          "MAP (mm)", "Altitude (m)"
        };
    }

    public int getRowCount() {
      return owner.data.length;
    }

    public int getColumnCount() {
      return columnNames.length;
    }

    public String getColumnName(int col) {
      return columnNames[col];
    }

    public Object getValueAt(int row, int col) {
      return owner.data[row][col];
    }

    /**
     * No cell is editable; the table serves only to choose a row.
     */
    public boolean isCellEditable(int row, int col) {
      return false;
    }
  }

  // outputGridData
  public void outputGridData(File outputFile) {
    // Writes every collected line to the user's file, replacing any earlier content; an
    // IOException shows the failure message instead.
    try {
      out = new PrintWriter(new BufferedWriter(new FileWriter(outputFile)));
      recordOutput = nextLineOutput.size();

      for (int i = 0; i < recordOutput; i++) {
        out.println(nextLineOutput.get(i));
      }

      out.flush();

      out.close();
    } catch (IOException e) {
      showFailure("The output could not be written to the file: ");
    }
  } 

  /**
   * Shows the given message together with the output file path, hides the executing frame, and
   * sets exitThread so ExitingMessage2 skips the success message. outputFile must already be set,
   * as searchData does.
   */
  private void showFailure(String message) {
    frameExit.exitFrame(message, outputFile.toString());
    frameExit.validate();
    frameExit.setVisible(true);
    frameExecute2.setVisible(false);
    exitThread = 1;
  }

  // startThreads
  synchronized public void startThreads() { // spawn threads to find nearest and process data
    // Fresh runnables are created on every call. The executing message gets its own thread only
    // for a station search, while processing always runs on processThread, which ends by starting
    // the exit message thread.
    System.out.println("in startThreads");

    thread1b = new ExecutingMessage2();
    thread2b = new ProcessData2();
    thread3b = new ExitingMessage2();

    if (mMethodFlag == 2) {
      new Thread(thread1b).start();
    }

    processThread = new Thread(thread2b);
    processThread.start();
  }

  /**
   * Shows the executing frame and hides the selection frame; it checks the method flag itself as
   * well as being started only for method 2.
   */
  public class ExecutingMessage2 implements Runnable {
    synchronized public void run() {
      System.out.println("in ExecutingMessage2");

      if (mMethodFlag == 2) {
        frameExecute2.executeFrame("Program is executing...");
        frameExecute2.validate();
        frameExecute2.setVisible(true);
        frameSelect.setVisible(false);
      }
    }
  }

  /**
   * Shows the completion message only if no failure message was shown for this search, then sets
   * exitThread.
   */
  public class ExitingMessage2 implements Runnable {
    synchronized public void run() {
      System.out.println("in ExitingMessage2");

      if (exitThread == 0) {
        frameExit.exitFrame(
          "Program has finished running. Your output is in the file: ", 
          outputFile.toString());
        frameExit.validate();
        frameExit.setVisible(true);
        frameExecute2.setVisible(false);
        exitThread = 1;
      }
    }
  }

  /**
   * Starts the exit message only after findNearest returns, so the message follows the written
   * file or the failure notice.
   */
  public class ProcessData2 implements Runnable {
    synchronized public void run() {
      System.out.println("in ProcessData2");
      findNearest();
      new Thread(thread3b).start();
    }
  }
}
