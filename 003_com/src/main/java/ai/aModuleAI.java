/*
 * Parses Illustrator-format PostScript text line by line, and either turns its paths into
 * Meuble/Chemin figures in the shared Dessin (OuvrirAI, LectureBlasonAI, RemplirTabAI) or paints
 * them straight into a BufferedImage (LoadPictureAI, RemplirPictureAI, RemplirChemin). Both
 * parsers read the same markers. A %%BoundingBox line fixes the box, scale and offsets, and no
 * path operator is handled before a %%EndSetup line. After that, each line is classified by its
 * last two characters (m, L, C/c, k, Xa, w, XI, XG, *u, *U) or by an exact one-letter paint
 * operator. Per-line state such as colour, palette index, pen width and the compound-path and
 * layer counters lives in instance fields that the entry methods reset, while segments collect in
 * Dessin's static vectors until CreerChemin wraps them. Coordinates pass through
 * PixelXAI/PixelYAI, then the EchFig scale, then the GaucheXXFig/HautYYFig offsets.
 */
package ai;

import bitmap.OuvrirBitmap;

import herald.Chemin;
import herald.Dessin;
import herald.Herald8;
import herald.Meuble;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.StringTokenizer;

import mod.ModHachuresVect;

public class aModuleAI {

    /**
     * Static, so each constructor call replaces the Dessin for every instance; all figure, path
     * and vector updates below go through it.
     */
    static Dessin f;
    /**
     * Path being painted by RemplirPictureAI; created on a moveto when NbAstU is 0, extended by
     * lineto and curveto lines, then closed and painted by RemplirChemin.
     */
    GeneralPath gp1;
    /**
     * Gu, Or, Sa, Ar, Gu2 and Bl hold the same RGB triples that RecCoul tests literally and maps
     * to palette indices 0, 4, 3, 5, 0 and 15.
     */
    Color Gu=new Color(211,35,29),Or=new Color(255,208,40),Sa=new Color(11,5,5),Ar=new Color(223,223,223),Gu2=new Color(225,8,8),Bl=new Color(255,255,255),CouleurPathRVB;
    /**
     * Last one-letter paint operator seen by RemplirTabAI; CreerChemin stamps it on a Chemin only
     * when that path is closed, so the operator read after a path's segments is the one it gets.
     */
    String TypeDessin;
    /**
     * NouveauChemin is true while segments sit in Dessin's vectors without a Chemin yet;
     * NouveauMeuble is true while f.NewFigure holds a figure not yet added to f.figures.
     */
    boolean NouveauChemin=false,NouveauMeuble=false;
    private int NbFig=0;
    /**
     * Line end appended to each trimmed line by LireSansJar.
     */
    String LS = "\r\n";
    Writer out;
    String TexteB="", TexteD="", TexteBleu,TexteRouge,TexteVert,TextePourpre,TexteJaune,TexteSable;

    private String LeMotif = "";
    String TexteRemplissage = "", TexteRemplissageBlanc = "", TexteRemplissageContour = "";

    private final float PublicLargeurBordure = 100;
    /**
     * Scale applied after the point-to-pixel conversion; the entry methods reset it and a
     * %%BoundingBox line may recompute it.
     */
    private double EchFigY, EchFigX, HauteurImageAI, LargeurImageAI = 0;
    /**
     * Pixel offsets added after scaling; RemplirTabAI sets them to centre the drawing in the
     * shield when EnumererFigAI is true.
     */
    private float HautYYFig = 0;
    private float GaucheXXFig = 0;
    /**
     * Pen width derived from the last " w" line, already multiplied by EchFigX and never below 1.
     */
    private float LaLargeurCrayon = 1;

    //Etat options enumeration
    public boolean EnumererBlason = false, EnumIllustr = false;
    /**
     * EnumGabarit is true only while reading Type 1 (gabarit) input and, like EnumererBlason,
     * selects the Blason coordinate branch.
     */
    private boolean EnumCache = false, EnumGabarit = false;

    private float HauteurCar = 0;
    /**
     * Paint operator for the path held in gp1; RemplirChemin chooses fill, stroke or both from it,
     * and an empty value paints nothing.
     */
    public String RemplissageAI = "";
    public int LargeurImageAIFig = 0, HauteurImageAIFig = 0, LargeurGabaritAI = 0, HauteurGabaritAI = 0;

    
    /**
     * AstU is true between a line ending in "*u" and one ending in "*U"; NbAstU counts the moveto
     * lines inside, so only the first one starts a new path.
     */
    private boolean AstU=false;
    private int NbAstU=0;
    //Boolean pour imports AI complexes
    private boolean EntreU=false;
    private int NombreEntreU=0;    
    /**
     * With EnumererFigAI true, a %%BoundingBox line fits the drawing into the shield, and moveto
     * lines add paths to the current f.NewFigure without starting figures.
     */
    public boolean EnumererFigAI = false, EnumererTenantAI = false;
    private boolean EnregCouleurRGB = false;
    public boolean EnregNoirEtBlanc = false;
    /**
     * Set by the %%EndSetup line; until then only %%BoundingBox is acted on.
     */
    private boolean TrouveBeginSetup = false;
    /**
     * Last colour read from a " k" or "Xa" line, as RGB components and as a Color.
     */
    private int MaCouleurAIRed = 0, MaCouleurAIGreen = 0, MaCouleurAIBlue = 0 ;
    private Color LaCouleurAI;
    /**
     * Palette index of LaCouleurAI; 15 is the value left when RecCoul matches nothing.
     */
    private int LIndCoul=0;
    private int IndCouleurAI=0;
    private float MaCouleurAICyan = 0, MaCouleurAIMagenta = 0, MaCouleurAIYellow = 0, MaCouleurAIBlack = 0 ;
    /**
     * Box from the %%BoundingBox line, in points; BoiteAILeft and BoiteAITop are the origins used
     * by PixelXAI and PixelYAI.
     */
    private float BoiteAILeft = 0, BoiteAIBottom = 0, BoiteAIRight = 0, BoiteAITop = 0, MargeAILeft = 0, MargeAIBottom = 0, MargeAIRight = 0, MargeAITop = 0 ;
    //Couleurs de Remplissage
    static Color ColorRouge1=new Color(255,57,0),ColorRouge2=new Color(231,80,0),ColorRouge3=new Color(254,0,0),ColorRouge4=new Color(255,2,12),
    ColorBleu1=new Color(60,0,255),ColorBleu2=new Color(0,0,255),ColorBleu3=new Color(0,255,255),ColorBleu4=new Color(0,0,254);
    
    
    // Transacode ai en figure
    public static int LargeurEcu=0,HauteurEcu=0,LeftEcu=0,TopEcu=0;
    
    public aModuleAI(Dessin r) {
        f = r;
    }

    /**
     * Ouvrir un fichier AI (ressource, fichier ou texte) et le convertir en figures
     * @param Type
     * @param fileNom
     * @param TxtMonFichier
     * @param EstceUnFichier
     */
    public void OuvrirAI(int Type, File fileNom , String TxtMonFichier,boolean EstceUnFichier){


// Holds the AI text itself when EstceUnFichier is false, otherwise the resource name passed to
// readFile.
String NomFichier="";
NomFichier=TxtMonFichier;
        
        // Resource folder per Type: 0 images, 1 gabarit, 2 cache, 3 za. Type 0 files are read from
        // fileNom on disk, so the folder only matters for Types 1 to 3, and any other Type leaves
        // it empty.
        String LeRep="";
        if (Type==0) LeRep="images";
        if (Type==1) LeRep="gabarit";
        if (Type==2) LeRep="cache";
        if (Type==3) LeRep="za";


        // Without EnumererFigAI the scale stays 1.02. For example, with BoiteAILeft 100 and the
        // Blason branch, x = 173.8 gives (173.8 - 100) / 0.738 = 100, times 0.8 = 80, times 1.02 =
        // 81.6 pixels.
        EchFigY=1.02;
        EchFigX=1.02;
        HautYYFig=0;
        GaucheXXFig=0;
                
        MargeAILeft=0;
        MargeAIBottom=0;
        MargeAIRight=0;
        MargeAITop=0;
        // Clears the setup, layer and compound flags so a file that ended inside a group cannot
        // affect the next read.
        TrouveBeginSetup=false;
        EntreU=false;
        NombreEntreU=0;
        AstU=false;
        NbAstU=0;

        // StringTokenizer treats '\r' and '\n' each as a delimiter and drops empty tokens, so
        // blank lines never reach RemplirTabAI.
        String SepLigneSuivante = "\r\n", LigneAI;
        LaCouleurAI=Color.RED;
        LIndCoul=0;
        EnumGabarit=false;
        if (Type==1) EnumGabarit=true;
        if (EstceUnFichier==false) {
            EnumCache=false;
            StringTokenizer tok = new StringTokenizer(NomFichier, SepLigneSuivante);
            LigneAI = null;
            int IndLigneAIMax = tok.countTokens();
            for (int IndLigneAI = 0; IndLigneAI < IndLigneAIMax; IndLigneAI++) {
                LigneAI = tok.nextToken();
                String Texte = LigneAI.trim();
                RemplirTabAI(Texte);
            }
        } else {
            EnumCache=false;
            // LectureBlasonAI sets EnumererBlason before calling, so existing figures are cleared
            // here before the branch below resets the flag for Types 1 to 3.
            if (EnumererBlason) {
                f.figures.clear();
            }
            String ContenuFichier = "";
            // Types 1 to 3 read a classpath resource and use the plain coordinate branch unless
            // EnumGabarit is set; Type 0 reads fileNom from disk with EnumererBlason true.
            if (Type != 0) {
                EnumererBlason = false;
                ContenuFichier = readFile(LeRep, NomFichier);
                StringTokenizer tok = new StringTokenizer(ContenuFichier, SepLigneSuivante);
                LigneAI = null;
                int IndLigneAIMax = tok.countTokens();
                for (int IndLigneAI = 0; IndLigneAI < IndLigneAIMax; IndLigneAI++) {
                    LigneAI = tok.nextToken();
                    String Texte = LigneAI.trim();
                    RemplirTabAI(Texte);
                }
            } else {
                EnumererBlason = true;
                try {
                    // Disk lines are passed without trimming, so indented layer markers or paint
                    // letters fail the startsWith and equals tests in RemplirTabAI, while the
                    // two-character operator test still trims.
                    BufferedReader entree = new BufferedReader(new FileReader(fileNom));
                    String Texte="";
                    while (true) {
                        String LigneLue = entree.readLine();
                        if (LigneLue == null) {
                            break;
                        }
                        RemplirTabAI(LigneLue);
                    }
                    entree.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Closes the last open path and adds the last figure, because DebutFigureAI only adds a
        // figure when the next one begins.
        CreerChemin();
        if (NouveauMeuble == true)
            {f.figures.add(f.NewFigure);
            }
        Color Blanc = new Color(255,255,255);
        Color Noir = new Color(0, 0, 0);

        // emettre bordure si noire au debut et a la fin
        if (f.figures.size()>0)
        {   
            // When the first figure's top path has more than one child, its first child path is
            // dropped.
            Meuble mbFond = f.figures.firstElement();
            
            Chemin chFond=mbFond.TopPath;
            if (chFond.getChildCount()>1)
            {
                Chemin chnoir = (Chemin)chFond.getChildAt(0);
                chFond.remove(chnoir);
            }
            
            // The last figure is dropped when it holds exactly two paths, the first with index 15,
            // 5 or 10 and the second with index 8.
            Meuble mb = f.figures.lastElement();
            Chemin ch=mb.TopPath;
            if (ch.getChildCount()==2)
            {
                Chemin ch1= (Chemin)ch.getFirstChild();
                Chemin ch2= (Chemin)ch.getChildAt(1);
                if ((ch1.IndexCoul==15 ||ch1.IndexCoul==5 ||ch1.IndexCoul==10) && ch2.IndexCoul==8)
                {
                    f.figures.removeElement(mb);
                }
            }
   
        }
     
       }
    
    /**
     * Reads a file by path, trimming each line and ending it with LS; on an I/O error it returns
     * the lines read so far.
     */
    private String LireSansJar(String TxtMonFichier) {
        String Texte = "";
        try {
            BufferedReader entree = new BufferedReader(new FileReader(TxtMonFichier));
            Texte = "";
            while (true) {
                String LigneLue = entree.readLine();
                if (LigneLue == null) {
                    break;
                }
                LigneLue = LigneLue.trim();
                LigneLue += LS;
                Texte += LigneLue;
            }
            entree.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Texte;
    }

    /**
     * Loads a classpath resource named sRep/FileName as a single String in the platform charset;
     * "/" replaces File.separator because resource names always use forward slashes.
     */
    public String readFile(String sRep, String FileName) {
        String s = File.separator;
       s = "/";
        String rep = sRep + s;
        try {
            // A name without a leading slash is resolved relative to this class's package, so the
            // resource is looked up under ai/<sRep>/.
            DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream(rep + FileName));
            byte[] data = new byte[dis.available()];
            dis.readFully(data);
            dis.close();
            return new String(data);
        } catch (IOException io) {
            System.out.println(io);
        }
        return "";
    }

    /**
     * Opens MonFichier for writing into out; on failure the error goes to stderr and out keeps its
     * previous value.
     */
    private void Nouveau(File MonFichier) {
        try {
            out = new FileWriter(MonFichier);
        } catch (IOException e) {
            System.err.println(e);
        }
    }

    /**
     * Closes any pending path into the current figure before adding that figure and starting a new
     * one; reversing the order would attach the last path to the new figure. The one name fills
     * all three Meuble fields.
     */
    public void DebutFigureAI(String NomMeuble) {
        CreerChemin();
        
        if (NouveauMeuble) {
            f.figures.add(f.NewFigure);
        }           
        
        NouveauMeuble = true;
        f.NewFigure = new Meuble(NomMeuble, NomMeuble, NomMeuble);

    }
    /**
     * Resets the colour index and pen width to 0 and 1, so callers must set the path's colour and
     * width after this call, as RemplirTabAI does.
     */
    public void DebutCheminAI(String NomPath,boolean CompoundPath) {
        CreerChemin();
        NouveauChemin = true;
        Dessin.vecteurFn.removeAllElements();
        Dessin.vecteurPoint.removeAllElements();
        f.IndexCoul=0;
        f.LargeurCrayon=1;
        f.NomPath=NomPath;
        f.CompoundPath=CompoundPath;
    }
    /**
     * Wraps the collected segment codes and points into a Chemin with the current TypeDessin,
     * width and compound flag, and adds it under f.NewFigure, which must exist whenever
     * NouveauChemin is true.
     */
    private void CreerChemin(){
        if (NouveauChemin)
        {   
            f.NewPath = new Chemin("p", Dessin.vecteurFn, Dessin.vecteurPoint, f.IndexCoul);
            f.NewPath.setTypeDessin(TypeDessin);
            f.NewPath.setEpaisseur(f.LargeurCrayon);
            f.NewPath.setCompoundPath(f.CompoundPath);
            f.NewFigure.TopPath.add(f.NewPath);
            NouveauChemin = false;
        }

    }

    boolean PremierM=true;
    /**
     * Image rectangle from the last XI line, defaulting to 0, 0, 10, 10; an XG line uses it to
     * place the bitmap.
     */
    int XIm=0,YIm=0,WidthIm=10,HeightIm=10;
    String FicIm = "";
    int Numbitmap = 0;
    File LeFilenameIm;
    float CouleurRed, CouleurGreen, CouleurBlue;
 
    /**
     * Dessiner un fichier AI (ressource, fichier ou texte) dans une image
     */
    public void LoadPictureAI(int Type ,File fileNom, String TxtMonFichier,BufferedImage PictureAI, int LargeurMax,int HauteurMax,boolean EstceUnFichier) {
        // Same Type-to-folder mapping as OuvrirAI.
        String LeRep="";
        if (Type==0) LeRep="images";
        if (Type==1) LeRep="gabarit";
        if (Type==2) LeRep="cache";
        if (Type==3) LeRep="za";
        Herald8 h = f.h;
        // With hatching switched off here, RemplirCheminFill paints solid colours unless the flag
        // is set again while drawing.
        Herald8.AffHachures = false;
        String LocTxtMonFichier = "", Texte = "";
        int IndLigneAI=0, IndLigneAIMax=0;
        String LigneAI="";
        NouveauChemin=false;
        NouveauMeuble=false;
        
        LocTxtMonFichier=TxtMonFichier;

                
        MargeAILeft=0;
        MargeAIBottom=0;
        MargeAIRight=0;
        MargeAITop=0;
        GaucheXXFig=0;
        EchFigX=1;
        HautYYFig=0;
        EchFigY=1;
        RemplissageAI = "";
        TrouveBeginSetup=false;
        EntreU=false;
        NombreEntreU=0;
        AstU=false;
        NbAstU=0;
        LaCouleurAI=Color.RED;
        LIndCoul=0;
        IndCouleurAI=10;
        // Splits on '\n' only; a trailing '\r' is then removed by trim for text and resource
        // input, and readLine strips it for disk files.
        String SepLigneSuivante="\n";
        // The image starts with a width-1 red pen until width and colour lines arrive.
        Graphics2D gg = (Graphics2D) PictureAI.getGraphics();
        gg.setStroke(new BasicStroke(1));
        gg.setColor(Color.RED); // Red
        // Only a Type 0 disk read turns EnumererBlason on below, which selects the Blason branch
        // in PixelXAI and PixelYAI.
        EnumererBlason=false;
        EnumCache=false;
        EnumGabarit=false;
        if (Type==1) EnumGabarit=true;
        if (EstceUnFichier==false) {
            EnumCache = false;
            StringTokenizer tok = new StringTokenizer(LocTxtMonFichier, SepLigneSuivante);
            LigneAI = null;
            IndLigneAIMax = tok.countTokens();
            for (IndLigneAI = 0; IndLigneAI < IndLigneAIMax; IndLigneAI++) {
                LigneAI = tok.nextToken();
                Texte = LigneAI.trim();
                RemplirPictureAI(Texte, gg, LargeurMax, HauteurMax);
            }
        } else {
            if (Type != 0) {
                String ContenuFichier="";
                ContenuFichier=readFile(LeRep,TxtMonFichier);
                StringTokenizer tok = new StringTokenizer(ContenuFichier, SepLigneSuivante);
                LigneAI=null;
                IndLigneAIMax=tok.countTokens();
                for (IndLigneAI=0; IndLigneAI < IndLigneAIMax;IndLigneAI++){
                    LigneAI = tok.nextToken();
                    Texte=LigneAI.trim();
                    RemplirPictureAI(Texte, gg, LargeurMax, HauteurMax);
                }
            } else {
                // Nothing is drawn when fileNom is null or missing; disk lines are passed
                // untrimmed, so indented paint letters do not match.
                EnumererBlason = true;
                if (fileNom != null) {
                    File TheFile = fileNom;
                    if (TheFile.exists() == true) {
                        try {
                            BufferedReader entree = new BufferedReader(new FileReader(TheFile));
                            Texte="";
                            while (true) {
                                String LigneLue = entree.readLine();
                                if (LigneLue == null) {
                                    break;
                                }
                                Texte = LigneLue;
                                RemplirPictureAI(Texte, gg, LargeurMax, HauteurMax);
                            }
                        entree.close();
                        }catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public double Maximum(double MaValeur1, double MaValeur2) {
        return (Math.max(MaValeur1, MaValeur2));
    }

    /**
     * Formats with three decimals and at least one integer digit, then swaps comma for dot so
     * locales with a decimal comma still give, for example, 12.5 as "12.500".
     */
    private String FormatAI(double Nombre) {

        String Travail = "";


        NumberFormat nf = new DecimalFormat("####0.000");
        Travail = nf.format(Nombre);
        Travail = Travail.replace(",", ".");

        return Travail;
    }

    /**
     * Clears f.figures1 and drops any pending figure or path. It sets EnumererBlason so that
     * OuvrirAI clears f.figures when reading from a file, then delegates the parse to OuvrirAI.
     */
    public void LectureBlasonAI(int Type, File FileNom, String TxtMonFichier,boolean EstceUnFichier) {


        Herald8 h = f.h;
        Herald8.AffHachures = false;
        EnumererFigAI = false;
        EnumererBlason = true;
        f.figures1.clear();
        f.NewFigure=null;
        f.NewPath=null;
        NouveauChemin=false;
        NouveauMeuble=false;
 
        OuvrirAI( Type, FileNom, TxtMonFichier,EstceUnFichier);
       
    }

    /**
     * Converts an x in points to pixels by dividing by 0.738. With EnumIllustr, 73.8 gives 100. In
     * the other Blason case, with BoiteAILeft 100, 173.8 gives 100 and then 80. Otherwise it gives
     * 100.
     */
    public double PixelXAI(double MaValeur) {
        double PixelXAI = 0;
        if (EnumererBlason || EnumCache || EnumGabarit) {

                if (EnumIllustr) {
                    PixelXAI = (MaValeur / 0.738);
                } else {
                    PixelXAI = (MaValeur - BoiteAILeft) / 0.738;
                    PixelXAI = PixelXAI * 0.8;
                }
        } else {
                PixelXAI = (MaValeur - BoiteAILeft) / 0.738;
        }
        return PixelXAI;
    }

    /**
     * Flips y, since PostScript y grows upward, by measuring down from BoiteAITop. With a top of
     * 600, y = 526.2 gives 73.8 / 0.738 = 100 pixels, or 80 in the Blason case; with EnumIllustr
     * the top is lowered by 60, giving 13.8 / 0.738 ≈ 18.7.
     */
    public double PixelYAI(double MaValeur) {
        double PixelYAI = 0;
        if (EnumererBlason || EnumCache|| EnumGabarit) {

                if (EnumIllustr) {
                    PixelYAI = ((BoiteAITop - 60.0f) - MaValeur) / 0.738;
                } else {
                    PixelYAI = (BoiteAITop - MaValeur) / 0.738;
                    PixelYAI = PixelYAI * 0.8;
                }

        } else {

                PixelYAI = (BoiteAITop - MaValeur) / 0.738;
        }
        return PixelYAI;
    }

    /**
     * Inverse of the pixel conversion: 100 pixels gives 73.8 points.
     */
    public double PointsXAI(double MaValeur) {
        double PointsXAI = 0;
            PointsXAI = MaValeur * 0.738;
        return PointsXAI;
    }

    /**
     * Converts a pixel y back to points measured from 584: for example, 100 gives 584 - 73.8 =
     * 510.2.
     */
    public double PointsYAI(double MaValeur) {
        double PointsYAI = 0;          
            PointsYAI = 584.0 - (MaValeur * 0.738);
        return PointsYAI;
    }

    // Remplir Figure Illustrator
    private void RemplirPictureAI(String Texte, Graphics2D gg, int LargeurMax, int HauteurMax) {
        // TC and TCdouble hold one line's numeric operands; operand lines are expected to carry at
        // most ten numbers.
        String[] TC = new String[10];
        double[] TCdouble = new double[10];
        double XXAI = 0, YYAI = 0, XXAI2 = 0, YYAI2 = 0, XXAI3 = 0, YYAI3 = 0;
            // Reads the four box values, converts them to pixels and scales to fit LargeurMax by
            // HauteurMax while keeping the aspect ratio. For example, box 0 0 369 738 gives 500 by
            // 1000; for a 200 by 300 image, 1000/500 = 2 exceeds 1.5, so both scales become
            // 300/1000 = 0.3. The image is then cleared to white.
            if (Texte.indexOf("%%BoundingBox:") != -1) {
                String Texte2 = Texte.substring("%%BoundingBox:".length()).trim();
                StringTokenizer tok2 = new StringTokenizer(Texte2, " ");
                int nv2 = tok2.countTokens();
                for (int i = 0; i < nv2; i++) {
                    TC[i] = tok2.nextToken();
                    TCdouble[i] = Double.parseDouble(TC[i]);
                }
                BoiteAILeft = (float) TCdouble[0];
                BoiteAIBottom = (float) TCdouble[1];
                BoiteAIRight = (float) TCdouble[2];
                BoiteAITop = (float) TCdouble[3];
                EnumIllustr=true; 
                if (BoiteAILeft == 100) {
                    EnumIllustr=false;
                }
                LargeurImageAI = (float) ((BoiteAIRight / 0.738) - (BoiteAILeft / 0.738));
                HauteurImageAI = (float) ((BoiteAITop / 0.738) - (BoiteAIBottom / 0.738));
                if (HauteurImageAI / LargeurImageAI > (double) HauteurMax / LargeurMax) {
                    EchFigY = HauteurMax / HauteurImageAI;
                    EchFigX = EchFigY;
                } else {
                    EchFigX = LargeurMax / LargeurImageAI;
                    EchFigY = EchFigX;
                }
                gg.setColor(Color.WHITE);
                gg.fillRect(0, 0, LargeurMax, HauteurMax);
            }

            // Returns at once so that the setup line itself is never parsed as an operator.
            if (Texte.indexOf("%%EndSetup") != -1) {
                TrouveBeginSetup=true;
                return;
            }
            if (TrouveBeginSetup) {
                // Layer tracking runs here only in Blason mode.
                if (EnumererBlason) {
                    if (Texte.startsWith("%AI5_BeginLayer")||Texte.startsWith("u")) {
                        EntreU=true;
                        NombreEntreU=0;
                    } else if (Texte.startsWith("%AI5_EndLayer")||Texte.startsWith("U")) {
                        EntreU=false;
                        NombreEntreU=0;
                    }
                }
                
                // The last two characters of the trimmed line identify the operator: "100 200 m"
                // gives " m". Lines shorter than two characters leave it empty, so one-letter
                // paint operators fall through to the exact tests below.
                String DerniersCar="";
                if (Texte.trim().length()>=2) {
                    DerniersCar = Texte.trim().substring(Texte.trim().length() - 2);
                }
                // Inside a compound path the subpaths build one GeneralPath; the paint letters
                // only record RemplissageAI, and the "*U" line paints the whole path once.
                if (DerniersCar.equals("*u")) {
                    AstU=true;
                    NbAstU=0;}
                else if (DerniersCar.equals("*U")) {
                    RemplirChemin(gg,Texte);
                    AstU=false;
                    NbAstU=0;}
                else if (DerniersCar.equals("XG")) {
                    FicIm="";
                    int PremPar=Texte.indexOf("(");
                    int DeuxPar=Texte.indexOf(")");
                    if (PremPar!=-1 && DeuxPar!=-1) {
                        FicIm=Texte.substring(PremPar+1, DeuxPar);
                    }
                    File LeFic = new File(FicIm);
                    Rectangle2D rectIm = new Rectangle2D.Double(XIm, YIm, WidthIm, HeightIm);
                    if (!FicIm.equals("")){
                        double Ech=EchFigX;
                        OuvrirBitmap ouvBM=new OuvrirBitmap(f);
                        ouvBM.OuvrirBm(LeFic,false,rectIm, false, gg,Ech,GaucheXXFig, HautYYFig,null);
                    }
                } else if (DerniersCar.equals("XI")) {
                    XIm = 0;
                    YIm = 0;
                    WidthIm = 10;
                    HeightIm = 10;
                    StringTokenizer tok = new StringTokenizer(Texte, " ");
                    int nv = tok.countTokens();
                    for (int i = 0; i < nv - 1; i++) {
                        String StrIm = tok.nextToken();
                        int intIm=10;
                        if (i<6){
                        try {
                            intIm = Integer.valueOf(StrIm).intValue();
                            } catch (NumberFormatException e) {
                                System.out.println("Conversion Error");
                            }
                        }
                        if (i==0)  XIm=intIm;
                        if (i==1)  YIm=intIm;
                        if (i==4)  WidthIm=intIm;
                        if (i==5)  HeightIm=intIm;
                    }
                }
                else if (DerniersCar.equals(" p")) {  
                     LIndCoul=0;
                    int PosParentOuv = Texte.indexOf("(");
                    int PosParentFerm = Texte.indexOf(")");
                    String MiliCouleurSeul = "";
                    if (PosParentOuv != -1 && PosParentFerm != -1 && PosParentFerm > PosParentOuv)
                        MiliCouleurSeul = Texte.substring(PosParentOuv + 1, PosParentFerm);
                    LaCouleurAI=Color.WHITE;
                    if (LIndCoul<Herald8.HERMINE){
                        LaCouleurAI=Herald8.TabColor[LIndCoul];
                    }
                } else if (DerniersCar.equals(" k")) {  // CMJN
                    StringTokenizer tok = new StringTokenizer(Texte, " ");
                    int nv = tok.countTokens();
                    for (int i = 0; i < nv - 1; i++) {
                        TC[i] = tok.nextToken();
                        TCdouble[i] = Double.parseDouble(TC[i]);
                    }
                    MaCouleurAICyan = (float) Double.parseDouble(TC[0]);
                    MaCouleurAIMagenta = (float) Double.parseDouble(TC[1]);
                    MaCouleurAIYellow = (float) Double.parseDouble(TC[2]);
                    MaCouleurAIBlack = (float) Double.parseDouble(TC[3]);
                    MaCouleurAIRed = (int) ((1 - Math.min(1, MaCouleurAICyan + MaCouleurAIBlack)) * 255);
                    MaCouleurAIGreen = (int) ((1 - Math.min(1, MaCouleurAIMagenta + MaCouleurAIBlack)) * 255);
                    MaCouleurAIBlue = (int) ((1 - Math.min(1, MaCouleurAIYellow + MaCouleurAIBlack)) * 255);
                    Color MaCouleurAI = new Color(MaCouleurAIRed, MaCouleurAIGreen, MaCouleurAIBlue);
                    LaCouleurAI=MaCouleurAI;
                    LIndCoul=15;
                    boolean tr=false;
                    for (int i=0;i<10;i++)
                        if (LaCouleurAI.equals(Herald8.TabColorAI[i])){
                            LIndCoul=i;                            
                        }
                } else if (DerniersCar.equals("Xa")) {  // RGB
                    StringTokenizer tok = new StringTokenizer(Texte, " ");
                    int nv = tok.countTokens();
                    for (int i = 0; i < nv - 1; i++) {
                        TC[i] = tok.nextToken();
                        TCdouble[i] = Double.parseDouble(TC[i]);
                    }
                    MaCouleurAIRed = (int) (Math.rint(Double.parseDouble(TC[0]) * 255));
                    MaCouleurAIGreen = (int) (Math.rint(Double.parseDouble(TC[1]) * 255));
                    MaCouleurAIBlue = (int) (Math.rint(Double.parseDouble(TC[2]) * 255));
                    Color MaCouleurAI = new Color(MaCouleurAIRed, MaCouleurAIGreen, MaCouleurAIBlue);
                    LaCouleurAI=MaCouleurAI;
                    LIndCoul=15;
                    boolean tr=false;
                    for (int i=0;i<10;i++)
                        if (LaCouleurAI.equals(Herald8.TabColorAI[i])){
                            LIndCoul=i;                            
                        }
                } else if (DerniersCar.equals(" w")) {
                    StringTokenizer tok = new StringTokenizer(Texte, " ");
                    int nv = tok.countTokens();
                    for (int i = 0; i < nv - 1; i++) {
                        TC[i] = tok.nextToken();
                        TCdouble[i] = Double.parseDouble(TC[i]);
                    }
                    LaLargeurCrayon = (float) (TCdouble[0]/0.2401);
                    if (TC[0].equals("2.000")) {
                        LaLargeurCrayon = 1.0f;
                    }
                    LaLargeurCrayon = (float) (LaLargeurCrayon * EchFigX);
                    if (LaLargeurCrayon < 1.0f) {
                        LaLargeurCrayon = 1.0f;
                    }
                    if ((LaLargeurCrayon >= 1.0f) && (LaLargeurCrayon <= 10.0f)) {
                        gg.setStroke(new BasicStroke(LaLargeurCrayon));
                    }
                    
                } else if (DerniersCar.equals(" m")) {
                    if (NbAstU==0) {
                        gp1 =new GeneralPath(GeneralPath.WIND_EVEN_ODD);
                        RemplissageAI = "";
                    }
                    if (AstU){
                            NbAstU++;
                    }
                    StringTokenizer tok = new StringTokenizer(Texte, " ");
                    int nv = tok.countTokens();
                    for (int i = 0; i < nv - 1; i++) {
                        TC[i] = tok.nextToken();
                        TCdouble[i] = Double.parseDouble(TC[i]);
                    }
                   // Each point goes through the pixel conversion, then the scale, then the
                   // offset.
                   XXAI = GaucheXXFig+(PixelXAI(TCdouble[0]) * EchFigX);
                   YYAI = HautYYFig+(PixelYAI(TCdouble[1]) * EchFigY);
                   gp1.moveTo( XXAI, YYAI);
                } else if (DerniersCar.equals(" C") || DerniersCar.equals(" c")) {
                    StringTokenizer tok = new StringTokenizer(Texte, " ");
                    int nv = tok.countTokens();
                    for (int i = 0; i < nv - 1; i++) {
                        TC[i] = tok.nextToken();
                        TCdouble[i] = Double.parseDouble(TC[i]);
                    }
                     XXAI = GaucheXXFig+(PixelXAI(TCdouble[0]) * EchFigX);
                     YYAI = HautYYFig+(PixelYAI(TCdouble[1]) * EchFigY);
                    XXAI2 = GaucheXXFig+(PixelXAI(TCdouble[2]) * EchFigX);
                    YYAI2 = HautYYFig+(PixelYAI(TCdouble[3]) * EchFigY);
                    XXAI3 = GaucheXXFig+(PixelXAI(TCdouble[4]) * EchFigX);
                    YYAI3 = HautYYFig+(PixelYAI(TCdouble[5]) * EchFigY);
                    gp1.curveTo( XXAI, YYAI, XXAI2, YYAI2, XXAI3, YYAI3);
                } else if (DerniersCar.equals(" L")) {
                    StringTokenizer tok = new StringTokenizer(Texte, " ");
                    int nv = tok.countTokens();
                    for (int i = 0; i < nv - 1; i++) {
                        TC[i] = tok.nextToken();
                        TCdouble[i] = Double.parseDouble(TC[i]);
                    }
                    XXAI = GaucheXXFig+(PixelXAI(TCdouble[0]) * EchFigX);
                    YYAI = HautYYFig+(PixelYAI(TCdouble[1]) * EchFigY);
                    gp1.lineTo( XXAI, YYAI);
                }
             // Paint letters must be the whole trimmed line. They record the operator and paint at
             // once unless inside a compound path, where the "*U" line paints instead.
             if (Texte.equals("f")) { // Fill
                    RemplissageAI = Texte;
                    if (!AstU)
                      RemplirChemin(gg,Texte);
                }
                else if (Texte.equals("F")) { // Fill - NonZwinding
                    RemplissageAI = Texte;
                    if (!AstU)
                      RemplirChemin(gg,Texte);
                } else if (Texte.equals("s")) { // Stroke
                    RemplissageAI = Texte;
                if (!AstU)                    
                    RemplirChemin(gg,Texte);
                } else if (Texte.equals("S")) { // Stroke
                    RemplissageAI = "S";
                if (!AstU)                    
                    RemplirChemin(gg,Texte);
                } else if (Texte.equals("b")) { // Fill + Stroke
                    RemplissageAI = Texte;
                    if (!AstU)
                      RemplirChemin(gg,Texte);
                } else if (Texte.equals("B")) { // Fill + Stroke
                    RemplissageAI = Texte;
                   if (!AstU)
                      RemplirChemin(gg,Texte);
                }
            }


    }

    /**
     * Closes gp1 before painting, so strokes include the closing segment. "f"/"F" fill, "s"/"S"
     * stroke in black, and "b"/"B" fill then stroke in black; upper and lower case act the same
     * here.
     */
    private void RemplirChemin(Graphics2D gg,String Texte)  {

            if (RemplissageAI.equals("f")) {
                gp1.closePath();
               RemplirCheminFill(gg);
            } else if (RemplissageAI.equals("F")) {
                gp1.closePath();
               RemplirCheminFill(gg);
            } else if (RemplissageAI.equals("s")) { // Stroke
                gp1.closePath();
                gg.setColor(Color.BLACK); // noir
                gg.draw(gp1);
            } else if (RemplissageAI.equals("S")) { // Stroke
                gp1.closePath();
                gg.setColor(Color.BLACK); // noir
                gg.draw(gp1);
            } else if (RemplissageAI.equals("b")) { // Fill + Stroke
                gp1.closePath();
                RemplirCheminFill(gg);
                gg.setColor(Color.BLACK); // noir
                gg.draw(gp1);
            } else if (RemplissageAI.equals("B")) { // Fill + Stroke
                gp1.closePath();
                RemplirCheminFill(gg);
                gg.setColor(Color.BLACK); // noir
                gg.draw(gp1);
            }


    }

    /**
     * Without hatching, only indices below HERMINE are filled, in LaCouleurAI. With hatching,
     * indices 8 and 9 are filled solid and every other index is hatched.
     */
    private void RemplirCheminFill(Graphics2D gg) {
        if (Herald8.AffHachures==false) {
            if (LIndCoul<Herald8.HERMINE){
            gg.setColor(LaCouleurAI);                                    
            gg.fill(gp1);
            }
        }
        else {     
            if (LIndCoul==8 || LIndCoul==9){
            gg.setColor(LaCouleurAI);                                    
            gg.fill(gp1);                        
            }
            else {
                DessinerHachures(gg);    
            }
            
        }

    }

    /**
     * Intersects the clip with the path so the hatch pattern only covers it, then restores the
     * previous clip and colour so later strokes are unaffected.
     */
    private void DessinerHachures(Graphics2D g2d){
        
        Shape oldClip=g2d.getClip();
        Color cc=g2d.getColor();
        g2d.clip(gp1);
        new ModHachuresVect();
        ModHachuresVect.DessinerMotif(LIndCoul,g2d);
        g2d.setClip(oldClip);
        g2d.setColor(cc);
    }
   
    private static Color ChangerCouleurMeuble(Color MaCouleur) {
        Color LaCouleur = MaCouleur;
        if (MaCouleur.equals(Color.RED) || MaCouleur.equals(Herald8.ColorAIGueules) || MaCouleur.equals(Herald8.ColorSVGGueules) || MaCouleur.equals(ColorRouge1) || MaCouleur.equals(ColorRouge2) || MaCouleur.equals(ColorRouge3) || MaCouleur.equals(ColorRouge4) ) {
            LaCouleur.equals(Herald8.Coul1);
        }
        else if (MaCouleur.equals(Color.BLUE) || MaCouleur.equals(Herald8.ColorAIAzur)|| MaCouleur.equals(Herald8.ColorSVGAzur)|| MaCouleur.equals(ColorBleu1)|| MaCouleur.equals(ColorBleu2)|| MaCouleur.equals(ColorBleu3)|| MaCouleur.equals(ColorBleu4)) {
            LaCouleur.equals(Herald8.Coul2);
        }
        return LaCouleur;
    }

    //  devient Figure Ai
    public void RemplirTabAI( String Texte) {
        // Mirrors RemplirPictureAI but stores geometry instead of painting. Moveto, lineto and
        // curveto push "M", "L" or "C" onto Dessin.vecteurFn, with one, one or three points on
        // vecteurPoint, and moveto lines decide where figures and paths begin.
        String[] TC = new String[10];
        double[] TCDouble = new double[10];
        double XXAI = 0, YYAI = 0, XXAI2 = 0, YYAI2 = 0, XXAI3 = 0, YYAI3 = 0;
            if (Texte.indexOf("%%BoundingBox:") != -1) {
                // Length minus (length minus n) is n, so this takes the text after
                // "%%BoundingBox:", assuming the marker starts the line.
                String Texte2 = Texte.substring(Texte.length() - (Texte.length() - "%%BoundingBox:".length())).trim();
                StringTokenizer tok2 = new StringTokenizer(Texte2, " ");
                int nv2 = tok2.countTokens();
                for (int i = 0; i < nv2; i++) {
                    TC[i] = tok2.nextToken();
                    TCDouble[i] = Double.parseDouble(TC[i]);
                }
                BoiteAILeft = (float) TCDouble[0];
                BoiteAIBottom = (float) TCDouble[1];
                BoiteAIRight = (float) TCDouble[2];
                BoiteAITop = (float) TCDouble[3];
                EnumIllustr=true; 
                if (BoiteAILeft==100) EnumIllustr=false;
                LargeurImageAI = (float) ((BoiteAIRight / 0.738) - (BoiteAILeft / 0.738));
                HauteurImageAI = (float) ((BoiteAITop / 0.738) - (BoiteAIBottom / 0.738));
                // The shield interior is read from Herald8 at the moment the box line is parsed.
                LargeurEcu =Herald8.InterieurBlasRight-Herald8.InterieurBlasLeft;
                HauteurEcu=Herald8.InterieurBlasBottom-Herald8.InterieurBlasTop;
                LeftEcu=Herald8.InterieurBlasLeft;
                TopEcu=Herald8.InterieurBlasTop;
                // The scale only shrinks to fit when the drawing exceeds the shield; it is then
                // always multiplied by 0.8 and centred. For example, shield 400x500 at (50,60) and
                // drawing 800x600 give min(0.5, 0.833) = 0.5, then 0.4, a size of 320x240, and
                // offsets 50+40 = 90 and 60+130 = 190. Without shrinking, 1.02 becomes 0.816.
                if (EnumererFigAI) {
                    if ((LargeurEcu<LargeurImageAI) || (HauteurEcu<HauteurImageAI)) {
                        if ((LargeurEcu / LargeurImageAI)<(HauteurEcu / HauteurImageAI)) {
                            EchFigX = LargeurEcu / LargeurImageAI;
                            EchFigY = EchFigX;
                        } else {
                            EchFigY = HauteurEcu / HauteurImageAI;
                            EchFigX = EchFigY;
                        }
                    }
                    EchFigX=EchFigX*0.8;
                    EchFigY=EchFigY*0.8;

                    int LargeurDefInt = (int) Math.rint(LargeurImageAI * EchFigX);
                    int HauteurDefInt = (int) Math.rint(HauteurImageAI * EchFigY);
                    GaucheXXFig=LeftEcu+(LargeurEcu-LargeurDefInt)/2;
                    HautYYFig=TopEcu+(HauteurEcu-HauteurDefInt)/2;
                }
            }

            // Unlike the painting parser, this does not return: the same line is examined further,
            // but its last two characters match no operator.
            if (Texte.indexOf("%%EndSetup") != -1) 
                TrouveBeginSetup=true;
            if (TrouveBeginSetup) {
                // Layer markers are tracked in every mode here; any line beginning with "u" or "U"
                // counts as one.
                if (Texte.startsWith("%AI5_BeginLayer")||Texte.startsWith("u")) {
                    EntreU=true;
                    NombreEntreU=0;
                } else if (Texte.startsWith("%AI5_EndLayer")||Texte.startsWith("U")) {
                    EntreU=false;
                    NombreEntreU=0;
                }   
                
                String DerniersCar="";
                if (Texte.trim().length()>=2) {
                    DerniersCar = Texte.trim().substring(Texte.trim().length() - 2);
                }
                // The compound markers only change state here; the stored paths are drawn later by
                // their consumers.
                if (DerniersCar.equals("*u")) {
                    AstU=true;
                    NbAstU=0;}
                else if (DerniersCar.equals("*U")) {
                    AstU=false;
                    NbAstU=0;}
                else if (DerniersCar.equals("XG")) {
                    FicIm="";
                    int PremPar=Texte.indexOf("(");
                    int DeuxPar=Texte.indexOf(")");
                    if (PremPar!=-1 && DeuxPar!=-1) {
                        FicIm=Texte.substring(PremPar+1, DeuxPar);
                    }
                    File LeFic = new File(FicIm);

                    if (LeFic.exists()) {
                        Rectangle2D rectIm = new Rectangle2D.Double(XIm, YIm, WidthIm, HeightIm);
                        double Ech=EchFigX;     
                        if (!FicIm.equals("")){
                        DebutFigureAI(LeFic.getName());
                        OuvrirBitmap ouvBM=new OuvrirBitmap(f);
                        ouvBM.OuvrirBm(LeFic,false,rectIm, false, null,Ech,GaucheXXFig, HautYYFig,f.NewFigure);
                        }
                    }
                }
                else if (DerniersCar.equals("XI")) {
                    XIm = 0;
                    YIm = 0;
                    WidthIm = 10;
                    HeightIm = 10;
                    StringTokenizer tok = new StringTokenizer(Texte, " ");
                    int nv = tok.countTokens();
                    for (int i = 0; i < nv - 1; i++) {
                        String StrIm = tok.nextToken();
                        int intIm=10;
                        if (i<6){
                        try {
                            intIm = Integer.valueOf(StrIm).intValue();
                            } catch (NumberFormatException e) {
                                System.out.println("Conversion Error");
                            }
                        }
                        if (i==0)  XIm=intIm;
                        if (i==1)  YIm=intIm;
                        if (i==4)  WidthIm=intIm;
                        if (i==5)  HeightIm=intIm;
                    }
                }
                else if (DerniersCar.equals(" p")) {
                     LIndCoul=0; // indice du Basecolors
                    int PosParentOuv = Texte.indexOf("(");
                    int PosParentFerm = Texte.indexOf(")");
                    String MiliCouleurSeul = "";
                    if (PosParentOuv != -1 && PosParentFerm != -1 && PosParentFerm > PosParentOuv)
                        MiliCouleurSeul = Texte.substring(PosParentOuv + 1, PosParentFerm);
                    LaCouleurAI=Color.WHITE;
                    if (LIndCoul<Herald8.HERMINE){
                        LaCouleurAI=Herald8.TabColor[LIndCoul];
                    }
                } else if (DerniersCar.equals(" k")) {  // CMJN
                    StringTokenizer tok = new StringTokenizer(Texte, " ");
                    int nv = tok.countTokens();
                    for (int i = 0; i < nv - 1; i++) {
                        TC[i] = tok.nextToken();
                        TCDouble[i] = Double.parseDouble(TC[i]);
                    }
                    MaCouleurAICyan = (float) Double.parseDouble(TC[0]);
                    MaCouleurAIMagenta = (float) Double.parseDouble(TC[1]);
                    MaCouleurAIYellow = (float) Double.parseDouble(TC[2]);
                    MaCouleurAIBlack = (float) Double.parseDouble(TC[3]);
                    MaCouleurAIRed = (int) ((1 - Math.min(1, MaCouleurAICyan + MaCouleurAIBlack)) * 255);
                    MaCouleurAIGreen = (int) ((1 - Math.min(1, MaCouleurAIMagenta + MaCouleurAIBlack)) * 255);
                    MaCouleurAIBlue = (int) ((1 - Math.min(1, MaCouleurAIYellow + MaCouleurAIBlack)) * 255);
                    Color MaCouleurAI = new Color(MaCouleurAIRed, MaCouleurAIGreen, MaCouleurAIBlue);
                    LaCouleurAI=MaCouleurAI;
                    RecCoul();
                } else if (DerniersCar.equals("Xa")) {  // RGB
                    StringTokenizer tok = new StringTokenizer(Texte, " ");
                    int nv = tok.countTokens();
                    for (int i = 0; i < nv - 1; i++) {
                        TC[i] = tok.nextToken();
                        TCDouble[i] = Double.parseDouble(TC[i]);
                    }
                    MaCouleurAIRed = (int) (Math.rint(Double.parseDouble(TC[0]) * 255));
                    MaCouleurAIGreen = (int) (Math.rint(Double.parseDouble(TC[1]) * 255));
                    MaCouleurAIBlue = (int) (Math.rint(Double.parseDouble(TC[2]) * 255));
                    Color MaCouleurAI = new Color(MaCouleurAIRed, MaCouleurAIGreen, MaCouleurAIBlue);
                    LaCouleurAI=MaCouleurAI;
                    RecCoul();
                } else if (DerniersCar.equals(" w")) {
                    StringTokenizer tok = new StringTokenizer(Texte, " ");
                    int nv = tok.countTokens();
                    for (int i = 0; i < nv - 1; i++) {
                        TC[i] = tok.nextToken();
                        TCDouble[i] = Double.parseDouble(TC[i]);
                    }
                    LaLargeurCrayon = (float) (TCDouble[0]/0.2401);
                    if (TC[0].equals("2.000")) {
                        LaLargeurCrayon = 1.0f;
                    }
                    LaLargeurCrayon = (float) (LaLargeurCrayon * EchFigX);
                    if (LaLargeurCrayon < 1.0f) {
                        LaLargeurCrayon = 1.0f;
                    }
                } else if (DerniersCar.equals(" m")) {
                    // Outside a layer and a compound path, each moveto starts a figure. Inside a
                    // layer, only the first moveto does. Inside a compound path outside a layer,
                    // segments join the current figure.
                    if ( (EnumererFigAI==false) ) {
                        if (EntreU==false && AstU==false)
                            DebutFigureAI("");   
                        if (EntreU) {
                            if (NombreEntreU==0) {
                                DebutFigureAI("");
                            }
                            NombreEntreU++;
                        }
                        // Colour, index and width are set after DebutCheminAI because that call
                        // resets them; a width outside 1..10 leaves the default of 1.
                        if (AstU==false) {
                            DebutCheminAI("",false);
                            f.CouleurChemin=LaCouleurAI;
                            f.IndexCoul=LIndCoul;
                            if ((LaLargeurCrayon >= 1.0f) && (LaLargeurCrayon <= 10.0f)) {
                                    f.LargeurCrayon=LaLargeurCrayon;
                            }
                        }
                        // Only the first moveto of a compound path opens a Chemin flagged as
                        // compound; later subpaths append "M" segments to the same vectors.
                        if (AstU) {
                            if (NbAstU==0) {
                                DebutCheminAI("",true);
                                f.CouleurChemin=LaCouleurAI;
                                f.IndexCoul=LIndCoul;
                                if ((LaLargeurCrayon >= 1.0f) && (LaLargeurCrayon <= 10.0f)) {
                                    f.LargeurCrayon=LaLargeurCrayon;
                                }                            
                            }
                            NbAstU++;                    
                        }
                        
                    }
                    // Here no figure is started, so f.NewFigure must already exist for CreerChemin
                    // to attach these paths.
                    if (EnumererFigAI) {
                        if (AstU==false) {
                            DebutCheminAI("",false);
                            f.CouleurChemin=LaCouleurAI;
                            f.IndexCoul=LIndCoul;
                            if ((LaLargeurCrayon >= 1.0f) && (LaLargeurCrayon <= 10.0f)) {
                               f.LargeurCrayon=LaLargeurCrayon;
                            }
                        }
                        if (AstU) {
                            if (NbAstU==0) {
                                DebutCheminAI("",true);
                                f.CouleurChemin=LaCouleurAI;
                                f.IndexCoul=LIndCoul;
                                if ((LaLargeurCrayon >= 1.0f) && (LaLargeurCrayon <= 10.0f)) {
                                    f.LargeurCrayon=LaLargeurCrayon;
                                }                            
                            }
                            NbAstU++;                    
                        }
                    }
                    StringTokenizer tok = new StringTokenizer(Texte, " ");
                    int nv = tok.countTokens();
                    for (int i = 0; i < nv - 1; i++) {
                        TC[i] = tok.nextToken();
                        TCDouble[i] = Double.parseDouble(TC[i]);
                    }
                     // The point is mapped as in the painting parser and stored with an "M" code.
                     XXAI = GaucheXXFig+(PixelXAI(TCDouble[0]) * EchFigX);
                     YYAI = HautYYFig+(PixelYAI(TCDouble[1]) * EchFigY);
                    Dessin.vecteurFn.add("M");
                    Point2D.Double point1 = new Point2D.Double(XXAI, YYAI);
                    Dessin.vecteurPoint.add(point1);
                } else if (DerniersCar.equals(" C") || DerniersCar.equals(" c")) {
                    StringTokenizer tok = new StringTokenizer(Texte, " ");
                    int nv = tok.countTokens();
                    for (int i = 0; i < nv - 1; i++) {
                        TC[i] = tok.nextToken();
                        TCDouble[i] = Double.parseDouble(TC[i]);
                    }
                     XXAI = GaucheXXFig+(PixelXAI(TCDouble[0]) * EchFigX);
                     YYAI = HautYYFig+(PixelYAI(TCDouble[1]) * EchFigY);
                    XXAI2 = GaucheXXFig+(PixelXAI(TCDouble[2]) * EchFigX);
                    YYAI2 = HautYYFig+(PixelYAI(TCDouble[3]) * EchFigY);
                    XXAI3 = GaucheXXFig+(PixelXAI(TCDouble[4]) * EchFigX);
                    YYAI3 = HautYYFig+(PixelYAI(TCDouble[5]) * EchFigY);
                    // Points are stored in order: first control, second control, end, so consumers
                    // must read three points for each "C".
                    Dessin.vecteurFn.add("C");
                    Point2D.Double point1 = new Point2D.Double(XXAI, YYAI);
                    Dessin.vecteurPoint.add(point1);
                    Point2D.Double point2 = new Point2D.Double(XXAI2, YYAI2);
                    Dessin.vecteurPoint.add(point2);
                    Point2D.Double point3 = new Point2D.Double(XXAI3, YYAI3);
                    Dessin.vecteurPoint.add(point3);
                } else if (DerniersCar.equals(" L")) {
                    StringTokenizer tok = new StringTokenizer(Texte, " ");
                    int nv = tok.countTokens();
                    for (int i = 0; i < nv - 1; i++) {
                        TC[i] = tok.nextToken();
                        TCDouble[i] = Double.parseDouble(TC[i]);
                    }
                    XXAI = GaucheXXFig+(PixelXAI(TCDouble[0]) * EchFigX);
                    YYAI = HautYYFig+(PixelYAI(TCDouble[1]) * EchFigY);
                    Dessin.vecteurFn.add("L");
                    Point2D.Double point1 = new Point2D.Double(XXAI, YYAI);
                    Dessin.vecteurPoint.add(point1);
                }
                // The letter is only recorded; CreerChemin applies it when the path closes at the
                // next moveto or at the end of OuvrirAI, so the last letter before then wins.
                if (Texte.equals("f")) { // Fill
                    TypeDessin = "f";
                } else if (Texte.equals("F")) { // Fill - Non Zwinding
                    TypeDessin = "F";
                } else if (Texte.equals("s")) { // Stroke
                    TypeDessin = "s";
                } else if (Texte.equals("S")) { // Stroke
                    TypeDessin = "S";
                } else if (Texte.equals("b")) { // Fill + Stroke
                    TypeDessin = "b";
                } else if (Texte.equals("B")) { // Fill + Stroke
                    TypeDessin = "B";
                }
            }

    }


    /**
     * Exact colour matching (distance 0): first against the ten TabColorAI entries, then against
     * fixed RGB values, with later matches overriding earlier ones. For example, (211,35,29) and
     * (225,8,8) give 0, (90,181,48) gives 2, and white gives 15, the same as no match; an
     * unmatched colour prints its RGB.
     */
    private void RecCoul() { 
                LIndCoul=15;
                boolean tr=false;
                        for (int i=0;i<10;i++)
                            if (similarTo(LaCouleurAI, Herald8.TabColorAI[i],0)) {
                                LIndCoul=i;
                                tr=true;
                            }
                        if (similarTo(LaCouleurAI, new Color(223,223,223),0)) {
                            tr=true;
                            LIndCoul=5;                            
                        }
                        if (similarTo(LaCouleurAI, new Color(211,35,29),0)) {
                            tr=true;
                            LIndCoul=0;
                        }
                        if (similarTo(LaCouleurAI, new Color(255,208,40),0)) {
                            tr=true;
                            LIndCoul=4;                            
                        }
                        if (similarTo(LaCouleurAI, new Color(11,5,5),0)) {
                            tr=true;
                            LIndCoul=3;                            
                        }
                        if (similarTo(LaCouleurAI, new Color(225,8,8),0)) {
                            tr=true;                            
                           LIndCoul=0;
                        }
                        if (similarTo(LaCouleurAI, new Color(255,255,255),0)) {
                            tr=true;                            
                            LIndCoul=15;
                        }
                        if (similarTo(LaCouleurAI, new Color(90,181,48),0)) {
                            tr=true;                            
                           LIndCoul=2;
                        }
                        
                        
                    if (tr==false) System.out.println("couleur non trouvée:"+MaCouleurAIRed+ " " + MaCouleurAIGreen+ " " + MaCouleurAIBlue);
                    
    }
    
    /**
     * Compares the squared RGB distance with distMax, so distMax is a squared value and alpha is
     * ignored. For example, (10,0,0) and (13,4,0) are 9 + 16 = 25 apart and match for any distMax
     * of 25 or more; 0 matches only identical RGB.
     */
    boolean similarTo(Color c ,Color b ,double distMax) {
       double distance = (c.getRed() - b.getRed()) * (c.getRed() - b.getRed())
                       + (c.getGreen() - b.getGreen()) * (c.getGreen() - b.getGreen())
                       + (c.getBlue() - b.getBlue()) * (c.getBlue() - b.getBlue());
               if (distance <= distMax) return true;
               return false;
                
        }
    
    
}
