/*
 * Shows a fixed-size dialog where the user picks one of seven interface languages from a combo box
 * of flag icons, then applies the choice to the Herald8 window. The constructor builds the
 * components and makes the dialog visible itself, so when modal it returns only after the dialog
 * is hidden. The combo holds the indices 0–6. The renderer turns each index into an icon captioned
 * with text from h.gRS, and Valider maps the same index to a language code. The close box does
 * nothing, so only the two buttons hide the dialog.
 */
package herald;

import icon.ClIconesLang;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.WindowConstants;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class ZDialogLang extends JDialog implements ActionListener  {
	Herald8 h;
	ClIconesLang ClIm;	
	
	static boolean initialized=false;
	
	private JButton Valider;
	private JButton Annuler;
	
	// Holds the chosen code after Valider, or "" after Annuler, so a caller can read the outcome
	// once the modal dialog returns.
	public String StrLangTrouvee="";
	
	ImageIcon[] images;	
	public JComboBox ComboLang;
	/**
	  * Constructeur
	  * 
	  * @param parent la fenêtre parente
	  * @param title Titre de l'oglet
	  */
	 public ZDialogLang(JFrame parent, String title,boolean modal,Herald8 H) {
		super(parent, title, modal);		 
		h=H;
		
		setLocationRelativeTo(null);
		setResizable(false);

		//ne pas fermer la fenetre quand on clique sur la croix
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);	
		// ClIm must exist before initComponent, which reads its icons.
		InitParam();	 
		initComponent();
		  setVisible(true);
	}
	private void InitParam() {
		ClIm=new ClIconesLang(h);
	}
	// The index-to-code order must match the icon order and the detection order in initComponent.
	// With no selection (-1), no branch matches and h.Lang is kept, but resources are still
	// reloaded and menus rebuilt.
	private void OK_Click() {
		int Trouvee=ComboLang.getSelectedIndex();
		if (Trouvee==0) StrLangTrouvee="fr"; //$NON-NLS-1$
		if (Trouvee==1) StrLangTrouvee="en_US"; //$NON-NLS-1$
		if (Trouvee==2) StrLangTrouvee="en_UK"; //$NON-NLS-1$
		if (Trouvee==3) StrLangTrouvee="de"; //$NON-NLS-1$
		if (Trouvee==4) StrLangTrouvee="it"; //$NON-NLS-1$
		if (Trouvee==5) StrLangTrouvee="es"; //$NON-NLS-1$
		if (Trouvee==6) StrLangTrouvee="nl"; //$NON-NLS-1$
		
		
		if (h!=null) {
			if (!StrLangTrouvee.equals("")) { //$NON-NLS-1$
				h.Lang=StrLangTrouvee;
			}
			h.OuvrirRes();
			h.UpdMenu();
			h.repaint();
		}
		setVisible(false);	 
	 }
	private void Annuler_Click() {
		StrLangTrouvee="";
		setVisible(false);
	}
	private void initComponent() {
		setLayout(null);
		
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension DimEcran=tk.getScreenSize();
		int LargEcran = DimEcran.width-10;
		int HautEcran = DimEcran.height;

		int LargFen = 400;
		int HautFen = 200; 
		// Centres the window and overrides setLocationRelativeTo. For example, a 1920×1080 screen
		// gives x = (1910−400)/2 = 755 and y = (1080−200)/2 = 440.
		setBounds((LargEcran-LargFen)/2,(HautEcran-HautFen)/2,LargFen,HautFen);
		
		Font f = new Font("Arial", Font.BOLD,12); //$NON-NLS-1$
		
		//------------------ combo des icones
		images = new ImageIcon[7];
		Integer[] intArray = new Integer[7]; 
		String[] strArray = new String[7];
	
		//QtImage langue
		images[0] = ClIm.iconFR;  
		strArray[0]="FR"; //$NON-NLS-1$
		images[1] = ClIm.iconUS;  
		strArray[1]="US"; //$NON-NLS-1$
		images[2] = ClIm.iconGB;  
		strArray[2]="GB"; //$NON-NLS-1$
		images[3] = ClIm.iconDE;      
		strArray[3]="DE"; //$NON-NLS-1$
		images[4] = ClIm.iconIT;      
		strArray[4]="IT"; //$NON-NLS-1$
		images[5] = ClIm.iconES;    
		strArray[5]="ES"; //$NON-NLS-1$
		images[6] = ClIm.iconNL;   
		strArray[6]="NL"; //$NON-NLS-1$
		
		String strLang="";
		for (int i = 0; i < 7; i++) {
			intArray[i] = new Integer(i);
			
			strLang=strArray[i]+"Lang"; //$NON-NLS-1$
			// Captions come from resource keys built from the two-letter code, e.g. "FRLang".
			images[i].setDescription(h.gRS(strLang));
		}
					
		ComboLang= new JComboBox(intArray);
		ComboBoxRenderer renderer = new ComboBoxRenderer();
		
		ComboLang.setRenderer(renderer);
		
		add(ComboLang); 	
		ComboLang.setLocation(10,80);	
		ComboLang.setSize(200,21);
	
		//Selectionner la langue de l'utilisateur
		int Index=0;
		// Order matters: en_US, en_UK and en_GB are tested before the bare "en", so "en_GB"
		// selects index 2 while "en_CA" falls to 1. A code matching none keeps index 0.
		if ( h.Lang.startsWith("fr") ) { //$NON-NLS-1$
			Index=0; 
		} else if ( h.Lang.startsWith("en_US") ) { //$NON-NLS-1$1
			Index=1;
		} else if ( h.Lang.startsWith("en_UK") ) { //$NON-NLS-1$
			Index=2;
		} else if ( h.Lang.startsWith("en_GB") ) { //$NON-NLS-1$
			Index=2;
		} else if ( h.Lang.startsWith("en") ) { //$NON-NLS-1$
			Index=1;
		} else if ( h.Lang.startsWith("de") ) { //$NON-NLS-1$
			Index=3;
		} else if ( h.Lang.startsWith("it") ) { //$NON-NLS-1$
			Index=4;
		} else if ( h.Lang.startsWith("es") ) { //$NON-NLS-1$
			Index=5;
		} else if ( h.Lang.startsWith("nl") ) { //$NON-NLS-1$
			Index=6;
		}
        
		ComboLang.setSelectedIndex(Index);
		
		if (Valider==null) Valider= new JButton(h.gRS("ValiderMenu")); //$NON-NLS-1$
		if (Annuler==null) Annuler= new JButton(h.gRS("AnnulerMenu")); //$NON-NLS-1$
		
		add(Valider);
		add(Annuler);		
		Valider.setLocation(220,80);
		Valider.setSize(156,21);
		Annuler.setLocation(220,110);
		Annuler.setSize(156,21);
		
		//Evenement
		enableEvents();
		// Static, so it stays true for every later instance once any dialog has been built.
		initialized=true;
	}

	// Resolves the path relative to this class. A missing resource is reported on standard error
	// and gives null.
	protected static ImageIcon createImageIcon(String path) {
        java.net.URL imgURL = ZDialogLang.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            System.err.println("Couldn't find file: " + path); //$NON-NLS-1$
            return null;
        }
     }
	//Certaines actions necessitent le lancement de la procedure actionPerformed
	public void enableEvents() {
		Valider.addActionListener(this);
		Annuler.addActionListener(this);
	}

	/**
	 * Une action aété effectuée
	 * 
	 * @param e evenement declanche
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == Valider) {
			OK_Click();
		} else if (e.getSource() == Annuler) {
			Annuler_Click();
		}
	}
	class ComboBoxRenderer extends JLabel implements ListCellRenderer {
		private Font uhOhFont;
		
		public ComboBoxRenderer() {
			setOpaque(true);
			setHorizontalAlignment(CENTER);
			setVerticalAlignment(CENTER);
		}

		public Component getListCellRendererComponent(
					      JList list,
					      Object value,
					      int index,
					      boolean isSelected,
					      boolean cellHasFocus)
		{
			// value is one of the Integer items placed in the combo at construction, used directly
			// as an index into images.
			int selectedIndex = ((Integer)value).intValue();
			
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			ImageIcon icon = images[selectedIndex];
			String pet = images[selectedIndex].getDescription();
			
			setIcon(icon);
			if (icon != null) {
				setText(pet);
				setFont(list.getFont());
			} else {
				setUhOhText(pet + " (no image available)", //$NON-NLS-1$
					        list.getFont());
			}

			return this;
		}
		//Set the font and text when no image was found.
		protected void setUhOhText(String uhOhText, Font normalFont) {
			// The italic font is derived on first use and cached for later cells.
			if (uhOhFont == null) { 
				uhOhFont = normalFont.deriveFont(Font.ITALIC);
			}
			setFont(uhOhFont);
			setText(uhOhText);
		}
	
	}
}
