/*
 * Measures text with AWT font metrics taken from a throwaway image's Graphics2D, giving the
 * ascent, the pixel width of a string and the render context that the image drawing code uses for
 * line layout and glyph outlines.
 */
package cc.dalvalix.catcat.utils;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;

//字体库获取
public class CatFontDesignMetrics {
    public static int getAscent(Font font){
        // Each call builds its own 1x1 image; nothing is drawn on it, it exists only to obtain a
        // Graphics2D whose FontMetrics for the given font are read.
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D graphics2D = image.createGraphics();
        FontMetrics fm = graphics2D.getFontMetrics(font);
        return fm.getAscent();
    }

    public static int stringWidth(Font font, String str){
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D graphics2D = image.createGraphics();
        FontMetrics fm = graphics2D.getFontMetrics(font);
        return fm.stringWidth(str);
    }

    public static FontRenderContext getFontRenderContext(Font font){
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D graphics2D = image.createGraphics();
        FontMetrics fm = graphics2D.getFontMetrics(font);
        return fm.getFontRenderContext();
    }
}
