import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text renderer that draws with a table of glyph frames ({@link SpriteFrame}), or with
 * the system {@link Font} when no glyph table is set.
 */
public class TextFont {

  // ---- Instance state ----

  /** The system font used when no glyph table is set. */
  private Font defaultFont;

  private int lineSpacing;

  /**
   * Glyph table, sorted by character code for binary search.
   * Entries 0, 1, 2 and 6 also carry the height, baseline, default advance
   * and style flag in their metric field (boundHeight); boundWidth is the advance.
   */
  private SpriteFrame[] glyphs;

  // ---- Reusable scratch buffer for copying strings to char arrays ----
  private static char[] scratch;

  // ---- Constructor ----

  /**
   * Creates a TextFont that uses the default system font until a glyph
   * table is set.
   */
  public TextFont() {
    defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    lineSpacing = 1;
  }

  // ---- Glyph table management ----

  /** @return true if a custom glyph table is loaded */
  public boolean hasGlyphs() {
    return glyphs != null;
  }

  /** @return the current glyph table, or null if not set */
  public SpriteFrame[] getGlyphs() {
    return glyphs;
  }

  /**
   * Sets the glyph table. A table whose entry 3 has the metric 255 is still
   * unprocessed: each glyph holds its character code as a delta in the high
   * and low bytes of srcX/srcY, and its offsets in offsetX/offsetY; then offsetX holds the code.
   * The deltas are summed into absolute codes and the offsets moved into place.
   *
   * @param data glyph table
   */
  public void load(SpriteFrame[] data) {
    glyphs = data;
    // Entry 3's metric is reset to 0, so a second call on the same table does not add the deltas
    // again. The table needs at least 7 entries, because entries 0, 1, 2 and 6 are read as
    // metrics.
    if (glyphs != null && glyphs[3].boundHeight == 255) {
      glyphs[3].boundHeight = 0;
      short charCode = 0;
      for (int i = 0; i < glyphs.length; i++) {
        SpriteFrame g = glyphs[i];
        // Codes are running sums; for example, deltas 32, 1, 1 give codes 32, 33, 34.
        charCode = (short) (charCode + ((g.srcX << 8) + (g.srcY & 255)));
        g.srcX = g.offsetX;
        g.srcY = g.offsetY;
        g.offsetX = charCode;
      }
    }
  }

  /**
   * Measures a string with the glyph advances.
   *
   * @param str the text
   * @return width in pixels
   */
  public int stringWidth(String str) {
    copyToScratch(str, 0, str.length());
    return measure(scratch, 0, str.length());
  }

  // ---- Glyph lookup (binary search) ----

  /**
   * Binary search for a glyph by character code.
   *
   * @param ch the character to look up
   * @return the matching glyph, or null if not found
   */
  public SpriteFrame findGlyph(char ch) {
    SpriteFrame result = null;
    if (glyphs != null) {
      int lo = 0;
      int hi = glyphs.length - 1;
      while (lo <= hi) {
        int mid = (lo + hi) >> 1;
        // The search needs the table sorted in ascending code order, with codes compared as
        // unsigned chars.
        char key = (char) (glyphs[mid].offsetX);
        if (key < ch) {
          lo = mid + 1;
        } else if (key > ch) {
          hi = mid - 1;
        } else {
          result = glyphs[mid];
          break;
        }
      }
    }
    return result;
  }

  // ---- Font metrics ----

  /**
   * Returns the baseline position: the metric of glyph entry 1, or the
   * system font's baseline.
   *
   * @return baseline offset in pixels
   */
  public int getBaselinePosition() {
    int baseline = 0;
    if (glyphs != null) {
      baseline = glyphs[1].boundHeight;
    } else if (defaultFont != null) {
      baseline = defaultFont.getBaselinePosition();
    }
    return baseline;
  }

  /** @return true if the style flag of the glyph table is set */
  public boolean hasStyle() {
    return getStyleFlags() != 0;
  }

  /**
   * @return the metric of glyph entry 6, or 0 without a glyph table
   */
  private int getStyleFlags() {
    int styleFlags = 0;
    if (glyphs != null) {
      styleFlags = glyphs[6].boundHeight;
    }
    return styleFlags;
  }

  /** @return row height in pixels: the metric of glyph entry 0, or the system font's height */
  public int getHeight() {
    int height = 0;
    if (glyphs != null) {
      height = glyphs[0].boundHeight;
    } else if (defaultFont != null) {
      height = defaultFont.getHeight();
    }
    return height;
  }

  /**
   * Returns the pixel width of a single character.
   *
   * @param ch the character
   * @return width in pixels
   */
  public int charWidth(char ch) {
    // This overwrites the shared static scratch buffer, which every TextFont instance uses.
    ensureScratch(1);
    scratch[0] = ch;
    return measure(scratch, 0, 1);
  }

  /**
   * Measures the sum of the glyph advances of a character array. Characters
   * without a glyph count with the default advance (metric of entry 2).
   *
   * @param chars character buffer
   * @param offset start index
   * @param length number of characters
   * @return total width in pixels
   */
  public int measure(char[] chars, int offset, int length) {
    int totalWidth = 0;
    if (glyphs != null) {
      int endIdx = offset + length;
      for (int i = offset; i < endIdx; i++) {
        SpriteFrame glyph = findGlyph(chars[i]);
        totalWidth += (glyph != null) ? glyph.boundWidth : glyphs[2].boundHeight;
      }
    } else if (length != 0 && defaultFont != null) {
      totalWidth = defaultFont.charsWidth(chars, offset, length);
    }
    return totalWidth;
  }

  /**
   * Returns the horizontal offset of the glyph of the character at offset.
   *
   * @param chars text characters
   * @param offset position of the character to check
   * @return left bearing in pixels
   */
  private int getLeftBearing(char[] chars, int offset) {
    int bearing = 0;
    if (glyphs != null && offset < chars.length) {
      SpriteFrame glyph = findGlyph(chars[offset]);
      if (glyph != null) {
        bearing = glyph.srcX;
      }
    }
    return bearing;
  }

  /**
   * Measures the visible extent of the text: the right edge of the last
   * drawn glyph, widened by a negative left bearing of the first character.
   *
   * @param chars character buffer
   * @param offset start index
   * @param length number of characters
   * @param spacing left bearing of the first character
   * @return total width in pixels
   */
  private int measureSpaced(char[] chars, int offset, int length, int spacing) {
    int totalWidth;
    if (glyphs != null) {
      int endIdx = offset + length;
      int result = 0;
      int cursor = 0;
      int charIndex = offset;
      for (; charIndex < endIdx; charIndex++) {
        SpriteFrame glyph = findGlyph(chars[charIndex]);
        if (glyph != null) {
          // The extent is the right edge of the last glyph found, not the summed advance. Missing
          // glyphs only move the cursor.
          result = cursor + (glyph.srcX + glyph.width);
          cursor += glyph.boundWidth;
        } else {
          cursor = cursor + glyphs[2].boundHeight;
        }
      }
      // A negative first bearing draws left of x, so its size is added to the width.
      if (spacing < 0) {
        result -= spacing;
      } totalWidth = result;
    } else {
      totalWidth = measure(chars, offset, length);
    }
    return totalWidth;
  }

  // ---- String drawing ----

  /**
   * Draws a substring.
   *
   * @param g graphics context
   * @param str source string
   * @param offset start index
   * @param length number of chars
   * @param x x position
   * @param y y position
   * @param anchor Graphics anchor flags
   */
  public void drawString(Graphics g, String str, int offset, int length, int x, int y, int anchor) {
    // The chars are always copied to scratch index 0, so the offset passed to drawChars is 0 and
    // not the string offset.
    copyToScratch(str, offset, length);
    drawChars(g, scratch, 0, length, x, y, anchor);
  }

  /**
   * Draws a string at the given position.
   *
   * @param g graphics context
   * @param str string to draw
   * @param x x position
   * @param y y position
   * @param anchor Graphics anchor flags
   */
  public void drawString(Graphics g, String str, int x, int y, int anchor) {
    int length = str.length();
    copyToScratch(str, 0, length);
    drawChars(g, scratch, 0, length, x, y, anchor);
  }

  /**
   * Draws a character array at the given position.
   *
   * <p>BASELINE moves y up by the baseline position, BOTTOM by the height.
   * HCENTER moves x left by half the text width, RIGHT by the whole width.
   * Each glyph is drawn at the current x, which then advances by the glyph's
   * advance; characters without a glyph only advance by the default advance.
   *
   * @param g graphics context
   * @param chars character buffer
   * @param offset start index
   * @param length number of chars
   * @param x x position
   * @param y y position
   * @param anchor Graphics anchor flags
   */
  public void drawChars(Graphics g, char[] chars, int offset, int length, int x, int y, int anchor) {
    if ((anchor & Graphics.BASELINE) != 0) {
      y -= getBaselinePosition();
    } else if ((anchor & Graphics.BOTTOM) != 0) {
      y -= getHeight();
    }

    if ((anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0) {
      int leftBearing = getLeftBearing(chars, offset);
      // Style tables are measured by advance, and the others by the visible extent.
      int totalWidth = hasStyle()
          ? measure(chars, offset, length)
          : measureSpaced(chars, offset, length, leftBearing);
      // HCENTER is the value 1, so this shifts by 1 and halves the width, while RIGHT alone shifts
      // by 0 and uses the full width. If both are set, the width is halved.
      x -= totalWidth >> (anchor & Graphics.HCENTER);
    }

    // -- Paint each glyph --
    if (glyphs != null) {
      int drawX = x;
      int endIdx = offset + length;
      for (int i = offset; i < endIdx; i++) {
        SpriteFrame glyph = findGlyph(chars[i]);
        if (glyph != null) {
          glyph.draw(g, drawX, y, 0);
          drawX += glyph.boundWidth;
        } else {
          drawX += glyphs[2].boundHeight;
        }
      }
    } else if (length != 0 && defaultFont != null) {
      // -- No custom glyphs: delegate to system font --
      if (g.getFont() != defaultFont) {
        g.setFont(defaultFont);
      }
      g.drawChars(chars, offset, length, x, y, Graphics.TOP | Graphics.LEFT);
    }
  }

  // ---- Scratch buffer helpers ----

  /**
   * Ensures the scratch buffer is at least minSize elements.
   *
   * @param minSize minimum buffer size needed
   */
  private void ensureScratch(int minSize) {
    // The buffer only grows and is never shrunk.
    if (scratch == null || scratch.length < minSize) {
      scratch = new char[minSize];
    }
  }

  /**
   * Copies part of a String into the scratch char array.
   *
   * @param str the source string
   * @param offset start index in the string
   * @param length number of characters to copy
   */
  private void copyToScratch(String str, int offset, int length) {
    ensureScratch(length);
    str.getChars(offset, offset + length, scratch, 0);
  }

}
