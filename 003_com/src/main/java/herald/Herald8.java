/*
 * Main window of a heraldic drawing editor. It builds the menus, tool bars, tabbed side panels and
 * the central Dessin panel, then routes every menu, button and combo event through actionPerformed
 * and stateChanged to the methods that open, edit, colour and save drawings. Most state lives in
 * static fields (TypeBl, TypeRemplir, Pal, the TabColor tables, PanneauDessin, the shared combos
 * and guard flags), so the panels and dialogs created here can read and change it. The constructor
 * fixes the start-up order: preferences and resource bundle, menus, colour tables, widgets, zoom,
 * document folders, then the dictionary and blason databases opened over JDBC, and only then the
 * frame is shown. Each opening path sets TypeOuv, TypeBl and the fill mode before handing the file
 * to Dessin, and clears the selection and dirty afterwards.
 */
package herald;

import bitmap.OuvrirBitmap;

import code.FrmEnreg;
import code.prefs;

import dialog.ExportJpg;
import dialog.ExportPng;
import dialog.FilePreviewer;
import dialog.FilePreviewerMb;
import dialog.FrmEtoile;
import dialog.filtre;
import dialog.printer2;

import editbitmap.TerpPaint;

import io.ClNouveauMdb;
import io.ExampleFileFilter;
import io.FileIO;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.jar.JarInputStream;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileSystemView;

import options.ClOptions;

import pan.PanneauEcarteler;
import pan.PanneauFigure;
import pan.PanneauForme;
import pan.PanneauListeBlasons;
import pan.PanneauMeubles2;
import pan.PanneauMultiplier;
import pan.PanneauPalette;
import pan.PanneauPartition;
import pan.PanneauSemer;
import pan.PanneauTexte;

import texture.Textur;

public class Herald8 extends JFrame implements ActionListener,ChangeListener,KeyListener
{
    /**
     * Model behind the ListMeubles list built in Init1. Being static, the same instance is shared
     * by every Herald8 and by any class that fills it.
     */
    public static DefaultListModel sampleModel = new DefaultListModel();
    public boolean appli=false;
    /**
     * Read by OuvrirAIouSVG and OuvrirBlDansOrn and compared with BL (0) and ORN (1). With the
     * starting value -1 neither branch runs, and OuvrirAIouSVG then reports an opening error
     * instead of loading.
     */
    public static int ficBlouOrn=-1;
    /**
     * Stroke width chosen in boxWidthBorder. Combo indices 0..4 map to 1, 1.5, 2, 2.5 and 3, so
     * this default of 1.5 matches index 1, which InitKZoom selects at start-up.
     */
    public static double EpCrayon=1.5;
	// affichage de la grille
	public boolean AffGrille=false;
	/**
	 * AffHachures and shadow act as two exclusive display modes. The "hachures" command clears
	 * shadow, "OmbrePortee" clears AffHachures, and BtnHachuresOmbre clears both. LastHachures and
	 * Lastshadow hold the previous state that each toggle inverts.
	 */
	public static boolean AffHachures=false;
	private boolean LastHachures=false;
	private boolean Lastshadow=false;
	public static int TestText=0;

	// gabarit choisi par l'utilisateur
	public static String gabarit="ecu_francais_moderne.svg";
	public static boolean FondBlDansOrn=false;
	public static String SousGroupeLoc="";
	public static String GroupeLoc="";
	public static String Epaisseur="";
	// gabarit ecartele
	public static float RapportYEcartele=1;
	// affichage dans la base DeltaPos est une correction
	public static int DeltaPos=20;
	/**
	 * Vertical offsets that Caracteristique resets for each gabarit. For example, both become 70
	 * for a name starting with "ecu_suisse", while the bottom offset is 60 by default.
	 */
	public static int DeltaPosBottom=20;
	// mode remplissage des figures
	public static boolean ModeClip=true;
	// (0:blason)(1:ornements)(2:ouvrir meubles dans un blason)
	// (3:ouvrir meubles pour un ornement)(4:ouvrir blason pour un ornement)
	// (5:ajouter un contour)(6:importer un meuble)
	public static int TypeOuv=0;
	/**
	 * TypeOuv takes these values just before each opening path runs. ImportMb sets IMPMB,
	 * OuvrirAIouSVG sets OUVBL or OUVORN, OuvrirBlDansOrn sets OUVBLDANSORN or OUVORN, and
	 * NouveauBlason1 sets OUVBL for a new blason.
	 */
	public static final int OUVBL =0;
	public static final int OUVORN =1;
	public static final int OUVMBDANSBL =2;
	public static final int OUVMBDANSORN =3;
	public static final int OUVBLDANSORN =4;
	public static final int AJTCONTOUR =5;
	public static final int IMPMB =6;
	public boolean importMbdansOrn=false;
	// 0 blason 1 ornement
	public static int TypeBl=0;
	/**
	 * Values of TypeBl. The same numbers are also the indices of the two box3d entries and the
	 * values expected in ficBlouOrn.
	 */
	public static final int BL=0;
	public static final int ORN=1;

	/**
	 * Current fill mode, one of DEGRADE, UNI or TEXTURE. It is loaded from prefs in the
	 * constructor, saved again in Fermer, and mirrored on the texture tool bar by InitBtnRemplir.
	 */
	public static int TypeRemplir=1;
	public static int DEGRADE=0;
	public static int UNI=1;
	public static int TEXTURE=2;

	/**
	 * Passed as the first argument to box3d.setSelectedIndex in setbox3d: TypeBl BL selects BLPLAT
	 * (0) and ORN selects BL3D (1). OuvrirBlason also passes BLPLAT as the drawing type for a flat
	 * blason.
	 */
	public static final int BLPLAT=0;
	public static final int BL3D=1;
	/**
	 * Icons for the box3d rows, parallel to petStrings. An entry stays null when its resource is
	 * not found, and the renderer then falls back to italic text.
	 */
	ImageIcon[] images;
	String[] petStrings = { "blason", "ornements" };
	/**
	 * Its items are the Integers 0 and 1, which ComboBoxRenderer turns into an icon and a label.
	 * Choosing an entry switches between blason and ornement mode through box3d_Click.
	 */
	static JComboBox box3d;
    public boolean debug=false;
    /**
     * Size in pixels of an ornement drawing. The same 1800 and 1400 appear as literals in
     * InitKZoom when it picks the default ornement zoom.
     */
    public static int LARGORN=1800;
    public static int HAUTORN=1400;
    /**
     * Palette index: 0 selects the SVG colours, 1 the AI colours and 2 the user colours.
     * InitCouleur copies the matching entries into TabColor, and Fermer saves the value to prefs.
     */
    public static int Pal=2;
    /**
     * VersComp and VersEnreg together gate saving, printing preview, the export menu items and the
     * save button. Any of these actions is allowed only when at least one flag is true.
     */
    public static boolean VersComp=false;
    public static boolean VersEnreg=false;
    public boolean VersMaj = false;

	/**
	 * Rebuilt by OuvrirRes and gRS: a Lang starting with "en" gives en_UK, anything else fr_FR.
	 */
	private Locale Locale1  = new Locale("fr", "FR");
    /**
     * Set to "doc" or "app" by the MesMbBitmapDoc and MesMbBitmap commands just before ImportMb
     * runs.
     */
    public static String docouapp = "doc";
    public static Textur Cltextur;
    JCheckBox fastRenderingCheck = new JCheckBox("Rapide") ;


    public static int counter=0;
    /**
     * File name of the blason database currently open. OuvBaseBl and OuvBaseOrn compare it with
     * the requested name so that an already open base is not reopened.
     */
    public static String LaBase="";
    String RepBlasonsCoul="images";
    String RepBlasonsNB="imagesnb";

    public boolean Evaluat=false;
    public String NumVersion="2";
    public printer2 ourPrinter;

    /**
     * Bundle for menu and tab labels. It is loaded by OuvrirRes, or lazily by gRS when it is still
     * null.
     */
    public static ResourceBundle resources = null;
    public String Lang = "";
    public boolean MbPng=false;
    public boolean MbGT=false;

    ExampleFileFilter filter;
    /**
     * Set by colour and opening changes, cleared after a successful save or a fresh document.
     * Fermer offers to save while it is true.
     */
    public static boolean dirty = false;
    public static boolean shadow = false;

    public static int CptTables=0;
    /**
     * Connection to the user's blason database. OuvrirMesBlasonsDriver opens it and FermerBase
     * closes it before another base is opened.
     */
    public static Connection conBrArmorial=null;


    File BaseEnCours;

    /**
     * The "genheral" folder under the platform's default documents directory. CreerDocument
     * creates it together with its subfolders.
     */
    public static File baseDirMesDocuments;
    public static File baseDir;
    /**
     * The mdb subfolder where RecopierBase and OuvrirBaseMesBlasons look for database files.
     * CreerDocument must have set it before either runs, which the constructor's order ensures.
     */
    private File outDirmdb;
    public File outDirimages;
    public File outDirorn;
    public File outDirmeubles;

    public static String Repblasons="images";
    public static String RepOrn="ornements";
    public String NomFicListeBl="";


    /**
     * Category and index combos shown in FrameBl on the meubles tab. Their listeners return early
     * while ActiverClickCombog or ActiverClickJList is false.
     */
    public static JComboBox Combog=new JComboBox();
    public static JComboBox ComboIndex=new JComboBox();


    static JComboBox boxWidthBorder;
  	public static JComboBox boxZoom;
    public static JLabel StatusBar;
    public static JLabel StatusBar2;
    /**
     * Guard flags. Code sets one to false around programmatic changes to a list or combo so that
     * the matching handler returns at once instead of reloading panels, then sets it back to true.
     */
    public static boolean ActiverClickJList=true;
    public static boolean ActiverClickCoul=true;
    public static boolean ActiverClickCombog=true;
    /**
     * Guards boxZoom, boxWidthBorder and box3d. setbox3d and InitKZoom clear it while they select
     * entries in code.
     */
    private static boolean ActiverClick=true;
    private static final long serialVersionUID = 1L;

/**
 * Connection to the dictionary database opened by OuvrirDico. It stays null when dico/dico.mdb is
 * not found.
 */
public static Connection conBr=null;

//Panneau Menu
public static int TypeBlasonP=0; //0 blason 1 ornement
/**
 * Values of PanneauDessin.Fonc, the active tool. Menu commands switch between them, and
 * CurseurPointeur drops any drawing tool back to SELECT.
 */
public static final int SELECT =0;
private static final int ROTATION =1;
private static final int DETAIL =2;
private static final int BEZIER =3;
private static final int RECTANGLE =20;
private static final int ELLIPSE =19;
private static final int POLYGON =21;
public static final int COLORBITMAP =30;


/**
 * Colour indices into the 20-slot TabColor tables: 0..7 are the tinctures, 8..14 black and greys,
 * and 15 white. ChangerRepl and ChangerFourrure use the CARNATION and BLANC bounds to tell
 * tinctures and furs from neutral colours.
 */
public static final int GUEULES =0;
public static final int AZUR =1;
public static final int SINOPLE =2;
public static final int SABLE =3;
public static final int OR =4;
public static final int ARGENT =5;
public static final int POURPRE =6;
public static final int CARNATION =7;
public static final int NOIR =8;
public static final int GRIS =9;
public static final int GRIS1 =10;
public static final int GRIS2 =11;
public static final int GRIS3 =12;
public static final int GRIS4 =13;
public static final int GRIS5 =14;
public static final int BLANC =15;

/**
 * Fur indices, placed after BLANC. ChangerFourrure stores them in a figure's colour index just
 * like a tincture.
 */
public static int HERMINE=16;
public static int CONTREHERMINE=17;
public static int VAIR=18;
public static int CONTREVAIR=19;
public static int VAIRNB=20;
public static int CONTREVAIRNB=21;

/**
 * Main and detail colours set from Combo1Coul and Combo2Coul by ChoisirCouleur and
 * ChoisirCouleur2. Their defaults match those combos' initial selections, or and gueules.
 */
public static int Coul1=OR;
public static int Coul2=GUEULES;

/**
 * Inner box and template size of the blason shape. Caracteristique overwrites all of them whenever
 * a blason is opened or created.
 */
public static int InterieurBlasLeft=1;
public static int InterieurBlasTop=1;
public static int InterieurBlasRight=602;
public static int InterieurBlasBottom=660;
public static int LargeurBlasGabarit=603;
public static int HauteurBlasGabarit=763;


// partition
public static int PetitePart=0;
public static double RapportPartition;
public static Color PubCoulPartition = new Color(252, 239, 60);
public static int PublicComboNb = 1;

	private ClToolBar BarreBouton;
    /**
     * Colour tool bar. Entry 27 shows the OmbrePortee state and entry 28 the hachures state
     * through a lowered or raised bevel border.
     */
    public static ClToolBarCouleur BarreBoutonCouleur;
    public static ClToolBarTexture BarreBoutonTexture;
    public static JLabel LabelCouleur ;


    public JPanel BarreNord;
    public JPanel BarreSud;
    public JPanel BarreEst;

    /**
     * The tab constants below are positions in this pane. They hold only because Init1 adds the
     * tabs in the same order, and setSelectedIndex, setEnabledAt and setComponentAt all rely on
     * that.
     */
    public static JTabbedPane tabbedpane1;
	private static final int LISTE = 0;
	public static final int FORME = 1;
    public static final int MEUBLES = 2;
    public static final int FIGURES =  3;
    private static final int PALETTE = 4;
    public static final int PARTITION=5;
	private static final int MULTIPLIER = 6;
	private static final int SEMER = 7;
	private static final int ECARTELER = 8;

	JPanel PanneauDroite;
	public PanneauTexte panneautexte;

    /**
     * Keys passed through gRS for the tab titles. UpdMenu indexes this array by tab position, so
     * it must keep one entry per tab.
     */
    private static final String [] TabTitles1= {"Liste","Forme","Dessins","Objet","Palette","Partition","Multiplier","Semer","Ecarteler"};

    private PanneauListeBlasons panneaulisteblasons;
    /**
     * True once the name list has been built. ACharListNoms rebuilds the list only while this is
     * false, and callers clear it to force a reload.
     */
    public static boolean NomsCharges;
	JScrollPane scrolllist1;

    //meubles
	public JPanel ContenantPanneauMeubles;
	public JScrollPane scrolllistmeubles;
	public JScrollPane scrollpanneaumeubles;
    public static PanneauMeubles2 panneaumeubles;

    //formes
    private JPanel ContenantPanneauFormes;
  	JScrollPane scrolllistFormes;
  	JScrollPane scrollpanneauFormes;
    public static PanneauForme panneauFormes;

    //multiplier
    JPanel ContenantPanneaumultiplier;

    JPanel ContenantPanneaupalette;

    /**
     * Set to true by ACharListMb after the meubles tab has been rebuilt. Callers clear it before
     * calling ACharMb.
     */
    public boolean MeublesCharges=false;
  	public static JList ListMeubles;
  	public static JComboBox Combo1Coul=new JComboBox();
  	public static JComboBox Combo2Coul=new JComboBox();

	/**
	 * A 600x72 container with three 24-pixel rows placed at the top of the meubles tab: FrameBl or
	 * FrameOrn at y 0, the two colour combos at y 24, and FrameOrn2 at y 48. ACharListMb therefore
	 * places the list and panel at y 72.
	 */
	public JPanel FrameCouleur=new JPanel();
	public JPanel FrameOrn=new JPanel();
	public JPanel FrameOrn2=new JPanel();
	public JPanel FrameBl=new JPanel();

	public JLabel LabelOrn=new JLabel();
	public JLabel LabelDev=new JLabel();
	public JLabel LabelCri=new JLabel();
	public static JTextField TxtOrn=new JTextField();;
	public static JTextField TxtDev=new JTextField();;
	public static JTextField TxtCri=new JTextField();;
	public JLabel Label15=new JLabel();
	public JLabel Label16=new JLabel();

    private JPanel ContenantPanneauPartitions;
  	JScrollPane scrolllistPartitions;
  	JScrollPane scrollpanneauPartitions;
    public static PanneauPartition panneaupartition;
    public boolean PartitionsCharges=false;
  	public static JList ListPartitions;

    private JPanel ContenantPanneauFigures;
  	JScrollPane scrolllistFigures;
  	JScrollPane scrollpanneauFigures;
    public static PanneauFigure panneauFigure;
    public boolean FiguresCharges=false;

    public static PanneauMultiplier panneaumultiplier=null;
    public static PanneauPalette panneaupalette=null;
    public static PanneauSemer panneausemer=null;
    public static PanneauEcarteler panneauecarteler=null;


	/**
	 * Screen size, with 60 pixels taken off the height. Most panel sizes below are derived from
	 * these two values.
	 */
	static int LargEcran;
	public static int HautEcran;

	int HautCaption = 100;
	int HauteurPanneauEditeur = 260;

    private JMenuBar menuBar = null;
    private JMenu fileMenu;
    private static JMenu editionMenu;
    private static JMenu blasMenu;
    private static JMenu mbMenu;
    private static JMenu objetsMenu;
    private JMenu dessinMenu;
    private JMenu ZoomMenu;
    private JMenu AffMenu;
    private JMenu helpMenu;

    /**
     * fileItems, fileVisible, fileAction and fileShortcuts are parallel arrays with 15 entries
     * each, and a "-" makes a separator. Separators also take a slot in the JMenu, so getItem(i)
     * lines up with these indices; AffMbOrn and AffMbBl rely on this for items 1 to 4.
     */
    private final String[] fileItems =
    {"Nouveau", "Ouvrir un blason", "Ouvrir un blason avec ses ornements extérieurs",
            "Ouvrir un blason pour mettre des ornements exterieurs",
            "Importer blason de version 9", "-","Enregistrer", "Enregistrer_sous", "Export_en_PNG",
            "Export_en_JPEG",  "-", "Apercu_avant_impression", "-", "Code_du_logiciel","Quitter"};
    /**
     * Read only by InitMenus when the items are built. Later visibility changes are made directly
     * on the menu items by AffMbOrn and AffMbBl.
     */
    private final boolean[] fileVisible = {true, true, false, false, false, true, true, true, true, true, true, true, true, true, true};
    private final String[] fileAction =
    {"Nouveau", "Ouvrir", "OuvrirOrn",  "OuvrirBlOrn",
    		"Import9","-","Enregistrer", "Enregistrer_sous", "ExportPNG",
            "ExportJPEG", "-", "Apercu", "-", "EnregLogiciel","Quitter"};

    /**
     * Indices here are menu positions including the separator, which is why COLLER, ANNULER and
     * REFAIRE are 2, 4 and 5.
     */
    public String[] editionItems={"Couper", "Copier", "Coller","-", "Annuler", "Refaire"};
    private final String[] editionAction={"Couper", "Copier","Coller","-", "Annuler", "Refaire"};

    /**
     * Parallel to blasAction, blasShortcuts and blasVisible. The action names select the database
     * and the mode in actionPerformed.
     */
    public String[] blasItems ={"Exemples de blasons", "Exemples de blasons avec ornements","Mes blasons","Mes blasons avec ornements"};
    public boolean[] blasVisible = {true, true, true, true};
    private final String[] blasAction ={"blasonsex_bl", "blasonsex_orn","blasons10_bl","blasons10_orn" };

    /**
     * Parallel with objetsAction, objetsVisible and objetShortcuts (seven entries each). The
     * labels come from gRS of the action names, not from these strings.
     */
    public String[] objetsItems ={"Choisir_un_objet","Colorer_les_details_dun_objet",
    		"Rotation", "Supprimer_un_objet","Editer_les_points_dun_objet",
    		"Ouvrir_un_dessin", "Ouvrir_un_dessin_dans_Mes_Documents"};
    private final String[] objetsAction ={"Deplacer","Detail",
    		"Rotation", "Supprimer_un_objet","Points", "MesMbBitmap","MesMbBitmapDoc"};
    private final boolean[] objetsVisible={true,true,true,true, true,false,true};

    /**
     * Parallel with dessinAction and dessinShortcuts. These items get ALT accelerators, unlike the
     * CTRL ones of the file menu.
     */
    private final String[] dessinItems={"Rectangle ", "Ellipse", "Polygone",
    		"Premier_plan", "Arriere_plan", "Renverser","Retourner","Centrer dans la largeur"};
    private final String[] dessinAction={"Rectangle",  "Ellipse", "Polygone",
    		"Premier_plan", "Arriere_plan", "Renverser","Retourner","CentrerLargeur"};
    int ARRIERE=2;
    int DEVANT=3;
    /**
     * Each command string equals its label, and actionPerformed maps it to a boxZoom index; for
     * example "75%" selects index 3.
     */
    private final String[] ZoomItems={"30%", "50%", "75%","100%"};
    private final String[] ZoomAction={"30%", "50%", "75%","100%"};


    private final String[] AffItems={"Affichage de la grille",};
    private final String[] AffAction={"Grille"};

    /**
     * Parallel with helpAction and helpVisible (nine entries each). The loop in InitMenus reads
     * only the first nine helpShortcuts.
     */
    private final String[] helpItems =
    	{"Aide", "Blason_avec_ornements" , "Blason_sur_internet",
    	"Liste_sur_le_Web", "Commande_du_logiciel", "Barre_des_boutons_visible",
    	"Choix de la forme du blason", "Questions", "Au_sujet_de_Heraldique"};
    private final String[] helpAction =
    	{"Aide", "bl_avec_ornements", "relief",
    	"ListeWeb", "Commande", "Barre",
    	"Options", "Questions","Au_sujet_de_Heraldique"};
    private final boolean[] helpVisible ={true, true, false, true, false,false, false, true, true};


    int COLLER=2;
    int ANNULER=4;
    int REFAIRE=5;

    /**
     * Entries under "-" are never read, because separators skip item creation in InitMenus.
     */
    private final char[] fileShortcuts =
    { 'U', 'I', '3', '4', '9', '-', 'S', 'E', 'P', 'J', '-', 'T', '-', 'K', 'W'};
    private final char[] editionShortcuts = { 'X', 'C', 'V', '-', 'Z', 'Y' };

    private final char[] blasShortcuts = { 'B', 'O', 'M' , 'N'};

    private final char[] objetShortcuts = { 'C', 'D', 'R', 'S', 'P', 'M','D'};

    private final char[] dessinShortcuts = { 'R', 'E', 'Y', 'P', 'A','E','C','L'};

    private final char[] ZoomShortcuts = { '2', '5', '7','1'};

    private final char[] helpShortcuts = { 'R', 'B', 'A','L','C','B','O','Q','G','H' };


   	public Container contenu;

   	/**
   	 * Left side holds the scrolling drawing panel, right side the text panel above the tabs. The
   	 * divider starts at LargEcran-700.
   	 */
   	public JSplitPane PanneauSplit;
  	public JScrollPane PanneauOnglets;
   	public JComponent p1;
  	public JScrollPane ScrollPanneauDessin;
   	/**
   	 * The single drawing panel shared through this static field. Its figures vector keeps the base
   	 * shape at index 0, which cut, copy, delete and undo never remove.
   	 */
   	public static Dessin PanneauDessin;
   	public JComponent c1;

    /**
     * Target of Enregistrer and the starting point of EnregistrerSous. NouveauBlason1 sets it to
     * nouveau.svg in the images or ornements folder, and the opening paths set it to the chosen
     * file.
     */
    public static File name;
    public String nom_image;
    public String path;
    public String frfr;
   	public Color c = Color.black;
   	//liste des constantes pour la couleur
    public static Color ColorAIOr = new Color(255, 208, 40);
    public static Color ColorAIArgent = new Color(224, 224, 224);
    public static Color ColorAIAzur = new Color(0, 128, 255);
    public static Color ColorAIGueules = new Color(255, 0, 0);
    public static Color ColorAISinople = new Color(0, 128, 0);
    public static Color ColorAIPourpre = new Color(255, 0, 255);
    public static Color ColorAISable = new Color(64, 64, 64);

    /**
     * SVG palette. The black, grey and carnation entries are also reused by the AI and user
     * tables.
     */
    static Color ColorSVGOr = new Color(252, 239, 60);
    static Color ColorSVGArgent = new Color(253, 253, 253);
    public static Color ColorSVGAzur = new Color(43, 93, 242);
    public static Color ColorSVGGueules = new Color(226, 9, 9);
    static Color ColorSVGSinople = new Color(90, 181, 50);
    static Color ColorSVGPourpre = new Color(213, 118, 173);
    static Color ColorSVGSable = new Color(64, 64, 64);
    static Color ColorSVGCarnation = new Color(255, 194, 130);
    static Color ColorSVGNoir = new Color(0, 0, 0);
    static Color ColorSVGGris = new Color(128, 128, 128);
    static Color ColorSVGGris1 = new Color(204, 204, 204);
    static Color ColorSVGGris2 = new Color(153, 153, 153);
    static Color ColorSVGGris3 = new Color(179, 179, 179);
    static Color ColorSVGGris4 = new Color(192, 192, 192);
    static Color ColorSVGGris5 = new Color(224, 224, 224);

    /**
     * User palette. It has no sable or greys of its own, so the tables take those from the SVG
     * palette.
     */
    static Color ColorUOr = new Color(255, 215, 0);
    static Color ColorUArgent = new Color(255, 255, 255);
    public static Color ColorUAzur = new Color(0, 127, 255);
    public static Color ColorUGueules = new Color(226, 19, 19);
    static Color ColorUSinople = new Color(20, 148, 20);
    static Color ColorUPourpre = new Color(158, 14, 64);
    static Color ColorUCarnation = new Color(255, 192, 128);

    /**
     * TabColor is the palette in use, refilled by InitCouleur. The other three are fixed copies
     * built by InitTabCouleur, all indexed by the colour constants.
     */
    public static Color[] TabColor;
    public static Color[] TabColorAI;
    public static Color[] TabColorSVG;
    public static Color[] TabColorU;
    /**
     * Upper-case names of colours 0..15, filled by InitTabCouleur.
     */
    public static String[] strColor;

    /**
     * Cyclic gradients from x 300 to x 600 used for DEGRADE fill. gp1 entries 0..7 follow the same
     * order as GUEULES..CARNATION.
     */
    public static GradientPaint[] gp1;
    public static GradientPaint[] gp2;

    /**
     * verscomp and versmaj set the version flags. Everything else is computed from preferences,
     * the screen size and the files found on disk.
     */
    public Herald8(JFrame JF,boolean verscomp,boolean versmaj)
    {
        JFrame f = JF;
        VersComp=verscomp;
        VersEnreg=false;
        VersMaj=versmaj;

        // Asks for focus once the window opens, so keyPressed receives the Delete key used to
        // remove the selected object.
        this.addWindowListener( new WindowAdapter()
        {
            @Override
            public void windowOpened(WindowEvent e)
            {
                requestFocus();
            }
        });
        this.addKeyListener(this);

            // Stored preferences replace the field defaults before any widget reads them. Fermer
            // writes the same three values back.
            gabarit=prefs.prefsGabarit(gabarit);
            Pal=prefs.prefsPalette(Pal);
            TypeRemplir=prefs.prefsTypeRemplir(TypeRemplir);

            // Lang is always empty at this point, so start-up runs in French until the "Anglais"
            // command changes it.
            if (Lang.equals("")) Lang = "fr";
            OuvrirRes();


            contenu = getContentPane();
            // les tableaux des couleurs
            TabColor = new Color[20];
            TabColorAI = new Color[20];
            TabColorSVG = new Color[20];
            TabColorU = new Color[20]; // utilisateur

            // le tableau des noms de couleur
            strColor=new String[20];

            // le tableau des degrades uni
            gp1=new GradientPaint[8];

            setTitle("Blasorn 1");

            // The frame stays hidden during setup and is shown only at the end, after the blason
            // database has opened.
            this.setVisible(false);

            // CreerDocument computes the same folder again later and also creates it on disk.
            FileSystemView fsv = FileSystemView.getFileSystemView();
            File fic = fsv.getDefaultDirectory();
            baseDirMesDocuments = new File(fic, "genheral");
            baseDir = new File(".");

            // Must come before setEtatInitial and MenusEnabled, which read the items of fileMenu.
            InitMenus();
            setEtatInitial();

        Cltextur = new Textur();
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension DimEcran = tk.getScreenSize();

        LargEcran = DimEcran.width;
        // Removes 60 pixels from the screen height, leaving room outside the frame.
        HautEcran = DimEcran.height-60;

        // la couleur dans tab color est une réelle Color

        for (int i=0;i<20;i++) TabColor[i]=Color.WHITE;
        // Every slot starts white, so indices that InitTabCouleur and InitCouleur never set
        // (16..19) hold white instead of null.
        for (int i=0;i<20;i++) TabColorAI[i]=Color.WHITE;
        for (int i=0;i<20;i++) TabColorSVG[i]=Color.WHITE;
        for (int i=0;i<20;i++) TabColorU[i]=Color.WHITE;

        // Init1 creates boxZoom, boxWidthBorder, the tool bars and PanneauDessin, all of which
        // InitKZoom, InitBtnRemplir and NouveauBlason1 use.
        Init1();
        InitKZoom();

        // The palette tables must exist before InitBtnRemplir, which may call InitCouleur to copy
        // one of them into TabColor.
        InitTabCouleur();

        InitBtnRemplir();

        // Creates the document folders and sets outDirmdb, which RecopierBase and
        // OuvrirBaseMesBlasons below need.
        CreerDocument();
        OuvrirDico();
        // Starts an empty drawing in the current mode, so the canvas holds the base shape before
        // any base is read.
        NouveauBlason1();
        MenusEnabled();
        Repblasons="images";
        // Copies the example base into the user's mdb folder only when it is not already there.
        RecopierBase("blasorn2ex.mdb");
        // When the user base cannot be opened, the constructor ends here and the frame is never
        // made visible.
        boolean ret=OuvrirBaseMesBlasons("blasons10.mdb");
        if (ret==false) return;
        // affiche la fenetre
        this.setVisible(true);
    }
    /**
     * Makes the texture tool bar match TypeRemplir. In UNI mode the active palette button follows
     * Pal, and InitCouleur reloads TabColor from that palette.
     */
    private void InitBtnRemplir()
    {
        if (TypeRemplir==DEGRADE) this.BarreBoutonTexture.BtnActif("Degrade");
        if (TypeRemplir==TEXTURE) this.BarreBoutonTexture.BtnActif("Texture");
        if (TypeRemplir==UNI)
        {
                    if(Pal==0)this.BarreBoutonTexture.BtnActif("Palette_svg");
                    else if(Pal==1)this.BarreBoutonTexture.BtnActif("Palette_ai");
                    else if(Pal==2)this.BarreBoutonTexture.BtnActif("Palette_utilis");
            InitCouleur();
        }

    }
    /**
     * Picks default zoom indices from the space the side panels leave free, about 735 by 203
     * pixels. For a 1920x1080 screen, HautEcran is 1020, so the free space is 1185 by 817. The
     * blason ratios are 1185/600 = 1.98 and 817/650 = 1.26; the smaller is at least 1, so
     * IndKZoomBL stays 4 (100%). The ornement ratios are 0.66 and 0.58, giving IndKZoomORN 2
     * (50%).
     */
    private void InitKZoom()
    {
        this.PanneauDessin.KZoom=1;
        float WUtil=LargEcran-735;
        float HUtil=HautEcran-203;
        double RapLargBl=WUtil/600F;
        double RappHautBl=HUtil/650F;
        double RappMinBl=RapLargBl;
        if (RappHautBl<RapLargBl) RappMinBl=RappHautBl;
        this.PanneauDessin.IndKZoomBL=4;
        // The bounds are strict, so a ratio exactly equal to 1, 0.75, 0.5, 0.4 or 0.3 matches no
        // test and keeps the default 4. A negative ratio from a very small screen falls into the
        // last test and gives 0.
        if (RappMinBl <1 && RappMinBl>0.75)this.PanneauDessin.IndKZoomBL=3;
        if (RappMinBl <0.75 && RappMinBl>0.5)this.PanneauDessin.IndKZoomBL=2;
        if (RappMinBl <0.5 && RappMinBl>0.4)this.PanneauDessin.IndKZoomBL=1;
        if (RappMinBl <0.4 && RappMinBl>0.3)this.PanneauDessin.IndKZoomBL=0;
        if (RappMinBl <0.3 )this.PanneauDessin.IndKZoomBL=0;
        double RapLargOrn=WUtil/1800F;
        double RappHautOrn=HUtil/1400F;
        double RappMinOrn=RapLargOrn;
        if (RappHautOrn<RapLargOrn) RappMinOrn=RappHautOrn;
        this.PanneauDessin.IndKZoomORN=2;
        if (RappMinOrn <0.5 && RappMinOrn>0.4)this.PanneauDessin.IndKZoomORN=1;
        if (RappMinOrn <0.4 && RappMinOrn>0.3)this.PanneauDessin.IndKZoomORN=0;
        if (RappMinOrn <0.3)this.PanneauDessin.IndKZoomORN=0;

        // With the guard cleared, neither selection below reaches boxZoom_Click or
        // boxWidthBorder_Click, so KZoom keeps the 1 set above. Index 1 of boxWidthBorder is
        // "1.5", matching EpCrayon.
        this.ActiverClick=false;
        boxZoom.setSelectedIndex(this.PanneauDessin.IndKZoomBL);
        this.boxWidthBorder.setSelectedIndex(1);
        this.ActiverClick=true;
    }
    /**
     * Builds every widget of the frame: the tool bars, the north and south bars, the meubles,
     * formes, partition and figure tabs with their combos, the drawing panel, the split pane and
     * the close handler. Palette, multiplier, semer and ecarteler get their real panels later, the
     * first time their tab is selected.
     */
    private void Init1()
    {

        // choix des ornements dans le logiciel
        images = new ImageIcon[petStrings.length];
        // The combo holds Integer positions rather than strings, so the renderer can fetch both
        // the icon and the label for each row.
        Integer[] intArray = new Integer[petStrings.length];



            for (int i=0;i<petStrings.length;i++)
            {
            intArray[i]=new Integer(i);
            // Loaded from class resources under "vertical/"; createImageIcon returns null for a
            // missing file.
            images[i] = createImageIcon("vertical/"+petStrings[i]+".png");
            if (images[i] != null) {
                images[i].setDescription(petStrings[i]);
            }
        }
        box3d = new JComboBox(intArray);
        ComboBoxRenderer renderer = new ComboBoxRenderer();
        renderer.setPreferredSize(new Dimension(150, 40));
        box3d.setRenderer(renderer);
        // Two rows show both modes without a scroll bar.
        box3d.setMaximumRowCount(2);
        box3d.addActionListener(this);


    	BarreBouton = new ClToolBar(this);
    	BarreNord = new JPanel();
    	BarreSud = new JPanel();
        BarreEst = new JPanel();


    	BarreNord.add(BarreBouton,BorderLayout.EAST);
    	BarreNord.add(box3d,BorderLayout.WEST);
      	LabelCouleur = new JLabel("          ");
      	LabelCouleur.setSize(new Dimension(60,60));
      	LabelCouleur.setBackground(Color.white);
      	LabelCouleur.setOpaque(true);
      	LabelCouleur.setBorder(BorderFactory.createLineBorder(Color.black));

      	BarreBoutonCouleur = new ClToolBarCouleur(this);
        BarreBoutonTexture = new ClToolBarTexture(this);


        // Range 1 to 20, starting at 5. Moving it sets the shadow size and turns shadow on
        // directly, without updating Lastshadow or the tab[27] button.
        final JSlider shadowSizeSlider = new JSlider(1,20,5);
        shadowSizeSlider.setPreferredSize(new Dimension(100, 20));
        shadowSizeSlider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                PanneauDessin.ds.setShadowSize(shadowSizeSlider.getValue());
                shadow=true;
                PanneauDessin.repaint();
            }
        });


        // Passes the check state to the drawing panel's renderer on every change and repaints.
        fastRenderingCheck.setPreferredSize(new Dimension(70, 20));
        fastRenderingCheck.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                PanneauDessin.ds.setFastRendering(fastRenderingCheck.isSelected());
                PanneauDessin.repaint();
            }
        });

        BarreEst.add(BarreBoutonCouleur,BorderLayout.EAST);

           BarreSud.add(shadowSizeSlider, BorderLayout.EAST);
           BarreSud.add(fastRenderingCheck, BorderLayout.EAST);
        BarreSud.add(LabelCouleur);
        BarreSud.add(BarreBoutonTexture,BorderLayout.WEST);


		// The order of these items is the order boxWidthBorder_Click decodes: index 0 gives width
		// 1, index 4 gives width 3.
		boxWidthBorder = new JComboBox();
        boxWidthBorder.addItem("1");
        boxWidthBorder.addItem("1.5");
		boxWidthBorder.addItem("2");
		boxWidthBorder.addItem("2.5");
		boxWidthBorder.addItem("3");
		boxWidthBorder.setSize(50,20);
		boxWidthBorder.addActionListener(this);

		// boxZoom_Click decodes indices 0..5 as 0.3, 0.4, 0.5, 0.75, 1.0 and 2.0. The IndKZoom
		// values from InitKZoom are indices into this list.
		boxZoom = new JComboBox();
        boxZoom.addItem("30%");
        boxZoom.addItem("40%");
        boxZoom.addItem("50%");
		boxZoom.addItem("75%");
		boxZoom.addItem("100%");
		boxZoom.addItem("200%");
		boxZoom.setSize(50,20);
		boxZoom.addActionListener(this);



      	StatusBar = new JLabel("Barre d'état");
      	StatusBar2 = new JLabel("");

		BarreSud.add(boxZoom);
		BarreSud.add(boxWidthBorder);

      	BarreSud.add(StatusBar);
      	BarreSud.add(StatusBar2);
		contenu.add(BarreNord,BorderLayout.NORTH);
    	contenu.add(BarreSud,BorderLayout.SOUTH);

        // Text panel placed 80 pixels high at the top of the right side.
        panneautexte=new PanneauTexte(this);

    	panneaulisteblasons=new PanneauListeBlasons(this,LargEcran,HautEcran);
    	panneaulisteblasons.setMinimumSize (new Dimension(10,10));
    	panneaulisteblasons.setBorder(null);

       //Meubles
       ListMeubles = new JList(sampleModel);
       scrolllistmeubles=new JScrollPane(ListMeubles);
       scrolllistmeubles.setPreferredSize(new Dimension(120,this.HautEcran-210));
       ContenantPanneauMeubles = new JPanel();

       panneaumeubles=new PanneauMeubles2(this,LargEcran,HautEcran);
       PanneauMeubles2 ContenantPanneauMeublesScrollable = panneaumeubles;
       scrollpanneaumeubles=new JScrollPane(ContenantPanneauMeublesScrollable);

       // Null layout means absolute positions. ACharListMb later moves both parts down to y 72 to
       // make room for FrameCouleur.
       ContenantPanneauMeubles.setLayout(null);
       scrolllistmeubles.setLocation(0,24);
       scrolllistmeubles.setSize(120,HautEcran-200);
       scrollpanneaumeubles.setLocation(120,24);
       scrollpanneaumeubles.setSize(440,HautEcran-200);

       ContenantPanneauMeubles.add(scrolllistmeubles);
       ContenantPanneauMeubles.add(scrollpanneaumeubles);

       //formes
       ContenantPanneauFormes = new JPanel();

       panneauFormes=new PanneauForme(this,LargEcran,HautEcran);
       PanneauForme ContenantPanneauFormesScrollable = panneauFormes;
       scrollpanneauFormes=new JScrollPane(ContenantPanneauFormesScrollable);

       ContenantPanneauFormes.setLayout(null);
       scrollpanneauFormes.setLocation(120,24);
       scrollpanneauFormes.setSize(440,HautEcran-200);

       ContenantPanneauFormes.add(scrollpanneauFormes);

       // Lays out FrameCouleur with absolute positions. Label and combo pairs sit at x 4/80 and x
       // 289/365 on each row.
       FrameCouleur.setLayout(null);
       FrameCouleur.setVisible(true);
       FrameCouleur.setLocation(0,0);
       FrameCouleur.setSize(600,72);
       FrameCouleur.add(Label15);
       Label15.setText("Couleur");
       Label15.setLocation(4,28);
       Label15.setSize(79,17);
       Combo1Coul.removeAllItems();
       FrameCouleur.add(Combo1Coul);
       Combo1Coul.setLocation(80,24);
       Combo1Coul.setSize(199,21);
       FrameCouleur.add(Label16);
       Label16.setBackground(Color.lightGray);
       Label16.setText("Détails");
       Label16.setLocation(289,28);
       Label16.setSize(79,17);
       Combo2Coul.removeAllItems();
       FrameCouleur.add(Combo2Coul);
       Combo2Coul.setLocation(365,24);
       Combo2Coul.setSize(199,21);
       // Item order must match the switch in ChoisirCouleur: index 0 or gives OR, index 2 gueules
       // gives GUEULES, and so on.
       Combo1Coul.addItem("or");
       Combo1Coul.addItem("azur");
       Combo1Coul.addItem("gueules");
       Combo1Coul.addItem("sinople");
       Combo1Coul.addItem("argent");
       Combo1Coul.addItem("sable");
       Combo1Coul.addItem("pourpre");
       Combo1Coul.addItem("carnation");
       // The listener is added after the items: the first addItem selects "or" and fires an action
       // event, which would otherwise run Combo1Coul_Click during construction.
       Combo1Coul.addActionListener(this);
       // Different order from Combo1Coul. ChoisirCouleur2 decodes it, so index 0 here means azur.
       Combo2Coul.addItem("azur");
       Combo2Coul.addItem("gueules");
       Combo2Coul.addItem("or");
       Combo2Coul.addItem("sinople");
       Combo2Coul.addItem("argent");
       Combo2Coul.addItem("sable");
       Combo2Coul.addItem("pourpre");
       Combo2Coul.addItem("carnation");
       // Index 1 is gueules, the same as the default Coul2, and it is set before the listener is
       // attached.
       Combo2Coul.setSelectedIndex(1);
       Combo2Coul.addActionListener(this);


      	// Category row. Combog and ComboIndex are filled later by the meubles panel.
      	JLabel Labelg=new JLabel();
    	JLabel Labelsg=new JLabel();
       FrameBl.setLayout(null);
       FrameBl.setVisible(true);
       FrameBl.setLocation(0,0);
       FrameBl.setSize(600,24);
       FrameBl.add(Labelg);
       Labelg.setText("Catégorie");
       Labelg.setLocation(4,0);
       Labelg.setSize(79,17);
       FrameBl.add(Combog);
       Combog.setLocation(80,00);
       Combog.setSize(199,21);
       Combog.addActionListener(this);
       FrameBl.add(Labelsg);
       Labelsg.setText("Index");
       Labelsg.setLocation(289,0);
       Labelsg.setSize(79,17);
       FrameBl.add(ComboIndex);
       ComboIndex.setLocation(365,00);
       ComboIndex.setSize(199,21);
       ComboIndex.addActionListener(this);

       // Ornement rows. FrameOrn shares position 0,0 with FrameBl, and ACharMb shows only one of
       // them.
       FrameOrn.setLayout(null);
       FrameOrn.setVisible(true);
       FrameOrn.setLocation(0,0);
       FrameOrn.setSize(600,24);
       FrameOrn.add(LabelOrn);
       LabelOrn.setText("Ornements");
       LabelOrn.setLocation(4,0);
       LabelOrn.setSize(580,24);
       FrameOrn.add(TxtOrn);
       TxtOrn.setLocation(80,0);
       TxtOrn.setSize(484,19);
       FrameOrn2.setLayout(null);
       FrameOrn2.setVisible(true);
       FrameOrn2.setLocation(0,48);
       FrameOrn2.setSize(600,24);
       FrameOrn2.add(LabelDev);
       LabelDev.setText("Devise");
       LabelDev.setLocation(4,0);
       LabelDev.setSize(79,24);
       FrameOrn2.add(TxtDev);
       TxtDev.setLocation(80,0);
       TxtDev.setSize(199,19);
       FrameOrn2.add(LabelCri);
       LabelCri.setText("Cri");
       LabelCri.setLocation(289,0);
       LabelCri.setSize(79,24);
       FrameOrn2.add(TxtCri);
       TxtCri.setLocation(365,0);
       TxtCri.setSize(199,19);

       // All three frames go into FrameCouleur, and ACharMb toggles their visibility according to
       // TypeBl.
       FrameCouleur.add(FrameOrn);
       FrameCouleur.add(FrameOrn2);
       FrameCouleur.add(FrameBl);

       //Partition
       ListPartitions = new JList();
       scrolllistPartitions=new JScrollPane(ListPartitions);

       ContenantPanneauPartitions = new JPanel();

       panneaupartition=new PanneauPartition(this,LargEcran,HautEcran);
       PanneauPartition ContenantPanneauPartitionsScrollable = panneaupartition;
       scrollpanneauPartitions=new JScrollPane(ContenantPanneauPartitionsScrollable);

        panneaulisteblasons.setSize(new Dimension(600,HautEcran-150));
        ContenantPanneauMeubles.setSize(new Dimension(600,HautEcran-150));
        ContenantPanneauFormes.setSize(new Dimension(600,HautEcran-150));

        //Panneau figures
        ContenantPanneauFigures = new JPanel();
        panneauFigure=new PanneauFigure(this,LargEcran,HautEcran);
        PanneauFigure ContenantPanneauFiguresScrollable = panneauFigure;
        scrollpanneauFigures=new JScrollPane(ContenantPanneauFiguresScrollable);



    	// Tabs are added in the order of the constants LISTE..ECARTELER. The last four are given
    	// the current values of their container fields, which InitPalette, InitMult, InitSemer and
    	// InitEcart replace with setComponentAt on first selection.
    	tabbedpane1=new JTabbedPane() ;
        tabbedpane1.add(gRS(TabTitles1[LISTE]),panneaulisteblasons);

        tabbedpane1.add(gRS(TabTitles1[FORME]),ContenantPanneauFormes);
       	tabbedpane1.add(gRS(TabTitles1[MEUBLES]),ContenantPanneauMeubles);
       	tabbedpane1.add(gRS(TabTitles1[FIGURES]),ContenantPanneauFigures);
       	tabbedpane1.add(gRS(TabTitles1[PALETTE]),ContenantPanneaupalette);
       	tabbedpane1.add(gRS(TabTitles1[PARTITION]),ContenantPanneauPartitions);
        tabbedpane1.add(gRS(TabTitles1[MULTIPLIER]),ContenantPanneaumultiplier);
        tabbedpane1.add(gRS(TabTitles1[SEMER]),panneausemer);
        tabbedpane1.add(gRS(TabTitles1[ECARTELER]),panneauecarteler);
        // Attached after all tabs exist, so building the pane does not run stateChanged.
        tabbedpane1.addChangeListener(this);
        PanneauOnglets = new JScrollPane(tabbedpane1) ;

        contenu.setBackground(Color.white);

        // Created after the side panels; Dessin receives this frame.
        PanneauDessin=new Dessin(this );
        ScrollPanneauDessin = new JScrollPane(PanneauDessin);
        ScrollPanneauDessin.setPreferredSize(new Dimension(700,600));

        // Null layout: panneautexte fills the top 80 pixels and the tab scroller starts at y 80.
        PanneauDroite=new JPanel ();
        PanneauDroite.setSize(600,HautEcran-30);
         PanneauDroite.setLayout(null);
        panneautexte.setLocation(0,0);
        panneautexte.setSize(new Dimension(600,80));
        PanneauDroite.add(panneautexte);

        PanneauOnglets.setLocation(0,80);
        PanneauOnglets.setSize(new Dimension(600,HautEcran-200));
        PanneauDroite.add(PanneauOnglets);


       	PanneauSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                ScrollPanneauDessin,
       			PanneauDroite);

        // Leaves about 700 pixels for the right side, matching the 600-pixel panels plus scroll
        // bars.
        PanneauSplit.setDividerLocation(LargEcran-700);
        PanneauSplit.setOneTouchExpandable(true);
        PanneauSplit.setEnabled(true);
        PanneauSplit.setAutoscrolls(true);
        contenu.add(PanneauSplit,BorderLayout.CENTER);

        contenu.add(BarreEst,BorderLayout.WEST);
        this.setSize(new Dimension(LargEcran, HautEcran));

       // Closing is handled by Fermer, which may keep the window open when the user chooses to
       // save and the save does not succeed.
       this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
       this.addWindowListener(new WindowAdapter()
       {
        @Override
              public void windowClosing(WindowEvent e)
              {
                  Fermer();
              }
          });


    }

   /**
    * Called from stateChanged the first time the palette tab is chosen. It wraps a new
    * PanneauPalette in a scroller inside a null-layout panel and swaps that panel into tab
    * PALETTE.
    */
   private void InitPalette()
   {
         panneaupalette=new PanneauPalette(LargEcran,HautEcran);
         JScrollPane scrollpanneaupalette=new JScrollPane(panneaupalette);
         scrollpanneaupalette.setSize(580,HautEcran-310);
         scrollpanneaupalette.setLocation(0,24);
         ContenantPanneaupalette = new JPanel();
         ContenantPanneaupalette.setLayout(null);
         ContenantPanneaupalette.add(scrollpanneaupalette);
         ContenantPanneaupalette.setSize(new Dimension(600,HautEcran-150));
        tabbedpane1.setComponentAt(PALETTE, ContenantPanneaupalette);

   }
   /**
    * First-time setup for the ecarteler tab. The panel goes into the tab directly, without a
    * scroller.
    */
   private void InitEcart()
   {
        panneauecarteler=new PanneauEcarteler( this, LargEcran, HautEcran);
        panneauecarteler.setSize(new Dimension(600,HautEcran-150));
        tabbedpane1.setComponentAt(ECARTELER, panneauecarteler);
   }
   /**
    * First-time setup for the semer tab, placed into the tab directly.
    */
   private void InitSemer()
   {
        panneausemer=new PanneauSemer(LargEcran,HautEcran);
        panneausemer.setSize(new Dimension(600,HautEcran-150));
        tabbedpane1.setComponentAt(SEMER, panneausemer);
   }
   /**
    * First-time setup for the multiplier tab, built the same way as InitPalette with a 580-pixel
    * scroller at y 24.
    */
   private void InitMult()
   {
        panneaumultiplier=new PanneauMultiplier(LargEcran,HautEcran);
        JScrollPane scrollpanneaumultiplier=new JScrollPane(panneaumultiplier);
        scrollpanneaumultiplier.setSize(580,HautEcran-310);
        scrollpanneaumultiplier.setLocation(0,24);
        ContenantPanneaumultiplier = new JPanel();
        ContenantPanneaumultiplier.setLayout(null);
        ContenantPanneaumultiplier.add(scrollpanneaumultiplier);
        ContenantPanneaumultiplier.setSize(new Dimension(600,HautEcran-150));
        tabbedpane1.setComponentAt(MULTIPLIER, ContenantPanneaumultiplier);

   }

    /**
     * Reapplies the version flags to the file menu. Save, export and preview items are enabled
     * only when VersComp or VersEnreg is true, and the EnregLogiciel item is shown only when both
     * are false. Separators are skipped through the "-" test, since getItem returns no item at
     * those positions.
     */
    public void MenusEnabled()
   {
   String CmdMenu;
   JMenuItem item;    String NameItem;

   for (int i = 0; i < this.fileItems.length; i++)
                {
                   item = this.fileMenu.getItem(i);
                   NameItem = this.fileItems[i];
                   if(!NameItem.equals("-"))
                     {
                      CmdMenu=item.getActionCommand() ;
                      if (CmdMenu.equals("ExportJPEG")
                          ||CmdMenu.equals("ExportGIF")||CmdMenu.equals("ExportPNG")
                          ||CmdMenu.equals("Enregistrer")||CmdMenu.equals("Enregistrer_sous")
                          ||CmdMenu.equals("Apercu")||CmdMenu.equals("Miseenpage")||CmdMenu.equals("Imprimer"))
                           { item.setEnabled((VersComp || VersEnreg));
                           }
                      if (CmdMenu.equals("EnregLogiciel"))
                           { item.setVisible(true);
                            if (VersComp){item.setVisible(false);}
                            if (VersEnreg){item.setVisible(false);}

                            }
                    }
                   }

       // The save button on the list panel follows the same rule as the save menu items.
       PanneauListeBlasons.buttonEnreg.setEnabled((VersComp || VersEnreg));



   }
    /**
     * Without VersComp, VersEnreg becomes true only when prefs.prefsPW returns something other
     * than an empty string and Evaluat is false. With VersComp true, VersEnreg keeps the false set
     * by the constructor.
     */
    public void setEtatInitial()
   {

           if (!VersComp)
           {
           String PW=prefs.prefsPW();
           if (!PW.equals(""))
                {
                    VersEnreg=true;
                }
               else {VersEnreg=false;}
               if (Evaluat)
               {
                   VersEnreg=false;
               }
           }


   }

    /**
     * Builds the menu bar from the parallel arrays. Labels come from gRS of the action name, every
     * item sends its action name as command, and this frame handles them all. Save, export and
     * preview items start disabled until MenusEnabled runs.
     */
    private void InitMenus()
    {
        fileMenu = new JMenu(gRS("Fichier"));
        editionMenu = new JMenu(gRS("Edition"));
        blasMenu = new JMenu(gRS("Blasonnement"));
        mbMenu = new JMenu(gRS("Meubles"));
        objetsMenu = new JMenu(gRS("Objets"));
        dessinMenu = new JMenu(gRS("Dessiner"));
        ZoomMenu = new JMenu(gRS("Zoom"));
        AffMenu = new JMenu(gRS("Afficher"));
        helpMenu = new JMenu(gRS("Aide"));
        // Clears an older bar, so the method can be called again to rebuild the menus.
        if (this.menuBar != null)this.menuBar.removeAll();
        this.menuBar = new JMenuBar();

        for (int i = 0; i < fileItems.length; i++)
        {
            if (this.fileItems[i].equals("-"))
                this.fileMenu.addSeparator();
            else
            {
                JMenuItem item = new JMenuItem(gRS(this.fileAction[i]), this.fileShortcuts[i]);
                // File, edition, blason, zoom and help items use CTRL accelerators; objets and
                // dessin use ALT.
                item.setAccelerator(KeyStroke.getKeyStroke(this.fileShortcuts[i], KeyEvent.CTRL_MASK));
                item.addActionListener(this);
                item.setActionCommand(this.fileAction[i]);
                if (this.fileAction[i].equals("ExportJPEG")
                    ||this.fileAction[i].equals("ExportPNG")
                    ||this.fileAction[i].equals("ExportGIF")
                    ||this.fileAction[i].equals("Enregistrer")
                    || this.fileAction[i].equals("Enregistrer_sous")
                    || this.fileAction[i].equals("Apercu")
                    || this.fileAction[i].equals("Miseenpage")
                    || this.fileAction[i].equals("Imprimer"))
                    {
                    item.setEnabled( false);
                    }
                item.setVisible(this.fileVisible[i]);
                this.fileMenu.add(item);
            }
        }
        this.menuBar.add(this.fileMenu);
        // then ----------------- edition menu  ----------------------------
        for (int i = 0; i < this.editionItems.length; i++)
        {
            if (this.editionItems[i].equals("-"))
                this.editionMenu.addSeparator();
            else
            {
                JMenuItem item = new JMenuItem(gRS(this.editionAction[i]), this.editionShortcuts[i]);
                item.setAccelerator(KeyStroke.getKeyStroke(this.editionShortcuts[i], KeyEvent.CTRL_MASK));
                item.addActionListener(this);
                item.setActionCommand(this.editionAction[i]);
                if (this.editionAction[i].equals("Annuler"))
                    {item.setVisible(true);
                    item.setEnabled( true);
                    }
                   if (this.editionAction[i].equals("Refaire"))
                      {item.setVisible(true);
                      item.setEnabled( true);
                      }
                this.editionMenu.add(item);
            }
        }
        this.menuBar.add(this.editionMenu);


        // then ----------------- Blason menu  ----------------------------
        String s=File.separator;
        baseDir = new File(".");
        for (int i = 0; i < this.blasItems.length; i++)
        {
                JMenuItem item = new JMenuItem(gRS(this.blasAction[i]), this.blasShortcuts[i]);
                item.setAccelerator(KeyStroke.getKeyStroke(this.blasShortcuts[i], KeyEvent.CTRL_MASK));
                item.addActionListener(this);
                item.setActionCommand(this.blasAction[i]);
                item.setVisible(this.blasVisible[i]);
                this.blasMenu.add(item);
        }
        this.menuBar.add(this.blasMenu);
         // then ----------------- objets menu  ----------------------------
         for (int i = 0; i < this.objetsItems.length; i++)
            {

                JMenuItem item = new JMenuItem(gRS(this.objetsAction[i]), this.objetShortcuts[i]);

                item.setAccelerator(KeyStroke.getKeyStroke(this.objetShortcuts[i], KeyEvent.ALT_MASK));
                item.addActionListener(this);
                item.setActionCommand(this.objetsAction[i]);
                item.setVisible(this.objetsVisible[i]);
                // The Points item is hidden whatever objetsVisible says.
                if(this.objetsAction[i].equals("Points"))item.setVisible(false);
                objetsMenu.add(item);

            }
            this.menuBar.add(this.objetsMenu);

         // then ------------------ Dessin menu  ------------------
            for (int i = 0; i < this.dessinItems.length; i++)
            {
                JMenuItem item = new JMenuItem(gRS(this.dessinAction[i]), this.dessinShortcuts[i]);
                item.setAccelerator(KeyStroke.getKeyStroke(this.dessinShortcuts[i], KeyEvent.ALT_MASK));
                item.addActionListener(this);
                item.setActionCommand(this.dessinAction[i]);
                this.dessinMenu.add(item);
            }
        this.menuBar.add(this.dessinMenu);
            // ------------ Fin dessin menu  ------------------

            for (int i = 0; i < this.ZoomItems.length; i++)
            {
                // Zoom and display labels are used as they are, without going through gRS.
                JMenuItem item = new JMenuItem(this.ZoomAction[i], this.ZoomShortcuts[i]);
                item.setAccelerator(KeyStroke.getKeyStroke(this.ZoomShortcuts[i], KeyEvent.CTRL_MASK));
                item.addActionListener(this);
                item.setActionCommand(this.ZoomAction[i]);
                this.ZoomMenu.add(item);
            }
            this.menuBar.add(this.ZoomMenu);

            // then ------------------ Affichage  menu  ------------------
            for (int i = 0; i < this.AffItems.length; i++)
            {
                JMenuItem item = new JMenuItem(this.AffItems[i]);
                item.addActionListener(this);
                item.setActionCommand(this.AffAction[i]);
                this.AffMenu.add(item);
            }
        this.menuBar.add(this.AffMenu);
            // ------------ Fin Affichage  menu  ------------------
            // ------------ Help  menu  ------------------
            for (int i = 0; i < this.helpItems.length; i++)
            {
                JMenuItem item = new JMenuItem(gRS(this.helpAction[i]), this.helpShortcuts[i]);
                item.setAccelerator(KeyStroke.getKeyStroke(this.helpShortcuts[i], KeyEvent.CTRL_MASK));
                item.addActionListener(this);
                item.setActionCommand(this.helpAction[i]);
                item.setVisible(helpVisible[i]);
                this.helpMenu.add(item);
            }
            this.menuBar.add(this.helpMenu);
            // ------------ Fin Aide  menu  ------------------
        setJMenuBar(menuBar);
    }

    /**
     * Works only when debug is true. It shows the notes area, writes the figure count and passes
     * each figure to debug.affiche.
     */
    public void AffDebug()
    {   if (this.debug==true)
        {
            this.panneaulisteblasons.EditeurScrollPanneauNotes.setVisible(true);
            this.panneaulisteblasons.info.setText("");
            String frfr="";
            debug deb=new debug();

            frfr=frfr+" nombre de meubles:"+this.PanneauDessin.figures.size()+"\n\n";
            for (int j = 0; j < PanneauDessin.figures.size(); j++)
            {
                Meuble mb =PanneauDessin.figures.elementAt(j);
                deb.affiche("meuble"+j, mb);
            }
            this.panneaulisteblasons.info.append(frfr);
        PanneauDessin.validate();
        PanneauDessin.repaint();

        }
    }
    /**
     * Shows or hides the four list-panel buttons. The save button's enabled state is reset from
     * the version flags every time.
     */
    private void BoutonVis(boolean vis)
   {
       PanneauListeBlasons.buttonEnreg.setVisible(vis);
       PanneauListeBlasons.buttonNouveau.setVisible(vis);
       PanneauListeBlasons.buttonSuppr.setVisible(vis);
       PanneauListeBlasons.buttonEffacer.setVisible(vis);
       PanneauListeBlasons.buttonEnreg.setEnabled((VersComp || VersEnreg));

   }
    /**
     * Finds the location this class was loaded from. For a URL
     * "jar:file:/C:/app/h.jar!/herald/Herald8.class", cutting after the last "/" gives
     * "jar:file:/C:/app/h.jar!/herald". Taking characters 9 up to "!" gives "/C:/app/h.jar", and
     * dropping the first slash returns "C:/app/h.jar".
     */
    private String CheminJar() throws UnsupportedEncodingException
    {
       String path = "/" + Herald8.class.getName().replace('.', '/') + ".class";
       URL url = this.getClass().getResource(path);

       // Decoding turns escapes such as %20 back into spaces before the path is cut.
       path = URLDecoder.decode(url.toString(),"UTF-8");

       // remove class file from path
       int index = path.lastIndexOf("/");
       path = path.substring(0, index);

       // handle packages
         if (path.startsWith("jar:file:"))
         {
              // remove "jar:file:"
              index = path.indexOf("!");
              path = path.substring(9, index);
         }
         else
         {
              // remove "file:"
              path = path.substring(5, path.length());
              // check if package set
              Package pack = this.getClass().getPackage();
              if (pack != null)
              {
                // remove package from path
                String packPath = pack.toString().replace('.', '/');
                if (path.endsWith(packPath))
                {
                    path = path.substring(0, path.length() - packPath.length());
                }
              }
           }
        //        remove first slash
        path = path.substring(1);
        return path;
    }
    /**
     * Opens dico/dico.mdb under the working directory over JDBC and stores the connection in
     * conBr. It returns true only when the connection succeeds; a missing file returns false
     * without any message.
     */
    public boolean OuvrirDico()
    {
             String driver;
             String LeRep;
             String url;
             boolean test=false;

              File baseDirApp = new File(".");

              String LaBaseMb="dico.mdb";
              File ff = new File(baseDirApp + "/dico/" + LaBaseMb);
            if (ff.isFile() ==true)
              {
             driver="com.valsalia.sql.access.AccessDriver";
             // The URL is built from the canonical path with "/" separators placed after
             // "jdbc:access:/".
             LeRep=this.NouveauDBQ(ff,'/');
             url="jdbc:access:/"+LeRep;
             try
             {
                 Class.forName(driver);
             }
             catch (java.lang.ClassNotFoundException e)
             {
                   // A driver load failure is only reported; the connection attempt still follows
                   // and fails with its own message.
                   arret("Impossible to load the driver  " +driver+" "+ff);
             }
              try
              {
                  conBr = DriverManager.getConnection(url,"","DB_PASSWORD");
                  test = true;
                  }
              catch(SQLException e)
              {

                  arret("Impossible connexion data base : "+ff.getName()+" "+e.getMessage());
                  test = false;
               }
        }
           return test;
    }

/**
 * Returns the canonical path of basefile with every platform separator replaced by c. For example,
 * on Windows "C:\Users\a\genheral\mdb\b.mdb" with '/' becomes "C:/Users/a/genheral/mdb/b.mdb". If
 * getCanonicalPath fails, the error is shown and an empty string is returned.
 */
public static String NouveauDBQ (File basefile, char c)
{
	String p="";
	String p2="";
	String s=File.separator;
    try {
       p=basefile.getCanonicalPath();
       int pos=0;
	   pos=p.indexOf(s);
	   // Each pass moves the text before the next separator into p2, adds c, and keeps the rest.
	   // The final segment is appended after the loop.
	   while (pos!=-1)
	   { p2=p2+p.substring(0,pos)+c;
	    	p=p.substring(pos+1);
		    pos=p.indexOf(s);
		  }

		p2=p2+p;
    }
    catch (IOException e) {
     arret(e.getMessage());
    }

   return p2;
}






    /**
     * Single handler for menus, tool bars and combos. Combos are matched by event source because
     * they send the generic combo command, and everything else by command string. Whatever branch
     * runs, the figure list is reloaded afterwards when its tab is showing.
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
            String Cmd=evt.getActionCommand();

            if (evt.getSource()==box3d) box3d_Click();
            else if(Cmd.equals("Palette_svg"))
            {
                    // Picking a palette also forces flat fill, clears hachures and shadow, and
                    // reloads TabColor from the chosen palette.
                    this.TypeRemplir=UNI;
                    this.BtnHachuresOmbre();
                    Pal=0;InitCouleur();

                    repaint();

            }
            else if(Cmd.equals("Palette_ai"))
            {
                    this.TypeRemplir=UNI;
                    this.BtnHachuresOmbre();
                    Pal=1;InitCouleur();

                    repaint();
            }
            else if(Cmd.equals("Palette_utilis"))
            {
                    this.TypeRemplir=UNI;
                    this.BtnHachuresOmbre();
                    Pal=2;InitCouleur();

                    repaint();
            }
            else if(Cmd.equals("hachures"))
            {  shadow=false;
               this.Lastshadow=false;
                AffHachures = !LastHachures ;
                LastHachures = AffHachures;
                if (AffHachures)
                {BarreBoutonCouleur.tab[28].setBorder(BarreBoutonCouleur.loweredbevel);
                }
                else{BarreBoutonCouleur.tab[28].setBorder(BarreBoutonCouleur.raisedbevel);}
                BarreBoutonCouleur.tab[27].setBorder(BarreBoutonCouleur.raisedbevel);
                repaint();
            }
            else if (evt.getSource()==boxWidthBorder)boxWidthBorder_Click();
            else if (evt.getSource()==boxZoom) boxZoom_Click();
            else if (evt.getSource()==Combo1Coul) Combo1Coul_Click();
            else if (evt.getSource()==Combo2Coul) Combo2Coul_Click();
            else if (evt.getSource()==Combog) Combog_Click();
            else if (evt.getSource()==ComboIndex)
            {
                String mc=(String) ComboIndex.getSelectedItem();
                this.ComboIndex_Click(mc);
            }
            else if(Cmd.equals("blasonsexappli_bl"))
           	 {
            	this.appli=true;
           	 	String Nellebase="blasorn2ex.mdb";
           	 	OuvBaseBl(Nellebase);

           	 }
            else if(Cmd.equals("blasonsex_bl"))
              	 {   this.appli=false;
              	 	String Nellebase="blasorn2ex.mdb";
              	 	OuvBaseBl(Nellebase);

              	 }

            else if(Cmd.equals("blasonsex_orn"))
              	 {
            	this.appli=false;
           	 	String Nellebase="blasorn2ex.mdb";
           	 	OuvBaseOrn(Nellebase);

           	 }
            else if(Cmd.equals("blasons10_bl"))
            {
            	this.appli=false;
           	 	String Nellebase="blasons10.mdb";
           	 	OuvBaseBl(Nellebase);

           	 }
            else if(Cmd.equals("blasons10_orn"))
           	 {
            	this.appli=false;
          	 	String Nellebase="blasons10.mdb";
          	 	OuvBaseOrn(Nellebase);

          	 }
            else if(Cmd.equals("Ouvrir"))
            {

            	// Both branches make the same call and leave TypeBl as it was, so the file opens
            	// in the current mode.
            	if (TypeBl==BL) {TypeBl=BL;OuvrirAIouSVG(false);}
            	else {TypeBl=ORN;OuvrirAIouSVG(false);}
            }
            else if(Cmd.equals("OuvrirOrn"))
            {

                TypeBl=ORN;OuvrirAIouSVG(false);
            }
            else if(Cmd.equals("OuvrirBlOrn"))
            {

              	 	// Placing a blason inside an ornement is possible only in ornement mode.
              	 	if (TypeBl==ORN)OuvrirBlDansOrn();

            }
            else if(Cmd.equals("Import9"))
            {
                // Import9 works only in blason mode; the true argument makes the chooser look for
                // AI files.
                if (TypeBl==BL) {TypeBl=BL;OuvrirAIouSVG(true);}
            }
            else if(Cmd.equals("OuvrirMeubles"))
            {
                // ImportMb reads the filter field, so the filter must be set before the call.
                filter = new ExampleFileFilter(new String[]
                    {"png","svg"},"Meubles PNG, SVG");
                this.ImportMb(true);
            }
                    // ----------------- file menu----------------------
          else if (Cmd.equals("Nouveau"))
          {
                NouveauBlason1();
          }
          else if(Cmd.equals("Enregistrer")) Enregistrer();
          else if (Cmd.equals("Enregistrer_sous"))EnregistrerSous();

          else if(Cmd.equals("ExportJPEG")) ApercuJpg();
          else if(Cmd.equals("ExportPNG")) ApercuPng();
          else if(Cmd.equals("ExportTIF"));
          else if (Cmd.equals("Apercu"))Apercu();
          else if (Cmd.equals("Miseenpage"))MiseenPage();
          else if (Cmd.equals("Imprimer"))Imprimer();
          else if (Cmd.equals("EnregLogiciel"))
           {
            // Chooses the dialog text from the version flags, then reruns MenusEnabled so the
            // menus follow any change the dialog made to those flags.
            String Str2="Code du logiciel";
            String Str1="Version compléte, vous n'avez pas besoin de code";
            String Str="";
             if((this.VersEnreg==false) && (this.VersComp==false)){Str=Str2;}
             else {Str=Str1;}
            FrmEnreg zf=new FrmEnreg(null,this,Str,true,false);
            MenusEnabled();}
          else if (Cmd.equals("Quitter"))Fermer();


          else if (Cmd.equals("Ajouter un dessin"))
          {
              MeublesCharges=false;
              ACharMb();
              FiguresCharges=false;
              if (this.tabbedpane1.getSelectedIndex()==tabbedpane1.indexOfComponent(this.ContenantPanneauFigures))AChargFig();


          }

          else if (Cmd.equals("Partition"))ACharPart("");
          else if (Cmd.equals("Figure"))AChargFig();

           // ----------------- edition menu ------------------

            else if(Cmd.equals("Couper"))
            {
                // Cut and copy refuse the base shape at index 0. The copy from Dessin.Copier is
                // kept in CopierColler for paste; cutting also removes the original and clears the
                // selection.
                editionMenu.getItem(COLLER).setEnabled(true);
                if (PanneauDessin.selection==true && PanneauDessin.figureSelectionnee != null  && PanneauDessin.figureSelectionnee != PanneauDessin.figures.elementAt(0))
                {
                   Meuble CopierMb = PanneauDessin.Copier(PanneauDessin.figureSelectionnee);
                   PanneauDessin.CopierColler=CopierMb;
                   PanneauDessin.figures.remove(PanneauDessin.figureSelectionnee);
                   PanneauDessin.selection=false;
                   DeSelectionner();
                   repaint();
                   }
           }

            else if(Cmd.equals("Copier"))
            {
                editionMenu.getItem(COLLER).setEnabled(true);
                if (PanneauDessin.selection==true)
                 {
                    if (PanneauDessin.figureSelectionnee!=null && PanneauDessin.figureSelectionnee != PanneauDessin.figures.elementAt(0))
                     {
                       Meuble CopierMb = PanneauDessin.Copier(PanneauDessin.figureSelectionnee);
                       PanneauDessin.CopierColler=CopierMb;
                      }
                    repaint();
                 }

            }
            else if (Cmd.equals("Coller"))
            {
                // Appends CopierColler to the end of figures, the same position Premier_plan moves
                // objects to.
                if (PanneauDessin.CopierColler!=null)
                {
                   PanneauDessin.figures.add(PanneauDessin.CopierColler);
                    repaint();
                }
            }
            else if(Cmd.equals("Annuler"))
            {
                 // Undo moves the last figure onto the figures1 stack and needs more than one
                 // figure, so index 0 is never undone. The new last figure becomes the selection.
                 if (PanneauDessin.figures.size()>1)
                 {
                     PanneauDessin.figures1.add(PanneauDessin.figures.elementAt(PanneauDessin.figures.size()-1));
                     PanneauDessin.figures.removeElementAt(PanneauDessin.figures.size()-1);
                     if (PanneauDessin.figures.size()>1)editionMenu.getItem(ANNULER).setEnabled(true);
                     else {editionMenu.getItem(ANNULER).setEnabled(false);}
                     editionMenu.getItem(REFAIRE).setEnabled(true);
                     DeSelectionner();
                     PanneauDessin.Fonc=SELECT;
                     if (PanneauDessin.figures.size()>1)
                     PanneauDessin.Selectionner(PanneauDessin.figures.get(PanneauDessin.figures.size()-1));
                     repaint();
                     validate();
                 }
            }
            else if(Cmd.equals("Refaire"))
            {
                 // Redo pops the top of figures1 back onto figures and disables the menu item when
                 // the stack empties.
                 if (!PanneauDessin.figures1.isEmpty())
                 {
                     PanneauDessin.figures.add( PanneauDessin.figures1.elementAt(PanneauDessin.figures1.size()-1));
                     PanneauDessin.figures1.removeElementAt(PanneauDessin.figures1.size()-1);
                     if (PanneauDessin.figures1.isEmpty())editionMenu.getItem(REFAIRE).setEnabled(false);
                     else{editionMenu.getItem(REFAIRE).setEnabled(true);}
                     editionMenu.getItem(ANNULER).setEnabled(true);
                     repaint();
                     validate();
                 }
            }

           // ----------------- blasons menu----------------------
            else if(Cmd.equals("mbHerald")) ACharMb();

            else if(Cmd.equals("MesMbVect"))
            {
             filter = new ExampleFileFilter(new String[]{"svg"},"Meubles SVG");
             this.ImportMb(true);
            }
            else if(Cmd.equals("MesMbBitmapDoc"))
            {   docouapp="doc";
                filter = new ExampleFileFilter(new String[]{"png","svg"},"Meubles PNG, SVG");
                this.ImportMb(true);
            }
            else if(Cmd.equals("MesMbBitmap"))
            {   docouapp="app";
                filter = new ExampleFileFilter(new String[]{"png","svg"},"Meubles PNG, SVG");
                this.ImportMb(false);
            }
            else if(Cmd.equals("OuvrirEdBmp"))	OuvrirEdBitmap();
            else if(Cmd.equals("MbBitmapWeb"))
            {
            	String StrInternet="https://www.blasons.example/meubles/meubles.htm";
            	OuvrirSiteInternet(StrInternet);
            }

            else if(Cmd.equals("MbWiki"))
            {
            	String StrInternet="https://fr.wikipedia.org/?title=Projet:Blasons/Meubles";
            	OuvrirSiteInternet(StrInternet);
            }
            else if(Cmd.equals("Deplacer")) { PanneauDessin.Fonc = SELECT ; Pointeur();}
            else if(Cmd.equals("RemplirCouleur")) { PanneauDessin.Fonc = COLORBITMAP ;}
            else if(Cmd.equals("Detail"))	{PanneauDessin.Fonc = DETAIL;}
            else if(Cmd.equals("Remplir"))	{if (PanneauDessin.Fonc==DETAIL) ChangerRepl(true);}
            else if(Cmd.equals("Transp"))	{if (PanneauDessin.Fonc==DETAIL) ChangerRepl(false);}
            else if(Cmd.equals("Rotation"))	{PanneauDessin.Fonc=ROTATION;}
            else if(Cmd.equals("Supprimer_un_objet"))		{Suppr();}
            else if(Cmd.equals("Choisir l'epaisseur du crayon"));
            else if(Cmd.equals("Points"))	{PanneauDessin.Fonc = BEZIER ;  boxZoom.setSelectedIndex(3);}
            else if(Cmd.equals("Rectangle"))
            {   PanneauDessin.setlwn(c);
                this.DeSelectionner();
                PanneauDessin.Fonc=RECTANGLE;
            }
            else if(Cmd.equals("Ellipse"))
            {
                PanneauDessin.setlwn(c);
                this.DeSelectionner();
                PanneauDessin.Fonc=ELLIPSE;
            }
            else if(Cmd.equals("Etoile"))
            {
            	this.CurseurPointeur();
                FrmEtoile zf=new FrmEtoile(null,"Etoile",true);
            }
            else if(Cmd.equals("Polygone"))
            {
                PanneauDessin.setlwn(c);
                this.DeSelectionner();
                PanneauDessin.Fonc=POLYGON;
            }
            else if(Cmd.equals("Premier_plan"))
            {   PanneauDessin.ChDetail = null;
            	PanneauDessin.Fonc=SELECT;
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            	if (PanneauDessin.figureSelectionnee!=null)
            	{
                PanneauDessin.figures.remove(PanneauDessin.figureSelectionnee);
                PanneauDessin.figures.add(PanneauDessin.figureSelectionnee);
                PanneauDessin.repaint();
            	}
            }
            else if(Cmd.equals("Arriere_plan"))
            {   PanneauDessin.ChDetail = null;
            	PanneauDessin.Fonc=SELECT;
	            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                if (PanneauDessin.figureSelectionnee!=null)
                {
                // Sending to the back inserts at index 1, just above the base shape at index 0.
                PanneauDessin.figures.remove(PanneauDessin.figureSelectionnee);
	            PanneauDessin.figures.add( 1,PanneauDessin.figureSelectionnee);
                PanneauDessin.repaint();
	            }
            }
            else if(Cmd.equals("Retourner"))
            {   PanneauDessin.ChDetail = null;
                PanneauDessin.Fonc=SELECT;
	            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                // Images are skipped. The loop finds the index of the selection by scanning from
                // the end down to 1, defaulting to the last index. With four figures and the
                // selection at 2, j runs 3, 2, 1 and k ends at 2. The mirrored copy CopierFig then
                // replaces that slot and becomes the selection.
                if (PanneauDessin.figureSelectionnee!=null && !PanneauDessin.figureSelectionnee.IsImage)
                {   int k=PanneauDessin.figures.size()-1;
                   for (int j=PanneauDessin.figures.size()-1;j>0;j--)
                   {       Meuble mb =PanneauDessin.figures.elementAt(j);
                      if (mb.equals(PanneauDessin.figureSelectionnee)){k=j;}
                   }
                   PanneauDessin.CopierRetourner(PanneauDessin.figureSelectionnee);
                   PanneauDessin.figures.setElementAt(PanneauDessin.CopierFig, k);
                   PanneauDessin.figureSelectionnee=PanneauDessin.CopierFig;
                   PanneauDessin.repaint();
                }
            }
            else if(Cmd.equals("Renverser"))
            {   PanneauDessin.ChDetail = null;
            	PanneauDessin.Fonc=SELECT;
	            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                // Same search and replacement as Retourner, using the copy from CopierRenverser.
                if (PanneauDessin.figureSelectionnee!=null && !PanneauDessin.figureSelectionnee.IsImage )
                {   int k=PanneauDessin.figures.size()-1;
                   for (int j=PanneauDessin.figures.size()-1;j>0;j--)
                   {       Meuble mb =PanneauDessin.figures.elementAt(j);
                      if (mb.equals(PanneauDessin.figureSelectionnee)){k=j;}
                   }
                   PanneauDessin.CopierRenverser(PanneauDessin.figureSelectionnee);
                   PanneauDessin.figures.setElementAt(PanneauDessin.CopierFig, k);
                   PanneauDessin.figureSelectionnee=PanneauDessin.CopierFig;
                   PanneauDessin.repaint();
                }
            }
            else if(Cmd.equals("CentrerLargeur"))
            {   PanneauDessin.ChDetail = null;
            	PanneauDessin.Fonc=SELECT;
	            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                // Same search and replacement, using the copy centred by CopierCentrerLargeur,
                // which is then selected again so its handles follow.
                if (PanneauDessin.figureSelectionnee!=null && !PanneauDessin.figureSelectionnee.IsImage )
                {   int k=PanneauDessin.figures.size()-1;
                   for (int j=PanneauDessin.figures.size()-1;j>0;j--)
                   {       Meuble mb =PanneauDessin.figures.elementAt(j);
                      if (mb.equals(PanneauDessin.figureSelectionnee)){k=j;}
                   }
                   PanneauDessin.CopierCentrerLargeur(PanneauDessin.figureSelectionnee);
                   PanneauDessin.figures.setElementAt(PanneauDessin.CopierFig, k);
                   PanneauDessin.figureSelectionnee=PanneauDessin.CopierFig;
                   PanneauDessin.Selectionner(PanneauDessin.figureSelectionnee);
                   PanneauDessin.repaint();
                }
            }
             //	----- Zoom menu -----------------------
            else if(Cmd.equals("30%")) boxZoom.setSelectedIndex(0);
            else if(Cmd.equals("40%")) boxZoom.setSelectedIndex(1);
            else if(Cmd.equals("50%")) boxZoom.setSelectedIndex(2);
            else if(Cmd.equals("75%")) boxZoom.setSelectedIndex(3);
            else if(Cmd.equals("100%")) boxZoom.setSelectedIndex(4);
            else if(Cmd.equals("200%")) boxZoom.setSelectedIndex(5);
            else if(Cmd.equals("300%")) boxZoom.setSelectedIndex(6);
            else if(Cmd.equals("Gueules")) ChangerCouleur(GUEULES);
            else if(Cmd.equals("Azur")) ChangerCouleur(AZUR);
            else if(Cmd.equals("Sinople")) ChangerCouleur(SINOPLE);
            else if(Cmd.equals("Sable")) ChangerCouleur(SABLE);
            else if(Cmd.equals("Or")) ChangerCouleur(OR);
            else if(Cmd.equals("Argent")) ChangerCouleur(ARGENT);
            else if(Cmd.equals("Pourpre")) ChangerCouleur(POURPRE);
            else if(Cmd.equals("Carnation")) ChangerCouleur(CARNATION);
            else if(Cmd.equals("noir")) ChangerCouleur(NOIR);
            else if(Cmd.equals("gris")) ChangerCouleur(GRIS);
            else if(Cmd.equals("hermine")) ChangerFourrure(HERMINE);
            else if(Cmd.equals("ctrhermine")) ChangerFourrure(CONTREHERMINE);
            else if(Cmd.equals("vair")) ChangerFourrure(VAIR);
            else if(Cmd.equals("ctrvair")) ChangerFourrure(CONTREVAIR);
             //------ Help menu -------------
            else if(Cmd.equals("Au_sujet_de_Heraldique")) msgpropos();
            else if(Cmd.equals("Grille"))
            {
               this.AffGrille=!this.AffGrille;
               repaint();
            }
            else if(Cmd.equals("Aide"))
            {
                String StrInternet="https://www.blasons.example/aideblasorn2";
                this.OuvrirSiteInternet(StrInternet);
            }
            else if(Cmd.equals("Telechargement"))this.OuvrirTelechargementInternet();
            else if(Cmd.equals("ListeWeb"))
            {
            	String StrInternet="https://www.blasons.example/adm20201127t/index.php?page=list&t=o&p=0";
            	this.OuvrirSiteInternet(StrInternet);
            }
            else if(Cmd.equals("bl_avec_ornements"))
            {
            	String StrInternet="https://www.blasons.example/adm20201127t/index.php?page=list&t=o&p=1";
            	this.OuvrirSiteInternet(StrInternet);
            }
            else if(Cmd.equals("Questions"))
            {
            	String StrInternet="https://www.blasons.example/questions/questions.htm";
            	this.OuvrirSiteInternet(StrInternet);
            }
            else if(Cmd.equals("Barre"))
            {
                this.BarreVisible();
            }
            else if(Cmd.equals("relief"))
            {
                PanneauListeBlasons.button3d_Click(this.panneautexte.getTexte());
            }
            else if(Cmd.equals("Options"))
            {
                 // The two display options are copied back only when the dialog's ret is true.
                 ClOptions zd=new ClOptions(null,"Choix de la forme du blason",true,this,this.MbPng,this.MbGT);
                 boolean ret=zd.ret;
                 if (ret)
                 {
                    this.MbPng=zd.AffIdPNG;
                    this.MbGT=zd.AffIdGT;
                 }
            }
            else if(Cmd.equals("France"))
             {
                 // The bundle is reloaded first because UpdMenu gets every label through gRS.
                 this.Lang="fr";
                 OuvrirRes();
                 UpdMenu();
             }
            else if(Cmd.equals("Anglais"))
             {
                 this.Lang="en";
                 OuvrirRes();
                 UpdMenu();
             }
            else if(Cmd.equals("Degrade"))
            {
                 this.TypeRemplir=DEGRADE;
                 this.BtnHachuresOmbre();
                 repaint();
             }
             else if(Cmd.equals("Uni"))
             {
                 this.TypeRemplir=UNI;
                 this.BtnHachuresOmbre();
                 repaint();
             }
             else if(Cmd.equals("Texture"))
             {
                 this.TypeRemplir=TEXTURE;
                 this.BtnHachuresOmbre();

                 this.BarreBoutonTexture.repaint();
                 this.PanneauDessin.repaint();
                 this.PanneauDroite.repaint();
             }
             else if(Cmd.equals("OmbrePortee"))
             {
                // Turning shadow on or off always turns hachures off, and both tool bar entries
                // are updated.
                AffHachures =false;
                LastHachures =AffHachures ;
                BarreBoutonCouleur.tab[28].setBorder(BarreBoutonCouleur.raisedbevel);

                this.shadow=!(this.Lastshadow);
                this.Lastshadow=this.shadow;
                if (shadow)
                {BarreBoutonCouleur.tab[27].setBorder(BarreBoutonCouleur.loweredbevel);
                }
                else{BarreBoutonCouleur.tab[27].setBorder(BarreBoutonCouleur.raisedbevel);}
                this.BarreBoutonTexture.repaint();
                this.PanneauDessin.repaint();
                this.PanneauDroite.repaint();

             }
            //-------- fin menu -----------------------------------------
          this.FiguresCharges=false;
          if (this.tabbedpane1.getSelectedIndex()==tabbedpane1.indexOfComponent(this.ContenantPanneauFigures))AChargFig();
          if (this.tabbedpane1.getSelectedIndex()==tabbedpane1.indexOfComponent(this.panneaulisteblasons))AffDebug();

        }

    /**
     * Opens NelleBase only when it differs from LaBase, then switches to blason mode. It resets
     * the drawing, forces a reload of the name list and reshows the blason widgets. It returns
     * true when the base was already open.
     */
    private boolean OuvBaseBl(String NelleBase)
    {
        boolean ret=false;
         if (!LaBase.equals(NelleBase)) ret=OuvBlasonsMdb(NelleBase);
        else ret=true;
           LaBase=NelleBase;
           this.TypeBl=BL;
           this.setbox3d();
           this.NouveauBlason1();
           this.NomsCharges=false;
           this.ACharListNoms(true);
           this.AffMbBl();
        return ret;
    }
    /**
     * Same sequence as OuvBaseBl but for ornement mode, with AffMbOrn running before the name list
     * is reloaded. ret is false when the base was already open.
     */
    private boolean OuvBaseOrn(String NelleBase)
    {
        boolean ret=false;
         if (!LaBase.equals(NelleBase)) ret=OuvBlasonsMdb(NelleBase);
        LaBase=NelleBase;
        this.TypeBl=ORN;
        this.setbox3d();
        this.NouveauBlason1();
        this.AffMbOrn();
        this.NomsCharges=false;
        this.ACharListNoms(true);
        return ret;
    }
    /**
     * Closes the current connection and opens NelleBase from the mdb folder. TypeBl is set to BL
     * here, so OuvBaseOrn must set ORN after calling it.
     */
    private boolean OuvBlasonsMdb(String NelleBase)
	{boolean ret=false;
	// Cleared first so that the ACharListNoms call inside OuvrirMesBlasonsDriver really rebuilds
	// the list.
	this.NomsCharges=false;
         this.FermerBase();
		 ret=this.OuvrirBaseMesBlasons(NelleBase);
		 if (ret==false){return ret;}
 	     LaBase=NelleBase;
		 this.TypeBl=BL;
		 PanneauListeBlasons.buttonEnreg.setEnabled((VersComp || VersEnreg));
		 this.BoutonVis(true);
      return ret;
	}

    /**
     * Creates the printer and keeps it in ourPrinter, which MiseenPage and Imprimer reuse; those
     * two need Apercu to have run first. It does nothing beyond the message when neither version
     * flag is set.
     */
    private void Apercu()
    {
    if((this.VersComp==false) && (this.VersEnreg==false))
        {
            JOptionPane.showMessageDialog(this, "Ceci est une version gratuite.\nPour enregistrer le blason, acheter la version compléte ");
            return;
        }
    ourPrinter = new printer2(this);
    ourPrinter.setImage();
    ourPrinter.preview();
    }
    /**
     * PNG and JPEG export are not gated by the version flags.
     */
    private void ApercuPng()
    {
        ExportPng exppng = new ExportPng(this);
        exppng.setImage();
        exppng.preview();
    }
    private void ApercuJpg()
    {
        ExportJpg expjpg = new ExportJpg(this);
        expjpg.setImage();
        expjpg.preview();
    }
    private void MiseenPage()
    {
   ourPrinter.pageSetup();
    }
    private void Imprimer()
    {
     ourPrinter.setImage();
     ourPrinter.printTo();
    }
    /**
     * When dirty, asks whether to save. On yes it runs EnregistrerSous and returns without closing
     * if the drawing is still dirty, for example after a cancelled save. Closing the dialog counts
     * as no. It then saves preferences and ends the program.
     */
    private void Fermer()
    {
    if(dirty==true)
    {
         int confirmation = JOptionPane.showConfirmDialog(contenu,"Enregistrer?","Confirmation",JOptionPane.YES_NO_OPTION);
         if (confirmation == JOptionPane.YES_OPTION)
         {EnregistrerSous();
          if (dirty) return;
         }

    }
    prefs.EnregGabarit(gabarit);
    prefs.EnregPalette(Pal);
    prefs.EnregTypeRemplir(TypeRemplir);

    this.dispose();
    System.exit(0);
    }

    /**
     * Opens the address in the default browser when the platform supports it; otherwise it does
     * nothing. Errors are only printed.
     */
    public void OuvrirSiteInternet(String StrInternet)
    {
    if (Desktop.isDesktopSupported())
            {
                Desktop desktop = Desktop.getDesktop();

                if (desktop.isSupported(Desktop.Action.BROWSE)) {
                    try {
                        desktop.browse(new URI(StrInternet));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
        }
    }
    public void OuvrirFileHtm(File FileAide)
    {
    if (Desktop.isDesktopSupported()) {
                Desktop desktop = Desktop.getDesktop();

                if (desktop.isSupported(Desktop.Action.BROWSE)) {
                    try {
                        desktop.browse(FileAide.toURI());
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                }
        }


    }
    /**
     * Loads the bundle for Lang: en_UK for a language starting with "en", otherwise fr_FR. A
     * missing bundle shows a message and ends the program with status 1.
     */
    public void OuvrirRes()
   {
     try
             {
     Locale1  = new Locale("fr", "FR");
                if (this.Lang.startsWith("en"))Locale1  = new Locale("en", "UK");
                resources =
                    ResourceBundle.getBundle("resources.herald", Locale1);

            } catch (MissingResourceException mre) {

                JOptionPane.showMessageDialog(this, mre.getLocalizedMessage() + " resources/herald.properties not found");
                System.exit(1);
            }
   }
/**
 * Lets the user pick a PNG or SVG piece and adds it to the drawing. DansDocument starts the
 * chooser in the user's meubles folder, false in the meubles folder of the working directory. The
 * filter field must be set by the caller. Extensions are tested in lower case, and any other file
 * type is ignored.
 */
private void ImportMb(boolean DansDocument)
{
    TypeOuv=IMPMB;
    PanneauDessin.setlwn(c);
    String curDir = System.getProperty("user.dir");

    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    JFileChooser chooser = new JFileChooser();
    FilePreviewerMb FilePrev = new FilePreviewerMb(chooser);

     chooser.setAccessory(FilePrev);
     if (DansDocument)
     {
     chooser.setCurrentDirectory(new File(baseDirMesDocuments, "meubles"));
     }
     else chooser.setCurrentDirectory(new File(curDir + "/meubles"));
     chooser.addChoosableFileFilter(filter);
     chooser.setFileFilter(filter);
     chooser.setDialogTitle(gRS("OuvrirMeublesMenu"));
     chooser.setMultiSelectionEnabled(false);
     int r = chooser.showOpenDialog(this);
     if (r == JFileChooser.APPROVE_OPTION)
     {
      File f = chooser.getSelectedFile();
      if (TypeBl==BL)	{TypeOuv=IMPMB;}
      if (TypeBl==ORN)	{TypeOuv=IMPMB;}
      if( f.toString().toLowerCase().endsWith("svg"))
      {

          // SVG pieces go to the SVG module along with the resize rectangle from the preview
          // accessory.
          PanneauDessin.amodulesvg.OuvrirMeubleSVG(true, f, "", f.getName(), true, null, f.getName(), FilePrev.RectRedim, true,false,true,"importsvg", "svg");
          this.PanneauDessin.repaint();

      }else if ( f.toString().toLowerCase().endsWith("png"))
      {
          // The new Meuble is added to figures before the bitmap is loaded into it, then selected.
          // The figure list is refreshed when visible.
          Meuble mb=new Meuble(f.getName(), f.toString().toLowerCase(), f.toString().toLowerCase());
          this.PanneauDessin.figures.add(mb);
          OuvrirBitmap ouvBM=new OuvrirBitmap(PanneauDessin);
          ouvBM.OuvrirBm(f,true,null,true,null,1.0,0.0F,0.0F,mb);
          this.PanneauDessin.Fonc=SELECT;
          PanneauDessin.figureSelectionnee=PanneauDessin.figures.elementAt(PanneauDessin.figures.size()-1);
          this.PanneauDessin.Selectionner(mb);
          PanneauDessin.repaint();
          this.FiguresCharges=false;
          if (this.tabbedpane1.getSelectedIndex()==tabbedpane1.indexOfComponent(this.ContenantPanneauFigures))AChargFig();
      }



}
}
/**
 * Edits the selected image figure. Its image is the monImage of the first Chemin under TopPath.
 * After TerpPaint returns, the edited image replaces it and the figure is scaled by the stretch
 * factors the editor reports.
 */
public void OuvrirEdBitmap()
{
if (PanneauDessin.figureSelectionnee!=null)
{
    if (PanneauDessin.figureSelectionnee.IsImage)
    {
    Chemin ch=(Chemin)PanneauDessin.figureSelectionnee.TopPath.getFirstChild();
    Image im=ch.monImage;
    String NomImage=PanneauDessin.figureSelectionnee.getNomMeuble();
    TerpPaint fc = new TerpPaint(im,NomImage, this, NomImage,true,false);

    Image im2=fc.getImage();
    double stretchX=fc.getStrechX();
    double stretchY=fc.getStrechY();
    PanneauDessin.figureSelectionnee.scale(stretchX, stretchY);
    ch.monImage=im2;
    PanneauDessin.Fonc = SELECT ;
    PanneauDessin.Selectionner(PanneauDessin.figureSelectionnee);
    PanneauDessin.repaint();
    }
}
}
/**
 * Looks up the key nm+"Menu", so gRS("Fichier") reads "FichierMenu". A missing key returns nm
 * unchanged, which is why the separator entry "-" normally stays "-". The bundle is loaded here
 * when OuvrirRes has not run.
 */
public String gRS(String nm)
   {   String str=nm;
         if (resources == null)
            {
       try
	      {
		 Locale1 = new Locale("fr", "FR");
	     if (Lang.startsWith("en"))Locale1 = new Locale("en", "UK");
		 resources =
		    ResourceBundle.getBundle("resources.herald", Locale1);
	      } catch (MissingResourceException mre)
	      {
		JOptionPane.showMessageDialog(this, "resources/herald.properties not found");
	        System.out.println("resources/herald.properties not found");
	      }
            }

	        try
	         {
	        str=resources.getString(nm+"Menu");
	        }
	        catch (MissingResourceException mre) {str=nm;}
	        return str;
	  }

    public void Pointeur()
    {      PanneauDessin.ChDetail = null;
            PanneauDessin.Fonc=SELECT;
         }
    /**
     * Deletes the selection unless it is the base shape at index 0. The figure goes onto figures1
     * so Refaire can bring it back, and the new last figure becomes the selection.
     */
    public void Suppr()
    {
        if (PanneauDessin.figures.size()>1)
         {
            if (PanneauDessin.figureSelectionnee!=null && PanneauDessin.figureSelectionnee!=PanneauDessin.figures.elementAt(0))
            {
             PanneauDessin.figures1.add(PanneauDessin.figureSelectionnee);
             PanneauDessin.figures.remove(PanneauDessin.figureSelectionnee);
            DeSelectionner();
             PanneauDessin.Fonc=SELECT;
             if (PanneauDessin.figures.size()>1)
             PanneauDessin.Selectionner(PanneauDessin.figures.get(PanneauDessin.figures.size()-1));
            this.FiguresCharges=false;
            if (this.tabbedpane1.getSelectedIndex()==tabbedpane1.indexOfComponent(this.ContenantPanneauFigures))AChargFig();
             repaint();
            }
            }
     }
    /**
     * Leaves the detail, select and colour-bitmap tools as they are; any other tool, such as a
     * shape tool, returns to SELECT with a move cursor. Colour commands call this first.
     */
    public void CurseurPointeur()
      {
      if ((PanneauDessin.Fonc==DETAIL)==false && PanneauDessin.Fonc!=SELECT && PanneauDessin.Fonc!=COLORBITMAP)
      	   {   PanneauDessin.ChDetail = null;
            	setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                 PanneauDessin.Fonc=SELECT;
     	   }
      }

    private void BarreVisible()
   {
   if (this.BarreBouton.isVisible()==true) BarreBouton.setVisible(false);
   else BarreBouton.setVisible(true);

   }


    /**
     * Saves straight to name without a dialog. dirty is cleared only when saveImageSVG returns
     * without an exception.
     */
    public void Enregistrer()
    {
        if((this.VersComp==false) && (this.VersEnreg==false))
        {
         JOptionPane.showMessageDialog(this, "Ceci est une version gratuite.\nPour enregistrer le blason, acheter la version compléte ");
         return ;

        }
         StatusBar.setText("Enregistrement en cours, patientez ...");
        try {
            PanneauDessin.saveImageSVG(name);
        } catch (Exception e) {
            e.printStackTrace();
           StatusBar.setText("Erreur dans l'enregistrement");
            this.setTitle(name.toString());
            return;
        }

        StatusBar.setText("Enregistrement terminé");
       dirty=false;
    }

    /**
     * Loads a tab's content when it is selected. Meubles and figures are always reread, partitions
     * reload from the first entry, and the last four tabs are built only on first use.
     */
    public void stateChanged(ChangeEvent event) {
                if (event.getSource() == tabbedpane1) {
                    int index = tabbedpane1.getSelectedIndex();
                    switch (index)
                    {
                        case LISTE:
                            if (this.debug==true) AffDebug();
                            break;
                        case FORME:
                            this.ACharForme();
                            break;
                        case MEUBLES:
                            this.MeublesCharges=false;
                            ACharMb();
                            break;
                        case FIGURES:
                            this.FiguresCharges=false;
                            AChargFig();
                            break;
                        case PALETTE:
                            if(this.panneaupalette==null)InitPalette();
                            break;
                        case PARTITION:
                            ACharPart("");
                            break;

                        case MULTIPLIER:
                            if(this.panneaumultiplier==null)InitMult();
                            break;
                        case SEMER:
                            if(this.panneausemer==null)InitSemer();
                            break;
                        case ECARTELER:
                            if(this.panneauecarteler==null) InitEcart();
                            break;
                    }

                    // The loaders select their own tab, which equals index here, so the selection
                    // model sees no change and this listener is not entered again.
                    tabbedpane1.setSelectedIndex(index);
                }
    }

    /**
     * Fills the meubles tab for the current mode. The blason index is read with list clicks
     * disabled, FrameOrn/FrameOrn2 are shown for ornements and FrameBl for blasons, and the group
     * list is loaded with Combog muted. The subgroup list is then rebuilt for "_Tous" or
     * "Ornement".
     */
    public void ACharMb()
    {
        this.ActiverClickJList=false;
        if (TypeBl==BL)this.panneaumeubles.LectIndex();
        this.ActiverClickJList=true;
        if (TypeBl==ORN)
        {
            FrameOrn.setVisible(true);
            FrameOrn2.setVisible(true);
            FrameBl.setVisible(false);
        }
        else
        {
            FrameOrn.setVisible(false);
            FrameOrn2.setVisible(false);
            FrameBl.setVisible(true);

        }
        String Groupe="";
        if (TypeBl==BL)Groupe="_Tous";
        else if (TypeBl==ORN)Groupe="Ornement";
        this.ActiverClickCombog=false;
        this.panneaumeubles.LectGroupe(Groupe);
        this.ActiverClickCombog=true;
        this.ACharListMb(Groupe);
        this.tabbedpane1.setSelectedIndex(MEUBLES);

    }
    /**
     * Rebuilds the meubles tab layout around the existing list. When Combog is not at index 0, it
     * resets Combog to 0 with its handler enabled, so Combog_Click reloads the first category.
     */
    public void ACharListMb2(String Groupe)
    {
     this.ContenantPanneauMeubles.setLayout(null);
     this.ContenantPanneauMeubles.removeAll();

     this.scrolllistmeubles=new JScrollPane(this.ListMeubles);
     this.scrolllistmeubles.setLocation(0,72);
     this.scrolllistmeubles.setSize(120,this.HautEcran-360);
     this.scrollpanneaumeubles.setLocation(120,72);
     this.scrollpanneaumeubles.setSize(460,this.HautEcran-360);
     ContenantPanneauMeubles.add(this.scrolllistmeubles);
     ContenantPanneauMeubles.add(this.scrollpanneaumeubles);
     ContenantPanneauMeubles.add(FrameCouleur);
     this.MeublesCharges=true;
     this.ActiverClickJList=false;
        if (Combog.getSelectedIndex()!=0)
        {this.ActiverClickCombog=true;
            Combog.setSelectedIndex(0);
        }
     this.ActiverClickJList=true;
     this.repaint();
    }
    /**
     * Rebuilds the meubles tab for Groupe. Removing earlier ValueReporter listeners first leaves
     * exactly one, so a selection calls ListMeubles_Click once. Selecting index 0 after clicks are
     * re-enabled loads the first subgroup.
     */
    public void ACharListMb(String Groupe)
    {
    this.ContenantPanneauMeubles.setLayout(null);
    this.ContenantPanneauMeubles.removeAll();
        this.ActiverClickJList=false;
    panneaumeubles.ListSousGroupe(Groupe);
    for (ListSelectionListener l : ListMeubles.getListSelectionListeners())
        if (l instanceof ValueReporter) ListMeubles.removeListSelectionListener(l);
    ListMeubles.addListSelectionListener(new ValueReporter());
    this.scrolllistmeubles=new JScrollPane(this.ListMeubles);
    this.scrolllistmeubles.setLocation(0,72);
    this.scrolllistmeubles.setSize(120,this.HautEcran-360);
    this.scrollpanneaumeubles.setLocation(120,72);
    this.scrollpanneaumeubles.setSize(460,this.HautEcran-360);
    ContenantPanneauMeubles.add(this.scrolllistmeubles);
     ContenantPanneauMeubles.add(this.scrollpanneaumeubles);
     ContenantPanneauMeubles.add(FrameCouleur);
     this.MeublesCharges=true;
     this.ActiverClickJList=true;
     ListMeubles.setSelectedIndex(0);
     ListMeubles.ensureIndexIsVisible(0);
    repaint();
    }
    /**
     * Rebuilds the formes tab around its scroller at y 72 and asks the panel to load its shapes.
     */
    public void ACharForme()
    {
        this.ContenantPanneauFormes.removeAll();

        this.scrollpanneauFormes.setLocation(120,72);
        this.scrollpanneauFormes.setSize(460,this.HautEcran-360);
        ContenantPanneauFormes.add(this.scrollpanneauFormes);
        this.panneauFormes.ListFormes_Click();
        repaint();

        tabbedpane1.setSelectedIndex(FORME);

    }
    /**
     * Rebuilds the blason name list only while NomsCharges is false. With Index0, it selects the
     * first name, which loads it through ValueReporterNoms; an empty list starts a new blason
     * instead. It always ends on the LISTE tab.
     */
    public void ACharListNoms(boolean Index0)
    {
        if (this.NomsCharges==false)
        {
         this.panneaulisteblasons.removeAll();
         panneaulisteblasons.initialize();
         panneaulisteblasons.List1=panneaulisteblasons.LectureNoms();
         panneaulisteblasons.List1.addListSelectionListener(new ValueReporterNoms());
         scrolllist1= new JScrollPane(this.panneaulisteblasons.List1);
         scrolllist1.setLocation(8,160);
         scrolllist1.setSize(257,HautEcran-450);
         this.panneaulisteblasons.setLayout(null);
         this.panneaulisteblasons.add(this.scrolllist1);
         NomsCharges=true;
                 this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        StatusBar.setText("Lecture liste en cours, patientez ...");
        if(Index0){if (panneaulisteblasons.List1.getModel().getSize()>0)panneaulisteblasons.List1.setSelectedIndex(0);

        else{panneaulisteblasons.buttonNouveau_Click();}
        }
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        StatusBar.setText("Lecture liste terminée");
        }
        this.panneaulisteblasons.validate();
        this.tabbedpane1.setSelectedIndex(LISTE);
    }
    /**
     * Reads the partitions for SousGroupe into a new list with its own listener. It then selects
     * IndexPart, reset to 0, so the first partition loads.
     */
    public void ACharPart(String SousGroupe)
    {
        this.panneaupartition.IndexPart=0;
        this.ContenantPanneauPartitions.removeAll();
        this.ListPartitions=this.panneaupartition.LecturePartitions(SousGroupe);
        this.ListPartitions.addListSelectionListener(new ValueReporterPartition());
        this.scrolllistPartitions=new JScrollPane(ListPartitions);
        this.ContenantPanneauPartitions.setLayout(null);
        this.scrolllistPartitions.setLocation(0,24);
        this.scrolllistPartitions.setSize(160,HautEcran-310);
        this.scrollpanneauPartitions.setLocation(160,24);
        this.scrollpanneauPartitions.setSize(420,HautEcran-310);
        this.ContenantPanneauPartitions.add(this.scrolllistPartitions);
        this.ContenantPanneauPartitions.add(this.scrollpanneauPartitions);
        this.PartitionsCharges=true;
        this.ActiverClickJList=true;
        this.ListPartitions.setSelectedIndex(this.panneaupartition.IndexPart);
        this.ListPartitions.ensureIndexIsVisible(this.panneaupartition.IndexPart);


        this.tabbedpane1.setSelectedIndex(PARTITION);
    }
    /**
     * Rebuilds the figure list from the current drawing. It selects and loads the first entry only
     * when nothing is selected in the drawing, so an existing selection is kept.
     */
    public void AChargFig()
    {
        this.ContenantPanneauFigures.removeAll();
        this.panneauFigure.ListFigures=this.panneauFigure.LectureFigure();
        this.panneauFigure.ListFigures.addListSelectionListener(new ValueReporterFigure());
        this.scrolllistFigures=new JScrollPane(this.panneauFigure.ListFigures);
        this.ContenantPanneauFigures.setLayout(null);
        this.scrolllistFigures.setLocation(0,24);
        this.scrolllistFigures.setSize(160,HautEcran-310);
        this.scrollpanneauFigures.setLocation(160,24);
        this.scrollpanneauFigures.setSize(420,HautEcran-310);
        this.ContenantPanneauFigures.add(this.scrolllistFigures);
         this.ContenantPanneauFigures.add(this.scrollpanneauFigures);
        this.FiguresCharges=true;
        if(PanneauDessin.figureSelectionnee==null){
        if (this.panneauFigure.ListFigures.getModel().getSize()>0)
        {
            this.panneauFigure.ListFigures.setSelectedIndex(0);
            Object value = this.panneauFigure.ListFigures.getSelectedValue();
            if (value != null) this.panneauFigure.ListFigures_Click(value.toString());

        }
        }

    }

    /**
     * Fills the fixed tables: eight gradients in tincture order, then the AI, SVG and user
     * palettes and the colour names for indices 0..15. All palettes share black, greys and white.
     * AI carnation and user sable come from the SVG palette.
     */
    private void InitTabCouleur()
    {

         gp1[0] = new GradientPaint(300, 20, new Color(255, 128, 128), 600, 20, new Color(170, 0, 0), true);
         gp1[1] = new GradientPaint(300, 20, ColorUAzur, 600, 20, new Color(0, 70, 220), true);
         gp1[2] = new GradientPaint(300, 20, new Color(128, 255, 179), 600, 20, new Color(0, 50, 0), true);
         gp1[3] = new GradientPaint(300, 20, new Color(51, 51, 51), 600, 20, new Color(10, 10, 10), true);
         gp1[4] = new GradientPaint(300, 20, new Color(255, 246, 213), 600, 20, new Color(255, 204, 0), true);
         gp1[5] = new GradientPaint(300, 20, Color.WHITE, 600, 20, new Color(240, 240, 240), true);

         gp1[6] = new GradientPaint(300, 20, Color.WHITE, 600, 20, ColorAIPourpre, true);
         gp1[7] = new GradientPaint(300, 20, Color.WHITE, 600, 20,ColorSVGCarnation, true);

        TabColorAI[GUEULES] = Coul(ColorAIGueules);
        TabColorAI[AZUR] = Coul(ColorAIAzur);
        TabColorAI[SINOPLE] = Coul(ColorAISinople);
        TabColorAI[SABLE] = Coul(ColorAISable);
        TabColorAI[OR] = Coul(ColorAIOr);
        TabColorAI[ARGENT] = Coul(ColorAIArgent);
        TabColorAI[POURPRE] = Coul(ColorAIPourpre);
        TabColorAI[CARNATION] = Coul(ColorSVGCarnation);

        TabColorAI[NOIR] = Coul(ColorSVGNoir);
        TabColorAI[GRIS] = Coul(ColorSVGGris);
        TabColorAI[GRIS1] = Coul(ColorSVGGris1);
        TabColorAI[GRIS2] = Coul(ColorSVGGris2);
        TabColorAI[GRIS3] = Coul(ColorSVGGris3);
        TabColorAI[GRIS4] = Coul(ColorSVGGris4);
        TabColorAI[GRIS5] = Coul(ColorSVGGris5);
        TabColorAI[BLANC] = new Color(255,255,255);

	    //noms des couleur
        strColor[GUEULES]="GUEULES";
        strColor[AZUR]="AZUR";
        strColor[SINOPLE]="SINOPLE";
        strColor[SABLE]="SABLE";
        strColor[OR]="OR";
        strColor[ARGENT]="ARGENT";
        strColor[POURPRE]="POURPRE";
	    strColor[CARNATION]="CARNATION";
	    strColor[NOIR]="NOIR";
        strColor[GRIS]="GRIS";
        strColor[GRIS1]="GRIS1";
        strColor[GRIS2]="GRIS2";
        strColor[GRIS3]="GRIS3";
        strColor[GRIS4]="GRIS4";
        strColor[GRIS5]="GRIS5";
        strColor[BLANC]="BLANC";


        TabColorSVG[GUEULES] = Coul(ColorSVGGueules);
        TabColorSVG[AZUR] = Coul(ColorSVGAzur);
        TabColorSVG[SINOPLE] = Coul(ColorSVGSinople);
        TabColorSVG[SABLE] = Coul(ColorSVGSable);
        TabColorSVG[OR] = Coul(ColorSVGOr);
        TabColorSVG[ARGENT] = Coul(ColorSVGArgent);
        TabColorSVG[POURPRE] = Coul(ColorSVGPourpre);
        TabColorSVG[CARNATION] = Coul(ColorSVGCarnation);

        TabColorSVG[NOIR] = Coul(ColorSVGNoir);
        TabColorSVG[GRIS] = Coul(ColorSVGGris);
        TabColorSVG[GRIS1] = Coul(ColorSVGGris1);
        TabColorSVG[GRIS2] = Coul(ColorSVGGris2);
        TabColorSVG[GRIS3] = Coul(ColorSVGGris3);
        TabColorSVG[GRIS4] = Coul(ColorSVGGris4);
        TabColorSVG[GRIS5] = Coul(ColorSVGGris5);
        TabColorSVG[BLANC] = new Color(255,255,255);


        TabColorU[GUEULES] = Coul(ColorUGueules);
        TabColorU[AZUR] = Coul(ColorUAzur);
        TabColorU[SINOPLE] = Coul(ColorUSinople);
        TabColorU[SABLE] = Coul(ColorSVGSable);
        TabColorU[OR] = Coul(ColorUOr);
        TabColorU[ARGENT] = Coul(ColorUArgent);
        TabColorU[POURPRE] = Coul(ColorUPourpre);
        TabColorU[CARNATION] = Coul(ColorUCarnation);

        TabColorU[NOIR] = Coul(ColorSVGNoir);
        TabColorU[GRIS] = Coul(ColorSVGGris);
        TabColorU[GRIS1] = Coul(ColorSVGGris1);
        TabColorU[GRIS2] = Coul(ColorSVGGris2);
        TabColorU[GRIS3] = Coul(ColorSVGGris3);
        TabColorU[GRIS4] = Coul(ColorSVGGris4);
        TabColorU[GRIS5] = Coul(ColorSVGGris5);
        TabColorU[BLANC] = new Color(255,255,255);

    }
    /**
     * Loads TabColor from palette Pal. Indices 8..15 always get black, greys and white, and 0..7
     * get the chosen palette's tinctures. For a Pal outside 0..2, entries 0..7 keep their earlier
     * values. In UNI mode the texture tool bar shows the palette button too.
     */
    public static void InitCouleur()
    {


        TabColor[8] = Coul(ColorSVGNoir);
        TabColor[9] = Coul(ColorSVGGris);
        TabColor[10] = Coul(ColorSVGGris1);
        TabColor[11] = Coul(ColorSVGGris2);
        TabColor[12] = Coul(ColorSVGGris3);
        TabColor[13] = Coul(ColorSVGGris4);
        TabColor[14] = Coul(ColorSVGGris5);
        TabColor[15] = new Color(255,255,255);

        // palettes : 0 svg, 1 ai, 2 utilisateur
        if (TypeRemplir==UNI )
        {
            if(Pal==1)BarreBoutonTexture.BtnActif("Palette_ai");
            else if(Pal==0) BarreBoutonTexture.BtnActif("Palette_svg");
            else BarreBoutonTexture.BtnActif("Palette_utilis");
        }
        if (Pal == 1)
        {
            TabColor[GUEULES]  = Coul(ColorAIGueules);
            TabColor[AZUR] = Coul(ColorAIAzur);
            TabColor[SINOPLE]  = Coul(ColorAISinople);
            TabColor[SABLE]  = Coul(ColorAISable);
            TabColor[OR]  = Coul(ColorAIOr);
            TabColor[ARGENT]  = Coul(ColorAIArgent);
            TabColor[POURPRE]  = Coul(ColorAIPourpre);
            TabColor[CARNATION] = Coul(ColorSVGCarnation);
        }
        else if (Pal == 0)
        {
            TabColor[GUEULES]  = Coul(ColorSVGGueules);
            TabColor[AZUR] = Coul(ColorSVGAzur);
            TabColor[SINOPLE]  = Coul(ColorSVGSinople);
            TabColor[SABLE]  = Coul(ColorSVGSable);
            TabColor[OR]  = Coul(ColorSVGOr);
            TabColor[ARGENT]  = Coul(ColorSVGArgent);
            TabColor[POURPRE]  = Coul(ColorSVGPourpre);
            TabColor[CARNATION] = Coul(ColorSVGCarnation);
        }
        else if (Pal == 2)
        {
            TabColor[GUEULES]  = Coul(ColorUGueules);
            TabColor[AZUR] = Coul(ColorUAzur);
            TabColor[SINOPLE]  = Coul(ColorUSinople);
            TabColor[SABLE]  = Coul(ColorSVGSable);
            TabColor[OR]  = Coul(ColorUOr);
            TabColor[ARGENT]  = Coul(ColorUArgent);
            TabColor[POURPRE]  = Coul(ColorUPourpre);
            TabColor[CARNATION] = Coul(ColorUCarnation);
        }


    }
    /**
     * Builds a new opaque Color from the red, green and blue of MaCouleur, so each table entry is
     * its own object.
     */
    private static Color Coul(Color MaCouleur)
    {   Color LaCouleur=new Color(MaCouleur.getRed(),MaCouleur.getGreen(),MaCouleur.getBlue());
        return LaCouleur;
    }
	/**
	 * Applies a tincture. Texture fill first drops to gradient, and any drawing tool returns to
	 * select. In select mode the selected figure takes the colour and LabelCouleur shows it. In
	 * detail mode the detail is recoloured unless its index is NOIR, so black details keep their
	 * colour.
	 */
	public void ChangerCouleur(int IndCouleur)
	{
        if (TypeRemplir==TEXTURE)
        {
            TypeRemplir=DEGRADE;
            BarreBoutonTexture.BtnActif("Degrade");
        }
            this.CurseurPointeur();

        if (PanneauDessin.Fonc == SELECT)
        {
            Meuble mbSel = PanneauDessin.figureSelectionnee;
            if (mbSel != null)
            {  mbSel.setIndCoul(IndCouleur);
                dirty=true;
                LabelCouleur.setBackground(TabColor[IndCouleur]);
            }
        }
        if (PanneauDessin.Fonc == DETAIL && PanneauDessin.ChDetail!=null)
        {
            int LaCoul=PanneauDessin.ChDetail.getIndCoul();
            if (LaCoul!=NOIR)
            {
            PanneauDessin.ChDetail.setIndCoul(IndCouleur);
            dirty = true;
            }
        }
        repaint();
	}
	/**
	 * Changes the fill flag only for details whose index is a tincture (up to CARNATION) or above
	 * BLANC. A detail with GRIS3 (12) or BLANC (15) is left as it is.
	 */
	private void ChangerRepl(boolean rempl)
	{
        if (PanneauDessin.Fonc == DETAIL && PanneauDessin.ChDetail!=null)
        {
           int LaCoul=PanneauDessin.ChDetail.getIndCoul();
           if (LaCoul<=CARNATION || LaCoul>BLANC )
           {
           PanneauDessin.ChDetail.remplir=rempl;
           dirty = true;
           }
        }
        repaint();
	}
    /**
     * Same flow as ChangerCouleur for a fur index. In detail mode it uses the
     * tincture-or-above-BLANC filter of ChangerRepl. LabelCouleur shows TabColor at 16..19, filled
     * with white in the constructor and untouched by InitCouleur.
     */
    private void ChangerFourrure(int IndFourrure)
	{
        this.CurseurPointeur();
        if (PanneauDessin.Fonc == SELECT)
        {
            Meuble mbSel = PanneauDessin.figureSelectionnee;
            if (mbSel != null)
            {  mbSel.setIndCoul(IndFourrure);
                dirty=true;
                LabelCouleur.setBackground(TabColor[IndFourrure]);
            }
        }
        if (PanneauDessin.Fonc == DETAIL && PanneauDessin.ChDetail!=null)
        {
           int LaCoul=PanneauDessin.ChDetail.getIndCoul();
           if (LaCoul<=CARNATION || LaCoul>BLANC )
           {
           PanneauDessin.ChDetail.setIndCoul(IndFourrure);
           dirty = true;
           }
        }
        repaint();
	}
	/**
	 * Copies, one byte at a time, whatever a JarInputStream around isstream returns into
	 * outstream, then closes both. The result is reported in the status bar.
	 */
	void decompresse_jar( InputStream isstream,FileOutputStream outstream,String NomBase)
	{
	String s=File.separator;
	 s="/";
	 String rep="mdb"+s;
    try
        {
      BufferedInputStream li = new BufferedInputStream(isstream);
      BufferedOutputStream ecri = new BufferedOutputStream(outstream);
      // On decompresse les ficchiers
      JarInputStream zip = new JarInputStream(li);
      int dezip;
      while ((dezip=zip.read())!=-1){
        ecri.write(dezip);
      }
      ecri.close();
      zip.close();
	  this.StatusBar.setText("Le fichier jar "+NomBase+" a été décompressé ");
    }
                	 catch ( IOException e){
	   this.StatusBar.setText("Erreur en décompressant "+NomBase);
                	 }
	}
	/**
	 * Like the static NouveauDBQ, but it joins path parts with two backslash characters, so
	 * "C:\a\b.mdb" becomes "C:\\a\\b.mdb". OuvrirMesBlasonsDriver uses it only in its error
	 * messages.
	 */
	private String NouveauDBQ (File basefile)
	{
		String p="";
		String p2="";
		String s=File.separator;
		try {
		   p=basefile.getCanonicalPath();

		   int pos=p.indexOf(s);
		   while (pos!=-1)
		   { p2=p2+p.substring(0,pos)+"\\\\";
		    	p=p.substring(pos+1);
			    pos=p.indexOf(s);
			  }
			p2=p2+p;
		} catch (IOException e) {arret(e.getMessage());}
	   return p2;
	}

	 /**
	  * Shows a warning dialog and prints to the error stream; execution then continues in the
	  * caller.
	  */
	 private static void arret(String message)
    {
      JOptionPane.showMessageDialog(null, "Erreur "+ message, "Connexion",JOptionPane.WARNING_MESSAGE);
      System.err.println(message);
    }
	   /**
	    * Turns off both shadow and hachures and raises their two tool bar entries. It runs before
	    * fill-mode changes and file openings.
	    */
	   private void BtnHachuresOmbre()
	  {
        shadow=false;
        this.Lastshadow=false;
        BarreBoutonCouleur.tab[27].setBorder(BarreBoutonCouleur.raisedbevel);

        AffHachures=false;
        LastHachures=false;
        BarreBoutonCouleur.tab[28].setBorder(BarreBoutonCouleur.raisedbevel);
	  }
   	/**
   	 * In ornement mode, lets the user pick an SVG from the images folder. With ficBlouOrn at BL,
   	 * the blason is added to the current ornement without a new list; at ORN, the file is opened
   	 * as a full ornement. Either way the drawing is marked dirty.
   	 */
   	private void OuvrirBlDansOrn()
   {
        this.BtnHachuresOmbre();
       if (TypeBl==ORN)
       {
           PanneauDessin.setlwn(c);
     this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
       JFileChooser chooser = new JFileChooser();
       FilePreviewer FilePrev = new FilePreviewer(chooser);

        chooser.setAccessory(FilePrev);

        chooser.setCurrentDirectory(new File(baseDirMesDocuments, "images"));
        ExampleFileFilter filter = new ExampleFileFilter(new String[]{"svg"},"Blasons SVG");

        chooser.addChoosableFileFilter(filter);

        chooser.setDialogTitle("Ouvrir");
        chooser.setMultiSelectionEnabled(false);
        int r = chooser.showOpenDialog(this);

        if (r == JFileChooser.APPROVE_OPTION)
        {
            File Lename = chooser.getSelectedFile();

            if (this.ficBlouOrn==BL)	{ TypeOuv=OUVBLDANSORN;OuvrirOrn(BL,false,Lename);dirty = true;this.BoutonSelect();}
            if (this.ficBlouOrn==ORN)	{
                TypeOuv=OUVORN;
                OuvrirOrn(ORN,true,Lename);
                dirty = true;this.BoutonSelect();
            }

        }
        PanneauDessin.repaint();
       }
   }
	/**
	 * Opens a blason or ornement file chosen by the user. Import switches the filter to AI files,
	 * and ornement mode starts in the ornements folder, since the later setCurrentDirectory calls
	 * override the earlier one. Texture fill drops to gradient first.
	 */
	private void OuvrirAIouSVG(boolean Import)
   {
       PanneauDessin.setlwn(c);
     this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
       JFileChooser chooser = new JFileChooser();
       FilePreviewer FilePrev = new FilePreviewer(chooser);
        chooser.setAccessory(FilePrev);
       if (this.TypeRemplir==this.TEXTURE)
       {
         this.TypeRemplir=this.DEGRADE;
         this.BarreBoutonTexture.BtnActif("Degrade");
       }

        chooser.setCurrentDirectory(new File(baseDirMesDocuments, "images"));
        if (Import)
        {
            chooser.setCurrentDirectory(new File(baseDirMesDocuments, "images"));
        }
        if (this.TypeBl==ORN)
        {
                chooser.setCurrentDirectory(new File(baseDirMesDocuments, "ornements"));
        }
        ExampleFileFilter filter = new ExampleFileFilter(new String[]{"svg"},"Blasons SVG");
        if (Import) filter = new ExampleFileFilter(new String[]{"ai"},"Blasons AI");


        chooser.addChoosableFileFilter(filter);
        chooser.setDialogTitle("Ouvrir");
        chooser.setMultiSelectionEnabled(false);
        int r = chooser.showOpenDialog(this);

        if (r == JFileChooser.APPROVE_OPTION)
        {
            // name is updated before the type check, so even a rejected choice becomes the target
            // of a later save.
            name = chooser.getSelectedFile();

            if (this.ficBlouOrn==BL)	{
                TypeOuv=OUVBL;
                this.TypeBl=0;
                this.OuvrirBlason(name);
                this.AffMbBl();
            }
            else if (this.ficBlouOrn==ORN)
            {
                TypeOuv=OUVORN;
                this.TypeBl=1;
                this.OuvrirOrn(ORN,true,name);

                this.AffMbOrn();
            }
            else
            {
                StatusBar.setText("Erreur dans l'ouverture");
                return;
            }

            // A freshly opened file counts as unchanged.
            this.setbox3d();
            dirty = false;
        }

        PanneauDessin.repaint();
   }

    /**
     * Loads a blason from SVG or AI. The SVG path is inside the try: an exception there ends the
     * method with an error message. The AI path sets gabarit to ecu_ai.svg before Caracteristique,
     * so the template height becomes 810. It then refreshes the fill buttons if the fill mode
     * changed and clears the selection.
     */
    public void OuvrirBlason(File Lename)
    {
        this.BtnHachuresOmbre();
        int LastTypeRemplir=this.TypeRemplir;
        try {

            nom_image = Lename.getName();
            path = Lename.getPath();

            if( Lename.toString().toLowerCase().endsWith("svg"))
            {
                int Type=BLPLAT;
                if (TypeBl==BL){Type=BLPLAT;}
                // Ornement mode asks the SVG loader for type 4, the same type OuvrirOrn uses.
                if (TypeBl==ORN){Type=4;}
                InitCouleur();
                TypeOuv=OUVBL;
                this.TypeRemplir=UNI;

                if(Lename.toString().toLowerCase().endsWith("svg")){ this.PanneauDessin.loadImageSVG(Type, Lename, nom_image);}

                this.Caracteristique();

              	this.BoutonSelect();
            }
       } catch (Exception e) {
           e.printStackTrace();
           StatusBar.setText("Erreur dans l'ouverture");
           return;
       }
            if( Lename.toString().toLowerCase().endsWith("ai"))
            {

                int Type=BLPLAT;
                if (TypeBl==BL){Type=BLPLAT;}
                if (TypeBl==ORN){Type=4;}
            	InitCouleur();
                TypeOuv=OUVBL;
                this.gabarit="ecu_ai.svg";
    		    this.PanneauDessin.loadImageAI(BLPLAT,Lename,nom_image);
                this.TypeRemplir=UNI;
                this.InitCouleur();
                this.Caracteristique();
                this.BoutonSelect();
            }
        if (LastTypeRemplir!=this.TypeRemplir)this.InitBtnRemplir();

        repaint();
        this.setTitle(Lename.toString());
        this.DeSelectionner();
        this.dirty = false;
        StatusBar.setText(nom_image);
        PanneauDessin.figureSelectionnee = null;
        PanneauDessin.selection = false;

    }
    /**
     * Raises every colour tool bar entry except the last index, then lowers entry 0 and selects
     * the select tool.
     */
    private void BoutonSelect()
    {for (int i = 0; i < this.BarreBoutonCouleur.toolbarLabels.length-1; i++)
         {
          this.BarreBoutonCouleur.tab[i].setBorder(this.BarreBoutonCouleur.raisedbevel);
         }
      PanneauDessin.Fonc = SELECT;
      this.BarreBoutonCouleur.tab[0].setBorder(this.BarreBoutonCouleur.loweredbevel);
    }
    /**
     * Loads an ornement SVG as type 4 and forwards BlouOrn and NelleListe to the loader. An
     * IllegalArgumentException ends with an error message. If the loader leaves figures empty,
     * NouveauBlason1 adds an ornement background, because TypeBl is already ORN.
     */
    public void OuvrirOrn(int BlouOrn,boolean NelleListe,File Lename)
    {
        int LastTypeRemplir=this.TypeRemplir;
        this.BtnHachuresOmbre();
        TypeBl=ORN;
        nom_image = Lename.getName();
        path = Lename.getPath();
        TypeOuv = OUVORN;
     InitCouleur();
        try {
        PanneauDessin.loadOrnSVG(4, Lename, nom_image,BlouOrn,NelleListe);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            StatusBar.setText("Erreur dans l'ouverture");
            return;
        }


    if (PanneauDessin.figures.isEmpty())
    	{
    	    NouveauBlason1();
    	}

        repaint();

        setTitle(Lename.toString());
        DeSelectionner();
        this.BoutonSelect();
        dirty = false;
        StatusBar.setText(Lename.toString());
        PanneauDessin.figureSelectionnee = null;
        PanneauDessin.selection = false;
        PanneauDessin.repaint();
        if (LastTypeRemplir!=this.TypeRemplir)this.InitBtnRemplir();

    }
	/**
	 * Asks for a file starting at name, then saves there and clears dirty on success. It shows
	 * "Enregistrement terminé" even after a cancel; Fermer relies on dirty, not on that message,
	 * to decide whether to close.
	 */
	private void EnregistrerSous()
	{
        if((this.VersComp==false) && (this.VersEnreg==false))
        {
            JOptionPane.showMessageDialog(this, "Ceci est une version gratuite.\nPour enregistrer le blason, acheter la version compléte ");
            return;
        }
	 this.PanneauDessin.setlwn(this.c);
	 this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

	 JFileChooser chooser = new JFileChooser();
	    chooser.setCurrentDirectory(name);

	    javax.swing.filechooser.FileFilter svg = new filtre("images SVG", ".svg");
	    chooser.addChoosableFileFilter(svg);

	    chooser.setSelectedFile(name);

	    chooser.setDialogTitle("Enregistrer un blason");
	    chooser.setMultiSelectionEnabled(false);
	    int r = chooser.showSaveDialog(this);
	    if (r == JFileChooser.APPROVE_OPTION)
	    {
	      this.name = chooser.getSelectedFile();
	      StatusBar.setText("Enregistrement en cours, patientez ...");
	      try {
	            PanneauDessin.saveImageSVG(name);
	            dirty=false;
	        } catch (Exception e) {
	            e.printStackTrace();
	            StatusBar.setText("Erreur dans l'enregistrement");
	            return;
	        }
	      this.repaint();
            this.setTitle(name.toString());

	    }
	    StatusBar.setText("Enregistrement terminé");
	}

    /**
     * Opens Aide\index.html relative to the working directory with the platform's default
     * application; errors are ignored.
     */
    private void Aide()
    {
            if (Desktop.isDesktopSupported())
            {
                Desktop desktop = Desktop.getDesktop();
                if (desktop.isSupported(Desktop.Action.OPEN))
                {
                    try {
                        desktop.open(new File("Aide\\index.html"));
                    }
                    catch (IOException e) {}
                }
        }
    }
    /**
     * Sets the blason geometry for the current gabarit. Defaults come first; RapportYEcartele
     * becomes 7/16 = 0.4375, replacing the 0.5 just before. Then the first matching name prefix
     * adjusts some values: "ecu_francais_moderne.svg" gives 0.46, left 10, right 602 and bottom
     * 650, and "ecu_suisse" gives both offsets 70.
     */
    public static void Caracteristique()
    {
    // affectations générales

     InterieurBlasLeft=3;
     InterieurBlasTop=2;
     InterieurBlasRight=599;
     InterieurBlasBottom=560;
     LargeurBlasGabarit=603;
     HauteurBlasGabarit=730;
     RapportYEcartele=0.5F;
     float val1=7;
     float val2=16;
     RapportYEcartele=val1/val2;
     DeltaPos=20;
     DeltaPosBottom=60;
     if (gabarit.startsWith("ecu_francais_moderne.svg"))
     {
         RapportYEcartele=0.46F;
         InterieurBlasLeft=10;
         InterieurBlasRight=602;
         InterieurBlasBottom=650;
     }
     else if (gabarit.startsWith("ecu_francais_ancien"))
     {  DeltaPosBottom=60;}
      else if (gabarit.startsWith("ecu_ai"))
     {  DeltaPosBottom=60;
        HauteurBlasGabarit=810;
     }
     else if(gabarit.startsWith("blason.svg"))
     {   DeltaPosBottom=100;}
     else if(gabarit.startsWith("ecu_allemand")){DeltaPos=60;}
     else if(gabarit.startsWith("ecu_anglais")){DeltaPos=60;}
     else if(gabarit.startsWith("ecu_dame")){DeltaPos=60;}
     else if(gabarit.startsWith("ecu_demoiselle")){DeltaPos=60;}
     else if(gabarit.startsWith("ecu_espagnol")){DeltaPos=60;}
     else if(gabarit.startsWith("ecu_italien")){DeltaPos=60;}
     else if(gabarit.startsWith("ecu_suisse")){DeltaPos=70;DeltaPosBottom=70;}

    }

   /**
    * Clears the whole selection state of the drawing panel: the flag, the detail and the selected
    * figure.
    */
   public static void DeSelectionner()
   {
    PanneauDessin.selection = false;
    PanneauDessin.ChDetail = null;
    PanneauDessin.figureSelectionnee = null;
   }
    /**
     * Enables the edition and objets menus and sets the selection flag. It also clears the detail,
     * so detail editing starts again.
     */
    public static void Selectionner()
   {
    editionMenu.setEnabled(true);
    objetsMenu.setEnabled(true);
    PanneauDessin.ChDetail = null;
    PanneauDessin.selection = true;

   }






/**
 * Each listener ignores intermediate adjusting events, so a drag or click sends one load per final
 * selection. A null value, as after the list is cleared, loads nothing.
 */
private class ValueReporter implements ListSelectionListener
{
        @Override
        public void valueChanged(ListSelectionEvent event)
        {
            if (!event.getValueIsAdjusting())
            {
                Object value = ListMeubles.getSelectedValue();
           	    if (value != null)panneaumeubles.ListMeubles_Click(value.toString(),"");
            }
        }
} // end nested class ValueReporter

private class ValueReporterPartition implements ListSelectionListener
{
        @Override
        public void valueChanged(ListSelectionEvent event)
        {
            if (!event.getValueIsAdjusting())
            {
                Object value = ListPartitions.getSelectedValue();

           	    if (value != null)panneaupartition.ListPartitions_Click(value.toString());
            }
        }
} // end nested class ValueReporterPartition

private class ValueReporterNoms implements ListSelectionListener
{
        @Override
        public void valueChanged(ListSelectionEvent event)
        {
            if (!event.getValueIsAdjusting())
            {

            		Object value = panneaulisteblasons.List1.getSelectedValue();
 			if (value != null) panneaulisteblasons.ListNoms_Click(value.toString());
            }
        }
} // end nested class ValueReporterNoms

private class ValueReporterFigure implements ListSelectionListener
{
        @Override
        public void valueChanged(ListSelectionEvent event)
        {
            if (!event.getValueIsAdjusting())
            {

                Object value = panneauFigure.ListFigures.getSelectedValue();
            if (value != null) panneauFigure.ListFigures_Click(value.toString());
            }
        }
} // end nested class ValueReporterFigure
/**
 * Maps a Combo1Coul position to a colour constant in the combo's item order. With no selection
 * (-1) Coul1 keeps its value.
 */
public void ChoisirCouleur()
{
    switch( Combo1Coul.getSelectedIndex())
       {
           case 0:Coul1=OR;break;
            case 1:Coul1=AZUR;break;
            case 2:Coul1=GUEULES;break;
            case 3:Coul1=SINOPLE;break;
            case 4:Coul1=ARGENT;break;
            case 5:Coul1=SABLE;break;
            case 6:Coul1=POURPRE;break;
            case 7:Coul1=CARNATION;break;

       }
}
/**
 * Same mapping for Combo2Coul, whose item order starts with azur.
 */
public void ChoisirCouleur2()
{
    switch( Combo2Coul.getSelectedIndex())
    {
            case 0:Coul2=AZUR;break;
            case 1:Coul2=GUEULES;break;
            case 2:Coul2=OR;break;
            case 3:Coul2=SINOPLE;break;
            case 4:Coul2=ARGENT;break;
            case 5:Coul2=SABLE;break;
            case 6:Coul2=POURPRE;break;
            case 7:Coul2=CARNATION;break;
    }
}
/**
 * Reloads the meubles list for the chosen category unless the change was made in code with the
 * guard cleared.
 */
public void Combog_Click()
  {
    if (ActiverClickCombog==false)return;
    String Strg=(String) Combog.getSelectedItem();
    ACharListMb(Strg);
  }
/**
 * Reads the selected index entry itself and ignores mc. It is muted by ActiverClickJList, which
 * ACharMb clears while LectIndex fills this combo.
 */
public void ComboIndex_Click(String mc)
  {
      if (ActiverClickJList==false)return;
      String SGIndex=(String) this.ComboIndex.getSelectedItem();
      this.panneaumeubles.ListMeubles_Click("", SGIndex);
  }
/**
 * Either colour combo rereads both colours and redraws the current subgroup and keyword, which the
 * meubles panel has kept, so the pieces show the new colours.
 */
private void Combo1Coul_Click()
{
    this.ChoisirCouleur();
    this.ChoisirCouleur2();
    this.panneaumeubles.ListMeubles_Click(this.panneaumeubles.SousGroupeSauv, this.panneaumeubles.MotCleSauv);
    this.panneaumeubles.repaint();
 }
private void Combo2Coul_Click()
{
   this.ChoisirCouleur();
    this.ChoisirCouleur2();
    this.panneaumeubles.ListMeubles_Click(this.panneaumeubles.SousGroupeSauv,this.panneaumeubles.MotCleSauv);
   this.panneaumeubles.repaint();
 }
private void OuvrirTelechargementInternet()
{
            if (Desktop.isDesktopSupported()) {
                Desktop desktop = Desktop.getDesktop();
                if (desktop.isSupported(Desktop.Action.BROWSE)) {
                    try {
                        desktop.browse(new URI("https://www.telechargement.example/herald/"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
        }
}

	/**
	 * Builds the about text; the last lines depend on VersComp, VersEnreg and VersMaj.
	 */
	void msgpropos()
	{
    String msg="Blasorn ";
    msg=msg + NumVersion+" " ;
    msg=msg + "\n\nDessin de blasons vectoriels ";
    msg=msg + "\n\nDessins refaits";
    msg=msg + "\n\nContour en un seul trait";
    msg=msg + "\n\nDessins plus fins";
    msg=msg + "\n\nChoix de la forme du blason";
    msg=msg + "\n\nDégradés de couleurs, couleurs plates ou textures";
    msg=msg + "\n\nEnregistrement en SVG";
    msg=msg + "\nExport en JPEG et en PNG";
    msg=msg + "\n1204 meubles, 200 partitions";
    msg=msg +"\nCompatibilité avec Inscape pour les blasons vectoriels en SVG";
    msg=msg + "\n\nwww.blasons.example ";
    msg=msg + "\ncontact@blasons.example ";
    if (VersComp){msg=msg + "\n\nVersion complète";}
    else{msg=msg + "\n\nVersion évaluation";}
    if (VersEnreg){msg=msg + "\nEnregistrée";}
    if (VersMaj){msg=msg + "\nVersion de mise à jour";}
    JOptionPane.showMessageDialog(this, msg,"A propos", JOptionPane.INFORMATION_MESSAGE);
	}
	/**
	 * Maps the width index to EpCrayon; an index outside 0..4 keeps the current width.
	 */
	private void boxWidthBorder_Click()
   {
       if (this.ActiverClick==false)return;
       int IndexBox=boxWidthBorder.getSelectedIndex();
       double CepCrayon=EpCrayon;
       switch(IndexBox)
       {
            case 0:CepCrayon=1;break;
            case 1:CepCrayon=1.5;break;
            case 2:CepCrayon=2;break;
            case 3:CepCrayon=2.5;break;
            case 4:CepCrayon=3;break;
       }
       EpCrayon=CepCrayon;
       this.PanneauDessin.repaint();
   }

    /**
     * Selects the box3d row for TypeBl with the guard cleared, so box3d_Click does not treat the
     * change as a user switch.
     */
    public static void setbox3d()
   {
       ActiverClick=false;
         switch(TypeBl)
         {
                case BL:box3d.setSelectedIndex(BLPLAT);break;
                case ORN: box3d.setSelectedIndex(BL3D);break;
                default:
                box3d.setSelectedIndex(BLPLAT);break;
         }
         ActiverClick=true;
   }
   /**
    * Maps the zoom index to KZoom, for example index 3 to 0.75; an unknown index gives 1. The
    * drawing and side panels are then repainted.
    */
   private void boxZoom_Click()
   {
       if (this.ActiverClick==false)return;
       int IndexBox=boxZoom.getSelectedIndex();
       double KZoom=1;
       switch(IndexBox)
       {
            case 0:KZoom=0.3;break;
            case 1:KZoom=0.4;break;
            case 2:KZoom=0.5;break;
            case 3:KZoom=0.75;break;
            case 4:KZoom=1.0;break;
            case 5:KZoom=2.0;break;
            case 6:KZoom=3.0;break;
       }
       PanneauDessin.KZoom=KZoom;
 	   this.BarreBoutonTexture.repaint();
       this.PanneauDessin.repaint();
       this.PanneauDroite.repaint();
   }
	/**
	 * Copies is to os in blocks of 8192 bytes, closing os but not is; errors are only printed.
	 */
	public void CopierBuffer(InputStream is, FileOutputStream os)
	{
		int BLKSIZ=8192;
        byte[] buffer = new byte[BLKSIZ];
        int length = 0;

        try {
			while ((length = is.read(buffer)) != -1)
			{
				os.write(buffer, 0, length);
			}
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
   /**
    * Creates genheral and its mdb, images, ornements, meubles, exportjpeg and exportpng folders;
    * mkdirs does nothing for folders that already exist. It returns the default documents
    * directory.
    */
   private String CreerDocument()
   {
        String s = File.separator;
        s = "/";
        FileSystemView fsv = FileSystemView.getFileSystemView();
        File f = fsv.getDefaultDirectory();
        baseDirMesDocuments = new File(f, "genheral");
        baseDirMesDocuments.mkdirs();
        baseDir = new File(".");
        outDirmdb = new File(baseDirMesDocuments, "mdb");

        outDirmdb.mkdirs();
        // Create a folder to store images
        outDirimages = new File(baseDirMesDocuments, "images");
        outDirimages.mkdirs();
        outDirorn = new File(baseDirMesDocuments, "ornements");
        outDirorn.mkdirs();
        outDirmeubles = new File(baseDirMesDocuments, "meubles");
        outDirmeubles.mkdirs();
        File outDir5 = new File(baseDirMesDocuments, "exportjpeg");
        outDir5.mkdirs();
		File outDir8 = new File(baseDirMesDocuments, "exportpng");
        outDir8.mkdirs();

        return f.toString();
    }
    /**
     * When NomBase is missing from the mdb folder, ClNouveauMdb creates it, either as a task or
     * directly in debug mode.
     */
    private void RecopierBase(String NomBase)
   {
    File baseFileMesDocuments = new File(this.outDirmdb, NomBase);
    if (!baseFileMesDocuments.exists())
         {

            ClNouveauMdb reader=new ClNouveauMdb(baseFileMesDocuments,NomBase,this);
            reader.Initialiser();
             if (!reader.debug)
             {reader.StartTask();
             }
             else {reader.Demarrer();}
        }

   }

  /**
   * When the file is missing it starts the copy and returns false, so on a first run the
   * constructor stops before showing the frame. Otherwise it connects and returns the driver
   * result.
   */
  public boolean OuvrirBaseMesBlasons(String NomBase)
    {
    LaBase=NomBase;
    boolean ret=false;
    File baseFileMesDocuments = new File(this.outDirmdb, NomBase);
    this.BaseEnCours=baseFileMesDocuments;
    if (!baseFileMesDocuments.exists())
         {
             RecopierBase(NomBase);
        }
     else {
          ret=this.OuvrirMesBlasonsDriver(baseFileMesDocuments);

        }
    return ret;
    }

    /**
     * Connects to outFile without credentials and loads the name list from it. It returns true
     * only when both steps run without an SQLException.
     */
    public boolean OuvrirMesBlasonsDriver(File outFile)
    {
             String DBQ=NouveauDBQ (outFile);
             String driver="com.valsalia.sql.access.AccessDriver";
             String LeRep=NouveauDBQ (outFile,'/');
             String url="jdbc:access:/"+LeRep;
             boolean ret=false;

             try
             {
                    Class.forName (driver);
             }
             catch (java.lang.ClassNotFoundException e)
             {
                  arret ("Impossible de charger le pilote jdbc:odbc "+DBQ);
                  ret=false;
             }
              try
              {
                   conBrArmorial = DriverManager.getConnection(url);
                   // The list is read right after connecting, because the name list panel reads
                   // from this connection.
                   this.ACharListNoms(true);
                   ret=true;
                  }
              catch (SQLException e)
              {

                   JOptionPane.showMessageDialog(this, "Connection base de données impossible : "+DBQ+" "+e.getMessage());
                   ret=false;
               }
      return ret;

    }
    public void ReOuvrir()
	{
	}

    /**
     * Closes and clears conBrArmorial. If close throws, the error is shown and the field keeps the
     * old connection.
     */
    private void FermerBase()
    {
     try
     {
     if (this.conBrArmorial!=null)
	      {this.conBrArmorial.close();
            }
         this.conBrArmorial=null;

     }

      catch( SQLException e )
        {
          JOptionPane.showMessageDialog(null, " Probleme rencontrépour la fermeture de la connexion "+e.getMessage(), "ERREUR", JOptionPane.ERROR_MESSAGE);
        }
    }
    /**
     * Copies the classpath resource /mdb/NomBase into the user's mdb folder. A missing resource
     * raises FileNotFoundException, which is printed.
     */
    private void CopierBaseResources(String NomBase)
   {
   	String s = File.separator;

    baseDir = new File(".");
    File basefileMesDocuments = new File(baseDirMesDocuments, "mdb" + s + NomBase);
    InputStream instream;
    FileOutputStream outstream;
    try {
                  s = "/";
       			  String rep = "/mdb/";
       			  instream = this.getClass().getResourceAsStream(rep+NomBase);
       			  if (instream == null) throw new FileNotFoundException(rep+NomBase);
                  outstream = new FileOutputStream(basefileMesDocuments);
      			  FileIO.copyFile( instream, outstream, true);

	           } catch (FileNotFoundException e) {

       	e.printStackTrace();
           } catch (IOException e) {

           e.printStackTrace();
           }
   }

  	@Override
    public void keyTyped(KeyEvent e) {


    }
    /**
     * The Delete key runs Suppr, so it works only while the frame has focus.
     */
    @Override
    public void keyPressed(KeyEvent evt) {

    int keyCode;

    keyCode = evt.getKeyCode( );


    switch( keyCode )
    {
      case KeyEvent.VK_DELETE:Suppr();break;
    }

    }
    @Override
    public void keyReleased(KeyEvent e) {

    }


   /**
    * Starts a new drawing in the current mode. For blasons it keeps a known gabarit or falls back
    * to blason.svg, loads the empty template, sets the geometry and zoom, and ends in flat fill
    * with the user palette. For ornements it adds the background and uses gradient fill. In both
    * cases the fill buttons are refreshed and dirty is cleared.
    */
   public void NouveauBlason1()
   {   if (this.TypeRemplir==this.TEXTURE)
       {
             this.TypeRemplir=this.DEGRADE;
             this.BarreBoutonTexture.BtnActif("Degrade");
       }
    int LastTypeRemplir=this.TypeRemplir;
    this.BtnHachuresOmbre();
    DeSelectionner();
    PanneauDessin.vider_dessin();
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    PanneauDessin.Fonc = SELECT;
    if (TypeBl==BL)
    {
        name = new File(baseDirMesDocuments + "/images/", "nouveau.svg"); //$NON-NLS-1$ //$NON-NLS-2$
        TypeOuv = OUVBL;
        // Exact names except "ecu_francais_ancien", which is matched as a prefix.
        if (!gabarit.equals("blason.svg")&&!gabarit.equals("ecu_allemand.svg")
                &&!gabarit.equals("ecu_anglais.svg") &&!gabarit.equals("ecu_dame.svg")
                &&!gabarit.equals("ecu_demoiselle.svg") &&!gabarit.equals("ecu_espagnol.svg")
                &&!gabarit.startsWith("ecu_francais_ancien") &&!gabarit.equals("ecu_francais_moderne.svg")
                &&!gabarit.equals("ecu_italien.svg") &&!gabarit.equals("ecu_suisse.svg")&&!gabarit.equals("ecu_ai.svg"))
        {gabarit="blason.svg";}
        PanneauDessin.loadImageSVG(1, null, gabarit);
        this.Caracteristique();
        boxZoom.setSelectedIndex(this.PanneauDessin.IndKZoomBL);
        // Overwritten by the next line, so a new blason always starts in UNI.
        this.TypeRemplir=LastTypeRemplir;
        this.TypeRemplir=UNI;
        Pal=2;
    }
    if (TypeBl==ORN)
    {
        name = new File(baseDirMesDocuments + "/ornements/", "nouveau.svg"); //$NON-NLS-1$ //$NON-NLS-2$
        PanneauDessin.AjouterFondOrn();
        boxZoom.setSelectedIndex(this.PanneauDessin.IndKZoomORN);
        this.TypeRemplir=DEGRADE;
        Pal=2;
    }
    this.InitBtnRemplir();
    PanneauDessin.figureSelectionnee = null;
    PanneauDessin.ChDetail = null;
    this.setTitle(name.toString());
    BoutonSelect();
    StatusBar.setText(name.getName());
    dirty = false;
    repaint();
   }
   /**
    * Switches the widgets to ornement mode. It hides the hachures button, disables the blason-only
    * tabs, reloads the meubles, hides the text analysis and colour combos, and uses the ornement
    * zoom. File items 1 to 4 are Ouvrir, OuvrirOrn, OuvrirBlOrn and Import9, since no separator
    * comes before them.
    */
   private void AffMbOrn()
{
   this.AffHachures =false;
   this.LastHachures =AffHachures ;
   BarreBoutonCouleur.tab[28].setVisible(false);
   BarreBoutonCouleur.tab[28].setBorder(BarreBoutonCouleur.raisedbevel);

    this.tabbedpane1.setEnabledAt(FORME, false);
    this.tabbedpane1.setEnabledAt(PARTITION, false);
    this.tabbedpane1.setEnabledAt(MULTIPLIER, false);
    this.tabbedpane1.setEnabledAt(SEMER, false);
    this.tabbedpane1.setEnabledAt(ECARTELER, false);

    this.MeublesCharges=false;
    this.ACharMb();
    PanneauListeBlasons.buttonBl.setVisible(true);

        this.panneautexte.Analyse.setVisible(false);
            this.panneautexte.Info.setVisible(false);
     Label15.setVisible(false);
     Label16.setVisible(false);
    Combo1Coul.setVisible(false);
    Combo2Coul.setVisible(false);
    boxZoom.setSelectedIndex(this.PanneauDessin.IndKZoomORN);
    this.fileMenu.getItem(1).setVisible(false);
    this.fileMenu.getItem(2).setVisible(true);
    this.fileMenu.getItem(3).setVisible(true);
    this.fileMenu.getItem(4).setVisible(false);
}
/**
 * Reverse of AffMbOrn. The meubles tab is reloaded only when it is the selected tab.
 */
private void AffMbBl()
{
   this.AffHachures =false;
   this.LastHachures =AffHachures ;
   BarreBoutonCouleur.tab[28].setBorder(BarreBoutonCouleur.raisedbevel);
   BarreBoutonCouleur.tab[28].setVisible(true);

    this.tabbedpane1.setEnabledAt(FORME, true);
    this.tabbedpane1.setEnabledAt(PARTITION, true);
    this.tabbedpane1.setEnabledAt(MULTIPLIER, true);
    this.tabbedpane1.setEnabledAt(SEMER, true);
    this.tabbedpane1.setEnabledAt(ECARTELER, true);

    if (this.tabbedpane1.getSelectedIndex()==MEUBLES)
    {
        this.MeublesCharges=false;
        this.ACharMb();
    }
     PanneauListeBlasons.buttonBl.setVisible(false);
    this.panneautexte.Analyse.setVisible(true);
    this.panneautexte.Info.setVisible(true);
    Label15.setVisible(true);
    Label16.setVisible(true);
    Combo1Coul.setVisible(true);
    Combo2Coul.setVisible(true);
    boxZoom.setSelectedIndex(this.PanneauDessin.IndKZoomBL);
    this.fileMenu.getItem(1).setVisible(true);
    this.fileMenu.getItem(2).setVisible(false);
    this.fileMenu.getItem(3).setVisible(false);
    this.fileMenu.getItem(4).setVisible(true);
}

/**
 * Runs when the user picks a mode in box3d; it always sets flat fill. On a real mode change it
 * updates the widgets and fileVisible, empties the drawing, and reloads the blason named in the
 * list panel, or starts a new one when that name is empty.
 */
private void box3d_Click()
   {
       if (this.ActiverClick==false)return;
       this.TypeRemplir=this.UNI;
       int IndexBox3d=box3d.getSelectedIndex();
       if (IndexBox3d!=TypeBl)
       {
           switch(IndexBox3d)
          {
                case BL:
                    TypeBl=BL;
                    this.AffMbBl();
                    fileVisible[2] = false;
                    fileVisible[3] = false;
                    fileVisible[4] = true;
                    break;
                case ORN:
                    TypeBl=ORN;
                    AffMbOrn();
                    fileVisible[2] = true;
                    fileVisible[3] = true;
                    fileVisible[4] = false;
                    break;
          }
          PanneauDessin.vider_dessin();
           String LeNom=PanneauListeBlasons.Nom.getText();
           if (!LeNom.equals(""))
            {this.panneaulisteblasons.ListNoms_Click(LeNom);}
           else{this.NouveauBlason1();}
       }
   }

    /**
     * Relabels tabs and menus after a language change, all through gRS. The file loop skips
     * separators by checking fileItems. The edition loop relies on gRS returning "-" for the
     * separator, which happens when the bundle has no "-Menu" key.
     */
    public void UpdMenu() {
        int i = 0;
        String LabelMenu = "";

        for (i = 0; i < tabbedpane1.getTabCount();i++)	{tabbedpane1.setTitleAt(i,gRS(this.TabTitles1[i]));	}
        PanneauListeBlasons.updBtn();
        if (fileMenu == null) {return;}
        fileMenu.setText(gRS("Fichier"));
        editionMenu.setText(gRS("Edition"));
        blasMenu.setText(gRS("Blasonnement"));
        this.objetsMenu.setText(gRS("Objets"));
        this.dessinMenu.setText(gRS("Dessiner"));
        this.mbMenu.setText(gRS("Meubles"));

        for (i = 0 ; i< this.fileAction.length; i++)
        {
                JMenuItem	item =fileMenu.getItem(i);
                if(!this.fileItems[i].equals("-"))	{ LabelMenu = gRS(this.fileAction[i]);item.setText(LabelMenu);}
        }
        for (i = 0 ; i< this.editionItems.length; i++)
        {
                JMenuItem	item =this.editionMenu.getItem(i);
                LabelMenu = gRS(this.editionAction[i]);
                if(!LabelMenu.equals("-"))item.setText(LabelMenu);
        }
        for (i = 0 ; i< this.blasItems.length; i++)
        {
                JMenuItem	item =this.blasMenu.getItem(i);
                LabelMenu = gRS(this.blasAction[i]);
                item.setText(LabelMenu);
        }
        for (i = 0 ; i< this.objetsItems.length; i++)
        {
                JMenuItem	item =this.objetsMenu.getItem(i);
                LabelMenu = gRS(this.objetsAction[i]);
                item.setText(LabelMenu);
        }
        for (i = 0 ; i< this.dessinItems.length; i++)
        {
                JMenuItem	item =this.dessinMenu.getItem(i);
                LabelMenu = gRS(this.dessinAction[i]);
                item.setText(LabelMenu);
        }

}
//charge une icone depuis les ressources de la classe
protected static ImageIcon createImageIcon(String path) {
    // The path is resolved against this class's package unless it starts with "/".
    URL imgURL = Herald8.class.getResource(path);
    if (imgURL != null) {
        return new ImageIcon(imgURL);
    } else {
        System.err.println("Couldn't find file: " + path);
        return null;
    }
}

/**
 * Draws the box3d rows. Each value is an Integer used as an index into images and petStrings, and
 * the label gets the list's selection colours when selected.
 */
class ComboBoxRenderer extends JLabel
	implements ListCellRenderer {
private Font uhOhFont;

public ComboBoxRenderer() {
	setOpaque(true);
	setHorizontalAlignment(CENTER);
	setVerticalAlignment(CENTER);
}

/*
* This method finds the image and text corresponding
* to the selected value and returns the label, set up
* to display the text and image.
*/
@Override
public Component getListCellRendererComponent(
								JList list,
								Object value,
								int index,
								boolean isSelected,
								boolean cellHasFocus) {
	//Get the selected index. (The index param isn't
	//always valid, so just use the value.)
	int selectedIndex = ((Integer)value).intValue();

	if (isSelected) {
		setBackground(list.getSelectionBackground());
		setForeground(list.getSelectionForeground());
	} else {
		setBackground(list.getBackground());
		setForeground(list.getForeground());
	}

	//Set the icon and text.  If icon was null, say so.
	ImageIcon icon = images[selectedIndex];
	String pet = petStrings[selectedIndex];
	setIcon(icon);
	// Without an icon the row shows the name with a note in italics.
	if (icon != null) {
		setText(pet);
		setFont(list.getFont());
	} else {
		setUhOhText(pet + " (no image available)",
					list.getFont());
	}

	return this;
}

/**
 * Set the font and text when no image was found.
 */
protected void setUhOhText(String uhOhText, Font normalFont) {
	// The italic font is derived once and reused for later rows.
	if (uhOhFont == null) { //lazily create this font
		uhOhFont = normalFont.deriveFont(Font.ITALIC);
	}
	setFont(uhOhFont);
	setText(uhOhText);
}
}

/**
 * Formats a colour as "#rrggbb" in lower case, ignoring alpha. Color(0,128,255) gives 0x0080ff;
 * toHexString returns "80ff", two zeros are prefixed and the result is "#0080ff".
 */
private String toHex(Color MaCouleur)
{
 Integer r=MaCouleur.getRed();
 Integer g=MaCouleur.getGreen();
 Integer b=MaCouleur.getBlue();
 String hex ;
 Color hC = new Color(r,g,b);
 hex = Integer.toHexString(hC.getRGB() & 0xffffff);
		    while (hex.length() < 6) {
		        hex = "0" + hex;
		    }
		 hex = "#" + hex;
 return hex;
}
}
