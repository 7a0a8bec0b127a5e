/*
 * Shows an options dialog with two check boxes, each first ticked from the flags passed to the
 * constructor. The constructor builds the panel and buttons, then the boxes, then shows the
 * dialog. Ok copies the box states into AffIdPNG and AffIdGT and sets ret to true. Cancel sets ret
 * to false and leaves both flags unchanged. The caller reads ret and the flags once the dialog is
 * hidden.
 */
package options;

import herald.Herald8;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ClOptions extends JDialog {

	private final JPanel contentPanel = new JPanel();
	Herald8 h;

	JCheckBox isIdPNGCheckBox;
	JCheckBox isIdGTCheckBox;
	public boolean AffIdPNG=false;
	public boolean AffIdGT=false;
	/**
	 * True only after Ok; it stays false after Cancel or when the window is closed another way.
	 */
	public boolean ret=false;
	
	/**
	 * Create the dialog.
	 */
	public ClOptions(JFrame parent, String title, boolean modal, Herald8 H, boolean affIdPNG, boolean affIdGT) {
		super(parent, title, modal);
		h=H;
		AffIdPNG=affIdPNG;
		AffIdGT=affIdGT;
		initComponent();
		// With modal true, setVisible blocks until a button hides the dialog, so the print below
		// and the caller see the final values.
		setVisible(true);
		System.out.println("ClOptions AffIdPNG "+AffIdPNG+" AffIdGT "+AffIdGT);
	}
	
	public void initComponent() {
		setBounds(100, 100, 658, 450);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout, every component is placed only by setLocation and setSize, so one
		// with no size set is not shown.
		contentPanel.setLayout(null);
		InitButtons();
		InitLabels();
	}
	private  void InitButtons() {
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setSize(600, 30);
			buttonPane.setLocation(210, 290);
			buttonPane.setLayout(null);
			contentPanel.add(buttonPane);

			{
				JButton okButton = new JButton("Ok");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						ret=true;
						// The flags are cleared first and then set from the boxes, so an unticked
						// box turns off a flag that was passed in as true.
						AffIdPNG=false;
						AffIdGT=false;
						if (isIdPNGCheckBox.isSelected()) AffIdPNG=true;
						if (isIdGTCheckBox.isSelected()) AffIdGT=true;
						setVisible(false);		
					}
				});
				okButton.setSize(89, 23);
				okButton.setLocation(191, 0);
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Annuler");
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						ret=false;
						setVisible(false);
					}
				});
				cancelButton.setSize(89, 23);
				cancelButton.setLocation(300, 0);
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
	}
	private void InitLabels() {
        System.out.println("AffIdPNG "+AffIdPNG);
		// Création des cases à cocher
		isIdPNGCheckBox = new JCheckBox("Afficher les images bitmaps dans les meubles",AffIdPNG);
		isIdPNGCheckBox.setLocation(10, 106);
		isIdPNGCheckBox.setSize(400, 15);
		isIdPNGCheckBox = new JCheckBox("Afficher les images bitmaps dans les meubles",AffIdPNG);
		isIdPNGCheckBox.setLocation(10, 106);
		isIdPNGCheckBox.setSize(400, 15);
		isIdGTCheckBox = new JCheckBox("Exporter les blasons en grande taille",AffIdGT);
		isIdGTCheckBox.setLocation(10, 126);
		isIdGTCheckBox.setSize(400, 15);
		contentPanel.add(isIdPNGCheckBox);
		contentPanel.add(isIdGTCheckBox);

	}

}
