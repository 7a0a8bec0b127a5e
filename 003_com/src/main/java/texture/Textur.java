/*
 * Loads up to six colour textures from JPEG files under "800_600/" into static arrays shared by
 * all instances. Each texture is read only once while the read succeeds. Creating a Textur resets
 * every loaded flag, so the next Ouvrir reads the file again.
 */
package texture;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Textur {

    public static BufferedImage[] TextureImage = new BufferedImage[6];

    public static boolean[] ImageChargee = new boolean[6];

    public Textur() {
        for (int i=0;i<6;i++) {
            ImageChargee[i] = false;
        }
    }

    /**
     * IndexCoul must lie in 0 to 5 because it indexes the six-element arrays. The method returns
     * true only when the texture was already loaded, and a call that performs the load returns
     * false, so callers check ImageChargee for the outcome.
     */
    public boolean Ouvrir(int IndexCoul) {
        boolean ret = false;
        if (ImageChargee[IndexCoul]) { ret = true;
            return ret; }
        // The flag is set before reading and cleared again when the read fails, so a later call
        // reads the file again.
        ImageChargee[IndexCoul] = true;
        String MonRep = "800_600/";
        String LeFic = "";

        switch(IndexCoul) {
            case 0 :
                LeFic = "rouge_800";
                break;
            case 1 :
                LeFic = "bleu_800";
                break;
            case 2 :
                LeFic = "vert_800";
                break;
            case 3 :
                LeFic = "sable_800";
                break;
            case 4 :
                LeFic = "or_800";
                break;
            case 5 :
                LeFic = "argent_800";
                break;
            default :
                LeFic = "rouge_800";
                break;

        }
        LeFic += ".jpg";
        TextureImage[IndexCoul] = lectureImage(MonRep+LeFic);
        ImageChargee[IndexCoul] = TextureImage[IndexCoul] != null;
        return ret;
    }



    /**
     * The path is relative to the working directory. On any exception the trace is printed and
     * null is returned.
     */
    public BufferedImage lectureImage(String nomFichier) {
        BufferedImage image = null;
        try {
            new File(nomFichier);
            image = ImageIO.read(new File(nomFichier));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }
}
