/*
 * Standalone program that reads a fixed PNG file, Base64-encodes its bytes, decodes them into a
 * second file beside it and prints the encoded text.
 */
package bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.codec.binary.Base64;

public class ImageToBase64 {
    public static void main(String... s) throws Exception{

    	File f=new File("C:/javaeclipse/Heraldique102020/meubles/cerf.png");

         FileInputStream fis = new FileInputStream(f);

         // The buffer is sized from the file length, so the cast to int limits this to files under
         // 2 GB.
         byte byteArray[] = new byte[(int) f.length()];

         fis.read(byteArray);
         byte[] imageString=Base64.encodeBase64(byteArray);
         FileOutputStream fos = new FileOutputStream("C:/javaeclipse/Heraldique102020/meubles/cerf2.png");

         // Decoding the encoded bytes gives back the bytes that were read, so the second file
         // repeats them.
         byteArray=Base64.decodeBase64(imageString);
         fos.write(byteArray);
        fis.close();
        fos.close();

        System.out.println(new String(imageString));


        Base64 codec = new Base64();
        byte[] encode = codec.encode( "Java2blog".getBytes() );
        String decode = new String( encode );
    }
}
