/*
 * Exports the drawing held by a Dessin as an SVG file by rewriting the shared DOM document
 * Dessin.docb and then serializing it with a JAXP Transformer. writeXmlFile picks a builder from
 * Herald8.TypeBl: the blazon builder keeps the template's layer3 and layer4 groups and refills
 * them, while the ornament builder removes top-level groups and defs and appends one group per
 * figure. Both builders create a new defs element in the same order (per-colour linear gradients,
 * per-path gradients, clip paths, fur patterns) before any path is written, because DefinirPath
 * and the ornament builder read the gradient ids and clip urls set there. DefinirPath hands its
 * path data, style and id back through static fields. All state is static, so the constructor must
 * run first and only one export can run at a time.
 */
package svg;

import Texte.ClText;

import bitmap.EnregBitmap;

import herald.Chemin;
import herald.Dessin;
import herald.Herald8;
import herald.Meuble;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.imageio.ImageIO;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import mod.ModHermineVect;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class EnrSVG {

	/**
	 * Drawing whose figures and DOM document are exported. Only the constructor sets it, so an
	 * instance must be created before any static method is called.
	 */
	static Dessin dessin;
	/**
	 * Last file handed to writeXmlFile.
	 */
	static File LeFilename;
	/**
	 * Set by walkPat when some path uses the matching fur fill. AjouterPat clears all four flags,
	 * walks every figure, then appends one pattern for each flag that is set.
	 */
	static boolean bHerm = false;
	static boolean bVair = false;
	static boolean bCtrHerm = false;
	static boolean bCtrVair = false;
	/**
	 * Output slots of DefinirPath: each call resets and refills them, and callers read them
	 * straight after the call, before the next call overwrites them.
	 */
	private static String PathD = "";
	private static String PathStyle = "";
	private static String PathId = "";
	private static String PathStrokeWidth = "";
    static int NbBm = 0;
    /**
     * Clip number counter, restarted by AjouterClip so the ids run clip1, clip2 and so on in
     * figure order.
     */
    static int NumClip = 0;
    /**
     * One flag per colour index 0 to 7, marking which base colours need a shared linear gradient
     * in defs.
     */
    static boolean[] TabCoulTrouve;
    /**
     * Counter for per-path gradient pairs: the n-th pair gets the ids linearGradientn and
     * radialGradientn. AjouterGrad resets it.
     */
    static int NumLinear = 0;
    /**
     * Running counter for stop ids, shared by AjoutLinear and walkGrad. The ornament builder sets
     * it to 1; the blazon builder does not reset it.
     */
    static int newIdStop = 0;
    /**
     * Holds the clippath of the most recent group node written by walkMajXml.
     */
    static String clipPath = "";
    
	/**
	 * Stores the drawing in the static field, so every later static call works on this drawing
	 * until another instance replaces it.
	 */
	public EnrSVG(Dessin dd) {
		dessin = dd;
	}

	/***************************************************************************
	 * Met à jour le document SVG puis l'écrit dans le fichier
	 **************************************************************************/
	public static void writeXmlFile(File filename)
	{
		// A TypeBl of 0 selects the blazon layout and any other value the ornament layout. Either
		// way the DOM is rebuilt before it is serialized.
		LeFilename = filename;
		if(Herald8.TypeBl == 0)
			MettreAJourfXMLBL();
		else
			MettreAJourfXMLORN();
		
		try
		{
			Source source = new DOMSource(Dessin.docb);
			StreamResult result = new StreamResult(filename);
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			// The default Transformer is an identity transform, so the rebuilt DOM is copied
			// unchanged into the file.
			xformer.transform(source, result);
		} 
		catch (TransformerConfigurationException e) 
		{
			// Errors are only printed and not rethrown, so the caller gets no signal that the file
			// was not written.
			System.out.println("writeXmlFile" + e.getMessage());
		} 
		catch (TransformerException e) 
		{
			System.out.println("writeXmlFile" + e.getMessage());
		}
	}

/***************************************************************************
 *  Permet de générer le fichier SVG en blason	
***************************************************************************/

	public static void MettreAJourfXMLBL()
	{
		// Refills the blazon template. Top-level defs and pattern children are dropped, a new defs
		// is built, layer3 receives the background path, and layer4 receives one group per charge,
		// clipped to the background outline.
		Element Elsvg = null;
		NodeList Listsvg = null;
		Node Elt = null;
		Node NR;
		NodeList LN;
		String NomIdGroupe = "";
		Element ObjetPath = null, ObjetGroupe = null;

		// The document must hold an svg element; the first one found is the one rewritten.
		Elsvg = (Element) dessin.docb.getElementsByTagName("svg").item(0);
		Elsvg.setAttribute("xmlns:xlink","http://www.w3.org/1999/xlink");
		Elsvg.setAttribute("xmlns:inkscape", "http://www.inkscape.org/namespaces/inkscape");
		Elsvg.setAttribute("inkscape:export-filename", Herald8.gabarit);
		
		Listsvg = Elsvg.getChildNodes();
		// Supprimer une partie
		// les définitions et patterns
		for (int j = Listsvg.getLength() - 1; j >= 0; j--) 
		{
			// The loop walks backwards so that removing a child does not shift the indices still
			// to visit. A defs element loses its gradient children through SupprGrad before it is
			// itself removed.
			Elt = Listsvg.item(j);
			if (Elt.getNodeName().equals("defs")) 
			{
				SupprGrad(Elt);
				Elsvg.removeChild(Elt);
			}
			if (Elt.getNodeName().equals("pattern")) 
			{
				Elsvg.removeChild(Elt);
			}
		}

		// Structurer le dessin
		Node defs = null;
		// The new defs is appended at the end of the svg element. Gradients are added only for
		// DEGRADE or TEXTURE fills, and clips and patterns always follow, so every id that a path
		// refers to exists before walkMajXml writes the paths.
		if(defs == null)
		{
			defs = dessin.docb.createElement("defs");
			Elsvg.appendChild(defs);
		}
		if(Herald8.TypeRemplir == Herald8.DEGRADE || Herald8.TypeRemplir == Herald8.TEXTURE)
			AjouterLinearCoulPrinc(defs);
		if(Herald8.TypeRemplir == Herald8.DEGRADE || Herald8.TypeRemplir == Herald8.TEXTURE)
			AjouterGrad(defs);
		AjouterClip(defs);
		AjouterPat(defs);


		// This forward pass runs over the same live child list, which now also contains the new
		// defs. Only groups with the id layer3 or layer4 are refilled.
		for (int j = 0; j < Listsvg.getLength(); j++) 
		{
			Elt = Listsvg.item(j);
			// si Elt est un Groupe alors
			if (Elt.getNodeName().equals("g")) 
			{
				NomIdGroupe = ChercherAttribut(Elt, "id").toString();
				// Decrire le fond
				if ((NomIdGroupe.equals("layer3") || NomIdGroupe.equals("layer4"))) 
				{
					if (Elt.hasChildNodes()) 
					{
						LN = Elt.getChildNodes();
						// The layer is emptied backwards before it is refilled, so repeated
						// exports do not pile up copies of the paths.
						for (int nNR = LN.getLength() - 1; nNR >= 0; nNR--) 
						{
							NR = LN.item(nNR);
							// Supprimer le Chemin
							Elt.removeChild(NR);
						}
					}

					if (NomIdGroupe.equals("layer3")) 
					{
						// Figure 0 is the background: its first path becomes the only path in
						// layer3. After this step NomIdGroupe holds the figure name instead of the
						// layer id, so the layer4 test below no longer matches this group.
						Meuble fond = dessin.figures.elementAt(0);
						NomIdGroupe = fond.NomMeuble;
						Chemin ch = (Chemin) fond.TopPath.getFirstChild();
						DefinirPath(ch, NomIdGroupe);
						ObjetPath = dessin.docb.createElement("path");
						ObjetPath.setAttribute("d", PathD);
						ObjetPath.setAttribute("style", PathStyle);
						ObjetPath.setAttribute("id", PathId);
						Elt.appendChild(ObjetPath);
					}

		            NbBm = 0;
					if (NomIdGroupe.equals("layer4")) 
					{
					    Element Layer4 = (org.w3c.dom.Element) Elt;
					    // clip1 is the background outline that AjouterClip builds, so the charges
					    // are clipped to the background shape.
					    Layer4.setAttribute("clip-path", "url(#clip1)");
						// decrire le contenu du dessin
						for (int k = 1; k < dessin.figures.size(); k++) 
						{
							// Each figure from index 1 on gets its own group, with its name,
							// Groupe and SousGroupe as id, label and desc. Its path tree is copied
							// only when LesPath is set.
							Meuble mb = dessin.figures.elementAt(k);
							NomIdGroupe = mb.NomMeuble;
							ObjetGroupe = dessin.docb.createElement("g");
							ObjetGroupe.setAttribute("id", mb.getNomMeuble());
							ObjetGroupe.setAttribute("label", mb.Groupe);
							ObjetGroupe.setAttribute("desc", mb.SousGroupe);
							Elt.appendChild(ObjetGroupe);
							if(mb.LesPath != null)
								walkMajXml(mb.TopPath, ObjetGroupe, NomIdGroupe);// Transférer
															// l'arborescence
						}
					}
				}
			}
		}
	}

    
	/***************************************************************************
	 *  Permet de générer le fichier SVG en ornemants
	***************************************************************************/
	public static void MettreAJourfXMLORN()
	{
		// Builds the ornament layout: every top-level g and defs is removed, a new defs is built,
		// and then every figure, including figure 0, is appended as a top-level group.
		Element Elsvg = null;
		NodeList ListElt = null;
		Node Elt = null;
		String NomIdGroupe;
		Element ObjetGroupe = null;

		Elsvg = (Element) dessin.docb.getElementsByTagName("svg").item(0);
		// A 900 by 700 display size with a 1802 by 1402 viewBox shows the user units scaled by
		// about one half.
		Elsvg.setAttribute("width", "900");  //(Rappel : largeur écran)
		Elsvg.setAttribute("height", "700"); //(Rappel : hauteur écran)
		Elsvg.setAttribute("viewBox", "0 0 1802 1402"); //(cadrage)
		Elsvg.setAttribute("xmlns:xlink","http://www.w3.org/1999/xlink");
		
		// Supprimer le dessin
		ListElt = Elsvg.getChildNodes();
		// Backwards removal of every top-level g and defs element; other children, such as pattern
		// elements, stay in place.
		for (int j = ListElt.getLength() - 1; j >= 0; j--) 
		{
			Elt = ListElt.item(j);
			if (Elt.getNodeName().equals("g") || (Elt.getNodeName().equals("defs"))) 
			{
				NomIdGroupe = ChercherAttribut(Elt, "id").toString();
				Elt = ListElt.item(j);
				Elsvg.removeChild(Elt);
			}
		}
		Node defs = dessin.docb.createElement("defs");
		Elsvg.appendChild(defs);
		// Stop ids restart here, so the first stop written is stop2.
		newIdStop = 1;
		if(Herald8.TypeRemplir == Herald8.DEGRADE || Herald8.TypeRemplir == Herald8.TEXTURE)
			AjouterLinearCoulPrinc(defs);
		if(Herald8.TypeRemplir == Herald8.DEGRADE || Herald8.TypeRemplir == Herald8.TEXTURE)
			AjouterGrad(defs);
		AjouterClip(defs);
		AjouterPat(defs);
		
		// decrire le contenu du dessin
	    NbBm = 0; 
		// desc and label are written only for figures with a non-empty name. The clip-path value
		// copied here is the url that AjouterClip has just written into the figure's top path.
		for (int j = 0; j < dessin.figures.size(); j++) 
		{
			Meuble mb = dessin.figures.elementAt(j);
			ObjetGroupe = dessin.docb.createElement("g");
			NomIdGroupe = mb.getNomMeuble();
			ObjetGroupe.setAttribute("id", mb.getNomMeuble());
			if(!mb.getNomMeuble().equals(""))
			{
				ObjetGroupe.setAttribute("desc", mb.SousGroupe);
				ObjetGroupe.setAttribute("label", mb.Groupe);
			}
			if(!mb.TopPath.clippath.equals(""))
			{
				ObjetGroupe.setAttribute("clip-path", mb.TopPath.clippath);
			}
			Elsvg.appendChild(ObjetGroupe);
			if(mb.LesPath != null)
				walkMajXml(mb.TopPath, ObjetGroupe, NomIdGroupe);// Transférer
														// l'arborescence
		}
	}

	/**
	 * Appends clipPath elements to defs. In blazon mode a single clip1 is made from the first path
	 * of figure 0. When TypeBl is 1, each figure whose top path has a non-empty clippath gets the
	 * next number; for example, the second such figure gets url(#clip2) and a clipPath with id
	 * clip2 built from its own first path. Other TypeBl values add no clip.
	 */
	private static void AjouterClip(Node Elt) 
	{
		NumClip = 0;
		if(Herald8.TypeBl == 0)
		{
			Meuble mb = dessin.figures.elementAt(0);
			String NomIdGroupe = mb.getNomMeuble();

			// Decrire le Clip
			Chemin fond = (Chemin) mb.TopPath.getChildAt(0);
			Element OClip = dessin.docb.createElement("clipPath");
			OClip.setAttribute("id", "clip1");
			Element OPath = dessin.docb.createElement("path");
			// DefinirPath is called here only for the path data; the style and id it computes are
			// not used.
			DefinirPath(fond, NomIdGroupe);
			OPath.setAttribute("d", PathD);
			OClip.appendChild(OPath);
			Elt.appendChild(OClip);
		}
		if(Herald8.TypeBl == 1)
		{
			for(int k=0; k < dessin.figures.size(); k++) 
			{
				Meuble mb = dessin.figures.elementAt(k);
			    String NomIdGroupe = mb.getNomMeuble();

			    Chemin ch = mb.TopPath;
			    if(!ch.clippath.equals(""))
			    {
			    	// The figure's clippath is overwritten with the url, so on the next export it
			    	// is still non-empty and the figure gets a clip again under a fresh number.
			    	NumClip++;
			    	mb.TopPath.clippath = "url(#clip" + NumClip + ")";

					// Decrire le Clip
					Chemin fond = (Chemin) mb.TopPath.getChildAt(0);
					Element OClip = dessin.docb.createElement("clipPath");
					OClip.setAttribute("id", "clip" + NumClip);
					Element OPath = dessin.docb.createElement("path");
					DefinirPath(fond, NomIdGroupe);
					OPath.setAttribute("d", PathD);
					OClip.appendChild(OPath);
					Elt.appendChild(OClip);
			    	}
			}
		}
	}
	
    private static void AjouterPat(Node Elt) {
    	bHerm = false;
    	bVair = false;
    	bCtrHerm = false;
    	bCtrVair = false;
    	for(int k=0; k < dessin.figures.size(); k++) 
    	{
    		Meuble mb = dessin.figures.elementAt(k);
		    if(mb.LesPath != null)
		    	walkPat(mb.TopPath);
    			
    	}
    	// lancement du pattern
    	if(bHerm || bCtrHerm || bVair || bCtrVair)
    	{
    		// One ModHermineVect serves every fur. For each flag that is set, an empty pattern
    		// element is appended to defs and handed to RemplirFourrures together with that fur's
    		// index.
    		ModHermineVect hermv = new ModHermineVect();
    		if(bHerm)
    		{
    	        Element Pattern = dessin.docb.createElement("pattern");
    	        Elt.appendChild(Pattern);
    			hermv.RemplirFourrures(Herald8.HERMINE, null, true, Pattern, 1.0, Herald8.AffHachures);
    		}
    		if(bCtrHerm)
    		{
    	        Element Pattern = dessin.docb.createElement("pattern");
    	        Elt.appendChild(Pattern);
    			hermv.RemplirFourrures(Herald8.CONTREHERMINE, null, true, Pattern, 1.0, Herald8.AffHachures);
    		}
    		if(bVair)
    		{
    	        Element Pattern = dessin.docb.createElement("pattern");
    	        Elt.appendChild(Pattern);
    			hermv.RemplirFourrures(Herald8.VAIR, null, true, Pattern, 1.0, Herald8.AffHachures);
    		}
    		if(bCtrVair)
    		{
    	        Element Pattern = dessin.docb.createElement("pattern");
    	        Elt.appendChild(Pattern);
    			hermv.RemplirFourrures(Herald8.CONTREVAIR, null, true, Pattern, 1.0, Herald8.AffHachures);
    		}
    	}
	}

	/**
	 * Depth-first walk of a path tree. Only path nodes (GouP "p") that have no gradient of their
	 * own set a fur flag, when their IndexCoul equals one of the four fur indices.
	 */
	protected static void walkPat(Chemin ClCh) 
	{		
		int ICoulCh = 0;
   		int cc = ClCh.getChildCount();
		for (int i = 0; i < cc; i++) 
		{
			Chemin child = (Chemin) ClCh.getChildAt(i);
			if(child.GouP.equals("p"))	{
			    if(child.gr==null)
			    {
			    	ICoulCh = child.IndexCoul;
			    	if(ICoulCh == Herald8.HERMINE)
			    		bHerm = true;
			    	if(ICoulCh == Herald8.CONTREHERMINE)
			    		bCtrHerm = true;
			    	if(ICoulCh == Herald8.VAIR)
			    		bVair = true;
			    	if(ICoulCh == Herald8.CONTREVAIR)
			    		bCtrVair = true;
			    }
			}
			if (!(child.isLeaf())) walkPat(child);
			
		}
	}

	/**
	 * Uses the same traversal as walkPat. It marks the colour index of each gradient-free path in
	 * TabCoulTrouve; indices above 7 are skipped.
	 */
	protected static void walkLinearCoulPrinc(Chemin ClCh, Node Elt) 
	{		
		int ICoulCh = 0;
   		int cc = ClCh.getChildCount();
		for (int i = 0; i < cc; i++) 
		{
			Chemin child = (Chemin) ClCh.getChildAt(i);
			if(child.GouP.equals("p"))	{
			    if(child.gr==null)
			    {
			    	ICoulCh = child.IndexCoul;
			    	if(ICoulCh <= 7)
			    		TabCoulTrouve[ICoulCh] = true;
			    }
			}
			if (!(child.isLeaf())) walkLinearCoulPrinc(child, Elt);
			
		}
	}

	/**
	 * For each path that has a gradient, writes a linearGradient holding the colour stops and a
	 * radialGradient that points to it through xlink:href, with centre and radius in user space.
	 * newIdStop also grows once for every node visited, so stop numbers have gaps but stay
	 * distinct.
	 */
	protected static void walkGrad(Chemin ClCh, Node Elt) 
	{		
		Element Olinear = null;
		Element Oradial = null;
		newIdStop++;
   		int cc = ClCh.getChildCount();
		for (int i = 0; i < cc; i++) 
		{
			Chemin child = (Chemin) ClCh.getChildAt(i);
			if(child.GouP.equals("p")) 
			{
			    if(child.gr!=null)
			    {
			        NumLinear++;
			        // The ids are stored on the gradient object so that DefinirPath can later fill
			        // the path with url(#radialGradientn); for example, the third gradient found
			        // becomes radialGradient3, linked to linearGradient3. FRACTIONS must be at
			        // least as long as DARK_COLORS.
			        child.gr.idnew = "radialGradient" + Integer.toString(NumLinear);
			        child.gr.idRadialHrefnew = "linearGradient" + Integer.toString(NumLinear);
			        Olinear = dessin.docb.createElement("linearGradient");
					float[] FRACTIONS = child.gr.FRACTIONS;
					Color[] DARK_COLORS = child.gr.DARK_COLORS;

					Olinear.setAttribute("id", child.gr.idRadialHrefnew);

					for (int j = 0; j < DARK_COLORS.length; j++) 
					{
				        Element Ostop = dessin.docb.createElement("stop");
				        newIdStop++;
				        Ostop.setAttribute("id", "stop" + Integer.toString(newIdStop));
				        Ostop.setAttribute("offset", FormatSVG(FRACTIONS[j])); 				    	    
						String LeStyle = "";
						String ParamCouleurSVG = TransfCouleurRVBversSVG(DARK_COLORS[j]);
						LeStyle = LeStyle + "stop-color:" + ParamCouleurSVG + ";";
						LeStyle = LeStyle + "stop-opacity:1.0;";
				        Ostop.setAttribute("style", LeStyle);
						Olinear.appendChild(Ostop);
					}

					Oradial = dessin.docb.createElement("radialGradient");
			        Oradial.setAttribute("cx", FormatSVG(child.gr.center.getX())); 				    	    
			        Oradial.setAttribute("cy", FormatSVG(child.gr.center.getY())); 				    					
			        // The radius uses Float.toString rather than FormatSVG, so it keeps its full
			        // float digits, for example "120.5".
			        Oradial.setAttribute("r", Float.toString(child.gr.radius));
			        Oradial.setAttribute("id", child.gr.idnew); 				    	    
			        Oradial.setAttribute("xlink:href", "#" + child.gr.idRadialHrefnew);
			        Oradial.setAttribute("gradientUnits", "userSpaceOnUse");
					Elt.appendChild(Olinear);
					Elt.appendChild(Oradial);
   			    }
			}
			if (!(child.isLeaf())) walkGrad(child, Elt);
			
		}
	}

	/***************************************************************************
	 * Permet de transférer l'arborescence chemin dans le fichier xml
	 **************************************************************************/
	protected static void walkMajXml(Chemin ClCh, Element top, String NomIdGroupe) 
	{		
		// Objet is the element created for the current child and becomes the parent passed to the
		// recursion. A text child does not set it, so the recursion then uses the element last
		// created in this loop.
		Element Objet = null;

		int cc = ClCh.getChildCount();
		for (int i = 0; i < cc; i++) 
		{
			Chemin child = (Chemin) ClCh.getChildAt(i);
			if(child.GouP.equals("p"))
			{
				DefinirPath(child, NomIdGroupe);
				Objet = dessin.docb.createElement("path");
				Objet.setAttribute("d", PathD);
				Objet.setAttribute("style", PathStyle);
				Objet.setAttribute("id", child.getId());
				top.appendChild(Objet);
			}
			else if (child.GouP.equals("t"))
			{
				ClText letext = child.letext;
				if(!letext.str.equals(" "))
				{
					// A text that is exactly one space is skipped. Otherwise the text sits at 0,0
					// and is moved by its transform, for example "translate(12.500,40.000)".
					Text ObjetText = dessin.docb.createTextNode(letext.str);
					String TextTransform = "translate(";
					TextTransform = TextTransform + FormatSVG(letext.offset.getX());
					TextTransform = TextTransform + ",";
					TextTransform = TextTransform + FormatSVG(letext.offset.getY());
					TextTransform = TextTransform + ")";
		 			// theta is in radians and is converted to degrees; for example, π/2 gives "
		 			// rotate(90.000)", which is appended after the translate.
		 			if(letext.theta != 0) 
					{
						TextTransform = TextTransform + " rotate(";
						Double theta = letext.theta;
						theta = theta * 180 / Math.PI;
						TextTransform = TextTransform + FormatSVG(theta);
						TextTransform = TextTransform + ")";
					}
					String TextStyle = "";
					TextStyle = "font-size:";
					TextStyle = TextStyle + letext.fontSize;
					TextStyle = TextStyle + "px;line-height:1.25;font-family:Arial;-inkscape-font-specification:Arial;stroke-width:2;font-weight:normal;font-style:normal;font-stretch:normal;font-variant:normal;";		
					Element EltText = dessin.docb.createElement("text");
					EltText.setAttribute("x", "0");
					EltText.setAttribute("y", "0");
					EltText.setAttribute("transform", TextTransform);
					EltText.setAttribute("style", TextStyle);
					EltText.appendChild(ObjetText);
					top.appendChild(EltText);
				 }
			}
			else if (child.GouP.equals("i"))
			{
				//Bitmap
				String Id = child.getId();
				Objet=dessin.docb.createElement("image");
				// Size and position are written with String.valueOf, without FormatSVG rounding.
				Objet.setAttribute("height", String.valueOf(child.HauteurIm));
				Objet.setAttribute("width", String.valueOf(child.LargeurIm));
				Objet.setAttribute("x", String.valueOf(child.XIm));
				Objet.setAttribute("y", String.valueOf(child.YIm));
			    EnregBitmap enBit = new EnregBitmap(dessin);
	            BufferedImage bi = imageToBufferedImage(child.monImage);
				String NomFic = Id;
				// When the id contains a "/", only the file name part is kept. An "import_" id
				// drops that prefix, so "import_abc.png" becomes "abc.png".
				if(Id.indexOf("/") != -1)
				{
					File FicIm = new File(Id);
					NomFic = FicIm.getName();
				}	
				else
				{
					if(NomFic.startsWith("import_"))
						NomFic = NomFic.substring("import_".length());
				}
 				Objet.setAttribute("id", NomFic);
                Objet.setAttribute("desc", NomFic);
				// Image intégrée en base64
				String Ext = EnregBitmap.getFileExtension(NomFic);
				try {
					byte[] bytes = toByteArray(bi, Ext);
					byte[] imageString = Base64.encodeBase64(bytes);
					Objet.setAttribute("xlink:href", "data:image/" + Ext + ";base64," + new String(imageString));
				} catch (IOException e) {
					e.printStackTrace();
				}
				top.appendChild(Objet);
			}
			else if (child.GouP.equals("g"))
			{
					// A "g" child becomes a group element that the recursion below fills with that
					// child's own children.
					Objet = dessin.docb.createElement("g");
					Objet.setAttribute("id", child.getId());
					clipPath = child.clippath;
					top.appendChild(Objet);
			}

			// The recursion descends into any child that has children, using Objet as the new
			// parent.
			if (!(child.isLeaf())) walkMajXml(child, Objet, NomIdGroupe);
		}
	}

	public static byte[] toByteArray(BufferedImage bi, String format)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// ImageIO.write returns false and writes nothing when no writer matches the format or the
		// image type. An opaque copy is then tried, and if that fails too the array is empty.
		if(!ImageIO.write(bi, format, baos))
		{
			// Drawing onto white replaces transparent pixels, because TYPE_INT_RGB has no alpha
			// channel.
			BufferedImage rgb = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g2 = rgb.createGraphics();
			g2.drawImage(bi, 0, 0, Color.WHITE, null);
			g2.dispose();
			ImageIO.write(rgb, format, baos);
		}
		return baos.toByteArray();
	}
	
	/**
	 * Collects the base colours in use: the background's first path first, then every
	 * gradient-free path in every figure. Each marked index from 0 to 7 then gets one shared
	 * linear gradient, in ascending order. Indices above 7 are ignored.
	 */
	private static void AjouterLinearCoulPrinc(Node Elt) 
	{
		TabCoulTrouve = new boolean[8];
		for(int i = 0; i <= 7; i++)
			TabCoulTrouve[i] = false;
		Meuble mbfond = dessin.figures.elementAt(0);
		Chemin fond = (Chemin) mbfond.TopPath.getChildAt(0);
		int ICoulCh = fond.IndexCoul;
		if(ICoulCh <= 7)
			TabCoulTrouve[ICoulCh] = true;		
		for(int k=0; k < dessin.figures.size(); k++) 
		{
			Meuble mb = dessin.figures.elementAt(k);
		    if(mb.LesPath != null)
		    	walkLinearCoulPrinc(mb.TopPath, Elt);
		}			
        //alors on construit
		if(Herald8.TypeRemplir == Herald8.DEGRADE || Herald8.TypeRemplir == Herald8.TEXTURE)
        {
    		for(int i = 0; i <= 7; i++)
    			if(TabCoulTrouve[i])
    				AjoutLinear(i, Elt);
        }
    } 

	/**
	 * Builds the shared gradient for colour index i from the two colours of Herald8.gp1[i]. Its id
	 * is "linearGradient" plus the lower-cased colour name, which matches the url that DefinirPath
	 * writes for colour indices up to 5.
	 */
	private static void AjoutLinear(int i, Node Elt )
	{
		Element Olinear = null;
		Olinear = dessin.docb.createElement("linearGradient");
		Herald8.gp1[i].getPoint2();
		Color[] DARK_COLORS = new Color[2];
		DARK_COLORS[0] = Herald8.gp1[i].getColor1();
		DARK_COLORS[1] = Herald8.gp1[i].getColor2();
		Olinear.setAttribute("id", "linearGradient" + Herald8.strColor[i].toLowerCase());
			// The gradient runs along x from 297 to 0 at a fixed y of 100, and the reflect spread
			// repeats it, mirrored, outside that span.
			Olinear.setAttribute("x1", "297"); 
			Olinear.setAttribute("y1", "100"); 
			Olinear.setAttribute("x2", "0");
			Olinear.setAttribute("y2", "100");
		Olinear.setAttribute("gradientUnits", "userSpaceOnUse");
		Olinear.setAttribute("spreadMethod", "reflect");

		for (int j = 0; j < DARK_COLORS.length; j++) 
		{
	        Element Ostop = dessin.docb.createElement("stop");
	        newIdStop++;
	        Ostop.setAttribute("id", "stop" + Integer.toString(newIdStop));
	        Ostop.setAttribute("offset", FormatSVG(j)); 				    	    
			String LeStyle = "";
			String ParamCouleurSVG = TransfCouleurRVBversSVG(DARK_COLORS[j]);
			LeStyle = LeStyle + "stop-color:" + ParamCouleurSVG + ";";
			LeStyle = LeStyle + "stop-opacity:" + FormatSVG(1.0) + ";";
	        Ostop.setAttribute("style", LeStyle);
			Olinear.appendChild(Ostop);
			// The gradient is appended inside the loop, but DOM appendChild moves a node that is
			// already attached, so defs holds it only once, after both stops.
			Elt.appendChild(Olinear);
		}
	}
	
	/***************************************************************************
	 * Permet d'introduire les gradiants
	 **************************************************************************/
	private static void AjouterGrad(Node Elt) 
	{		
		NumLinear = 0;
		for(int k=0; k < dessin.figures.size(); k++) 
		{
			Meuble mb = dessin.figures.elementAt(k);
		    if(mb.LesPath != null)
		    	walkGrad(mb.TopPath, Elt);

        }			
    } 

	/***************************************************************************
	 * Génère le path pour le fichier xml
	 **************************************************************************/
	@SuppressWarnings("unused")
	public static void DefinirPath(Chemin ch, String NomIdGroupe)
	{
		// Converts one path node into an SVG style, d and id, stored in PathStyle, PathD and
		// PathId. For example, a type "b" path with line width 1.5 gets a style like
		// "fill:#rrggbb;stroke:black;stroke-width:1.500".
		String ParamCouleurSVG = "";
		double c[] = new double[6];
		PathStyle = "";
		PathId = "";
		PathD = "";
		PathStrokeWidth = "";
		PathId = ch.getId();
		// Couleur
		if(ch.getTypeDessin().toLowerCase().equals("b") || ch.getTypeDessin().toLowerCase().equals("f"))
		{
			// A fill is set only for types "b" and "f", ignoring case. For colour indices up to 5
			// under DEGRADE or TEXTURE, the shared per-colour gradient replaces the flat colour,
			// and a figure named Rectangle is always filled white.
			ParamCouleurSVG = TransfCouleurRVBversSVG(Herald8.TabColor[ch.getIndCoul()]);
            if(ch.getIndCoul() <= 5)
            {
            	if(!NomIdGroupe.equals("Rectangle") && (Herald8.TypeRemplir == Herald8.DEGRADE || Herald8.TypeRemplir == Herald8.TEXTURE))
                    ParamCouleurSVG = "url(#linearGradient" + Herald8.strColor[ch.getIndCoul()].toLowerCase() + ")";   
            	if(NomIdGroupe.equals("Rectangle"))
            		ParamCouleurSVG = "#ffffff";
            }
			PathStyle = "fill:" + ParamCouleurSVG;
			String LeMotif = "";
			// The tests run in order and each match replaces LeMotif, so the last threshold the
			// index reaches picks the pattern id. A fur fill then overrides the colour fill.
			if(ch.IndexCoul >= Herald8.HERMINE)
				LeMotif = "Hermine";
			if(ch.IndexCoul >= Herald8.CONTREHERMINE)
				LeMotif = "ContreHermine";
			if(ch.IndexCoul >= Herald8.VAIR)
				LeMotif = "Vair";
			if(ch.IndexCoul >= Herald8.CONTREVAIR)
				LeMotif = "ContreVair";
			if(!LeMotif.equals(""))
				PathStyle = "fill:url(#" + LeMotif + ")";
               
			// Under DEGRADE or TEXTURE, a path's own radial gradient overrides both the colour and
			// the fur.
			if((Herald8.TypeRemplir == Herald8.DEGRADE || Herald8.TypeRemplir == Herald8.TEXTURE) && ch.gr != null)
			{
				String LeGrad = ch.gr.idnew;
	            PathStyle = "fill:url(#" + LeGrad + ")";		
			}
		}
		// Dessin
		if(ch.getTypeDessin().toLowerCase().equals("s") && ch.getEpaisseur() != 0)
		{
			// A type "s" path with a non-zero width gets the stroke and fill:none here, and the
			// block below appends the stroke again. For width 2 the result is
			// "stroke:black;stroke-width:2.000;fill:none;stroke:black;stroke-width:2.000".
			PathStrokeWidth = "stroke:black;stroke-width:" + FormatSVG(ch.getEpaisseur());
			if(!PathStyle.equals(""))
			  PathStyle = PathStyle + ";";
			PathStyle = PathStyle + PathStrokeWidth;
			if(!PathStyle.equals(""))
			  PathStyle = PathStyle + ";fill:none";
		}

		// Any path with a non-zero width gets a black stroke of that width.
		if(ch.getEpaisseur() != 0)
		{
			PathStrokeWidth = "stroke:black;stroke-width:" + FormatSVG(ch.getEpaisseur());
			if(!PathStyle.equals(""))
			  PathStyle = PathStyle + ";";
			PathStyle = PathStyle + PathStrokeWidth;
		}			
		// Chemin
		dessin.GetPath(ch.getLePath());
		// GetPath fills vecteurFn and vecteurPoint, and j walks the points: M and L use one point
		// each, C uses three, and Z uses none. For example, M, L, Z with the points (0,0) and
		// (10,0) gives "M 0.000,0.000 L 10.000,0.000 z".
		int j = 0;
		PathD = "";
		for(int i = 0; i < dessin.vecteurFn.size(); i++) 
		{
            String Fn = dessin.vecteurFn.elementAt(i);
            if(Fn.equals("M"))
            {
       	        c[0] = Double.valueOf(dessin.vecteurPoint.elementAt(j).getX());
      	        c[1] = Double.valueOf(dessin.vecteurPoint.elementAt(j).getY());
        		if(!PathD.equals(""))
  				  PathD = PathD + " ";
        		PathD = PathD + "M " + FormatSVG(c[0]) + "," + FormatSVG(c[1]);
        		j = j + 1;
            }
            else if(Fn.equals("L"))
            {
      	        c[0] = Double.valueOf(dessin.vecteurPoint.elementAt(j).getX());
      	        c[1] = Double.valueOf(dessin.vecteurPoint.elementAt(j).getY());
        		if(!PathD.equals(""))
  				  PathD = PathD + " ";
        		PathD = PathD + "L " + FormatSVG(c[0]) + "," + FormatSVG(c[1]);
        		j = j + 1;
            }
            else if(Fn.equals("C"))
            {
      	        c[0] = Double.valueOf(dessin.vecteurPoint.elementAt(j).getX());
      	        c[1] = Double.valueOf(dessin.vecteurPoint.elementAt(j).getY());
      	        c[2] = Double.valueOf(dessin.vecteurPoint.elementAt(j+1).getX());
      	        c[3] = Double.valueOf(dessin.vecteurPoint.elementAt(j+1).getY());
      	        c[4] = Double.valueOf(dessin.vecteurPoint.elementAt(j+2).getX());
      	        c[5] = Double.valueOf(dessin.vecteurPoint.elementAt(j+2).getY());
        		if(!PathD.equals(""))
  				  PathD = PathD + " ";
        		PathD = PathD + "C " + FormatSVG(c[0]) + "," + FormatSVG(c[1]) +  " " + FormatSVG(c[2]) + "," + FormatSVG(c[3]) + " " + FormatSVG(c[4]) + "," + FormatSVG(c[5]);
        		j = j + 3;
            }
            else if(Fn.equals("Z"))
			    PathD = PathD + " z";
			
		}
		// Est ce une courbe
		if(ch.getTypeDessin().toLowerCase().equals("s") || ch.getTypeDessin().toLowerCase().equals("b") || ch.getTypeDessin().toLowerCase().equals("f"))
		{
		}
		
	}
	
	/**
	 * Formats a number with three decimals, at least one integer digit and no grouping; for
	 * example, 3.14159 gives "3.142" and 0.5 gives "0.500".
	 */
	private static String FormatSVG(double Nombre)
	{	  
		int Pos = 0;
		String Travail = "";
		double NombreAConvertir = Nombre;
		NumberFormat nf = new DecimalFormat("####0.000");
		// DecimalFormat follows the default locale, so a comma decimal separator is replaced with
		// a dot, as SVG requires.
		Travail = nf.format(Nombre);
		Travail = Travail.replace(",",".");	

		return Travail;

	}

	// Supprimer les gradiants
	/***************************************************************************
	 * Suppression des paramètres des gradiants
	 **************************************************************************/
	private static void SupprGrad(Node Elt) 
	{
		// Children are visited backwards so that removals do not shift the unvisited indices.
		// Every radialGradient is removed, and the caller removes the defs element itself right
		// after this call.
		if (Elt.hasChildNodes()) 
		{
			NodeList LN = Elt.getChildNodes();
			for (int nNR = LN.getLength() - 1; nNR >= 0; nNR--) 
			{
				Node NR = LN.item(nNR);
				String NdName = NR.getNodeName();
				// Supprimer le dessin des linearGradient
				if(NdName.startsWith("linearGradient"))
				{
					String def = ChercherAttribut(NR,"id").toString();
					int ind = 0;
					boolean trouve = false;
					for (ind = 0; ind <= 5; ind++)
					{
						if(!def.equals("linearGradient" + Herald8.strColor[ind].toLowerCase()))
							trouve = true;
					}
					if(! trouve)
					    Elt.removeChild(NR);
				}
				if(NdName.startsWith("radialGradient"))
				{
					String def = ChercherAttribut(NR,"id").toString();			    	    
					Elt.removeChild(NR);
				}
			}
		}
	}
	
	/**
	 * Builds a "#rrggbb" string; the alpha channel is ignored. Each channel is split into its high
	 * and low hex digits, which are stored in slots 1 to 6 and mapped to characters, then the
	 * result is lower-cased.
	 */
	public static String TransfCouleurRVBversSVG(Color MaCouleurRVB)
	{
	    int ICoul=0;
	    int[] VarCarCoul = new int[8];
	    int RedSVG=0;
	    int GreenSVG=0;
	    int BlueSVG=0;
	    String CoulStrTrouve="";
	
	    String TabCarCoul=""; 
	 
	    RedSVG = MaCouleurRVB.getRed();
	    GreenSVG = MaCouleurRVB.getGreen();
	    BlueSVG = MaCouleurRVB.getBlue();
	    // For example, Color(255,128,0) gives the digits 15,15 then 8,0 then 0,0, which become
	    // "#ff8000". Integer division already rounds down, so the floor call does not change the
	    // value.
	    VarCarCoul[2] = RedSVG % 16 ;
	    VarCarCoul[1] = (int)Math.floor(RedSVG / 16) ;
	    VarCarCoul[4] = GreenSVG % 16 ;
	    VarCarCoul[3] = (int)Math.floor(GreenSVG / 16) ;
	    VarCarCoul[6] = BlueSVG % 16 ;
	    VarCarCoul[5] = (int)Math.floor(BlueSVG / 16) ;
	    CoulStrTrouve = "#";
	
	    for(ICoul = 1; ICoul <= 6; ICoul++)
	    {		
		    // Couleur css
		    if((VarCarCoul[ICoul] >= 0) && (VarCarCoul[ICoul] <= 9))
			    TabCarCoul = String.valueOf(VarCarCoul[ICoul]);
		    else if(VarCarCoul[ICoul] == 10)
			    TabCarCoul = "A";
		    else if(VarCarCoul[ICoul] == 11)
			    TabCarCoul = "B";
		    else if(VarCarCoul[ICoul] == 12)
			    TabCarCoul = "C";
		    else if(VarCarCoul[ICoul] == 13)
			    TabCarCoul = "D";
	            else if(VarCarCoul[ICoul] == 14)
		   	    TabCarCoul = "E";
	            else if(VarCarCoul[ICoul] == 15)
		   	    TabCarCoul = "F";
		    // Cumul pour la CoulStrTrouve
		    CoulStrTrouve = CoulStrTrouve + TabCarCoul;
	     }
	     // Ajuster par rapport a la casse en SVG
	     CoulStrTrouve = CoulStrTrouve.toLowerCase();
	     return CoulStrTrouve;  
	}	
	/**
	 * Copies any AWT image into an ARGB buffer of the same size. The image must already report its
	 * width and height, because a size of -1 makes the BufferedImage constructor throw.
	 */
	private static BufferedImage imageToBufferedImage(Image image) {
	    BufferedImage bufferedImage = new BufferedImage(image.getWidth(null),	image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = bufferedImage.createGraphics();

		// Clearing with a fully transparent colour keeps the pixels the image does not paint
		// transparent.
		Color myTransparent = new Color(0,0,0,0);
		g2.setBackground(myTransparent);
		g2.clearRect(0, 0, image.getWidth(null), image.getHeight(null));
	    g2.drawImage(image, 0, 0, null);
	    g2.dispose();
	    return bufferedImage;
	}

	/**
	 * The node must be an Element, since it is cast to one.
	 */
	public static String ChercherAttribut(Node noeud, String atts)
	{
		String AttributDemande = "";
		String ValeurAttribut = "";
		int j = 0;
		Element el = (Element) noeud;
		// rechercher l'attribut attributDemande
		AttributDemande = atts;
		ValeurAttribut = "";
		// Scans every attribute by name, and a later match replaces an earlier one. The result is
		// an empty string when the attribute is absent.
		for(j = 0; j<el.getAttributes().getLength(); j++)
		{
			if (el.getAttributes().item(j).getNodeName().equals(AttributDemande)) 
				ValeurAttribut = el.getAttributes().item(j).getNodeValue();
		}
		return ValeurAttribut;
	}


}
