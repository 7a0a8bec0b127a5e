package editbitmap;

import java.awt.image.BufferedImage;
import java.util.ArrayDeque;

/**
 * Flood fill: the area of the colour found at (x, y), joined by its sides, takes the colour fill.
 * The image given is left as it is; getBufferedImage returns the filled copy.
 */
public class Fill {
	private final BufferedImage image;

	public Fill(BufferedImage source, int x, int y, int fill) {
		image = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
		image.getGraphics().drawImage(source, 0, 0, null);
		int w = image.getWidth(), h = image.getHeight();
		if (x < 0 || y < 0 || x >= w || y >= h) return;
		int cible = image.getRGB(x, y);
		if (cible == fill) return;
		ArrayDeque<int[]> pile = new ArrayDeque<int[]>();
		pile.push(new int[] {x, y});
		while (!pile.isEmpty()) {
			int[] p = pile.pop();
			int px = p[0], py = p[1];
			if (px < 0 || py < 0 || px >= w || py >= h || image.getRGB(px, py) != cible) continue;
			image.setRGB(px, py, fill);
			pile.push(new int[] {px + 1, py});
			pile.push(new int[] {px - 1, py});
			pile.push(new int[] {px, py + 1});
			pile.push(new int[] {px, py - 1});
		}
	}

	public BufferedImage getBufferedImage() {
		return image;
	}
}
