package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One of the game's fonts. The glyphs are the host's system font; a font file only says which
 * one and how to draw it. The file holds, read with DataInputStream:
 * <pre>
 * byte  size     Font.SIZE_SMALL (8), SIZE_MEDIUM (0) or SIZE_LARGE (16)
 * byte  style    Font.STYLE_PLAIN (0), or STYLE_BOLD (1) | STYLE_ITALIC (2) | STYLE_UNDERLINED (4)
 * int   colour   0xRRGGBB
 * byte  spacing  pixels between lines
 * </pre>
 */
public final class ImageSet {

    /** Height of one line in pixels. */
    public int lineHeight;

    /** Pixels between two lines. */
    public int spacing;

    private final Font font;

    private final int colour;

    /**
     * Reads a font file; colour -1 keeps the file's colour, any other value replaces it.
     */
    public ImageSet(byte[] data, int colour) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            // readByte is signed, but the sizes 0, 8 and 16 and every style combination fit in it.
            int size = in.readByte();
            int style = in.readByte();
            int fileColour = in.readInt();
            spacing = in.readByte();
            font = Font.getFont(Font.FACE_SYSTEM, style, size);
            this.colour = colour == -1 ? fileColour : colour;
        } catch (IOException e) {
            throw new IllegalArgumentException("bad font data");
        }
        // This is set after the try because font is only assigned there, and a failed read throws
        // before reaching this line.
        lineHeight = font.getHeight();
    }

    /**
     * Draws one line; anchor 0 is top-left, Graphics.TOP | Graphics.HCENTER centres it on x.
     */
    public void drawText(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(font);
        g.setColor(colour);
        g.drawString(text, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    /**
     * Breaks text into lines no wider than width, at spaces and at '\n'. Each entry holds a
     * line's start and length in text.
     */
    public short[][] wrapText(char[] text, int width) {
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length) {
            int pos = start;
            int lastSpace = -1;
            while (pos < text.length && text[pos] != '\n') {
                if (text[pos] == ' ') {
                    lastSpace = pos;
                }
                // pos > start lets every line take at least one char, so a char wider than width
                // still moves the loop on. The width measured runs from start through pos, so the
                // loop stops with pos on the first char that does not fit.
                if (pos > start && font.charsWidth(text, start, pos - start + 1) > width) {
                    break;
                }
                pos++;
            }
            int next;
            // lastSpace > start ignores a space at the line's start, which would give an empty
            // line.
            if (pos < text.length && text[pos] != '\n' && lastSpace > start) {
                // too wide: break after the last word that fits
                pos = lastSpace;
                next = lastSpace + 1;
            } else if (pos < text.length && text[pos] != '\n') {
                // one word wider than the line: break inside it
                next = pos;
            } else {
                // At '\n' the newline is skipped; at the end, next passes text.length and the loop
                // stops. A trailing '\n' adds no empty line, and empty text gives no lines.
                next = pos + 1;
            }
            // Start and length are shorts, so text must stay under 32768 chars.
            lines.addElement(new short[] { (short) start, (short) (pos - start) });
            start = next;
        }
        short[][] result = new short[lines.size()][];
        lines.copyInto(result);
        return result;
    }

    /**
     * Draws lines first to first + count - 1, those that exist, one under another from y.
     */
    public void drawLines(Graphics g, char[] text, short[][] lines, int x, int y, int width,
            int anchor, int first, int count) {
        g.setFont(font);
        g.setColor(colour);
        // Lines before index 0 are skipped but keep their place, so line first always sits at y.
        for (int i = Math.max(first, 0); i < first + count && i < lines.length; i++) {
            drawLine(g, text, lines[i], x, y + (i - first) * (lineHeight + spacing), width, anchor);
        }
    }

    /**
     * Wraps text to w and draws the lines from y down, as many as fit in h.
     */
    public void drawTextBox(Graphics g, String text, int x, int y, int w, int h, int anchor) {
        char[] chars = text.toCharArray();
        short[][] lines = wrapText(chars, w);
        // n lines take n * lineHeight + (n - 1) * spacing pixels, hence h + spacing. Example:
        // lineHeight 12, spacing 2 and h 40 give 42 / 14 = 3 lines, filling 40 pixels.
        drawLines(g, chars, lines, x, y, w, anchor, 0, (h + spacing) / (lineHeight + spacing));
    }

    private void drawLine(Graphics g, char[] text, short[] line, int x, int y, int width,
            int anchor) {
        // Only the HCENTER bit counts; any other anchor draws the line left-aligned at x.
        if ((anchor & Graphics.HCENTER) != 0) {
            g.drawChars(text, line[0], line[1], x + width / 2, y, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawChars(text, line[0], line[1], x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
