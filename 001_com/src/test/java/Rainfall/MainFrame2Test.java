package Rainfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the Rainfall window from its start, as a user would: the search by coordinates and by
 * station name, each up to the output file, and the check of a latitude outside South Africa.
 * Needs a display (Xvfb in CI).
 */
class MainFrame2Test {
   @TempDir
   Path dir;

   MainFrame2 frame;

   @BeforeEach
   void start() throws Exception {
      assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
      MainFrame2.main(new String[0]);
      for (Frame f : Frame.getFrames()) {
         if (f instanceof MainFrame2 && f.isShowing()) {
            frame = (MainFrame2) f;
         }
      }
   }

   @AfterEach
   void close() throws Exception {
      for (Window w : Window.getWindows()) {
         SwingUtilities.invokeAndWait(w::dispose);
      }
   }

   private static void onEdt(Runnable r) throws Exception {
      SwingUtilities.invokeAndWait(r);
   }

   private static void click(AbstractButton b) throws Exception {
      onEdt(b::doClick);
   }

   private static void await(BooleanSupplier condition) throws Exception {
      for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
         Thread.sleep(100);
      }
      assertTrue(condition.getAsBoolean(), "timed out");
   }

   /**
    * Presses Proceed and names the output file in the save dialog it opens.
    */
   private String proceed(String name) throws Exception {
      SwingUtilities.invokeLater(frame.jBCheckData::doClick);
      FileDialog[] dialog = new FileDialog[1];
      await(() -> {
         for (Window w : Window.getWindows()) {
            if (w instanceof FileDialog && w.isShowing()) {
               dialog[0] = (FileDialog) w;
            }
         }
         return dialog[0] != null;
      });
      onEdt(() -> {
         dialog[0].setDirectory(dir.toString() + File.separator);
         dialog[0].setFile(name);
         dialog[0].setVisible(false);
      });
      // A failed grid lookup shows the exit frame before the station data is written, so the
      // search thread must have ended too.
      await(() -> frame.fileReadWriter.frameExit.isShowing() && !frame.fileReadWriter.processThread.isAlive());
      // FileReadWriter2 writes with the platform charset.
      return Files.readString(dir.resolve(name), Charset.defaultCharset());
   }

   /**
    * The output line of the station, which starts with its name.
    */
   private static String stationLine(String text, String name) {
      for (String line : text.split("\\R")) {
         if (line.startsWith(name + " ")) {
            return line;
         }
      }
      return "";
   }

   @Test
   void searchByCoordinatesListsTheNearestStationsAndStopsAtTheGridQuery() throws Exception {
      click(frame.jRadioButton1);
      click(frame.jRadioButton5);
      onEdt(() -> {
         frame.latMinOnly.setText("1772");
         frame.longMinOnly.setText("1817");
      });
      String text = proceed("coords.txt");
      assertTrue(text.contains("Coordinates: Latitude: 29 degrees 32 minutes;  Longitude: 30 degreess 17 minutes"), text);
      assertTrue(text.contains("The six closest stations are listed"), text);
      // Cedara lies on the point, Howick 4.2 minutes (7.6 km) away comes next, and Durban, the
      // farthest of the eight stations, is left out.
      assertTrue(stationLine(text, "Cedara").matches("Cedara +0239482 +0\\.0 +45 .*"), text);
      assertTrue(stationLine(text, "Howick").matches("Howick +0239698 +7\\.6 .*"), text);
      assertTrue(text.indexOf("Howick") > text.indexOf("Cedara") && !text.contains("Durban"), text);
      // The grid values come from SAgrid through the DBF driver, whose SQL parser has no tables:
      // the file ends with the grid headings, and the user is told so.
      String grid = text.substring(text.indexOf("Gridded values of all points within the specified block"));
      assertEquals(3, grid.trim().split("\\R").length, grid);
      assertEquals("Gridded values could not be produced. Station data only is in the file: ",
                   frame.fileReadWriter.frameExit.message1.getText());
   }

   @Test
   void searchByStationNameProcessesTheOneMatchingStation() throws Exception {
      click(frame.jRadioButton2);
      click(frame.jRadioButton6);
      onEdt(() -> frame.stationText.setText("cedara"));
      String text = proceed("station.txt");
      assertTrue(text.contains("Station Name: cedara"), text);
      assertTrue(text.contains("The station selected and the five closest stations are listed"), text);
      assertTrue(stationLine(text, "Cedara").matches("Cedara +0239482 +0\\.0 .*"), text);
   }

   @Test
   void latitudeOutsideSouthAfricaIsRefused() throws Exception {
      click(frame.jRadioButton1);
      click(frame.jRadioButton5);
      onEdt(() -> {
         frame.latMinOnly.setText("1000");
         frame.longMinOnly.setText("1817");
      });
      click(frame.jBCheckData);
      assertTrue(frame.frameError.isShowing());
      assertEquals("The coordinates you have specified lie outside the boudaries of South Africa.",
                   frame.frameError.message1.getText());
      for (Window w : Window.getWindows()) {
         assertTrue(!(w instanceof FileDialog) || !w.isShowing(), "no output file is asked for");
      }
   }
}
