/*
 * Builds meme pictures by compositing a caller-supplied avatar or picture with template images
 * bundled as classpath resources. Each result goes to a file named from the current millisecond
 * under the shared cache directory; the file is marked for deletion when the JVM exits. The
 * animated variants start an AnimatedGifEncoder on that file and add one frame per template image
 * in numeric order. They return the file only when finish() reports success and throw IOException
 * otherwise. The still variants draw once and write a PNG through ImageIO. Per-frame placement
 * comes from hard-coded tables whose row order must match the numbered resource images.
 */
package cc.dalvalix.catcat.utils.image;

import cc.dalvalix.catcat.utils.CatFontDesignMetrics;
import cc.dalvalix.catcat.utils.Utils;
import cc.dalvalix.catcat.utils.file.FileUtils;
import cc.dalvalix.catcat.utils.image.data.Coordinate;
import cc.dalvalix.catcat.utils.image.data.ImageData;
import cc.dalvalix.catcat.utils.image.gif.AnimatedGifEncoder;
import cc.dalvalix.catcat.utils.image.gif.GifDecoder;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * 表情包接口
 */
public class FaceImage {
    /**
     * Shared output directory for every generator here; each method creates it on demand before
     * writing. Because the field is public, static and not final, reassigning it redirects all
     * later output.
     */
    public static File FACE_IMAGE_CACHE_PATH = new File(Utils.cachePath, "faceImage/cache/");

    /**
     * 重拳
     */
    public static File getChonging(BufferedImage image) throws IOException{
        // Output canvas is 450 by 240 pixels, and every frame is shown for 80 ms through the
        // per-frame ImageData delay.
        int bgW = 450;
        int bgH = 240;
        int delay = 80;

        // The file name is the prefix plus the current epoch milliseconds, with no extension.
        File imageFile = new File(FACE_IMAGE_CACHE_PATH, "chonging_temp_" + new Date().getTime());
        if(!imageFile.getParentFile().exists()){
            imageFile.getParentFile().mkdirs();
        }
        // Callers must read or send the file before the JVM exits normally, because deleteOnExit
        // removes it then.
        imageFile.deleteOnExit();

        AnimatedGifEncoder animatedGifEncoder = new AnimatedGifEncoder();
        //设置大小
        animatedGifEncoder.setSize(bgW, bgH);
        // A repeat count of 0 makes the encoder write a GIF that loops indefinitely.
        animatedGifEncoder.setRepeat(0);
        animatedGifEncoder.start(imageFile.getAbsolutePath());

        // Each row is {left, top, right, bottom, angle in degrees} for the avatar box in one
        // frame. Row i pairs with resource image/chonging/(i+1).png, so adding a row needs a
        // matching numbered image.
        int[][] imageHeadInfo = new int[][]{
                {81, 40, 237, 148, -4},
                {82, 40, 237, 149, -4},
                {82, 39, 238, 148, -4},
                {82, 39, 238, 148, -4},
                {83, 37, 238, 148, -4},
                {83, 36, 239, 147, -4},
                {81, 33, 243, 140, -5},
                {77, 35, 240, 131, -4},
                {76, 35, 239, 123, 1},
                {75, 39, 234, 110, 3},
                {66, 54, 238, 105, 7},
                {80, 71, 232, 108, 10},
                {82, 68, 229, 105, 12},
                {89, 55, 236, 101, 13},
                {85, 51, 239, 102, 11},
                {78, 60, 241, 105, 5},
                {66, 65, 235, 116, 8},
                {50, 64, 199, 114, 2},
                {63, 56, 193, 110, 7},
                {58, 48, 203, 104, 6},
                {64, 44, 212, 99, 7},
                {63, 44, 222, 97, 5},
                {59, 44, 218, 100, 6},
        };

        // 初始化图标信息
        List<ImageData> imageDataList = new ArrayList<>();
        for (int [] data : imageHeadInfo){
            Coordinate coordinate = new Coordinate();
            coordinate.setX(data[0]);
            coordinate.setY(data[1]);
            // Width and height come from the corner pairs. For the first row they are 237-81=156
            // and 148-40=108.
            coordinate.setWidth(data[2] - data[0]);
            coordinate.setHigh(data[3] - data[1]);
            coordinate.setAngle(data[4]);
            ImageData imageData = new ImageData();
            imageData.setCoordinate(coordinate);
            imageData.setImage(image);
            imageData.setDelay(delay);

            imageDataList.add(imageData);
        }

        // Index i is used three ways: for imageDataList, for the angle column of imageHeadInfo,
        // and for the resource number. All three stay aligned only because the list was filled in
        // table order.
        for (int i = 0; i < imageHeadInfo.length; i++) {
            ImageData imageData = imageDataList.get(i);
            animatedGifEncoder.setDelay(imageData.getDelay());

            // If a numbered resource is missing, getResource yields null and ImageIO.read throws
            // IllegalArgumentException, so that frame fails and no file is returned.
            BufferedImage bgImage = ImageIO.read(FaceImage.class.getClassLoader().getResource("image/chonging/" + (i + 1) + ".png"));

            int modelWidth = imageData.getCoordinate().getWidth();
            int modelHeight = imageData.getCoordinate().getHigh();
            // The avatar is inset inside its box: 20 px narrower and 10 px shorter, centred. For
            // the first row the box is 156x108, so the head is 136x98 drawn at offset (10,5).
            int headHeight = modelHeight - 10;
            int headWidth = modelWidth - 20;
            int headY = (modelHeight - headHeight) / 2;
            int headX = (modelWidth - headWidth) / 2;

            BufferedImage bufferedImage = new BufferedImage(modelWidth, modelHeight, BufferedImage.TYPE_4BYTE_ABGR);
            Graphics2D graphics2D = bufferedImage.createGraphics();
            // The rotation pivot is (headWidth/2, headHeight/2) measured from the layer origin,
            // for example (68,49) in the first frame. Positive angles turn clockwise on screen
            // because y grows downward.
            graphics2D.rotate(Math.toRadians(imageHeadInfo[i][4]), headWidth / 2, headHeight / 2);
            graphics2D.drawImage(imageData.getImage(), headX, headY, headWidth, headHeight, null);
            graphics2D.dispose();

            graphics2D = bgImage.createGraphics();
            graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); // 抗锯齿
            graphics2D.dispose();

            // A fresh opaque-white canvas is built for each frame, so nothing carries over between
            // frames.
            BufferedImage outImage = new BufferedImage(bgW, bgH, BufferedImage.TYPE_4BYTE_ABGR);
            Graphics2D outGraphics2D = outImage.createGraphics();
            outGraphics2D.setColor(Color.WHITE);
            outGraphics2D.fillRect(0, 0, bgW, bgH); // 背景填充白色
            // The template is drawn both under and over the avatar layer. The top copy puts the
            // template's opaque parts in front of the head, so the head shows only through the
            // template's transparent areas, with white behind them.
            outGraphics2D.drawImage(bgImage, 0, 0, bgImage.getWidth(), bgImage.getHeight(), null);
            // This drawImage overload takes destination corners, not a size. The raw columns are
            // therefore passed directly, and the rotated layer is stretched into the box from
            // (81,40) to (237,148) in the first frame.
            outGraphics2D.drawImage(bufferedImage, imageHeadInfo[i][0], imageHeadInfo[i][1], imageHeadInfo[i][2], imageHeadInfo[i][3], 0, 0, bufferedImage.getWidth(), bufferedImage.getHeight(), null);
            outGraphics2D.drawImage(bgImage, 0, 0, bgImage.getWidth(), bgImage.getHeight(), null);
            outGraphics2D.dispose();

            animatedGifEncoder.addFrame(outImage);
        }
        // finish() closes the output. Only a true result hands the file back; a false result falls
        // through to the exception below.
        if (animatedGifEncoder.finish()){
            return imageFile;
        }

        throw new IOException("在生成图片时出现了一点点错误");
    }

    /**
     * 顶 gif
     */
    public static File getDingGif(BufferedImage image) throws IOException{
        // Canvas is 480 by 400 at a fixed 60 ms per frame, set once on the encoder before start.
        int bgW = 480;
        int bgH = 400;
        int delay = 60;

        File imageFile = new File(FACE_IMAGE_CACHE_PATH, "ding_temp_" + new Date().getTime());
        if(!imageFile.getParentFile().exists()){
            imageFile.getParentFile().mkdirs();
        }
        imageFile.deleteOnExit();

        AnimatedGifEncoder animatedGifEncoder = new AnimatedGifEncoder();
        //设置大小
        animatedGifEncoder.setSize(bgW, bgH);
        animatedGifEncoder.setDelay(delay);
        animatedGifEncoder.setRepeat(0);
        animatedGifEncoder.start(imageFile.getAbsolutePath());
        // Opacity of the coloured tint laid over tinted frames.
        float alpha = 0.6f;

        // Rows here are {x, y, width, height, tint}; unlike getChonging, columns 2 and 3 are the
        // size, not a corner. A tint of -1 means no tint, and opaque white would also encode as -1
        // through getRGB. Single-element {-1} rows are frames that show only the template. Row i
        // pairs with image/ding/(i+1).png.
        int[][] imageHeadInfo = new int[][]{
                {183, 62, 95, 95, -1},
                {185, 76, 93, 95, -1},
                {184, 99, 97, 96, -1},
                {185, 120, 99, 93, -1},
                {157, 195, 148, 44, -1},
                {179, 136, 119, 68, -1},
                {176, 67, 119, 82, -1},
                {176, 35, 116, 92, -1},
                {181, 36, 106, 89, -1},
                {182, 55, 99, 89, -1},
                {184, 60, 95, 89, -1},
                {183, 62, 95, 95, -1},
                {185, 76, 93, 95, -1},
                {184, 99, 97, 96, -1},
                {179, 120, 109, 93, -1},
                {157, 195, 148, 44, -1},
                {179, 136, 119, 68, -1},
                {176, 67, 119, 82, -1},
                {171, 43, 127, 93, -1},
                {176, 35, 116, 92, -1},
                {181, 37, 106, 88, -1},
                {182, 56, 98, 88, -1},
                {184, 60, 95, 88, -1},
                {183, 62, 95, 95, -1},
                {185, 76, 93, 95, -1},
                {184, 99, 96, 96, -1},
                {179, 120, 109, 93, new Color(255, 128, 128).getRGB()},
                {157, 195, 148, 44, new Color(231, 152, 248).getRGB()},
                {179, 136, 119, 68, -1},
                {177, 68, 118, 81, -1},
                {172, 43, 125, 93, -1},
                {176, 36, 116, 91, -1},
                {181, 36, 106, 89, -1},
                {182, 56, 99, 88, -1},
                {184, 60, 95, 89, -1},
                {184, 62, 93, 95, -1},
                {185, 76, 93, 95, -1},
                {185, 99, 95, 96, -1},
                {179, 120, 109, 93, new Color(150, 255, 129).getRGB()},
                {157, 195, 149, 44, new Color(251, 178, 156).getRGB()},
                {179, 136, 119, 68, new Color(166, 179, 255).getRGB()},
                {177, 67, 118, 82, new Color(169, 255, 166).getRGB()},
                {172, 44, 125, 92, new Color(130, 210, 252).getRGB()},
                {176, 36, 116, 91, new Color(129, 255, 234).getRGB()},
                {181, 37, 106, 88, new Color(255, 166, 247).getRGB()},
                {182, 56, 98, 88, new Color(197, 255, 129).getRGB()},
                {184, 60, 95, 89, new Color(255, 206, 177).getRGB()},
                {183, 63, 95, 93, -1},
                {185, 77, 93, 94, new Color(150, 255, 129).getRGB()},
                {184, 99, 96, 96, new Color(129, 255, 168).getRGB()},
                {180, 120, 107, 92, new Color(129, 255, 217).getRGB()},
                {158, 196, 147, 42, new Color(147, 162, 233).getRGB()},
                {180, 137, 117, 66, new Color(254, 166, 247).getRGB()},
                {178, 68, 116, 80, new Color(255, 128, 128).getRGB()},
                {172, 44, 125, 91, new Color(255, 199, 129).getRGB()},
                {176, 36, 115, 90, new Color(181, 255, 131).getRGB()},
                {181, 37, 105, 87, new Color(181, 255, 131).getRGB()},
                {183, 57, 96, 86, new Color(129, 255, 217).getRGB()},
                {185, 61, 92, 86, new Color(166, 179, 255).getRGB()},
                {184, 63, 93, 93, -1},
                {187, 78, 89, 91, new Color(150, 255, 129).getRGB()},
                {185, 100, 94, 94, new Color(129, 255, 168).getRGB()},
                {180, 121, 107, 91, new Color(129, 255, 217).getRGB()},
                {158, 196, 147, 42, new Color(147, 162, 233).getRGB()},
                {180, 137, 117, 66, new Color(254, 166, 247).getRGB()},
                {177, 68, 117, 81, new Color(255, 128, 128).getRGB()},
                {172, 44, 125, 91, new Color(255, 199, 129).getRGB()},
                {177, 36, 114, 90, new Color(197, 255, 129).getRGB()},
                {182, 37, 104, 87, new Color(181, 255, 131).getRGB()},
                {183, 56, 97, 87, new Color(129, 255, 217).getRGB()},
                {185, 61, 92, 86, new Color(166, 179, 255).getRGB()},
                {184, 63, 93, 93, -1},
                {187, 78, 89, 91, new Color(150, 255, 129).getRGB()},
                {185, 100, 94, 94, new Color(129, 255, 168).getRGB()},
                {180, 121, 107, 91, new Color(129, 255, 217).getRGB()},
                {158, 196, 147, 42, new Color(147, 162, 233).getRGB()},
                {180, 137, 117, 66, new Color(254, 166, 247).getRGB()},
                {177, 68, 117, 81, new Color(255, 128, 128).getRGB()},
                {172, 44, 125, 91, new Color(255, 199, 129).getRGB()},
                {177, 36, 114, 90, new Color(197, 255, 129).getRGB()},
                {182, 37, 104, 87, new Color(181, 255, 131).getRGB()},
                {183, 56, 97, 87, new Color(129, 255, 217).getRGB()},
                {185, 61, 92, 86, new Color(166, 179, 255).getRGB()},
                {185, 73, 86, 92, new Color(255, 128, 128).getRGB()},
                {183, 134, 86, 95, new Color(181, 255, 131).getRGB()},
                {-1},{-1},{-1},{-1},{-1},{-1},{-1},
                {-1},{-1},{-1},{-1},{-1},{-1},{-1},
                {-1},{-1},{-1},{-1},{-1},{-1},{-1},
                {-1},{-1},{-1},{-1},{-1},{-1},{-1},
                {-1},{-1},{-1},{-1},{-1},{-1},{-1},
        };

        // Every row loads and draws its template, including the {-1} rows. The row count must
        // therefore equal the number of numbered ding images.
        for (int i = 0; i < imageHeadInfo.length; i++) {
            BufferedImage bgImage = ImageIO.read(FaceImage.class.getClassLoader().getResource("image/ding/" + (i + 1) + ".png"));

            BufferedImage bufferedImage = new BufferedImage(bgW, bgH, BufferedImage.TYPE_4BYTE_ABGR);
            Graphics2D graphics2D = bufferedImage.createGraphics();
            graphics2D.setColor(Color.WHITE);
            graphics2D.fillRect(0, 0, bgW, bgH); // 背景填充白色

            graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); // 抗锯齿
            // Only column 0 is read before this test, which is why the one-element {-1} rows are
            // safe. A row with x of 0 would also skip the avatar.
            if(imageHeadInfo[i][0] > 0){
                graphics2D.drawImage(image, imageHeadInfo[i][0], imageHeadInfo[i][1], imageHeadInfo[i][2], imageHeadInfo[i][3], null);

                if(imageHeadInfo[i][4] != -1){
                    // 遮罩颜色
                    graphics2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, alpha));
                    graphics2D.setColor(new Color(imageHeadInfo[i][4]));
                    graphics2D.fillRect(0, 0, bgW, bgH); // 填充指定颜色
                    graphics2D.setColor(Color.WHITE); // 重置背景色
                    // At alpha 1 on a fully opaque canvas, SRC_ATOP blends later draws the same
                    // way ordinary overdraw would. The template below therefore paints normally.
                    graphics2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 1f)); // 重置alpha
                }
            }
            // The template is scaled to the full canvas and drawn last, so it sits in front of the
            // avatar.
            graphics2D.drawImage(bgImage, 0, 0, bgW, bgH, null);

            graphics2D.dispose();

            animatedGifEncoder.addFrame(bufferedImage);
        }
        if (animatedGifEncoder.finish()){
            return imageFile;
        }

        throw new IOException("在生成图片时出现了一点点错误");
    }

    /**
     * 憎 Gif
     */
    public static File getCengGif(BufferedImage headImage) throws IOException{
        // A 240-square canvas at 50 ms per frame, looping forever.
        int bgW = 240;
        int bgH = 240;
        int delay = 50;

        File imageFile = new File(FACE_IMAGE_CACHE_PATH, "ceng_temp_" + new Date().getTime());
        if(!imageFile.getParentFile().exists()){
            imageFile.getParentFile().mkdirs();
        }
        imageFile.deleteOnExit();

        AnimatedGifEncoder animatedGifEncoder = new AnimatedGifEncoder();
        //设置大小
        animatedGifEncoder.setSize(bgW, bgH);
        animatedGifEncoder.setDelay(delay);
        animatedGifEncoder.setRepeat(0);
        animatedGifEncoder.start(imageFile.getAbsolutePath());

        // Rows are {x, y, width, height} for the avatar in frames 1 to 6, paired with
        // image/ceng/(i+1).png.
        int[][] imageHeadInfo = new int[][]{
                {37, 85, 72, 85},
                {46, 98, 74, 83},
                {65, 97, 74, 82},
                {51, 81, 74, 87},
                {57, 109, 71, 82},
                {60, 100, 58, 81},
        };

        for (int i = 0; i < imageHeadInfo.length; i++) {
            BufferedImage bgImage = ImageIO.read(FaceImage.class.getClassLoader().getResource("image/ceng/" + (i + 1) + ".png"));

            BufferedImage bufferedImage = new BufferedImage(bgW, bgH, BufferedImage.TYPE_4BYTE_ABGR);
            Graphics2D graphics2D = bufferedImage.createGraphics();
            graphics2D.setColor(Color.WHITE);
            graphics2D.fillRect(0, 0, bgW, bgH); // 背景填充白色

            graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); // 抗锯齿
            // The avatar goes under the template, so it is visible only where the template is
            // transparent.
            graphics2D.drawImage(headImage, imageHeadInfo[i][0], imageHeadInfo[i][1], imageHeadInfo[i][2], imageHeadInfo[i][3], null);
            graphics2D.drawImage(bgImage, 0, 0, bgW, bgH, null);

            graphics2D.dispose();
            animatedGifEncoder.addFrame(bufferedImage);
        }
        if (animatedGifEncoder.finish()){
            return imageFile;
        }

        throw new IOException("在生成图片时出现了一点点错误");
    }

    /**
     * mua Gif
     */
    public static File getMuaGif(BufferedImage headImage) throws IOException{
        // One value serves as both the width and height of the square canvas.
        int bgWH = 240;
        int delay = 50;

        File imageFile = new File(FACE_IMAGE_CACHE_PATH, "mua_temp" + new Date().getTime());
        if(!imageFile.getParentFile().exists()){
            imageFile.getParentFile().mkdirs();
        }
        imageFile.deleteOnExit();

        AnimatedGifEncoder animatedGifEncoder = new AnimatedGifEncoder();
        //设置大小
        animatedGifEncoder.setSize(bgWH, bgWH);
        // The encoder is started before the delay and repeat are set here. The frames that follow
        // are still added only after both calls.
        animatedGifEncoder.start(imageFile.getAbsolutePath());
        animatedGifEncoder.setDelay(delay);
        animatedGifEncoder.setRepeat(0);

        // 头像layout
        int[][] imageHeadInfo = new int[][]{
                {46, 117, 62, 64},
                {68, 107, 63, 66},
                {76, 107, 58, 69},
                {55, 123, 58, 63},
                {66, 123, 56, 68},
                {71, 122, 54, 66},
                {24, 146, 57, 56},
                {32, 128, 71, 72},
                {73, 110, 55, 72},
                {57, 118, 54, 65},
                {76, 114, 60, 69},
                {47, 137, 56, 66},
                {22, 149, 68, 65},
        };

        // The bound 13 is a literal that equals the 13 rows of the layout table. Adding or
        // removing a row needs this bound and the mua resources changed with it.
        for (int i = 0; i < 13; i++) {
            BufferedImage bgImage = ImageIO.read(FaceImage.class.getClassLoader().getResource("image/mua/" + (i + 1) + ".png"));

            BufferedImage bufferedImage = new BufferedImage(bgWH, bgWH, BufferedImage.TYPE_4BYTE_ABGR);
            Graphics2D graphics2D = bufferedImage.createGraphics();
            graphics2D.setColor(Color.WHITE);
            graphics2D.fillRect(0, 0, bgWH, bgWH); // 背景填充白色

            graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); // 抗锯齿
            // The avatar is stretched to each row's width and height, not kept at its aspect
            // ratio, then covered by the template.
            graphics2D.drawImage(headImage, imageHeadInfo[i][0], imageHeadInfo[i][1], imageHeadInfo[i][2], imageHeadInfo[i][3], null);
            graphics2D.drawImage(bgImage, 0, 0, bgWH, bgWH, null);

            graphics2D.dispose();
            animatedGifEncoder.addFrame(bufferedImage);
        }
        if (animatedGifEncoder.finish()){
            return imageFile;
        }

        throw new IOException("在生成图片时出现了一点点错误");
    }

    /**
     * 抚摸 rua Gif
     */
    public static File getRuaGIF(BufferedImage headImage) throws IOException{
        // The avatar is replaced by the result of ImageHandle.getCircularImage at its own width
        // and height before any drawing.
        headImage = ImageHandle.getCircularImage(headImage, headImage.getWidth(), headImage.getHeight());

        File imageFile = new File(FACE_IMAGE_CACHE_PATH, "mo_temp" + new Date().getTime());
        if(!imageFile.getParentFile().exists()){
            imageFile.getParentFile().mkdirs();
        }
        imageFile.deleteOnExit();

        // Every frame lays the avatar out from this 80 px square base size.
        int hw = 80; // 头像宽高

        GifDecoder decoder = new GifDecoder();
        int status = 0;
        // The bundled mo.gif sets the frame count and frame size. Any non-zero decoder status
        // aborts before the output file is written, with the status in the message.
        status = decoder.read(FaceImage.class.getResourceAsStream("/image/mo/mo.gif"));
        if (status != 0){
            throw new IOException("在生成图片时出现了一点点错误:" + status);
        }

        // No setSize call is made, so the encoder takes its dimensions from the first frame added.
        AnimatedGifEncoder animatedGifEncoder = new AnimatedGifEncoder();
        animatedGifEncoder.start(imageFile.getAbsolutePath());
        animatedGifEncoder.setRepeat(0);
        // The first frame's delay is applied to every frame, whatever delays the other frames
        // carry.
        animatedGifEncoder.setDelay(decoder.getDelay(0));

        for (int i = 0; i < decoder.getFrameCount(); i++){
            BufferedImage image = decoder.getFrame(i);
            Graphics2D graphics2D = image.createGraphics();
            graphics2D.setColor(Color.decode("#fffbf3"));
            // This fill covers the whole decoded frame. Only its size, and the frame count from
            // the loop, carry over into the output.
            graphics2D.fillRect(0, 0, image.getWidth(), image.getHeight());

            graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); // 抗锯齿

            // mfd is the largest squash in pixels; fd is the squash chosen for this frame.
            int mfd = 15; // 幅度
            int fd = 0;

            // Hand overlay image/mo/(i+1).png must exist for every frame that mo.gif decodes.
            BufferedImage shou = ImageIO.read(FaceImage.class.getClassLoader().getResource("image/mo/" + (i + 1) + ".png"));
            // The avatar's top edge sits 90 px above the frame bottom: 80 px of avatar plus 10 px
            // of margin.
            int y = image.getHeight() - hw - 10; // 距离底部10个像素

            // 每帧按幅度压扁头像
            switch (i + 1){
                case 1:
                    fd = 0;
                    graphics2D.drawImage(headImage, 20 - fd / 2, y + fd, hw + fd,hw - fd, null);
                    break;
                case 2:
                    fd = mfd / 2;
                    graphics2D.drawImage(headImage, 20 - fd / 2, y + fd, hw + fd,hw - fd, null);
                    break;
                case 3:
                    fd = mfd;
                    graphics2D.drawImage(headImage, 20 - fd / 2, y + fd, hw + fd,hw - fd, null);
                    break;
                case 4:
                    fd = mfd / 2 + 1;
                    graphics2D.drawImage(headImage, 20 - fd / 2, y + fd, hw + fd,hw - fd, null);
                    break;
                case 5:
                    fd = 1;
                    graphics2D.drawImage(headImage, 20, y, hw,hw, null);
                    break;
            }
            graphics2D.drawImage(shou, 0, 0, shou.getWidth(), shou.getHeight(), null);

            graphics2D.dispose();
            animatedGifEncoder.addFrame(image);
        }

        if (animatedGifEncoder.finish()){
            return imageFile;
        }
        throw new IOException("在生成图片时出现了一点点错误");
    }

    /**
     * 丢图片
     */
    public static File getDiu(BufferedImage headImage) throws IOException{
        // Produces a single PNG, not a GIF, sized to the diu template.
        File imageFile = new File(FACE_IMAGE_CACHE_PATH, "diu_temp" + new Date().getTime());
        if(!imageFile.getParentFile().exists()){
            imageFile.getParentFile().mkdirs();
        }
        imageFile.deleteOnExit();

        // The avatar is drawn as a 250 px square at (130,215), before rotation.
        int hdW = 250;
        int x = 130;
        int y = 215;

        BufferedImage bgImage = ImageIO.read(FaceImage.class.getClassLoader().getResource("image/diu.png"));

        // The canvas is never filled, so pixels covered by neither the avatar nor the template
        // stay transparent.
        BufferedImage bufferedImage = new BufferedImage(bgImage.getWidth(), bgImage.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D graphics2D = bufferedImage.createGraphics();
        graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); // 抗锯齿

        // A rotation of -40 degrees around the avatar's centre, (255,340), tilts the avatar
        // counter-clockwise. The matching +40 afterwards restores the transform so the template is
        // drawn unrotated on top.
        graphics2D.rotate(Math.toRadians(-40), x + hdW / 2, y + hdW / 2);
        graphics2D.drawImage(headImage, x, y, hdW,hdW, null);
        graphics2D.rotate(Math.toRadians(40), x + hdW / 2, y + hdW / 2);
        graphics2D.drawImage(bgImage, 0, 0, null);

        graphics2D.dispose();

        ImageIO.write(bufferedImage, "PNG", imageFile);
        return imageFile;
    }

    /**
     * 鲁迅说文字范例
     */
    public static File luxunSay(String text) throws IOException {
        // A fresh copy of the portrait is read on each call, because whoSay draws onto the image
        // it receives.
        BufferedImage bgImage = ImageIO.read(FaceImage.class.getClassLoader().getResource("image/luxun.jpg"));
        return whoSay(bgImage, text, "鲁迅");
    }

    /**
     * who说文字模板
     */
    public static File whoSay(BufferedImage portrait, String text, String name) throws IOException {
        File imageFile = new File(FACE_IMAGE_CACHE_PATH, "whoSay_temp" + new Date().getTime());
        if(!imageFile.getParentFile().exists()){
            imageFile.getParentFile().mkdirs();
        }
        imageFile.deleteOnExit();

        // If this font family is not installed, Java substitutes its default logical font, which
        // changes the text metrics used below.
        Font font = new Font("微软雅黑", Font.PLAIN, 32);
        int width = portrait.getWidth();
        int high = portrait.getHeight();

        // Margins scale with the picture. A 600x450 portrait gives a bottom margin of 30 and side
        // margins of 60, a text width of 480, and a text height of 450-60-ascent.
        int margin_bottom = high / 15; // 下外边距
        int margin_LR = width / 10; // 左右外边距

        int textWidth = width - (margin_LR * 2); // 文本宽度
        // The font ascent is held back from the text height, leaving room for the signature line
        // below the text box.
        int textHigh = high - (margin_bottom * 2) - CatFontDesignMetrics.getAscent(font); // 文本高度

        // The signature's box starts where the main text box ends.
        int ny = margin_bottom + textHigh; // 名字的起始纵坐标

        // Text is drawn straight onto the caller's portrait, which is also the image written out.
        // The passed image is therefore changed.
        ImageHandle.string(portrait, text, font, true, margin_LR, margin_bottom, textWidth, textHigh, ImageHandle.Alignment.BOTTOM);
        ImageHandle.string(portrait, "——" + name, font, true, margin_LR, ny, textWidth, textHigh, ImageHandle.Alignment.RIGHT);

        ImageIO.write(portrait, "PNG", imageFile);
        return imageFile;
    }

    /**
     * 要我一直 模板
     */
    public static File yaoWoYiZhiMa(File imageFile) throws IOException {
        // The template is read freshly on each call. The still-image branch draws onto it
        // directly, with no copy.
        File imageCacheFile = new File(FACE_IMAGE_CACHE_PATH, "yaoWoYiZhiMa_temp" + new Date().getTime());
        BufferedImage bgImage = ImageIO.read(FaceImage.class.getClassLoader().getResource("image/yaowoyizhi.png"));

        if(!imageCacheFile.getParentFile().exists()){
            imageCacheFile.getParentFile().mkdirs();
        }
        imageCacheFile.deleteOnExit();

        // Files whose type FileUtils reports as exactly "gif" take the frame-by-frame path;
        // everything else is decoded once as a still image.
        if (FileUtils.getFileType(imageFile).equals("gif")){
            // 对gif图片进行处理
            GifDecoder decoder = new GifDecoder();
            FileInputStream fileInputStream = new FileInputStream(imageFile);
            int status = decoder.read(fileInputStream);

            if (status != 0){
                fileInputStream.close();
                throw new IOException("在生成图片时出现了一点点错误:" + status);
            }

            AnimatedGifEncoder animatedGifEncoder = new AnimatedGifEncoder();
            animatedGifEncoder.start(imageCacheFile.getAbsolutePath());
            animatedGifEncoder.setRepeat(0);
            for (int i = 0; i < decoder.getFrameCount(); i++){
                // Each output frame keeps the delay of its source frame.
                animatedGifEncoder.setDelay(decoder.getDelay(i));

                BufferedImage gifFrame = decoder.getFrame(i);

                // A new canvas per frame keeps the shared template image unmodified across frames.
                BufferedImage bufferedImage = new BufferedImage(bgImage.getWidth(), bgImage.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
                Graphics2D graphics2D = bufferedImage.createGraphics();

                graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); // 抗锯齿

                graphics2D.drawImage(bgImage, 0, 0, bufferedImage.getWidth(), bufferedImage.getHeight(), null);

                // The frame is scaled so its longer side is 600 px, then centred on the other
                // axis. A 300x200 frame gets scale 2, is drawn 600x400, and y moves to (600-400)/2
                // = 100. Square frames take the else branch with an offset of 0.
                double scale = 600d / Math.max(gifFrame.getHeight(), gifFrame.getWidth());

                int x = 0;
                int y = 0;
                int width = (int) (scale * gifFrame.getWidth());
                int high = (int) (scale * gifFrame.getHeight());

                if (width > high){
                    y += (600 - high) / 2;
                }else {
                    x += (600 - width) / 2;
                }

                graphics2D.drawImage(gifFrame, x, y, width, high, null);

                // The same picture is repeated as a thumbnail fitted into a 90 px square whose
                // corner is at (360,605). A 300x200 frame becomes 90x60 at y = 605+15 = 620.
                scale = 90d / Math.max(gifFrame.getHeight(), gifFrame.getWidth());

                x = 360;
                y = 605;
                width = (int) (scale * gifFrame.getWidth());
                high = (int) (scale * gifFrame.getHeight());

                if (width > high){
                    y += (90 - high) / 2;
                }else {
                    x += (90 - width) / 2;
                }

                graphics2D.drawImage(gifFrame, x, y, width, high, null);
                animatedGifEncoder.addFrame(bufferedImage);
            }

            if (animatedGifEncoder.finish()){
                return imageCacheFile;
            }else {
                throw new IOException("在生成图片时出现了一点点错误");
            }
        }

        // ImageIO.read returns null when no installed reader accepts the file, which is reported
        // here as a failure to open it.
        BufferedImage image = ImageIO.read(imageFile);
        if (image == null){
            throw new IOException("图片打开失败");
        }
        Graphics2D graphics2D = bgImage.createGraphics();
        graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); // 抗锯齿

        // Same fitting as the GIF branch: the longer side goes to 600 px, centred on the other
        // axis.
        double scale = 600d / Math.max(image.getHeight(), image.getWidth());

        int x = 0;
        int y = 0;
        int width = (int) (scale * image.getWidth());
        int high = (int) (scale * image.getHeight());

        if (width > high){
            y += (600 - high) / 2;
        }else {
            x += (600 - width) / 2;
        }

        graphics2D.drawImage(image, x, y, width, high, null);

        // Thumbnail fitted into the 90 px box at (360,605), centred on the shorter axis.
        scale = 90d / Math.max(image.getHeight(), image.getWidth());

        x = 360;
        y = 605;
        width = (int) (scale * image.getWidth());
        high = (int) (scale * image.getHeight());

        if (width > high){
            y += (90 - high) / 2;
        }else {
            x += (90 - width) / 2;
        }

        graphics2D.drawImage(image, x, y, width, high, null);

        graphics2D.dispose();
        // The still result is always written as PNG, whatever the input format.
        ImageIO.write(bgImage, "PNG", imageCacheFile);
        return imageCacheFile;
    }
}
