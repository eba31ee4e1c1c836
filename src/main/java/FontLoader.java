/*
 * Loads one colour set of digit and punctuation glyph images and wraps them in an
 * ImageFontRenderer for AppMain's number fields. Each character of the key string is paired by
 * position with a file name, giving paths such as /fonts/blue-dot.png for '.'.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

class FontLoader {
    public static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL,
            Font.STYLE_PLAIN,
            Font.SIZE_MEDIUM);
    public static final Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL,
            Font.STYLE_PLAIN,
            Font.SIZE_MEDIUM);

    public static ImageFontRenderer loadGlyphs(String colour)
            throws IOException {

        ImageFontRenderer renderer = null;
        final String fileNames[] = new String[]{"0", "1", "2",
                    "3", "4", "5", "6", "7", "8", "9", "dot", "dash","comma", "slash"};
        Hashtable glyphs = new Hashtable("0123456789.-,/".length());

        for (int i = 0; i < "0123456789.-,/".length(); ++i) {
            StringBuffer path = new StringBuffer();
            path.append("/fonts/");
            path.append(colour);
            path.append('-');
            path.append(fileNames[i]);
            path.append(".png");

            // If a file is missing, createImage throws IOException, which ends the loop and
            // reaches AppMain's constructor.
            Image glyph = Image.createImage(path.toString());
            if (null != glyph) {
                glyphs.put(new Character("0123456789.-,/".charAt(i)),
                        glyph);
            } else {
                System.out.println("Cannot load " + path.toString());
            }

            // The renderer is rebuilt on every pass over the same table, and only the last one is
            // returned.
            renderer = new ImageFontRenderer(glyphs);

        }
        return renderer;
    }
}
