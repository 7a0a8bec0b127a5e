/*
 * Writes a BufferedImage to a PNG file with a fixed pixel density in the pHYs entry. SavePNG picks
 * the first PNG writer for the image's type, edits that writer's default metadata as a native PNG
 * tree, and writes the image with it.
 */
package util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.NodeList;

public class EnregPNG {

public EnregPNG() {
}

public void SavePNG(BufferedImage image, File MonFichierPNG) throws Exception {
  ImageTypeSpecifier type =
      ImageTypeSpecifier.createFromRenderedImage(image);
  Iterator<ImageWriter> iter = ImageIO.getImageWriters(type, "png");
  ImageWriter writer = null;
  if (iter.hasNext()) {
    writer = iter.next();
  } else {
    // Reached when no installed writer can encode this image type as PNG.
    throw new Exception("ImageWriter not found.");
  }
  final String format = "javax_imageio_png_1.0";
  IIOMetadata metadata = writer.getDefaultImageMetadata(type, null);
  IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);

  NodeList nodeList = root.getElementsByTagName("pHYs");
  IIOMetadataNode node;
  // An existing pHYs node is reused, and a new one is appended only when none is present.
  if (nodeList.getLength() > 0) {
    node = (IIOMetadataNode) nodeList.item(0);
  } else {
    node = (IIOMetadataNode) root.appendChild(new IIOMetadataNode("pHYs"));
  }
  node.setAttribute("pixelsPerUnitXAxis", "11811");
  node.setAttribute("pixelsPerUnitYAxis", "11811");
  node.setAttribute("unitSpecifier", "meter");
  // The edited tree must be written back into metadata, or the density values are not used.
  metadata.setFromTree(format, root);

  // Écrit le fichier PNG
	ImageOutputStream ios = ImageIO.createImageOutputStream(MonFichierPNG);
	try {
		writer.setOutput(ios);
		writer.write(new IIOImage(image, null, metadata));
		} finally {
		// The writer is disposed and the stream closed even when writing fails.
		writer.dispose();
		if (ios != null) {
			ios.close();
		}
		}
	}

}
