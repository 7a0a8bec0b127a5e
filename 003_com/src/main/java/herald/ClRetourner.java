/*
 * Builds a transformed copy of a tree of Chemin nodes, rewriting path points through the shared
 * Dessin. Each walk visits a source node's children in order, appends a new node under the
 * matching copy node, and recurses into children that are not leaves, so the copy keeps the
 * source's shape. For a "p" child, des.GetPath receives the child's path, then Retourner,
 * Renverser or CentrerLargeur rewrites des.vecteurPoint in place, and the new node is built from
 * des.vecteurFn and des.vecteurPoint. "i" children become filtered images and other children
 * become "g" nodes with the same id. The transforms centre on the bounds of
 * des.figureSelectionnee.
 */
package herald;

import editbitmap.imageTranspBlanc;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.geom.Point2D;

    /**
     * Holds only the Dessin it works on; every method reads or writes that object's fields rather
     * than returning a result.
     */
    public class ClRetourner 
	{
		/**
		 * Shared drawing state: the walks read des.vecteurFn and des.vecteurPoint after
		 * des.GetPath and write each new node to des.NewPath, while the transforms read
		 * des.figureSelectionnee and overwrite des.RectRedim.
		 */
		Dessin des;

		public ClRetourner(Dessin Des)
		  {
		      des=Des;
		   }
	 
		//renversement horizontal du dessin
		 protected void walkRetourner(Chemin ClCh, Chemin chCopierFig) 
	    { 
	      //création sousPath
	            int cc = ClCh.getChildCount();     
	            // Mirrors every path in the subtree under ClCh left to right and appends the
	            // copies under chCopierFig in the same child order; a node with no children adds
	            // nothing.
	            for(int i=0; i<cc; i++) 
	               { //enfant du chemin 
	                  // The cast requires every child of a Chemin to be a Chemin itself; any other
	                  // node type throws ClassCastException here.
	                  Chemin child = (Chemin)ClCh.getChildAt(i); //création du chemin
	                  // The node kind is held in GouP: "p" for a path, "i" for an image, and any
	                  // other value is copied as a "g" node.
	                  if (child.GouP.equals("p"))
	                 { des.GetPath(child.getLePath());
	                   // Must run after des.GetPath and before the new Chemin is built, because
	                   // the constructor below reads des.vecteurFn and des.vecteurPoint as the
	                   // transform left them.
	                   Retourner();//appel pour inverser l'objet sélectionné
	                   String LeTypeDessin = child.getTypeDessin();
			       				float LEpaisseur = child.getEpaisseur();
								boolean CompoundPath = child.getCompoundPath();
								// Colour index, drawing type, thickness and compound flag are
								// carried over unchanged, so only the point coordinates differ
								// from the source path.
								int LIndexCouleur = child.IndexCoul;
	                     //cree un nouveau path et l'ajoute au dessin
							 des.NewPath=  new Chemin(child.getGouP(), des.vecteurFn, des.vecteurPoint,LIndexCouleur);
							 des.NewPath.setTypeDessin(LeTypeDessin);
			       			des.NewPath.setEpaisseur(LEpaisseur);
	                     des.NewPath.setCompoundPath(CompoundPath);
	   
	                  }  
	                   else if (child.GouP.equals("i"))
	                  {//a) convertir child en image transparente
	                     // Paints the source image over an opaque light-gray RGB canvas of the
	                     // same size, so transparent areas of the source come out light gray
	                     // before the imageTranspBlanc filter runs. getWidth(null) returns -1
	                     // while an image is still loading, and BufferedImage rejects that with
	                     // IllegalArgumentException.
	                     java.awt.image.BufferedImage imageB = new java.awt.image.BufferedImage(child.monImage.getWidth(null),
	                                                                                             child.monImage.getHeight(null),
                                                                                           java.awt.image.BufferedImage.TYPE_INT_RGB);                                              
	                     java.awt.Graphics2D g2d = (java.awt.Graphics2D)imageB.getGraphics();
	                     g2d.setColor(Color.lightGray);
	                     g2d.fillRect(0,0, imageB.getWidth(), imageB.getHeight());
	                     g2d.drawImage(child.monImage, 0,0,null);
	                     // The default Toolkit builds the filtered image from imageB's producer,
	                     // so imageB stays its pixel source; only the Graphics is released below.
	                     java.awt.Image trans 
	                                  = Toolkit.getDefaultToolkit().createImage(new java.awt.image.FilteredImageSource(imageB.getSource()
	                                                  ,new imageTranspBlanc()));
	    
	                     g2d.dispose();
	                     String NomFichier = child.getId();
	                     // Position and size are copied from the child unchanged, so images are
	                     // re-filtered here but not mirrored.
	                     des.NewPath = new Chemin("i", trans, child.XIm, child.YIm,child.LargeurIm, child.HauteurIm, NomFichier);
	                  }
	                   else des.NewPath = new Chemin("g", child.getId());
	               // The copy is appended before recursing, so a group node is in place before its
	               // children are added under it.
	               chCopierFig.add(des.NewPath);
	               if(!child.isLeaf()) 
	               {
	               // des.NewPath is passed by value, so the call's own reassignments of
	               // des.NewPath for grandchildren do not disturb this loop, which reassigns it
	               // again for the next child before using it.
	               walkRetourner(child,des.NewPath);
	               }
	            }//du for
	        }
		 
		 
		 //renversement vertical du dessin
		 protected void walkRenverser(Chemin ClCh, Chemin chCopierFig) 
	    { 
	      //création sousPath
	            int cc = ClCh.getChildCount();     
	            // Same traversal as walkRetourner, but each path is flipped top to bottom through
	            // Renverser; images and group nodes are copied the same way.
	            for(int i=0; i<cc; i++) 
	               { //enfant du chemin 
	                  Chemin child = (Chemin)ClCh.getChildAt(i); //création du chemin
	                  if (child.GouP.equals("p"))
	                 { des.GetPath(child.getLePath());
	                   // Runs between des.GetPath and the Chemin constructor for the same reason
	                   // as in walkRetourner.
	                   Renverser();//appel pour inverser l'objet sélectionné
	                   String LeTypeDessin = child.getTypeDessin();
			       				float LEpaisseur = child.getEpaisseur();
								boolean CompoundPath = child.getCompoundPath();
								int LIndexCouleur = child.IndexCoul;
	                     //cree un nouveau path et l'ajoute au dessin
							 des.NewPath=  new Chemin(child.getGouP(), des.vecteurFn, des.vecteurPoint,LIndexCouleur);
							 des.NewPath.setTypeDessin(LeTypeDessin);
			       			 des.NewPath.setEpaisseur(LEpaisseur);
	                     des.NewPath.setCompoundPath(CompoundPath);
	   
	                  }  
	                   else if (child.GouP.equals("i"))
	                  {//a) convertir child en image transparente
	                     java.awt.image.BufferedImage imageB = new java.awt.image.BufferedImage(child.monImage.getWidth(null),
	                                                                                             child.monImage.getHeight(null),
                                                                                           java.awt.image.BufferedImage.TYPE_INT_RGB);                                              
	                     java.awt.Graphics2D g2d = (java.awt.Graphics2D)imageB.getGraphics();
	                     g2d.setColor(Color.lightGray);
	                     g2d.fillRect(0,0, imageB.getWidth(), imageB.getHeight());
	                     g2d.drawImage(child.monImage, 0,0,null);
	                     java.awt.Image trans 
	                                  = Toolkit.getDefaultToolkit().createImage(new java.awt.image.FilteredImageSource(imageB.getSource()
	                                                  ,new imageTranspBlanc()));
	    
	                     g2d.dispose();
	                     String NomFichier = child.getId();
	                     des.NewPath = new Chemin("i", trans, child.XIm, child.YIm,child.LargeurIm, child.HauteurIm, NomFichier);
	                  }
	                   else des.NewPath = new Chemin("g", child.getId());
	               chCopierFig.add(des.NewPath);
	               if(!child.isLeaf()) 
	               {
	               // Recurses with the freshly added node as the parent of the copied
	               // grandchildren.
	               walkRenverser(child,des.NewPath);
	               }
	            }//du for
	        }
		 
		 
		 //centre l'objet sur la largeur du Gabarit
		 public void  walkCentrerLargeur(Chemin ClCh, Chemin chCopierFig)
	    { 
	      //création sousPath
	            int cc = ClCh.getChildCount();     
	            // Same traversal again, but each path is shifted horizontally by CentrerLargeur
	            // instead of being flipped.
	            for(int i=0; i<cc; i++) 
	               { //enfant du chemin 
	                  Chemin child = (Chemin)ClCh.getChildAt(i); //création du chemin
	                  if (child.GouP.equals("p"))
	                 { des.GetPath(child.getLePath());
	                  CentrerLargeur();//appel pour centrer l'objet sélectionné
	                  String LeTypeDessin = child.getTypeDessin();
			       				float LEpaisseur = child.getEpaisseur();
								boolean CompoundPath = child.getCompoundPath();
								int LIndexCouleur = child.IndexCoul;
	                     //cree un nouveau path et l'ajoute au dessin
							 des.NewPath=  new Chemin(child.getGouP(), des.vecteurFn, des.vecteurPoint,LIndexCouleur);
							 des.NewPath.setTypeDessin(LeTypeDessin);
	       			 des.NewPath.setEpaisseur(LEpaisseur);
	                     des.NewPath.setCompoundPath(CompoundPath);
	   
	                  }  
	                   else if (child.GouP.equals("i"))
	                  {//a) convertir child en image transparente
	                     java.awt.image.BufferedImage imageB = new java.awt.image.BufferedImage(child.monImage.getWidth(null),
	                                                                                             child.monImage.getHeight(null),
                                                                                           java.awt.image.BufferedImage.TYPE_INT_RGB);                                              
	                     java.awt.Graphics2D g2d = (java.awt.Graphics2D)imageB.getGraphics();
	                     g2d.setColor(Color.lightGray);
	                     g2d.fillRect(0,0, imageB.getWidth(), imageB.getHeight());
	                     g2d.drawImage(child.monImage, 0,0,null);
	                     java.awt.Image trans 
	                                  = Toolkit.getDefaultToolkit().createImage(new java.awt.image.FilteredImageSource(imageB.getSource()
	                                                  ,new imageTranspBlanc()));
	    
	                     g2d.dispose();
	                     String NomFichier = child.getId();
	                     des.NewPath = new Chemin("i", trans, child.XIm, child.YIm,child.LargeurIm, child.HauteurIm, NomFichier);
	                  }
	                   else des.NewPath = new Chemin("g", child.getId());
	               chCopierFig.add(des.NewPath);
	               if(!child.isLeaf()) 
	               {
	                walkCentrerLargeur(child,des.NewPath);
	               }
	            }//du for
	        }
		 
	 	/**
	 	 * Mirrors des.vecteurPoint about the vertical line through the centre of
	 	 * des.figureSelectionnee's bounds: each x becomes 2·cx − x and y is kept. With cx = 50, a
	 	 * point at x = 30 moves to x = 70, and a point at x = 50 stays put.
	 	 */
	 	public void Retourner()
	 	{//inverse l'objet selectionné selon l'axe vertical
	 			     										   
		 //variables des coordonnees du retailleur et de la boite englobante du codet
			    double[] c = new double[6]; //coordonnees des controles selon les champs utilisés
			    // j is the cursor into des.vecteurPoint, advanced by the number of points each
			    // command owns, while i walks des.vecteurFn; if the two lists do not line up this
			    // way, elementAt throws ArrayIndexOutOfBoundsException.
			    int j=0;
			    double[] coordinates = new double [6];
			     
			     // Bounds are read once, before any point moves, so every point is mirrored about
			     // the same centre.
			     des.RectRedim = des.figureSelectionnee.GetBounds();
			     double CenterXObjet =  des.RectRedim.getCenterX();
			     double
					 CenterYObjet =  des.RectRedim.getCenterY();
			   
			   
			     // "M" and "L" own one point each and "C" owns three; "z", "Z" and any
			     // unrecognised letter own none and leave j unchanged.
			     for (int i = 0 ; i < des.vecteurFn.size(); i++)
			     {//boucle du nombre de champs du vecteurFn
			     	String Fn = des.vecteurFn.elementAt(i);
				 
			     	if (Fn.equals("M"))
			     	{
			     		c[0] = Double.valueOf(des.vecteurPoint.
			     					elementAt(j).getX());
			     		c[1] = Double.valueOf(des.vecteurPoint.
			     					elementAt(j).getY());
			     		//nouveau point
			     		coordinates[0] = CenterXObjet + (CenterXObjet - c[0]);
									 coordinates[1] = c[1];
			     		Point2D point1 = new Point2D.Double
										(coordinates[0], coordinates[1]);
			     		// setElementAt replaces the point in place, so the result is visible only
			     		// through des.vecteurPoint.
			     		des.vecteurPoint.setElementAt(point1, j);
			     		j++;
			     	}
			     	else if (Fn.equals("L"))
			     	{
			     		c[0] = Double.valueOf(des.vecteurPoint.
			     					elementAt(j).getX());
			     		c[1] = Double.valueOf(des.vecteurPoint.
			     					elementAt(j).getY());
			     		//nouveau point
			     			coordinates[0] = CenterXObjet + (CenterXObjet - c[0]);
									 coordinates[1] = c[1];
			     		Point2D point1 = new Point2D.Double
										(coordinates[0], coordinates[1]);
			     		des.vecteurPoint.setElementAt(point1,j);
			     		j++;
			     	}
			     	else if (Fn.equals("C"))
			     	{
			     		// A "C" owns three consecutive points (j, j+1, j+2), and all three are
			     		// mirrored so the control points keep their place relative to the curve.
			     		c[0] = Double.valueOf(des.vecteurPoint.
			     					elementAt(j).getX());
			     		c[1]= Double.valueOf(des.vecteurPoint.
			     					elementAt(j).getY());
			     		c[2] = Double.valueOf(des.vecteurPoint.
												elementAt(j+1).getX());
			     		c[3] = Double.valueOf(des.vecteurPoint.
			     					elementAt(j+1).getY());
			     		c[4] = Double.valueOf(des.vecteurPoint.
			     					elementAt(j+2).getX());
			     		c[5] = Double.valueOf(des.vecteurPoint.
			     					elementAt(j+2).getY());
								
										coordinates[0] = CenterXObjet + (CenterXObjet - c[0]);
									 coordinates[1] = c[1];
										coordinates[2] = CenterXObjet + (CenterXObjet - c[2]);
									 coordinates[3] = c[3];
										coordinates[4] = CenterXObjet + (CenterXObjet - c[4]);
									 coordinates[5] = c[5];
			     		//nouveaux points
			     		Point2D point1 = new Point2D.Double(coordinates[0], coordinates[1]);
			     		des.vecteurPoint.setElementAt(point1,j);
			     		Point2D point2 = new Point2D.Double(coordinates[2], coordinates[3]);
			     		des.vecteurPoint.setElementAt(point2,j+1);
			     		Point2D point3 = new Point2D.Double(coordinates[4], coordinates[5]);
			     		des.vecteurPoint.setElementAt(point3,j+2);

			     		j+=3;
			     	}
			     	else if (Fn.equals("z")) {}
			     	else if (Fn.equals("Z")) {}
			    
			     }//du for
		 }//de la méthode
	 	
	 	/**
	 	 * Shifts every point of des.vecteurPoint horizontally so the centre of
	 	 * des.figureSelectionnee's bounds lands on Herald8.LargeurBlasGabarit/2: x becomes x − (cx
	 	 * − W/2) and y is kept. With W = 200 and cx = 80 the offset is +20, so x = 60 becomes 80
	 	 * and the centre 80 becomes 100.
	 	 */
	 	public void CentrerLargeur()
	 	{//centre l'objet sur la largeur du Gabarit
	 			     										   
		 //variables des coordonnees du retailleur et de la boite englobante du codet
			    double[] c = new double[6]; //coordonnees des controles selon les champs utilisés
			    int j=0;
			    double[] coordinates = new double [6];
			     
			     // Read once before the loop, so every point gets the same offset.
			     des.RectRedim = des.figureSelectionnee.GetBounds();
			     double CenterXObjet =  des.RectRedim.getCenterX();
			     double
					 CenterYObjet =  des.RectRedim.getCenterY();
			   
			   
			     // Same pairing of commands to points as in Retourner: M and L advance j by one, C
			     // by three, and the other letters not at all.
			     for (int i = 0 ; i < des.vecteurFn.size(); i++)
			     {//boucle du nombre de champs du vecteurFn
			     	String Fn = des.vecteurFn.elementAt(i);
				 
			     	if (Fn.equals("M"))
			     	{
			     		c[0] = Double.valueOf(des.vecteurPoint.
			     					elementAt(j).getX());
			     		c[1] = Double.valueOf(des.vecteurPoint.
			     					elementAt(j).getY());
			     		//nouveau point
			     		coordinates[0] = c[0] - (CenterXObjet - Herald8.LargeurBlasGabarit/2);
										 coordinates[1] = c[1] ;
			     		Point2D point1 = new Point2D.Double(coordinates[0], coordinates[1]);
			     		des.vecteurPoint.setElementAt(point1, j);
			     		j++;
			     	}
			     	else if (Fn.equals("L"))
			     	{
			     		c[0] = Double.valueOf(des.vecteurPoint.
			     					elementAt(j).getX());
			     		c[1] = Double.valueOf(des.vecteurPoint.
			     					elementAt(j).getY());
			     		//nouveau point
			     		coordinates[0] = c[0] - (CenterXObjet - Herald8.LargeurBlasGabarit/2);
										 coordinates[1] = c[1] ;
			     		Point2D point1 = new Point2D.Double(coordinates[0], coordinates[1]);
			     		des.vecteurPoint.setElementAt(point1,j);
			     		j++;
			     	}
			     	else if (Fn.equals("C"))
			     	{
			     		c[0] = Double.valueOf(des.vecteurPoint.
			     					elementAt(j).getX());
			     		c[1]= Double.valueOf(des.vecteurPoint.
			     					elementAt(j).getY());
			     		c[2] = Double.valueOf(des.vecteurPoint.
												elementAt(j+1).getX());
			     		c[3] = Double.valueOf(des.vecteurPoint.
			     					elementAt(j+1).getY());
			     		c[4] = Double.valueOf(des.vecteurPoint.
			     					elementAt(j+2).getX());
			     		c[5] = Double.valueOf(des.vecteurPoint.
			     					elementAt(j+2).getY());
								
										// All three curve points get the same offset, so the curve
										// is translated without changing its shape.
										coordinates[0] = c[0] - (CenterXObjet - Herald8.LargeurBlasGabarit/2);
										coordinates[1] = c[1];
										coordinates[2] = c[2] - (CenterXObjet - Herald8.LargeurBlasGabarit/2);
										coordinates[3] = c[3];
										coordinates[4] = c[4] - (CenterXObjet - Herald8.LargeurBlasGabarit/2);
										coordinates[5] = c[5];
					 
								Point2D point1 = new Point2D.Double(coordinates[0], coordinates[1]);
			     		des.vecteurPoint.setElementAt(point1,j);
			     		Point2D point2 = new Point2D.Double(coordinates[2], coordinates[3]);
			     		des.vecteurPoint.setElementAt(point2,j+1);
			     		Point2D point3 = new Point2D.Double(coordinates[4], coordinates[5]);
			     		des.vecteurPoint.setElementAt(point3,j+2);

			     		j+=3;
			     	}
			     	else if (Fn.equals("z")) {}
			     	else if (Fn.equals("Z")) {}
			    
			     }//du for
		 }//de la méthode
	 	
	 	
	 	
	    /**
	     * Mirrors des.vecteurPoint about the horizontal line through the centre of
	     * des.figureSelectionnee's bounds: each y becomes 2·cy − y and x is kept. With cy = 40, y
	     * = 10 becomes 70.
	     */
	    public void Renverser()
	 			   {//inverse l'objet selectionné selon l'axe horizontal
	 			     										   
		            //variables des coordonnees du retailleur et de la boite englobante du codet
	 			     double[] c = new double[6]; //coordonnees des controles selon les champs utilisés
	 			     int j=0;
	 			     double[] coordinates = new double [6];
	 			     
	 			     des.RectRedim = des.figureSelectionnee.GetBounds();
	 			     double CenterXObjet =  des.RectRedim.getCenterX();
	 			     double
						 CenterYObjet =  des.RectRedim.getCenterY();
	 			  
	 			    // The cursor j follows the same rule as in Retourner, so des.vecteurFn and
	 			    // des.vecteurPoint must match in the same way.
	 			    for (int i = 0 ; i < des.vecteurFn.size(); i++)
	 			     {//boucle du nombre de champs du vecteurFn
	 			     	String Fn = des.vecteurFn.elementAt(i);
					
	 			     	if (Fn.equals("M"))
	 			     	{
	 			     		c[0] = Double.valueOf(des.vecteurPoint.
	 			     					elementAt(j).getX());
	 			     		c[1] = Double.valueOf(des.vecteurPoint.
	 			     					elementAt(j).getY());
	 			     		//nouveau point
	 			     		coordinates[1] = CenterYObjet + (CenterYObjet - c[1]);
							coordinates[0] = c[0];
	 			     		Point2D point1 = new Point2D.Double(coordinates[0], coordinates[1]);
	 			     		des.vecteurPoint.setElementAt(point1, j);
	 			     		j++;
	 			     	}
	 			     	else if (Fn.equals("L"))
	 			     	{
	 			     		c[0] = Double.valueOf(des.vecteurPoint.
	 			     					elementAt(j).getX());
	 			     		c[1] = Double.valueOf(des.vecteurPoint.
	 			     					elementAt(j).getY());
	 			     		//nouveau point
	 			     		coordinates[1] = CenterYObjet + (CenterYObjet - c[1]);
							coordinates[0] = c[0];
	 			     		Point2D point1 = new Point2D.Double(coordinates[0], coordinates[1]);
	 			     		des.vecteurPoint.setElementAt(point1,j);
	 			     		j++;
	 			     	}
	 			     	else if (Fn.equals("C"))
	 			     	{
	 			     		c[0] = Double.valueOf(des.vecteurPoint.
	 			     					elementAt(j).getX());
	 			     		c[1]= Double.valueOf(des.vecteurPoint.
	 			     					elementAt(j).getY());
	 			     		c[2] = Double.valueOf(des.vecteurPoint.
													elementAt(j+1).getX());
	 			     		c[3] = Double.valueOf(des.vecteurPoint.
	 			     					elementAt(j+1).getY());
	 			     		c[4] = Double.valueOf(des.vecteurPoint.
	 			     					elementAt(j+2).getX());
	 			     		c[5] = Double.valueOf(des.vecteurPoint.
	 			     					elementAt(j+2).getY());
							// Only the y of each of the three curve points is reflected, so the
							// curve keeps its horizontal extent.
							coordinates[1] = CenterYObjet + (CenterYObjet - c[1]);
							coordinates[0] = c[0];
							coordinates[3] = CenterYObjet + (CenterYObjet - c[3]);
							coordinates[2] = c[2];
							coordinates[5] = CenterYObjet + (CenterYObjet - c[5]);
							coordinates[4] = c[4];
	 			     		//nouveaux points
	 			     		Point2D point1 = new Point2D.Double(coordinates[0], coordinates[1]);
	 			     		des.vecteurPoint.setElementAt(point1,j);
	 			     		Point2D point2 = new Point2D.Double(coordinates[2], coordinates[3]);
	 			     		des.vecteurPoint.setElementAt(point2,j+1);
	 			     		Point2D point3 = new Point2D.Double(coordinates[4], coordinates[5]);
	 			     		des.vecteurPoint.setElementAt(point3,j+2);

	 			     		j+=3;
	 			     	}
	 			     	else if (Fn.equals("z")) {}
	 			     	else if (Fn.equals("Z")) {}
	 			    
	 			     }//du for
	 			   }//de la méthode
		
	}
