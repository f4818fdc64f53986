// Local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

/** Pictures the stand-in draws itself: the picture (captcha) code and placeholder images. */
public final class Images {

    private Images() {
    }

    /** The code drawn as a 120x44 PNG: tilted letters over noise lines and dots. */
    public static byte[] captcha(String code, Random random) throws IOException {
        int w = 120;
        int h = 44;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(235, 240, 245));
        g.fillRect(0, 0, w, h);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(120 + random.nextInt(100), 120 + random.nextInt(100), 120 + random.nextInt(100)));
            g.setStroke(new BasicStroke(1f));
            g.drawLine(random.nextInt(w), random.nextInt(h), random.nextInt(w), random.nextInt(h));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        int step = (w - 16) / code.length();
        for (int i = 0; i < code.length(); i++) {
            AffineTransform saved = g.getTransform();
            int x = 10 + i * step;
            int y = 32 + random.nextInt(6) - 3;
            g.rotate((random.nextDouble() - 0.5) * 0.6, x + 8, y - 10);
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            g.drawString(String.valueOf(code.charAt(i)), x, y);
            g.setTransform(saved);
        }
        for (int i = 0; i < 60; i++) {
            img.setRGB(random.nextInt(w), random.nextInt(h), random.nextInt(0xffffff));
        }
        g.dispose();
        return encode(img, "png");
    }

    /** A plain picture in a colour taken from the name, with the name written on it. */
    public static byte[] placeholder(String name, int w, int h, String format) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int hash = name.hashCode();
        g.setColor(new Color(80 + (hash & 0x7f), 80 + ((hash >> 8) & 0x7f), 80 + ((hash >> 16) & 0x7f)));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(10, h / 6)));
        g.drawString(name, 4, h / 2);
        g.dispose();
        return encode(img, format);
    }

    private static byte[] encode(BufferedImage img, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }
}
