import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.mid.appl.cnv.Texts;

/**
* A text renderer for font sets provided as image files.
*
*/
class ImageFontRenderer {

  /**
   * Character set as image table.
   */
  private Hashtable charImages = null;

  /**
   * Constructor.
   */
  public ImageFontRenderer(Hashtable images) {
    charImages = images;
  }

  /**
  * Draws the given text within the given graphics component at the given coordinates.
  * @param text The text to draw.
  * @param x The x-coordinate for the text anchor point.
  * @param y The y-coordinate for the text anchor point.
  * @param g The graphics context.
  * @param justify The alignment justification: 0 = left, 1 = right.
  * @param anchor Graphics.RIGHT shifts x left by the width of the text before drawing.
  */
  public void drawText(String text, int x, int y, Graphics g, int justify, int anchor) {
    int xOffset = 0;
    
    if(Graphics.RIGHT == anchor) {
      // For a right anchor, x moves left by the total glyph width so the text ends at the given x.
      for(int i=0; i<text.length(); i++) {
        Character ch = new Character(text.charAt(i));
        // Unlike the drawing loops, this lookup does not check containsKey; a character with no
        // image throws NullPointerException.
        x = x - ((Image)charImages.get(ch)).getWidth();
        if( i < text.length()-1) {
          // xOffset is 0, so the spacing step changes nothing now. It is added between glyphs
          // only, not after the last one.
          x = x + xOffset;
        }
      }
    }
    
    switch (justify) {
     case 0: { // left
       for(int i=0; i<text.length(); i++) {
         Character ch = new Character(text.charAt(i));
         if( charImages.containsKey(ch)) {
           g.drawImage( (Image) charImages.get(ch), x, y, Graphics.LEFT | Graphics.BOTTOM);
           x = x + ((Image)charImages.get(ch)).getWidth() + xOffset;
         }
       }
     }
     break;
     
     case 1: { // right
         // Right justification draws from the last character backwards, each glyph anchored at its
         // right edge.
         for(int i=text.length()-1; i>=0; i--) {
           Character ch = new Character(text.charAt(i));
           if( charImages.containsKey(ch)) {
             g.drawImage( (Image) charImages.get(ch), x, y, Graphics.RIGHT | Graphics.BOTTOM);
             x = x - ((Image)charImages.get(ch)).getWidth() - xOffset;
           }
         }
       }
       break;

     default: break;
    }
  }
  
  /**
    * Returns a plain (non-scientific) representation of the given double.
    * For example, the string "1.23456E-6" transforms to "0.00000123456".
    * @param d The double to convert to a string.
    * @return The plain string with the localized decimal separator.
   */
  public static String toPlainString(double d) {
    // Expands the exponent first, then swaps the decimal separator, because expandExponent looks
    // for '.'.
    return localizeDecimal(expandExponent(Double.toString(d)));
  }

  
  /**
    * Undo the effect of Double::toString() for very small or large values.
    * @param strVal The exponential form. Like -1.27014E-5.
    * @return The exponent expanded. Like -0.0000127014.
   */
  private static String expandExponent(String strVal) {
    int exp;
    StringBuffer val = new StringBuffer(strVal);
    int e = strVal.indexOf('E');
    if (-1 != e) {
      // Everything after 'E' is the signed exponent, for example -5 in "-1.27014E-5".
      exp = Integer.parseInt(strVal.substring(e+1));
      val.delete(e, val.length());
      int decimal_point = strVal.indexOf('.');
      int sign = ('-' == val.charAt(0)) ? 1 : 0;
      if ((val.length()-(decimal_point+1)) < exp) { //need to extend zeros to the right
        // Pads the mantissa with zeros so the point can move exp places right. For example,
        // "1.5E3" becomes "1.5000".
        int num = exp - (val.length() - decimal_point) + 1;
        for (int i=0; i<num; i++) {
          val.append('0');
        }
      }
      if (-exp > decimal_point - sign) { //need to extend zeros to the left
        // Pads on the left, after any minus sign, for a negative exponent. For example, "1.5E-3"
        // becomes "001.5" and "-1.5E-3" becomes "-001.5".
        int num = -exp - decimal_point + sign;
        for (int i=0; i<num; i++) {
          val.insert(sign,'0');
        }
      }
      int nDecPoint = val.toString().indexOf('.');
      val.deleteCharAt(nDecPoint);
      if (0 < exp) {
        //check for minus sign: start if number is negative -> minus sign
        if ('-'== val.charAt(0)) {
          // Moves past the minus sign so it is not counted as a digit.
          exp++;
        }
        val.insert(exp+1,'.');
      } else {
        val.insert(nDecPoint+exp, '.');
        if (sign == nDecPoint+exp) {
          // Leads with "0" when the point lands at the front or after the minus sign, so ".0015"
          // becomes "0.0015".
          val.insert(sign,'0');
        }
      }
    }
    
    return val.toString();
  }

  /**
   * Switches the decimal separator to the first character of the localized text 27.
   * @param val String with a dot as decimal separator.
   * @return String in the current locale.
  */
  public static String localizeDecimal(String val) {
    StringBuffer decim = new StringBuffer(val);
    int nIndex = val.indexOf('.');
    if(-1 < nIndex) {
      // Only the first '.' is replaced.
      decim.setCharAt(nIndex, (Texts.get(27)).charAt(0));
    }

    return decim.toString();
  }

  /**
  * Get the width for the given text string, would it be drawn in the current font.
  * @param text The text to measure.
  * @return The width in pixels.
  */
  public int measureWidth(String text) {
    int width = 0;
    // Skips characters with no image, as drawText does. It adds no xOffset spacing.
    for(int i = 0; i < text.length(); i++)
    {
      Character ch = new Character(text.charAt(i));
      if(charImages.containsKey(ch))
      {
        width = width + ((Image)charImages.get(ch)).getWidth();
      }
    }
    return width;
  }
}
