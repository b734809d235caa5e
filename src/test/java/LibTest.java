/*
 * Checks the 2D Lib rasteriser on an 8 by 8 buffer: plain and Wu lines, Wu pixels, flat, Gouraud
 * and textured triangles, clipped horizontal spans, colour helpers, palettes and reading pixels
 * from an image. at reads one pixel and count tallies the pixels of one colour. The static texture
 * helper is shared with Lib3dTest.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

public class LibTest {

    static final int R = 0xffff0000;
    final Lib lib = new Lib(8, 8);
    final int[] buf = new int[64];

    int at(int x, int y) {
        return buf[y * 8 + x];
    }

    int count(int color) {
        int n = 0;
        for (int c : buf) {
            if (c == color) {
                n++;
            }
        }
        return n;
    }

    @Test
    void drawLineDrawsBothEndsInEveryDirection() {
        // From (6, 1) to (1, 3) x is the longer axis, so one pixel is drawn for each x from 1 to
        // 6, six in all, including both ends.
        lib.drawLine(buf, 6, 1, 1, 3, R);
        assertEquals(R, at(1, 3));
        assertEquals(R, at(6, 1));
        assertEquals(6, count(R));

        lib.clearBuffer(buf, 0);
        // Here y is the longer axis: one pixel for each of the eight rows.
        lib.drawLine(buf, 2, 7, 3, 0, R);
        assertEquals(R, at(2, 7));
        assertEquals(R, at(3, 0));
        assertEquals(8, count(R));

        // clipped pixel by pixel at the buffer's edges
        lib.clearBuffer(buf, 0);
        // Only the diagonal from (0, 0) to (7, 7) is inside the buffer. The two setPixel calls are
        // off the buffer and change nothing; (8, 0) would otherwise land on (0, 1) and raise the
        // count to 9.
        lib.drawLine(buf, -3, -3, 10, 10, R);
        lib.setPixel(buf, 8, 0, R);
        lib.setPixel(buf, 0, -1, R);
        assertEquals(8, count(R));
        assertEquals(R, at(7, 7));
    }

    @Test
    void wuLineSplitsColourByFraction() {
        lib.clearBuffer(buf, Lib.BLACK);
        // The slope is 1/4, so at x = 1 the line is at y 0.25: row 0 gets 75 percent of 255, which
        // is 191, and row 1 gets 25 percent, which is 63.
        lib.drawWuLine(buf, 0, 0, 4, 1, Lib.WHITE);
        assertEquals(Lib.WHITE, at(0, 0));
        assertEquals(191, lib.getRed(at(1, 0)));
        assertEquals(63, lib.getRed(at(1, 1)));

        lib.clearBuffer(buf, Lib.BLACK);
        // The steep case is given bottom to top; at y = 1 the line is at x 5.25, giving the same
        // 191 and 63 split.
        lib.drawWuLine(buf, 6, 4, 5, 0, Lib.WHITE);
        assertEquals(Lib.WHITE, at(5, 0));
        assertEquals(191, lib.getRed(at(5, 1)));
        assertEquals(63, lib.getRed(at(6, 1)));

        lib.clearBuffer(buf, 0);
        // A vertical line has no fraction, so all five pixels from y 2 to 6 get the full colour.
        lib.drawWuLine(buf, 3, 6, 3, 2, R);
        assertEquals(5, count(R));
        assertEquals(R, at(3, 2));
    }

    @Test
    void wuPixelLightensItsBlockByWeights() {
        lib.clearBuffer(buf, Lib.BLACK);
        // y has no fraction, so nothing spills into row 4; only columns 2 and 3 of row 3 are
        // lightened.
        lib.setWuPixel(buf, 2.5f, 3f);
        assertEquals(lib.toColorSegment(21, 21, 21), at(2, 3));
        assertEquals(lib.toColorSegment(28, 28, 28), at(3, 3));
        assertEquals(Lib.BLACK, at(2, 4));
        // A point on the last column leaves (7, 0) black.
        lib.setWuPixel(buf, 7f, 0f);
        assertEquals(Lib.BLACK, at(7, 0));
    }

    @Test
    void fillTriangleFillsRowsAndClips() {
        // Rows 1 to 6 are 6, 5, 4, 3, 2 and 1 pixels wide, 21 in all; row 6 holds only x = 1.
        lib.fillTriangle(buf, 1, 1, 6, 1, 1, 6, R);
        assertEquals(21, count(R));
        assertEquals(R, at(6, 1));
        assertEquals(R, at(1, 6));
        assertEquals(0, at(2, 6));

        // A triangle far larger than the buffer is clipped to exactly its 64 pixels.
        lib.fillTriangle(buf, -10, -10, 30, -10, -10, 30, R);
        assertEquals(64, count(R));
    }

    @Test
    void gouraudTriangleInterpolatesCornerColours() {
        // Red is 0, 70 and 0 at the corners (0, 0), (7, 0) and (0, 7), so it rises by 10 for each
        // step in x: 30 at x = 3 and 60 at x = 6 on row 1.
        lib.fillGouraudTriangle(buf, 0, 0, 7, 0, 0, 7, 0, 0, 0, 70, 0, 0, 0, 0, 0);
        assertEquals(lib.toColorSegment(30, 0, 0), at(3, 0));
        assertEquals(lib.toColorSegment(70, 0, 0), at(7, 0));
        assertEquals(lib.toColorSegment(60, 0, 0), at(6, 1));
    }

    @Test
    void textureTriangleSamples256WideTexture() {
        int[] tex = texture();
        // The texture coordinates equal the screen coordinates, so pixel (x, y) reads tex[y * 256
        // + x].
        lib.fillTextureTriangle(buf, 0, 0, 7, 0, 0, 7, tex, 0, 0, 7, 0, 0, 7);
        assertEquals(tex[7], at(7, 0));
        assertEquals(tex[256 + 3], at(3, 1));
    }

    @Test
    void horLinesAdvancePastClippedPixels() {
        // Red climbs from 0 to 16 over x -4 to 4, which is 2 per pixel; the four clipped pixels
        // still advance it, so x = 0 starts at 8.
        lib.gouraudHorLine(buf, -4, 4, 2, 0, 0, 0, 16, 0, 0);
        assertEquals(8, lib.getRed(at(0, 2)));
        assertEquals(16, lib.getRed(at(4, 2)));

        int[] tex = texture();
        // u climbs from 0 to 16 in the same way, so x = 0 reads texel 8.
        lib.textureHorLine(buf, -4, 4, 3, tex, 0, 0, 16, 0);
        assertEquals(tex[8], at(0, 3));
        assertEquals(tex[16], at(4, 3));
    }

    /**
     * A 256 by 256 map in which each texel is opaque and carries its own index.
     */
    static int[] texture() {
        int[] tex = new int[256 * 256];
        for (int i = 0; i < tex.length; i++) {
            tex[i] = Lib.BLACK | i;
        }
        return tex;
    }

    @Test
    void coloursAndPalettes() {
        // Alpha is always set to 0xff; the get methods read one channel and ignore alpha.
        assertEquals(0xff010203, lib.toColorSegment(1, 2, 3));
        assertEquals(0xa1, lib.getRed(0x00a1b2c3));
        assertEquals(0xb2, lib.getGreen(0x00a1b2c3));
        assertEquals(0xc3, lib.getBlue(0x00a1b2c3));
        assertEquals(254, lib.getGrayValue(Lib.WHITE));
        assertEquals(0, lib.clipColor(-5));
        assertEquals(255, lib.clipColor(300));
        assertEquals(77, lib.clipColor(77));

        int[] pal = new int[6];
        // Entries 1 to 5 run from black to (200, 100, 40), so entry 3, halfway, is (100, 50, 20);
        // entry 0 is left untouched.
        lib.shadePalette(pal, 1, 5, 0, 0, 0, 200, 100, 40);
        assertEquals(0, pal[0]);
        assertEquals(Lib.BLACK, pal[1]);
        assertEquals(lib.toColorSegment(100, 50, 20), pal[3]);
        assertEquals(lib.toColorSegment(200, 100, 40), pal[5]);

        int[] r = new int[2];
        int[] g = new int[2];
        int[] b = new int[2];
        lib.stripPixels(new int[] { 0xff102030, 0xff405060 }, r, g, b);
        assertArrayEquals(new int[] { 0x10, 0x40 }, r);
        assertArrayEquals(new int[] { 0x20, 0x50 }, g);
        assertArrayEquals(new int[] { 0x30, 0x60 }, b);
    }

    @Test
    void grabPixelsReadsAnImage() {
        // The ARGB type keeps these opaque colours exactly, so grabPixels should return them
        // unchanged.
        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
        int[] colours = { R, Lib.WHITE, Lib.BLACK, 0xff123456 };
        image.setRGB(0, 0, 2, 2, colours, 0, 2);
        int[] pixels = new int[4];
        lib.grabPixels(image, pixels);
        assertArrayEquals(colours, pixels);
    }
}
