package io;

import herald.Herald8;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

/**Initialisation de la base de données */
public class ClNouveauMdb extends JDialog implements ActionListener,
PropertyChangeListener {
	private static final long serialVersionUID = 1L;
	Herald8 h;
	boolean Fini;
	/**
	 * Runs Demarrer off the event thread after a one-second pause. The final message tells
	 * whether Demarrer finished without being cancelled.
	 */
	class Task extends SwingWorker<Void, Void> {
		/*
		 * Main task. Executed in background thread.
		 */
		@Override
		public Void doInBackground() {
			// Initialize progress property.
			int progress = 0;
			// Fires a "progress" event to propertyChange. The copy itself updates progressMonitor
			// directly instead.
			setProgress(0);
			try {
				Thread.sleep(1000);

				Demarrer();
				if (Fini && !progressMonitor.isCanceled()) {
					taskOutput.append("Base de donn\u00e9es initialis\u00e9e.\n");
				} else
					taskOutput.append("Interruption du traitement.\n");
			} catch (InterruptedException ignore) {
			}
			return null;
		}
		// Executed in event dispatching thread
		@Override
		public void done() {
			// Runs on the event thread after doInBackground returns, including after cancellation.
			// The start button stays disabled, so one dialog runs the task once.
			Toolkit.getDefaultToolkit().beep();
			startButton.setEnabled(false);
			progressMonitor.close();
		}
	}

	public boolean debug = false;
	private ProgressMonitor progressMonitor;
	private JButton startButton;
	private JTextArea taskOutput;
	private Task task;
	String Travail = "Initialisation ...";
	boolean arret = false;
	public JButton OK = new JButton();
	public JButton Annuler = new JButton();
	public JButton endButton = new JButton();
	private String systemId = "";
	private File outputFile;
	String NomBase;

	public ClNouveauMdb(File outputfile, String nombase, Herald8 H) {
		h = H;
		outputFile = outputfile;
		NomBase = nombase;
	}
	/** Creation de la boite de travail */
	public void Initialiser() {
		JComponent newContentPane = new JPanel();
		startButton = new JButton("Demarrer");
		startButton.setActionCommand("Start");
		startButton.setVisible(false);
		startButton.addActionListener(this);
		taskOutput = new JTextArea(10, 100);
		taskOutput.setMargin(new Insets(5, 5, 5, 5));
		taskOutput.setEditable(false);

		endButton = new JButton("Fermer");
		endButton.setActionCommand("Fermer");
		endButton.addActionListener(this);
		endButton.setVisible(false);
		newContentPane.add(new JScrollPane(taskOutput), BorderLayout.CENTER);
		newContentPane.setOpaque(true);
		this.setContentPane(newContentPane);
		setSize(500, 300);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		pack();
		setVisible(true);

	}
	/** Demarrage de la boite de travail */
	public void Demarrer() {

		taskOutput.append("Initialisation ...Patientez... ");
		Fini = false;
		boolean test = false;
		test = EcrireBranche1Copy(outputFile,NomBase);
		// On failure the dialog stays visible so the error text can be read. It is hidden only on
		// success.
		if (!test) {
			taskOutput.append("Erreur d'initialisation de"
					+ outputFile.toString() + "\n");
			StopTask();
			return;
		}
		Fini = true;
		setVisible(false);
	}
	/** Copie du fichier ressource (fichier source */
	public boolean EcrireBranche1Copy(File LeFichier,String NomBase) {
		boolean test = false;
		test = CopierBaseResources(LeFichier,NomBase);
		return test;
	}
	/** Copie du fichier ressource (fichier source */
	private boolean CopierBaseResources(File LeFichier,String NomBase) {
		String rep = "/mdb/";
		boolean ret = false;
		InputStream instream = null;
		String s = File.separator;
		try {

			// The resource "/mdb/" + NomBase is looked up on the classpath before the destination
			// is opened, so a missing resource leaves no empty file behind.
			s = "/";
			instream = this.getClass()
			.getResourceAsStream(rep + NomBase);
			if (instream == null) throw new FileNotFoundException(rep + NomBase);
			FileOutputStream outstream = new FileOutputStream(LeFichier);
			copyFile(instream, outstream, true);
			// Also reached after a cancelled copy; callers tell the two apart with isCanceled().
			ret = true;
		} catch (FileNotFoundException e) {
			taskOutput.append("FileNotFoundException " + e.getMessage() + " "
					+ rep + NomBase);
			ret = false;
		} catch (IOException e) {
			taskOutput.append("IOException " + e.getMessage() + " " + rep
					+ NomBase);
			ret = false;
		}
		return ret;
	}
	/**
	 * Copie du flux d'octets depuis un fichier source quelconque (ressource)
	 * vers un fichier destination accessible en écriture
	 */
	public void copyFile(InputStream is, OutputStream os, boolean close)
	throws IOException {
		int b;
		int NumLect = 0;
		int NewValue = 0;
		// Copies byte by byte. Progress is bytes / 1300, so 65,000 bytes gives 50 and 130,000
		// reaches 100. Unless debug is true, progressMonitor must already exist, that is,
		// StartTask must have run.
		while ((b = is.read()) != -1) {
			os.write(b);
			NumLect = NumLect + 1;
			NewValue = NumLect / 1300;
			if (debug) {
			} else {
				if (progressMonitor.isCanceled()) {
					StopTask();
					break;
				} else {
					progressMonitor.setProgress(NewValue);
					// The note stops changing at 100, where ProgressMonitor closes itself on
					// reaching its maximum.
					if (NewValue < 100) {
						String mess = String.format("Avancement :  %d%%\n",
								NewValue);
						progressMonitor.setNote(mess);
					}
				}
			}
		}
		// Streams are closed after a cancel too. os is closed only when close is true.
		is.close();
		if (close)
			os.close();
	}

	/**
	 * Same copy without progress or cancel checks, so it needs no monitor.
	 */
	public void copyFile2(InputStream is, OutputStream os, boolean close)
	throws IOException {
		int b;
		while ((b = is.read()) != -1) {
			os.write(b);
		}
		is.close();
		if (close)
			os.close();
	}
	/**
	 * Invoked when task's progress property changes.
	 */
	public void propertyChange(final PropertyChangeEvent evt) {
		if ("progress" == evt.getPropertyName()) {
			int progress = (Integer) evt.getNewValue();
			progressMonitor.setProgress(progress);
			String message = String.format("Completed %d%%.\n", progress);
			progressMonitor.setNote(message);
			taskOutput.append(message + "\n");
			if (progressMonitor.isCanceled() || task.isDone()) {
				Toolkit.getDefaultToolkit().beep();
				if (progressMonitor.isCanceled()) {
					// cancel(true) interrupts the background thread; the pause's
					// InterruptedException is swallowed there.
					task.cancel(true);
					taskOutput.append("Task canceled.\n");
				} else {
					taskOutput.append("Task completed.\n");
				}
			}
		}
	}
	/**
	 * Invoked when the user presses the start or end buttons in the dialog.
	 */
	public void actionPerformed(final ActionEvent evt) {
		if (evt.getActionCommand() == "Start") {
			StartTask();
		} else if (evt.getActionCommand() == "Fermer") {
			setVisible(false);
		}
	}
	/** Interruption du traitement */
	private void StopTask() {
		taskOutput.append("Arr\u00e9t par bouton Annuler. \n");
	}
	/**
	 * Creates a SwingWorker task instance and adds itself as a property change
	 * listener. Also creates and sets up the progress monitor. Called from a
	 * button click.
	 */
	public void StartTask() {
		// The 0..100 range matches the bytes / 1300 scale used in copyFile.
		progressMonitor = new ProgressMonitor(this, Travail
				+ systemId.toString(), "", 0, 100);
		progressMonitor.setProgress(0);
		task = new Task();
		task.addPropertyChangeListener(this);
		task.execute();
		startButton.setEnabled(false);
	}
}
