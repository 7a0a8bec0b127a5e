/*
 * A Swing side panel that lists the partitions stored in the Dico table, previews the chosen one
 * in a 121x160 image and applies it to the main drawing panel. LecturePartitions builds the list
 * of names. ListPartitions_Click loads the chosen row's Type2ouPlus, TypeOrientation, TypeLigne
 * and TypeDivision into fields, picks a drawing routine from Type2ouPlus and shows the matching
 * controls. The colour, count and line-type handlers then redraw the preview from those same
 * fields. The Appliquer button, or a click on the preview, calls OK_Click to draw on the main
 * panel. The shared flag ActiverClick is cleared while code fills or selects controls, so the
 * events this raises do not trigger redraws.
 */
package pan;

import herald.Dessin;
import herald.Herald8;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import mod.ModBlasPlus2Div;
import mod.ModChevron;
import mod.ModEcartele;
import mod.ModJumelle;
import mod.ModPartSuite;
import mod.ModPartition;

/**
 * Listens both for action events from the two combos and the Appliquer button and for item events
 * from the line-type radio buttons. All of its geometry is absolute because the layout is set to
 * null in initialize.
 */
public class PanneauPartition extends JPanel implements ActionListener, ItemListener{

	/**
	 * Kept only so that ListPartitions_Click can call Pointeur on it once a partition has been
	 * drawn.
	 */
	Herald8 h;
	

	/** indice de la partition sélectionnée dans la liste */
	public int IndexPart = 0;

	String NomFichier;

	String LeNumeroAuto;

	/** l'image associée à la partition */
	BufferedImage MonImage;
	

	/**
	 * Read just before every drawing, in each handler, so that Dessin.DessinerOmbre always follows
	 * the box as it stands when the preview or the applied figure is drawn.
	 */
	JCheckBox isOmbreCheckBox;
	/** 0 partition, 1 plus de 2 divisions, 2 chevron, 3 écartelé, 4 jumelle */
	int Type2ouPlus = 0; 
	/**
	 * Filled from the Dico row in ListPartitions_Click, together with the other Type fields. All
	 * four are kept between events, so the colour, count and line-type handlers can redraw the
	 * same partition without querying the database again.
	 */
	int TypeOrientation = 0; 
	/** de 0 à 13 */
	int TypeLigne = 0; 
	/**
	 * Passed unchanged to the drawing routine. For Type2ouPlus 1 it also decides which line
	 * options are shown: values 6 to 10 show FrameDent.
	 */
	int TypeDivision = 0;
	

	/**
	 * The sousgroupe name last passed to ListPartitions_Click. It is sent to every drawing routine
	 * and is empty until a partition has been chosen.
	 */
	String PartitionChoisie = "";
	/**
	 * Guard flag. actionPerformed and the *_Click handlers do nothing while it is false. Code sets
	 * it to false around removeAllItems, setSelectedIndex and setSelected, so that filling
	 * controls does not redraw or reapply anything.
	 */
	boolean ActiverClick = false;

	
	/**
	 * Puts every created line-type radio button in one group, so that selecting one deselects the
	 * others and produces a DESELECTED event that itemStateChanged ignores.
	 */
	private javax.swing.ButtonGroup Groupe = new ButtonGroup();

	/**
	 * Not added to the panel in the code shown.
	 */
	public JPanel PictureAI = new JPanel();

	// __Texte fixe_______________________________________________

	
	public JLabel Label3 = new JLabel();
	JScrollPane scrollPane;
	public JTextArea MessageDefinition = new JTextArea();

	
	public JLabel Label5 = new JLabel();
	public JLabel Label6 = new JLabel();
	/** le cadre qui contient les options de type de ligne */
	public JPanel FrameDent = new JPanel();
	
	/** ComboBox des couleurs des partitions **/
	public JComboBox ComboCoulPart = new JComboBox();

	/** Cadre formes inclus dans PictureContenu */
	public JPanel CadreForm = new JPanel();
	
	
	public JPanel PictureContenu = new JPanel();
	public JComboBox ComboCoulPartCoul = new JComboBox();
	
	/** Liste des noms des partitions **/
	public JList ListPartition = new JList();
	
	// fin des textes fixes	*************************************

	
	/*** Nombre de pièces selon le type de Combo* ***/
	public JComboBox ComboNb = new JComboBox();

	/*** Frame qui contient le ComboNb, visible ou non selon le type de Combo * ***/
	public JPanel FrameNb = new JPanel();
	
	/**
	 * Holds the partition colour combo and its label, positioned at y 190 below FrameNb.
	 */
	public JPanel FramePartition = new JPanel();
	
	/** Bouton appliquer *************/
	public JButton OK = new JButton();

	
	public JPanel PictureMeubles = new JPanel();

	
	/** options de type de ligne **********************************  */
	
	public JRadioButton[] Option1 = new JRadioButton[16];

	public JPanel Image1 = new JPanel();
	public JLabel LabelImage0 = new JLabel();
	public JLabel Label15 = new JLabel();
	
	
	// ============================================================================
	public PanneauPartition(Herald8 H,int LargEcran, int HautEcran) {

		// The order of the calls below matters. initialize creates the Option1 buttons, and
		// enableEvents needs them to exist before it can attach listeners. InitCombo then fills
		// the colour list while ActiverClick is still false, and the flag is only switched on at
		// the end.
		h=H;
		// The preferred height of 2000 is much taller than the content, which ends near y 520, so
		// a surrounding scroll pane has room to scroll.
		setPreferredSize(new Dimension(360, 2000));

		// creation de l'image associée à la partition*****************************************

		MonImage = new BufferedImage(121, 160, BufferedImage.TYPE_INT_RGB);
		
		// Appuyeur treats a click on the preview as a press of Appliquer.
		addMouseListener(new Appuyeur());

		initialize();
		enableEvents();
		
		InitCombo();
		
		ActiverClick=true;
	}


	/**
	 * Draws the preview image at (20, 250). The y position clears the controls above it, which end
	 * with the shadow box at y 225 to 245. The hit box in Appuyeur uses the same rectangle.
	 */
	public void paintComponent(Graphics g) { // gère l'affichage de l'image
		int x = 0, y = 0;
		super.paintComponent(g);
		
		g.setColor(Color.white);
		g.drawRect(0, 0, this.getWidth(), this.getHeight());
		if (MonImage != null) {
			x = 20;
			y = 250;
			g.drawImage(MonImage, x, y, this);
		}
	}

	
	
	//*********************************************************

	
	// sélection des partitions de la table Dico (CodeMotCle=3) et les affecter à une liste
	public JList LecturePartitions(String MaPartition) { 
		// Returns a new JList holding the sousgroupe values of the CodeMotCle 3 rows, sorted, with
		// names ending in "_" left out. As a side effect it sets IndexPart to the position of
		// MaPartition among the kept names. For example, rows "A", "B_" and "C" with MaPartition
		// "C" give the list [A, C] and IndexPart 1. If no name matches, IndexPart stays 0.
		ResultSet Myrs = null;
		String Query;
		Statement stmt;
		
		
		// Reset first, so a partition that is not found leaves the selection at the top of the
		// list.
		IndexPart = 0;
		DefaultListModel sampleModel = new DefaultListModel();
		JList sampleJList = new JList();

		Query = "Select * from Dico where CodeMotCle=3 order by sousgroupe";

		int CptPart = 0;
		try {
			stmt = Herald8.conBr.createStatement();
			Myrs = stmt.executeQuery(Query);
			CptPart = 0;
			while (Myrs.next()) {
				String LocPartition = Myrs.getString("sousgroupe");
				if (!LocPartition.endsWith("_")) {
					// pas de composées

					if (LocPartition.equals(MaPartition)) {
						// CptPart counts only the kept names, so the index matches the position in
						// the returned list rather than the row number in the result set.
						IndexPart = CptPart;
					}
					sampleModel.addElement(LocPartition);
					CptPart++;
				}
			}
			Myrs.close();
			stmt.close();

			// With no kept rows, or after an SQLException, the caller receives the empty JList
			// created above, never null.
			if (CptPart > 0) {
				sampleJList = new JList(sampleModel);
			}
			return (sampleJList);
		} catch (SQLException e) {
			// traiter l'exception
			JOptionPane.showMessageDialog(null, "Erreur " + e.getMessage()
					+ " " + Query, "connexion", JOptionPane.WARNING_MESSAGE);
		}

		return sampleJList;

	}

	/**
	 * Handles a choice from the partition list. It redraws the preview for LaPartition,
	 * reconfigures the line, count and colour controls for that partition's type, and enables
	 * Appliquer. The four Type fields it loads are reused by every later handler until the next
	 * call.
	 */
	public void ListPartitions_Click(String LaPartition) {
		
		
		Dessin.DessinerOmbre=false;
		if (isOmbreCheckBox.isSelected()) Dessin.DessinerOmbre=true;
		
		// The colour is taken from the combo before drawing, so the preview uses the tincture
		// currently selected.
		int IndCouleur = ChoisirCouleur();
		Herald8.PubCoulPartition = Herald8.TabColor[IndCouleur];
		
		
		ResultSet Myrs = null;
		String Query;
		PreparedStatement stmt = null;

		
		
		// The six drawing helpers on Herald8.PanneauDessin are created on first use only, and each
		// one after the first receives the same ModPartition instance mp. That is why mp must be
		// created first.
		if (Herald8.PanneauDessin.mp==null)
			Herald8.PanneauDessin.mp= new ModPartition(Herald8.PanneauDessin);
		
		if (Herald8.PanneauDessin.modblasplus2div==null)
			Herald8.PanneauDessin.modblasplus2div= new ModBlasPlus2Div(Herald8.PanneauDessin,Herald8.PanneauDessin.mp);
		
		if (Herald8.PanneauDessin.modpartsuite==null)
			Herald8.PanneauDessin.modpartsuite= new ModPartSuite(Herald8.PanneauDessin,Herald8.PanneauDessin.mp);
		
		if (Herald8.PanneauDessin.modchevron==null)
			Herald8.PanneauDessin.modchevron= new ModChevron(Herald8.PanneauDessin,Herald8.PanneauDessin.mp);
		
		if (Herald8.PanneauDessin.modjumelle==null)
			Herald8.PanneauDessin.modjumelle= new ModJumelle(Herald8.PanneauDessin,Herald8.PanneauDessin.mp);
		
		
		if (Herald8.PanneauDessin.modecartele==null)
			Herald8.PanneauDessin.modecartele= new ModEcartele(Herald8.PanneauDessin,Herald8.PanneauDessin.mp);
		
		
		PartitionChoisie = LaPartition;// fct de la liste
		ActiverClick=false;
		// The scale from the template width to the preview. The numerator is 121 - 1 = 120.0; for
		// example, a LargeurBlasGabarit of 600 would give 0.2. The 1. forces floating-point
		// division.
		Herald8.RapportPartition=(MonImage.getWidth()-1.)/Herald8.LargeurBlasGabarit;
		// The preview paths set PetitePart to 0. OK_Click sets it to 2 before drawing with a null
		// Graphics.
		Herald8.PetitePart=0;

		// Both flags are cleared before drawing. OK_Click later adds NewFigure to the figures only
		// if NouveauMeuble has become true.
		ModPartition.NouveauMeuble = false;
		ModPartition.NouveauChemin = false;

		// Each redraw starts from a white image with the background hatching, so nothing from the
		// previous partition is left behind.
		Graphics2D gP = (Graphics2D) MonImage.getGraphics();
		gP.setColor(Color.white);
		gP.fillRect(0, 0, MonImage.getWidth(), MonImage.getHeight());
		ModPartition.TracerFond(gP); // hachures

		Query = "Select * from Dico where "
			+ " sousgroupe= ? ";

		
		int i = 0;
		try {
			stmt = Herald8.conBr.prepareStatement(Query);
			stmt.setString(1, PartitionChoisie);

			Myrs = stmt.executeQuery();
			
			

			i = 0;
			// Only the first row with this sousgroupe is used. If there is none, the fields keep
			// their previous values and the controls are left as they were.
			if (Myrs.next()) {

				Type2ouPlus = Myrs.getInt("Type2ouPlus");
				TypeOrientation = Myrs.getInt("TypeOrientation");
				TypeLigne = Myrs.getInt("TypeLigne");
				TypeDivision = Myrs.getInt("TypeDivision");
				String msgInfo = PartitionChoisie;
				if (Myrs.getString("Definition")!=null) 
						msgInfo = msgInfo + "\n" +Myrs.getString("Definition");	
				MessageDefinition.setText(msgInfo);
				
				
				// The stored piece count is placed in the shared static, where InitComboNb uses it
				// to preselect the count combo.
				ModPartition.PublicComboNb = Myrs.getInt("ComboNb");
				System.out.println(msgInfo + "  Type2ouPlus=" + Type2ouPlus
						+ " TypeOrientation= " + TypeOrientation
						+ "  TypeLigne= " + TypeLigne + " TypeDivision="
						+ TypeDivision);

				
				// Each Type2ouPlus value from 0 to 4 selects one drawing routine. Any other value
				// draws nothing beyond the background and leaves FrameDent as it was.
				if (Type2ouPlus==0){
					ModPartition.TracerBlason(TypeOrientation, TypeLigne,
							TypeDivision, gP, PartitionChoisie);
					
				
					// A simple partition shows line types 0 to 6, 8 and 9 and hides 10 to 13.
					// Buttons 0, 1 and 2 are not touched here and keep the visibility they were
					// given in initialize.
					FrameDent.setVisible(true);
					Option1[3].setVisible(true);
					Option1[4].setVisible(true);
					Option1[5].setVisible(true);
					Option1[6].setVisible(true);
					Option1[8].setVisible(true);
					Option1[9].setVisible(true);
					Option1[10].setVisible(false);
					Option1[11].setVisible(false);
					Option1[12].setVisible(false);
					Option1[13].setVisible(false);
					
					
					
				}else 
				
					if (Type2ouPlus==1){
						ModBlasPlus2Div.TracerBlasonPlus2Div(TypeOrientation, TypeLigne,TypeDivision, gP, PartitionChoisie);	
						
						// For Type2ouPlus 1, only divisions 6 to 10 offer line types. Divisions 6,
						// 7 and 8 get the same set as type 0, while 9 and 10 hide everything
						// except buttons 0, 1 and 2.
						if (TypeDivision>=6 && TypeDivision<=10){
							FrameDent.setVisible(true);
							if (TypeDivision<9){
								Option1[3].setVisible(true);
								Option1[4].setVisible(true);
								Option1[5].setVisible(true);
								Option1[6].setVisible(true);
								Option1[8].setVisible(true);
								Option1[9].setVisible(true);
								Option1[10].setVisible(false);
								Option1[11].setVisible(false);
								Option1[12].setVisible(false);
								Option1[13].setVisible(false);
							}
							else{
								
								Option1[3].setVisible(false);
								Option1[4].setVisible(false);
								Option1[5].setVisible(false);
								Option1[6].setVisible(false);
								Option1[8].setVisible(false);
								Option1[9].setVisible(false);
								Option1[10].setVisible(false);
								Option1[11].setVisible(false);
								Option1[12].setVisible(false);
								Option1[13].setVisible(false);
								
							}
							
							// Division 6 with orientation 1 adds types 10 to 13 on top of the set
							// shown above.
							if (TypeDivision==6 && TypeOrientation==1){
								Option1[10].setVisible(true);
								Option1[11].setVisible(true);
								Option1[12].setVisible(true);
								Option1[13].setVisible(true);
								
							}
							
							// The radio button is synchronised with TypeLigne while the guard is
							// off, so the resulting item event reaches Option1_Click and returns
							// without redrawing.
							ActiverClick=false;
							Option1[TypeLigne].setSelected(true);
							ActiverClick=true;
							
							
						}
						else FrameDent.setVisible(false);
					}
					else 
						
						if (Type2ouPlus==2){
							ModChevron.TracerBlasonChevron(TypeOrientation, TypeLigne, TypeDivision,gP, PartitionChoisie);	
						
							
							FrameDent.setVisible(false);
						}
						else 
							if (Type2ouPlus==3){
								ModPartSuite.TracerBlasonEcartele(TypeOrientation, TypeLigne, TypeDivision,gP, PartitionChoisie);	
							
								
								FrameDent.setVisible(false);
							}
							else 
								if (Type2ouPlus==4){
									ModJumelle.TracerBlasonJum(TypeOrientation, TypeLigne, TypeDivision,gP, PartitionChoisie);	
									
									
									FrameDent.setVisible(false);
								}
				
				
				
				OK.setVisible(true);
				OK.setEnabled(true);
				
				OK.setEnabled(true);
				
				FramePartition.setVisible(true);
				FrameNb.setVisible(true);
				// The count combo is rebuilt only when PublicTypeCombo is non-zero at this point.
				// Otherwise FrameNb stays visible with whatever items it held before.
				if (ModPartition.PublicTypeCombo!=0)InitComboNb();
				
				i++;

			}
			Myrs.close();

		} catch (SQLException e) {
			// traiter l'exception
			JOptionPane.showMessageDialog(null, "Erreur " + e.getMessage()
					+ " " + Query, "connexion", JOptionPane.WARNING_MESSAGE);
			
		} finally {
			// fermer la requête, ce qui ferme aussi son jeu de résultats
			if (stmt != null) try { stmt.close(); } catch (SQLException e) { }
		}

		// The guard is switched back on at the end, so later user actions on the controls are
		// handled again.
		ActiverClick=true;
		h.Pointeur();
		this.repaint();

	}

	/**
	 * initialisation des valeurs du combo selon le type de combo
	 * 
	 */
	private void InitComboNb(){
		// Rebuilds ComboNb for ModPartition.PublicTypeCombo and preselects
		// ModPartition.PublicComboNb. The guard stays off throughout, so removing and selecting
		// items does not call ComboNb_Click.
		ActiverClick=false;

		int IndTrouve = 0;

		int k = 0;
		// Type 0 means the partition has no count: the frame is hidden and the combo contents are
		// left untouched.
		if (ModPartition.PublicTypeCombo==0){
		
			// pas de combo
			FrameNb.setVisible(false);return;
		}
		else{
			if (ModPartition.PublicTypeCombo!=0)
				FrameNb.setVisible(true);
		}
		
		if (ModPartition.PublicTypeCombo==1){
			// 3 premiers chiffres
			ComboNb.removeAllItems();
			ComboNb.addItem(new String("1"));

			ComboNb.addItem(new String("2"));

			ComboNb.addItem(new String("3"));

			
		}else
			
		if (ModPartition.PublicTypeCombo==2){
		
			// 4 chiffres
			ComboNb.removeAllItems();
			ComboNb.addItem(new String("1"));

			ComboNb.addItem(new String("2"));

			ComboNb.addItem(new String("3"));

			ComboNb.addItem(new String("4"));

		}else
			
		if (ModPartition.PublicTypeCombo==3){
			// 4 chiffres par 2
			ComboNb.removeAllItems();
			ComboNb.addItem(new String("4"));

			ComboNb.addItem(new String("6"));

			ComboNb.addItem(new String("8"));

			ComboNb.addItem(new String("10"));

			
		}else
		if (ModPartition.PublicTypeCombo==4){
		
			// 6 premiers chiffres
			ComboNb.removeAllItems();
			ComboNb.addItem(new String("1"));

			ComboNb.addItem(new String("2"));

			ComboNb.addItem(new String("3"));

			ComboNb.addItem(new String("4"));

			ComboNb.addItem(new String("5"));

			ComboNb.addItem(new String("6"));

			
			
		}
		// Types 5, 6 and 7 use separate if statements, but since the values are exclusive, at most
		// one list is built.
		if (ModPartition.PublicTypeCombo==5){
		
			// 10 ou 12
			ComboNb.removeAllItems();
			ComboNb.addItem(new String("10"));

			ComboNb.addItem(new String("12"));

			
			
		}
		if (ModPartition.PublicTypeCombo==6){
		
			// 3 ou 5 elts
			ComboNb.removeAllItems();
			ComboNb.addItem(new String("3"));

			ComboNb.addItem(new String("5"));

			
			
		}
		if (ModPartition.PublicTypeCombo==7){
		
			// 3 ou 5 ou 7
			ComboNb.removeAllItems();
			ComboNb.addItem(new String("3"));

			ComboNb.addItem(new String("5"));

			
			ComboNb.addItem(new String("7"));
			
		}
		
		 
		System.out.println(ModPartition.PublicComboNb);
		IndTrouve=0;
		// Finds the item whose text equals the stored count. For example, type 3 gives 4, 6, 8 and
		// 10, and a count of 8 gives IndTrouve 2. If no item matches, such as a count of 7 with
		// type 3, index 0 is selected.
		for (k = 0; k < ComboNb.getItemCount(); k++) {
			if (ComboNb.getItemAt(k).equals(String.valueOf(ModPartition.PublicComboNb))) {
				IndTrouve = k;
				break;
			}
		}
		System.out.println("IndTrouve " + IndTrouve);
		ActiverClick=false;
		ComboNb.setSelectedIndex(IndTrouve);
		ActiverClick = true;

		// Removing the listener before adding it keeps exactly one registration, however many
		// times this method runs.
		ComboNb.removeActionListener(this);
		ComboNb.addActionListener(this);
	}

	//=================================================
	public void actionPerformed(ActionEvent e) {
	// One guard covers all three sources. OK_Click can still be reached from Appuyeur, which does
	// not check ActiverClick.
	if (ActiverClick==true){
		// Processing when sub-item is clicked
		if (e.getSource() == ComboCoulPart) {
			ComboCoulPart_Click();
		} else if (e.getSource() == ComboNb) {
			
			ComboNb_Click();
			
		}else if (e.getSource() == OK) {
			OK_Click();
		}
	
	}

	}

	


	// ============================
	private void ComboCoulPart_Click() {
		// Redraws the preview in the newly chosen colour, using the partition and line type
		// already stored in the fields.
		int IndCouleur;

		if (ActiverClick==false) return;
		
		
		Dessin.DessinerOmbre=false;
		if (isOmbreCheckBox.isSelected()) Dessin.DessinerOmbre=true;
		
		IndCouleur = ChoisirCouleur();
		Herald8.PubCoulPartition = Herald8.TabColor[IndCouleur];
		// The redraw goes only to the preview image. Nothing is applied to the main panel until
		// OK_Click.
		Herald8.PetitePart=0;
		
		Graphics2D gP = (Graphics2D) MonImage.getGraphics();
		gP.setColor(Color.white);
		gP.fillRect(0, 0, MonImage.getWidth(), MonImage.getHeight());
		ModPartition.TracerFond(gP); // hachures

		if (Type2ouPlus==0)
				ModPartition.TracerBlason(TypeOrientation, TypeLigne, TypeDivision,gP, PartitionChoisie);
		else
			if (Type2ouPlus==1)
				ModBlasPlus2Div.TracerBlasonPlus2Div(TypeOrientation, TypeLigne, TypeDivision,gP, PartitionChoisie);
			else
				if (Type2ouPlus==2)
					ModChevron.TracerBlasonChevron(TypeOrientation, TypeLigne, TypeDivision,gP, PartitionChoisie);
				else
				if (Type2ouPlus==3)
					ModPartSuite.TracerBlasonEcartele(TypeOrientation, TypeLigne, TypeDivision,gP, PartitionChoisie);
				else
				if (Type2ouPlus==4)
					ModJumelle.TracerBlasonJum(TypeOrientation, TypeLigne, TypeDivision,gP, PartitionChoisie);
		
		
		this.repaint();
	
	}

	// ============================-- nombre de pieces d'une combo
	private void ComboNb_Click(){
		// Stores the selected count in ModPartition.PublicComboNb and redraws the preview with it.
		if (ActiverClick==false) return;
		
		
		Dessin.DessinerOmbre=false;
		if (isOmbreCheckBox.isSelected()) Dessin.DessinerOmbre=true;
		
		
		try {
			// An empty combo returns null, and parseInt rejects it with NumberFormatException,
			// which the catch swallows. In that case neither the count nor the preview changes.
			ModPartition.PublicComboNb=Integer.parseInt((String)ComboNb.getSelectedItem());
			System.out.println("  Herald8.PanneauDessin.mp.PublicComboNb= "+ModPartition.PublicComboNb);
			Herald8.PetitePart=0;
		
			Graphics2D gP = (Graphics2D) MonImage.getGraphics();
			gP.setColor(Color.white);
			gP.fillRect(0, 0, MonImage.getWidth(), MonImage.getHeight());
			ModPartition.TracerFond(gP); // hachures

			if (Type2ouPlus==0)
					ModPartition.TracerBlason(TypeOrientation, TypeLigne, TypeDivision,gP, PartitionChoisie);
			else
				if (Type2ouPlus==1)
					ModBlasPlus2Div.TracerBlasonPlus2Div(TypeOrientation, TypeLigne, TypeDivision,gP, PartitionChoisie);
				else
					if (Type2ouPlus==2)
						ModChevron.TracerBlasonChevron(TypeOrientation, TypeLigne, TypeDivision,gP, PartitionChoisie);
					else
					if (Type2ouPlus==3)
						ModPartSuite.TracerBlasonEcartele(TypeOrientation, TypeLigne, TypeDivision,gP, PartitionChoisie);
					else
					if (Type2ouPlus==4)
						ModJumelle.TracerBlasonJum(TypeOrientation, TypeLigne, TypeDivision,gP, PartitionChoisie);
			
			
			this.repaint();
		} catch (java.lang.NumberFormatException e) { }
		
	}

	
	// ============================
	public void enableEvents() {

		
		
		 // Listeners are attached to buttons 0 to 6 and 8 to 13. Calling this method a second time
		 // would register every listener twice.
		 Option1[0].addItemListener (this);
		 Option1[1].addItemListener (this);
		 Option1[2].addItemListener (this);
		 Option1[3].addItemListener (this);
		 Option1[4].addItemListener (this);
		 Option1[5].addItemListener (this);
		 Option1[6].addItemListener (this);
		 Option1[8].addItemListener (this);
		 Option1[9].addItemListener (this);
		 Option1[10].addItemListener (this);
		 Option1[11].addItemListener (this);
		 Option1[12].addItemListener (this);
		 Option1[13].addItemListener (this);
		
		ComboCoulPart.addActionListener(this);
		ComboNb.addActionListener(this);
		OK.addActionListener(this);
		
		
		 
	}

	// ===========================
	public void OK_Click(){
		// Applies the current partition to the main drawing. Unlike the preview paths, it sets
		// PetitePart to 2 and passes a null Graphics to the routine chosen by Type2ouPlus, then
		// calls CreerChemin.
		int IndCouleur;
		
		Herald8.PetitePart=2;
		
		IndCouleur = ChoisirCouleur();
		Herald8.PubCoulPartition = Herald8.TabColor[IndCouleur];
		
		Dessin.DessinerOmbre=false;
		if (isOmbreCheckBox.isSelected()) Dessin.DessinerOmbre=true;

	
	if (Type2ouPlus==0)
		ModPartition.TracerBlason(TypeOrientation, TypeLigne, TypeDivision,null, PartitionChoisie);
	else
		if (Type2ouPlus==1)
			ModBlasPlus2Div.TracerBlasonPlus2Div(TypeOrientation, TypeLigne, TypeDivision,null, PartitionChoisie);
		else
			if (Type2ouPlus==2)
				ModChevron.TracerBlasonChevron(TypeOrientation, TypeLigne, TypeDivision,null, PartitionChoisie);
			else
			if (Type2ouPlus==3)
				ModPartSuite.TracerBlasonEcartele(TypeOrientation, TypeLigne, TypeDivision,null, PartitionChoisie);	
			else
				if (Type2ouPlus==4)
					ModJumelle.TracerBlasonJum(TypeOrientation, TypeLigne, TypeDivision,null, PartitionChoisie);	
			
		
		
		
		
		// Runs after the drawing routine, so it works on the state that drawing call left in
		// ModPartition.
		ModPartition.CreerChemin();
		
		// A figure is added only when the drawing set NouveauMeuble. ListPartitions_Click cleared
		// it when the partition was chosen.
		if (ModPartition.NouveauMeuble)	Herald8.PanneauDessin.figures.add(Herald8.PanneauDessin.NewFigure);

		// LastFonc is reset before the main panel is repainted to show the result.
		Herald8.PanneauDessin.LastFonc = 0;
		Herald8.PanneauDessin.repaint();
	
	}
	//=====================================
	
	// choix du type de ligne
	private void Option1_Click(int index){
		
	// Stores the chosen line type and redraws the preview with it. The main drawing is left
	// unchanged until Appliquer.
	if (ActiverClick==false) return;
	
	
	Dessin.DessinerOmbre=false;
	if (isOmbreCheckBox.isSelected()) Dessin.DessinerOmbre=true;

		
			TypeLigne=index;
			
			Herald8.PetitePart=0;
	
			Graphics2D gP = (Graphics2D) MonImage.getGraphics();
			gP.setColor(Color.white);
			gP.fillRect(0, 0, MonImage.getWidth(), MonImage.getHeight());
			ModPartition.TracerFond(gP); // hachures

			if (Type2ouPlus==0)
					ModPartition.TracerBlason(TypeOrientation, TypeLigne, TypeDivision,gP, PartitionChoisie);
			else
				if (Type2ouPlus==1)
					ModBlasPlus2Div.TracerBlasonPlus2Div(TypeOrientation, TypeLigne, TypeDivision,gP, PartitionChoisie);
				else
					if (Type2ouPlus==2)
						ModChevron.TracerBlasonChevron(TypeOrientation, TypeLigne, TypeDivision,gP, PartitionChoisie);
					else
					if (Type2ouPlus==3)
						ModPartSuite.TracerBlasonEcartele(TypeOrientation, TypeLigne, TypeDivision,gP, PartitionChoisie);
					else
					if (Type2ouPlus==4)
						ModJumelle.TracerBlasonJum(TypeOrientation, TypeLigne, TypeDivision,gP, PartitionChoisie);
			
			
			this.repaint();
}

// ===========================
public void itemStateChanged(ItemEvent e) {
	
	// Only SELECTED events are forwarded. Selecting a button in Groupe also deselects the previous
	// one, and ignoring that second event keeps the redraw to one per change.
	if (e.getSource() == Option1[0] ) {
		if(e.getStateChange()==ItemEvent.SELECTED)
			 Option1_Click(0);
	}
	else if (e.getSource() == Option1[1] ) {
		if(e.getStateChange()==ItemEvent.SELECTED)
			 Option1_Click(1);
	}
	else if (e.getSource() == Option1[2] ) {
		if(e.getStateChange()==ItemEvent.SELECTED)
			 Option1_Click(2);
	}
	else if (e.getSource() == Option1[3] ) {
		if(e.getStateChange()==ItemEvent.SELECTED)
			 Option1_Click(3);
	}
	else if (e.getSource() == Option1[4] ) {
		if(e.getStateChange()==ItemEvent.SELECTED)
			 Option1_Click(4);
	}
	else if (e.getSource() == Option1[5] ) {
		if(e.getStateChange()==ItemEvent.SELECTED)
			 Option1_Click(5);
	}
	else if (e.getSource() == Option1[6] ) {
		if(e.getStateChange()==ItemEvent.SELECTED)
			 Option1_Click(6);
	}
	else if (e.getSource() == Option1[8] ) {
		if(e.getStateChange()==ItemEvent.SELECTED)
			 Option1_Click(8);
	}
	else if (e.getSource() == Option1[9] ) {
		if(e.getStateChange()==ItemEvent.SELECTED)
			 Option1_Click(9);
	}
	else if (e.getSource() == Option1[10] ) {
		if(e.getStateChange()==ItemEvent.SELECTED)
			 Option1_Click(10);
	}
	else if (e.getSource() == Option1[11] ) {
		if(e.getStateChange()==ItemEvent.SELECTED)
			 Option1_Click(11);
	}
	else if (e.getSource() == Option1[12] ) {
		if(e.getStateChange()==ItemEvent.SELECTED)
			 Option1_Click(12);
	}
	else if (e.getSource() == Option1[13] ) {
		if(e.getStateChange()==ItemEvent.SELECTED)
			 Option1_Click(13);
	}
	
	
}

	


	// ============================
	public void initialize() {

		// **************************************
		// Infos
		// **************************************

		this.setLayout(null);
		// The panel uses absolute positions from top to bottom: FrameDent at y 1, FrameNb at y
		// 140, FramePartition at y 190, the shadow box at y 225, the preview image at y 250 with
		// its 160-pixel height, and the definition text at y 420.
		this.setSize(589, 726);

		
		FrameDent.setLayout(null);
		this.add(FrameDent);
		FrameDent.setVisible(true);
		FrameDent.setLocation(1, 1);
		FrameDent.setSize(250, 150);
		
		// Only slots 0 to 13 of the 16-slot array are created. Option1[7] is created and grouped
		// but is not added to FrameDent.
		for(int i=0;i<14;i++)
			Option1[i]=new JRadioButton();
		
		
		FrameDent.add(Option1[6]);
		Option1[6].setText("ondé enté");
		Option1[6].setVisible(true);
		Option1[6].setLocation(8, 104);
		Option1[6].setSize(100, 17);

		FrameDent.add(Option1[0]);
		Option1[0].setText("simple");
		Option1[0].setVisible(true);
		Option1[0].setLocation(8, 8);
		Option1[0].setSize(100, 17);

		FrameDent.add(Option1[1]);
		Option1[1].setText("dentellé");
		Option1[1].setVisible(true);
		Option1[1].setLocation(8, 24);
		Option1[1].setSize(100, 17);

		FrameDent.add(Option1[2]);
		Option1[2].setText("ondé");
		Option1[2].setVisible(true);
		Option1[2].setLocation(8, 40);
		Option1[2].setSize(100, 17);

		FrameDent.add(Option1[3]);
		Option1[3].setText("engrélé");
		// Types 3 and 4 start hidden. ListPartitions_Click shows them only for the partition types
		// that allow them.
		Option1[3].setVisible(false);
		Option1[3].setLocation(8, 56);
		Option1[3].setSize(100, 17);

		FrameDent.add(Option1[4]);
		Option1[4].setText("denché");
		Option1[4].setVisible(false);
		Option1[4].setLocation(8, 72);
		Option1[4].setSize(100, 17);

		FrameDent.add(Option1[5]);
		Option1[5].setText("vivré émanché");
		Option1[5].setVisible(true);
		Option1[5].setLocation(8, 88);
		Option1[5].setSize(120, 17);

		FrameDent.add(Option1[8]);
		Option1[8].setText("écoté");
		Option1[8].setVisible(true);
		Option1[8].setLocation(150, 8);
		Option1[8].setSize(100, 17);

		FrameDent.add(Option1[10]);
		Option1[10].setText("bastillé");
		Option1[10].setVisible(true);
		Option1[10].setLocation(150, 40);
		Option1[10].setSize(100, 17);

		FrameDent.add(Option1[9]);
		Option1[9].setText("potencé");
		Option1[9].setVisible(true);
		Option1[9].setLocation(150, 24);
		Option1[9].setSize(100, 17);

		FrameDent.add(Option1[11]);
		Option1[11].setText("crenelé");
		Option1[11].setVisible(true);
		Option1[11].setLocation(150, 56);
		Option1[11].setSize(100, 17);

		FrameDent.add(Option1[12]);
		Option1[12].setText("bretessé");
		Option1[12].setVisible(true);
		Option1[12].setLocation(150, 72);
		Option1[12].setSize(100, 17);

		FrameDent.add(Option1[13]);
		Option1[13].setText("contre-bretessé");
		Option1[13].setVisible(true);
		Option1[13].setLocation(150, 88);
		Option1[13].setSize(150, 17);
		

		for(int i=0;i<14;i++){
			// Style 2 is Font.ITALIC.
			Option1[i].setFont(new java.awt.Font("SansSerif", 2, 10));
			Groupe.add(Option1[i]);
		}
		
		
		// ***************************************************************************
		// Variable
		// ****************************************************************************
		

		// rajouter le framenb à this
		this.add(FrameNb);
		FrameNb.setLayout(null);
		FrameNb.setVisible(true);
		FrameNb.setLocation(8, 140);
		FrameNb.setSize(300, 45);

		ComboNb.removeAllItems();
		FrameNb.add(ComboNb);
		ComboNb.setVisible(true);
		ComboNb.setLocation(128, 16);
		ComboNb.setSize(81, 21);
		
		// Gives the combo a default list of 1 to 4 before any partition is chosen. InitComboNb
		// later replaces it according to PublicTypeCombo.
		InitComboNb1();

		FrameNb.add(Label5);
		Label5.setText("Nombre :");
		Label5.setVisible(true);
		Label5.setLocation(0, 16);
		Label5.setSize(150, 17);

		
		this.add(FramePartition);
		FramePartition.setLayout(null);
		FramePartition.setVisible(true);
		FramePartition.setLocation(8, 190);
		FramePartition.setSize(217, 30);
		
		ComboCoulPart.removeAllItems();
		FramePartition.add(ComboCoulPart);
		ComboCoulPart.setVisible(true);
		ComboCoulPart.setLocation(128, 1);
		ComboCoulPart.setSize(81, 21);
		
		isOmbreCheckBox = new JCheckBox("Ombre", false);
		isOmbreCheckBox.setVisible(true);
		isOmbreCheckBox.setLocation(8, 225);
		isOmbreCheckBox.setSize(100, 20);
		this.add(isOmbreCheckBox);
		
		
		FramePartition.add(Label3);
		Label3.setText("Partition :");
		Label3.setVisible(true);
		Label3.setLocation(1, 1);
		Label3.setSize(150, 17);
		
		

		OK.setName("OK");
		this.add(OK);
		OK.setText("Appliquer");
		OK.setToolTipText("Appliquer");
		OK.setVisible(true);
		OK.setLocation(280, 16);
		OK.setSize(100, 21);

		PictureContenu.add(CadreForm);
		
		
		CadreForm.setVisible(true);
		CadreForm.setLocation(48, 0);
		CadreForm.setSize(257,257);
		
		
		
		MessageDefinition.setText("");
		// Définir le nombre de colonnes étant donné la police
		
        MessageDefinition.setColumns( 25 );
        // Activer le retour à la ligne automatique
        MessageDefinition.setEnabled(true);
        // With word wrap on and no horizontal scrolling needed, long definitions from the Dico row
        // wrap inside the 350-pixel scroll pane.
        MessageDefinition.setLineWrap( true );
        MessageDefinition.setWrapStyleWord( true );
        // Appliquer une couleur de texte
        MessageDefinition.setForeground(Color.blue);
        // Appliquer un design au texte
        MessageDefinition.setFont( new Font( "SansSerif", Font.BOLD, 10 ) );
        // Et mettre le tout dans un scroll
        scrollPane = new JScrollPane( MessageDefinition );
        // Placed at y 420, just below the preview, which occupies y 250 to 409.
        scrollPane.setLocation(10,420);
        scrollPane.setSize(350,100);
        // On insère le JScrollPane dans le panneau
        this.add(scrollPane);
	}


	private void InitCombo() {
		// Fills the nine tincture names while the guard is off, so that setSelectedIndex does not
		// trigger ComboCoulPart_Click during construction.
		ActiverClick=false;
		
		
		ComboCoulPart.removeAllItems();
		ComboCoulPart.addItem("gueules");
		ComboCoulPart.addItem("azur");
		ComboCoulPart.addItem("or");
		ComboCoulPart.addItem("sinople");
		ComboCoulPart.addItem("argent");
		ComboCoulPart.addItem("sable");
		ComboCoulPart.addItem("pourpre");
		ComboCoulPart.addItem("carnation");
		ComboCoulPart.addItem("blanc");
		// The initial selection is "or" at index 2, which ChoisirCouleur maps to TabColor[4].
		ComboCoulPart.setSelectedIndex(2);
		
		
		ActiverClick=true;
	}
	// correspondance entre l'indice du combo et l'indice dans Herald8.TabColor
	private int ChoisirCouleur() {
		// The combo order differs from the order of Herald8.TabColor. For example, index 3
		// "sinople" maps to 2 and index 4 "argent" maps to 5.
		int cc=0;
		switch (ComboCoulPart.getSelectedIndex()){
		case 0: cc=0; break;
		case 1: cc=1; break;
		case 2: cc=4; break;
		case 3: cc=2; break;
		case 4: cc=5; break;
		case 5: cc=3; break;
		case 6: cc=6; break;
		case 7: cc=7; break;
			
		
		}
		
		return cc;
	}
	
	

	private void InitComboNb1(){

		
		// Called from initialize, before enableEvents has registered the ActionListener. It also
		// ends by setting the guard to true, which InitCombo resets and sets again later.
		ActiverClick=false;
		
	
		// 4 premiers chiffres
		ComboNb.removeAllItems();
		ComboNb.addItem(new String("1"));

		ComboNb.addItem(new String("2"));

		ComboNb.addItem(new String("3"));

		ComboNb.addItem(new String("4"));

		// Preselects "1", the first entry of the default list.
		ComboNb.setSelectedIndex(0);

		
		FrameNb.setVisible(true);
		ActiverClick=true;
		
	}
	
	

	// ====================================
	class Appuyeur extends MouseAdapter {
		/**
		 * Any click on the panel arrives here, but only clicks inside the preview rectangle act.
		 */
		public void mouseClicked(MouseEvent me) {

			int indX = me.getX();
			int indY = me.getY();

			// A click inside x 21 to 140 (the width of the 121-pixel image drawn at x 20) and y
			// 251 to 409 applies the partition in the same way as the button.
			if (indX > 20 && indX < 141 && indY > 250 && indY < 410) OK_Click();
		}
	}
	
}
