/*
 * Draws and measures text from a glyph sheet image. Both constructors precompute an (x, y, width)
 * triple in glyphRects for each glyph index, and charIndex maps a character code to that index. To
 * draw a glyph, the code clips to that glyph's cell and draws the whole sheet shifted so the glyph
 * lands at the pen, then advances the pen by the glyph width. buildCharIndex produces a 256-entry
 * table of the shape charIndex expects. With zero characters requested, the text routines run
 * until a '\0'.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class BitmapFont
{
   private Image sheet;
   private int glyphWidth;
   public int lineHeight;
   private boolean monospaced;
   /**
    * Three ints per glyph (sheet x, sheet y and width), so glyph g starts at 3 * g.
    */
   private int[] glyphRects;
   /**
    * Indexed directly by character code, so every code drawn or measured must be below its length.
    */
   private int[] charIndex;

static
{
	CalraRel.classLoaded("u");
}

   public BitmapFont(Image img, int charMap[], int count, int gwidth, int height)
   {
      sheet = img;
      glyphWidth = gwidth;
      lineHeight = height;
      charIndex = charMap;
      glyphRects = null;
      if(count == 0) return;
      glyphRects = new int[3*count];
      int pos = 0;
      int stop = 0;
      int i=0;
      // Fixed-width cells are laid left to right, wrapping to the next row of height pixels when
      // the next cell would cross the sheet's right edge. Example: sheet 100 wide, width 30:
      // glyphs sit at x 0, 30 and 60. stop then becomes 90, and 90 + 30 > 100, so it jumps to 100
      // and glyph 3 sits at x 0, y height.
      while(i<count)
      {
         glyphRects[pos++] = stop%img.getWidth();
         glyphRects[pos++] = stop/img.getWidth()*height;
         glyphRects[pos++] = gwidth;
         i++;
         stop += gwidth;
         if(stop%img.getWidth() + gwidth > img.getWidth()) stop += img.getWidth() - stop%img.getWidth();
      }
   }

   public BitmapFont(Image img, int charMap[], int count, int offsets[], int height)
   {
      int i;
      int x, y;
      sheet = img;
      lineHeight = height;
      charIndex = charMap;
      glyphWidth = 0;
      for(i = 0; i < count; i++) {
         glyphWidth += offsets[i];
      }
      // glyphWidth becomes the mean of the widths, using integer division.
      glyphWidth /= count;
      glyphRects = new int[3*count];
      i = x = y = 0;
      int pos = 0;
      for(; i < count; i++) {
         glyphRects[pos++] = x;
         glyphRects[pos++] = y;
         glyphRects[pos++] = offsets[i];
         x += offsets[i];
         // Wraps before glyph i + 1 when it would pass the right edge. Example: sheet 100 wide,
         // widths 40, 50, 30: glyph 1 at x 40 ends at 90, and 90 + 30 > 100, so glyph 2 goes to
         // (0, height).
         if(i < count-1 && x+offsets[i+1] > img.getWidth()) {
            x = 0;
            y += height;
         }
      }
   }

   public final int drawText(Graphics g, int x, int y, char[] p, int flags)
   {
      return drawTextPart(g, x, y, p, flags, 0, p.length);
   }

   public final int drawTextPart(Graphics g, int x, int y, char[] p, int flags, int start, int numChars)
   {
      // Horizontal anchor from the low two bits: 2 makes x the right end of the text and 3 its
      // centre. Bits 16 and 32 do the same vertically against lineHeight.
      if(flags != 0) {
         if((flags & 3) == 2) {
            x -= measureTextPart(p, start, numChars);
         }
         else if((flags & 3) == 3) {
            x -= measureTextPart(p, start, numChars) >> 1;
         }
         if((flags & 48) == 32) {
            y -= lineHeight;
         }
         else if((flags & 48) == 48) {
            y -= lineHeight >> 1;
         }
      }
      int i = start;
      int pixLen = 0;
      int len = 0;
      int tmp = x;
      // With numChars 0 the text runs until a '\0', which must be present in the array.
      if(numChars == 0) {
         while(p[i] != '\0') {
            // A newline returns the pen to x and moves it down one line, and the newline itself is
            // not drawn.
            if(p[i]== '\n') {
               tmp = x;
               y += lineHeight;
               i++;
            }
            int k = charIndex[p[i]]*3;
            i++;
            // The clip limits drawing to this glyph's cell and is still set after the call
            // returns.
            g.setClip(tmp, y, glyphRects[2+k], lineHeight);
            g.drawImage(sheet, tmp-glyphRects[0+k], y-glyphRects[1+k], 0);
            pixLen = glyphRects[2+k];
            len += pixLen;
            tmp += pixLen;
         }
         // The result is the sum of the glyph widths drawn, not the width of the widest line.
         return len;
      }
      tmp = x;
      while(true)
      {
         if(p[i] != '\0') {
            // Stops at the first '\0' or after numChars characters, whichever comes first.
            if(numChars-- > 0) {
               if(p[i] == '\n') {
                  tmp = x;
                  y += lineHeight;
                  i++;
               }
               int k = charIndex[p[i]]*3;
               i++;
               g.setClip(tmp, y, glyphRects[2+k], lineHeight);
               g.drawImage(sheet, tmp-glyphRects[0+k], y-glyphRects[1+k], 0);
               pixLen = glyphRects[2+k];
               len += pixLen;
               tmp += pixLen;
               continue;
            }
         }
         break;
      }
      return len;
   }

   public final int measureText(char[] p)
   {
      return measureTextPart(p, 0, p.length);
   }

   public final int measureTextPart(char[] p, int start, int numChars)
   {
      int i = start;
      int len = 0;
      // Monospaced measuring charges glyphWidth per character. chars compare as unsigned, so > 0
      // means any character other than '\0'.
      if(monospaced) {
         if(numChars == 0) {
            while(p[i++] > 0)
               len += glyphWidth;
         } else {
            int stop = numChars+i;
            while(i < stop) {
               if(p[i++] > '\0')
                  len += glyphWidth;
               else break;
            }
         }
         return len;
      }
      if(numChars == 0) {
         while(p[i] > '\0') {
            len += glyphRects[charIndex[p[i++]]*3+2];
         }
         return len;
      }
      while(p[i] > '\0') {
         if(numChars-- > 0)
            len += glyphRects[charIndex[p[i++]]*3+2];
         else break;
      }
      return len;
   }

   // maps each character code to its glyph index; unmapped codes get boxIndex or the '?' glyph
   public static int[] buildCharIndex(char charMap[], int len, int boxIndex)
   {
      // Always 256 entries, and codes are reduced with & 0xff, so only codes below 256 get their
      // own entry.
      int retVal[] = new int[256];
      int i = 0;
      // A negative boxIndex selects the '?' glyph, or glyph 0 if charMap has no '?'.
      if(boxIndex < 0) {
         boxIndex = 0;
         for(; i < len; i++)
            if(charMap[i] == '?') {
               boxIndex = i;
               break;
            }
      }
      for(i = 0; i < retVal.length; i++) {
         retVal[i] = boxIndex;
      }

      // On duplicates the later entry wins. Example: charMap "A?B" with boxIndex -1: boxIndex
      // becomes 1, 'A' maps to 0, 'B' to 2 and every other code to 1.
      for(i = 0; i < len; i++) {
         retVal[charMap[i] & 0xff] = i;
      }
      return retVal;
   }

/**
 * Repeats the static initialiser's call.
 */
public static void staticClinitSuperClone()
{
	CalraRel.classLoaded("u");
}

public static void staticSuperCleaningRoutine()
{
}

}
