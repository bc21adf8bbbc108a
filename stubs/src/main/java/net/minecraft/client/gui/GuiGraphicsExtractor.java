// Stands in for the game's GUI renderer: draws fills, texture blits and text into an image, without blending.
package net.minecraft.client.gui;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.resources.Identifier;

public final class GuiGraphicsExtractor {
    private static final Map<Identifier, BufferedImage> TEXTURES = new HashMap<>();

    private final BufferedImage image;
    private final List<String> texts = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        for (int y = y1; y < y2; y++) {
            for (int x = x1; x < x2; x++) {
                plot(x, y, color);
            }
        }
    }

    public void blit(Object pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, textureWidth, textureHeight, 0xFFFFFFFF);
    }

    /**
     * The pipeline argument is ignored here: texels are copied from the classpath texture by
     * nearest sample, unlike the game, which draws through that pipeline.
     */
    public void blit(Object pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight, int color) {
        BufferedImage source = TEXTURES.computeIfAbsent(texture, GuiGraphicsExtractor::load);
        for (int dy = 0; dy < height; dy++) {
            for (int dx = 0; dx < width; dx++) {
                plot(x + dx, y + dy, source.getRGB(((int) u + dx) * source.getWidth() / textureWidth,
                        ((int) v + dy) * source.getHeight() / textureHeight));
            }
        }
    }

    /**
     * The font argument is ignored: each non-space character becomes a 5 by 7 block at six-pixel
     * steps, unlike the game, which draws the font's glyphs.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                fill(x + i * 6, y, x + i * 6 + 5, y + 7, color);
            }
        }
    }

    public List<String> texts() {
        return texts;
    }

    public void write(Path file) throws IOException {
        ImageIO.write(image, "png", file.toFile());
    }

    private void plot(int x, int y, int color) {
        if (x >= 0 && y >= 0 && x < image.getWidth() && y < image.getHeight() && color >>> 24 != 0) {
            image.setRGB(x, y, color);
        }
    }

    private static BufferedImage load(Identifier texture) {
        String path = "assets/" + texture.namespace() + "/" + texture.path();
        try (InputStream input = GuiGraphicsExtractor.class.getClassLoader().getResourceAsStream(path)) {
            if (input == null) {
                throw new IOException("Missing texture " + path);
            }
            return ImageIO.read(input);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
