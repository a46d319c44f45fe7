/*
 * Builds images with Java2D: turns any AWT Image into a BufferedImage, crops a picture into a
 * circle with a white ring, decodes Base64 images and draws multi-line text into a box. For text,
 * string first splits the input into LineData rows, measuring each character through
 * CatFontDesignMetrics and cutting rows at newlines, at the box width or at the box height. It
 * then places the rows by the chosen Alignment and paints each as a glyph outline filled white and
 * stroked black.
 */
package cc.dalvalix.catcat.utils.image;

import cc.dalvalix.catcat.utils.CatFontDesignMetrics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Transparency;
import java.awt.font.GlyphVector;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//图片生成工具
public class ImageHandle {
    /**
     * Each tab in drawn text is replaced by these four spaces and measured as such.
     */
    private static String TAB = "    ";
    //获取日志对象
    private static Logger logger = LoggerFactory.getLogger(ImageHandle.class.getName());

    public static BufferedImage imageToBufferedImage(Image image) {
        // An image that is already buffered is returned as it is.
        if (image instanceof BufferedImage) {
            return (BufferedImage)image;
        }

        // This code ensures that all the pixels in the image are loaded
        image = new ImageIcon(image).getImage();

        // Create a buffered image with a format that's compatible with the screen
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Determine the type of transparency of the new buffered image
        int transparency = Transparency.TRANSLUCENT;

        // Create the buffered image
        GraphicsDevice gs = ge.getDefaultScreenDevice();
        GraphicsConfiguration gc = gs.getDefaultConfiguration();
        BufferedImage bimage = gc.createCompatibleImage(
                image.getWidth(null), image.getHeight(null), transparency);

        // Copy image to buffered image
        Graphics g = bimage.createGraphics();

        // Paint the image onto the buffered image
        g.drawImage(image, 0, 0, null);
        g.dispose();

        return bimage;
    }

    /**
     * 返回一个正方形的圆图像
     * @param width
     * @param high
     * @return
     */
    public static BufferedImage getCircularImage(BufferedImage image, int width, int high){
        // The result is always width by width; high only sets the scaled height before drawImage
        // stretches it into the square, so arguments 100 and 50 still give a 100x100 circle.
        BufferedImage formatAvatarImage = new BufferedImage(width, width, BufferedImage.TYPE_4BYTE_ABGR);

        Graphics2D graphics = formatAvatarImage.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int border = 0;
        Shape shape = new Ellipse2D.Double(border, border, width-border*2, width-border*2);
        // Clipping to the ellipse keeps only pixels inside the circle, and the ABGR image leaves
        // the corners transparent.
        graphics.setClip(shape);
        graphics.drawImage(image.getScaledInstance(width, high, Image.SCALE_SMOOTH), border, border, width-border*2, width-border*2, null);
        graphics.dispose();

        graphics = formatAvatarImage.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // A second Graphics2D, with no clip, draws a white 1-pixel ring inset by one pixel along
        // the circle's edge.
        border = 1;
        Stroke s = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        graphics.setStroke(s);
        graphics.setColor(Color.WHITE);
        graphics.drawOval(border, border, width-border*2, width-border*2);
        graphics.dispose();
        return formatAvatarImage;
    }

    /**
     * bs64转Image对象
     * @param imgstr
     * @return
     * @throws IOException
     */
    public static BufferedImage base64ToImage(String imgstr) throws IOException {
        // 解码器
        Base64.Decoder decoder = Base64.getDecoder();
        // Only the PNG data-URI prefix is stripped; any other prefix reaches the decoder, which
        // rejects its ':' and ';' with IllegalArgumentException.
        if(imgstr.startsWith("data:image/png;base64,")){
            imgstr = imgstr.substring("data:image/png;base64,".length());
        }
        // 接收base64字节流数据
        byte[] result = decoder.decode(imgstr);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(result);
        BufferedImage image = ImageIO.read(byteArrayInputStream);
        //创建一个内存流
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // ImageIO.read returns null when no reader recognises the bytes, which is reported here as
        // FileNotFoundException.
        if(image == null){
            throw new FileNotFoundException("图片为null");
        }
        ImageIO.write(image, "png", byteArrayOutputStream);
        return image;
    }

    /**
     * Draws str inside the box x, y, w, h. Rows end at each newline and, with autoWrap on, once
     * the running width reaches w; with autoWrap off, the rest of such a row is dropped until the
     * next newline. Rows that would pass h are not drawn, and a null alignment means LEFT.
     */
    public static void string(BufferedImage image, String str,Font font, boolean autoWrap, int x, int y, int w, int h, Alignment alignments){
        if(alignments == null){
            alignments = Alignment.LEFT;
        }
        //获取文字的高度
        int fontHigh = CatFontDesignMetrics.getAscent(font);
        List<LineData> lineDataList = new ArrayList<>();

        //====将文本分解开====
        StringBuilder ss = new StringBuilder();
        int textHigh = 0;
        int textWidth = 0;
        int sw;
        int textMaxWidth = 0;
        for (char c : str.toCharArray()) {
            // Stops before a character once one more line would pass h; with fontHigh 20 and h 50,
            // textHigh 40 gives 60 > 50 and ends the loop.
            if(textHigh+fontHigh > h){
                logger.warn("文本超高");
                break;//字符太多，不再绘制
            }
            String s = String.valueOf(c);
            if(c == '\n'){//换行
                if(textWidth > textMaxWidth){//记录最大宽度
                    textMaxWidth = textWidth;
                }
                lineDataList.add(new LineData(ss.toString(), alignments, textWidth, fontHigh));
                textWidth = 0;//归零
                textHigh += fontHigh;
                ss = new StringBuilder();
            }else {
                if(c == '\t'){//制表符替换为空格
                    s = TAB;
                }
                // The width test runs before the character is added, so a row can end up to one
                // character wider than w; the character that triggers the wrap starts the next
                // row, and textWidth restarts at its width.
                if(textWidth >= w){//添加到第二行去
                    if(autoWrap) {
                        textHigh += fontHigh;
                        if(textWidth > textMaxWidth){//记录最大宽度
                            textMaxWidth = textWidth;
                        }
                        lineDataList.add(new LineData(ss.toString(), alignments, textWidth, fontHigh));
                        ss = new StringBuilder(s);
                        textWidth = CatFontDesignMetrics.stringWidth(font, s);
                    }
                }else{
                    ss.append(s);
                    sw = CatFontDesignMetrics.stringWidth(font, s);
                    textWidth += sw;
                }
            }
        }
        // The last unfinished row is added only if it still fits; textHigh then holds the total
        // height used for vertical alignment.
        if(textHigh+fontHigh <= h) {//判断是否可以添加
            lineDataList.add(new LineData(ss.toString(), alignments, textWidth, fontHigh));
            textWidth = 0;
            textHigh += fontHigh;
        }

        //====================处理完毕====================

        //====绘制====
        int mx = x;
        int my = y;
        // Only CENTER and BOTTOM move the block down; with h 100, two 20-pixel lines and CENTER,
        // my is y + 30.
        switch(alignments){
            case CENTER:
                my = y+(h-textHigh)/2;
                break;
            case BOTTOM:
                my = y+(h-textHigh);
                break;
        }
        for(LineData lineData : lineDataList){
            //1、计算每一行起始x
            sw = CatFontDesignMetrics.stringWidth(font, lineData.getStr());
            // CENTER measures the row's text again, RIGHT uses the width summed while splitting,
            // and every other alignment leaves mx at x.
            switch(alignments){
                case CENTER:
                    mx = x+(w-sw)/2;
                    break;
                case RIGHT:
                    mx = x+(w-lineData.getWidth());
                    break;
            }
            //2、开始绘制
            Graphics2D graphics2D = image.createGraphics();
            // A new Graphics2D per row keeps each translate from adding up across rows.
            graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            //获取绘制的文字
            GlyphVector glyphVector = font.createGlyphVector(CatFontDesignMetrics.getFontRenderContext(font), lineData.getStr());
            Shape shape = glyphVector.getOutline();

            // Outlines have their baseline at zero, so the line's top at my puts its baseline one
            // ascent (fontHigh) lower.
            graphics2D.translate(mx, my + fontHigh);
            graphics2D.setColor(Color.WHITE);
            // Filling white first and then stroking the same outline in black at 0.5 gives white
            // text with a thin dark edge.
            graphics2D.fill(shape);
            graphics2D.setColor(Color.BLACK);
            graphics2D.setStroke(new BasicStroke(0.5f));
            graphics2D.draw(shape);
            graphics2D.dispose();
            //3、换行准备
            my+=fontHigh;
        }
    }

    //对齐方式
    public static enum Alignment{
        /**
         * CENTER shifts both axes, BOTTOM only the vertical, RIGHT only the horizontal, and TOP
         * and LEFT leave the text at x, y.
         */
        CENTER,
        BOTTOM,
        TOP,
        LEFT,
        RIGHT
    }

    //绘制行数据
    @Data
    @AllArgsConstructor
    public static class LineData{
        /**
         * One laid-out row: its text, its alignment, its width summed from per-character measures
         * and the line height; Lombok supplies the getters and the all-arguments constructor.
         */
        String str;
        Alignment alignment;
        int width;
        int high;
    }
}
