package util;

import java.awt.Color;

public class CustomDarker {

    /**
     * Génère une version plus foncée de la couleur donnée.
     *
     * @param color La couleur d'entrée.
     * @param factor Le facteur de réduction de la luminosité (entre 0.0 et 1.0).
     *               Exemple : 0.8 réduit de 20% (plus foncé).
     * @return Une nouvelle couleur plus foncée.
     */
    public static Color darker(Color color, double factor) {
        // Factors outside [0,1] are rejected. 1.0 keeps the colour and 0.0 gives black.
        if (factor < 0.0 || factor > 1.0) {
            throw new IllegalArgumentException("Le facteur doit être entre 0 et 1");
        }
        // Truncated toward zero: 151*0.5=75.5 becomes 75. (100,150,200) at 0.5 gives (50,75,100).
        int r = (int) Math.max(0, color.getRed() * factor);
        int g = (int) Math.max(0, color.getGreen() * factor);
        int b = (int) Math.max(0, color.getBlue() * factor);
        // The result is opaque; the input alpha is not kept.
        return new Color(r, g, b);
    }

    public static void main(String[] args) {
        Color original = new Color(100, 150, 200);
        Color darker = darker(original, 0.5); // Réduction de 50%

        System.out.println("Original : " + original);
        System.out.println("Plus foncée : " + darker);
    }
}
