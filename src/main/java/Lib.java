import java.applet.Applet;
import java.awt.Image;
import java.awt.image.PixelGrabber;

/**
 * The pixel arrays are row-major with index y * width + x and packed ARGB colors; width and height
 * must match the buffer.
 */
public class Lib extends Applet {

    // Some color constants
    public static final int WHITE = 0xFFFFFFFF;
    public static final int BLACK = 0xFF000000;
    // The with and height of the viewport
    public int width;
    public int height;
    // The vertical and horizontal center of the viewport
    public int centerX;
    public int centerY;

    // The constructor creates a new graphic-library; you must pass its width and height
    public Lib(int width, int height) {

        this.width = width;
        this.height = height;

        // Integer division: width 321 gives centerX 160.
        centerX = width / 2;
        centerY = height / 2;
    }

    /**
     * Clears the buffer
     * Fills the whole buffer with one color.
     */
    public void clearBuffer(int[] pixels, int color) {

        // Erzeugt eine neue Pixelbelegung, bei der alle Pixel die uebergebene Farbe besitzen.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = color;
        }
    }

    /**
     * Checks and corrects the color-value to prevent an overflow
     */
    public int clipColor(int color) {

        // Clamps to 0..255 so blended or added channel values can be passed to toColorSegment
        // without spilling into another channel.
        if (color > 255) {
            color = 255;
        }
        if (color < 0) {
            color = 0;
        }

        return color;
    }

    /**
     * Draws a line in a buffer from x1 to y1 to x2 to y2
     * It uses the Bresenham-Algorithm.
     */
    public void drawLine(int[] pixels, int x1, int y1, int x2, int y2, int color) {

        int dx = x2 - x1;
        int dy = y2 - y1;

        // To which direction to draw
        int signum = 1;

        int x;
        int y;

        // Always come from left
        if (x1 <= x2) {
            x = x1;
            y = y1;

        } else {
            x = x2;
            y = y2;

        }

        // Conversion to positive numbers
        if (dy < 0) {
            // Starting from the left end, y must move by sign(dx)*sign(dy). For (5,0) to (0,5)
            // both flips apply, so drawing starts at (0,5) and y steps down.
            signum = -signum;
            dy = -dy;
        }

        // Conversion to positive numbers
        if (dx < 0) {
            signum = -signum;
            dx = -dx;
        }

        // Doubled deltas keep the decision variable in integers.
        int dy2 = dy << 1;
        int dx2 = dx << 1;
        int decisionVariable;

        // Steep lines step y every iteration; x only ever increases, which is why drawing starts
        // at the left end.
        if (dy >= dx) {
            decisionVariable = dx2 - dy;

            // Runs dy+1 times, so both endpoints are drawn; equal endpoints give one pixel.
            for (int i = 0; i <= dy; i++) {
                setPixel(pixels, x, y, color);
                if (decisionVariable > 0) {
                    x++;
                    decisionVariable -= dy2;
                }

                y += signum;
                decisionVariable += dx2;
            }

        } else {
            decisionVariable = dy2 - dx;

            for (int i = 0; i <= dx; i++) {

                setPixel(pixels, x, y, color);

                // Up or down?
                if (decisionVariable > 0) {
                    y = y + signum;
                    decisionVariable -= dx2;
                }

                x++;
                decisionVariable += dy2;
            }
        }
    }

    /**
     * Draws a line in a buffer from x1 to y1 to x2 to y2 using the Wu-Algorithm
     */
    public void drawWuLine(int[] pixels, int x1, int y1, int x2, int y2, int color) {

        int red = getRed(color);
        int green = getGreen(color);
        int blue = getBlue(color);

        int y;

        // Vertical line
        if (x1 == x2) {

            if (y1 < y2) {
                y = y1;
            } else {
                y = y2;
            }

            // A vertical line is drawn from the smaller y without blending, count+1 pixels.
            int count = Math.abs(y2 - y1);

            for (int i = 0; i <= count; i++) {

                setPixel(pixels, x1, y, toColorSegment(red, green, blue));

                y++;
            }

        } else {

            int x;

            if (x1 <= x2) {
                x = x1;
                y = y1;
            } else {
                x = x2;
                y = y2;
            }

            int countX = x2 - x1;
            int countY = y2 - y1;

            // Vertical lines are handled above, so countX is nonzero here.
            float dy = (float) countY / (float) countX;
            // startY is the intercept of y = startY + dy * x, so any column's y can be computed
            // directly.
            float startY = y - dy * x;
            int signum = 1;

            // Conversion to positive numbers
            if (countY < 0) {
                signum = -signum;
                countY = -countY;
            }

            // Conversion to positive numbers
            if (countX < 0) {
                signum = -signum;
                countX = -countX;
            }

            if (countY < countX) {

                for (int i = 0; i <= countX; i++) {
                    float pos = startY + dy * x;
                    int yInt = (int) pos;
                    // u is the fraction below row yInt. At pos 10.25 row 10 gets 75% of the line
                    // color and row 11 gets 25%.
                    float u = pos - yInt;
                    float v = 1f - u;

                    // Vordergrundfarben gewichten
                    int off = yInt * width + x;

                    // Both the pixel and the one below it must lie inside the array before either
                    // is read.
                    if (off >= 0 && off < pixels.length) {
                        if (off + width >= 0 && off + width < pixels.length) {
                            int c1 = pixels[off];
                            int r1 = getRed(c1);
                            int g1 = getGreen(c1);
                            int b1 = getBlue(c1);

                            // Moves the existing channel toward the line color by weight v.
                            int color1 = toColorSegment(clipColor((int) (r1 + v * (red - r1))), clipColor((int) (g1 + v * (green - g1))), clipColor((int) (b1 + v * (blue - b1))));

                            int c2 = pixels[off + width];
                            int r2 = getRed(c2);
                            int g2 = getGreen(c2);
                            int b2 = getBlue(c2);

                            int color2 = toColorSegment(clipColor((int) (r2 + u * (red - r2))), clipColor((int) (g2 + u * (green - g2))), clipColor((int) (b2 + u * (blue - b2))));

                            setPixel(pixels, x, yInt, color1);
                            setPixel(pixels, x, yInt + 1, color2);
                        }
                    }

                    x++;
                }

            } else {
                for (int i = 0; i <= countY; i++) {

                    // Inverts the line equation to get x for this row; dy is nonzero here because
                    // countY >= countX > 0.
                    float pos = (y - startY) / dy;
                    int xInt = (int) pos;
                    float u = pos - xInt;
                    float v = 1.0f - u;

                    // Vordergrundfarben gewichten
                    int off = y * width + xInt;

                    if (off >= 0 && off < pixels.length) {
                        if (off + 1 >= 0 && off + 1 < pixels.length) {
                            int c1 = pixels[off];
                            int r1 = getRed(c1);
                            int g1 = getGreen(c1);
                            int b1 = getBlue(c1);

                            int color1 = toColorSegment(clipColor((int) (r1 + v * (red - r1))), clipColor((int) (g1 + v * (green - g1))), clipColor((int) (b1 + v * (blue - b1))));

                            int c2 = pixels[off + 1];
                            int r2 = getRed(c2);
                            int g2 = getGreen(c2);
                            int b2 = getBlue(c2);

                            int color2 = toColorSegment(clipColor((int) (r2 + u * (red - r2))), clipColor((int) (g2 + u * (green - g2))), clipColor((int) (b2 + u * (blue - b2))));

                            setPixel(pixels, xInt, y, color1);
                            setPixel(pixels, xInt + 1, y, color2);
                        }
                    }

                    y += signum;
                }
            }
        }
    }

    /**
     * Draws a filled triangle whose colors are interpolated between the three corners
     */
    public void fillGouraudTriangle(int[] pixels, int x1, int y1, int x2, int y2, int x3, int y3, int r1, int g1, int b1, int r2, int g2, int b2, int r3, int g3, int b3) {

        int y;

        int[] dxy = new int[3];
        int[] dyy = new int[3];
        int[] drr = new int[3];
        int[] dgg = new int[3];
        int[] dbb = new int[3];
        float[] dx = new float[3];
        float[] dr = new float[3];
        float[] dg = new float[3];
        float[] db = new float[3];
        float xs;
        float rs;
        float gs;
        float bs;
        float xe;
        float re;
        float ge;
        float be;

        // Three compare-and-swaps sort the corners so y1 <= y2 <= y3. Each corner's x and color
        // move with its y.
        if (y1 > y2) {
            y = y1;
            y1 = y2;
            y2 = y;
            y = x1;
            x1 = x2;
            x2 = y;
            y = r1;
            r1 = r2;
            r2 = y;
            y = g1;
            g1 = g2;
            g2 = y;
            y = b1;
            b1 = b2;
            b2 = y;
        }

        if (y2 > y3) {
            y = y2;
            y2 = y3;
            y3 = y;
            y = x2;
            x2 = x3;
            x3 = y;
            y = r2;
            r2 = r3;
            r3 = y;
            y = g2;
            g2 = g3;
            g3 = y;
            y = b2;
            b2 = b3;
            b3 = y;
        }

        if (y1 > y2) {
            y = y1;
            y1 = y2;
            y2 = y;
            y = x1;
            x1 = x2;
            x2 = y;
            y = r1;
            r1 = r2;
            r2 = y;
            y = g1;
            g1 = g2;
            g2 = y;
            y = b1;
            b1 = b2;
            b2 = y;
        }

        // Edge 0 runs from corner 1 to 2, edge 1 from 2 to 3, and edge 2 from 3 back to 1,
        // spanning the full height.
        dxy[0] = x2 - x1;
        dyy[0] = y2 - y1;
        dxy[1] = x3 - x2;
        dyy[1] = y3 - y2;
        dxy[2] = x1 - x3;
        dyy[2] = y1 - y3;

        drr[0] = r2 - r1;
        drr[1] = r3 - r2;
        drr[2] = r1 - r3;
        dgg[0] = g2 - g1;
        dgg[1] = g3 - g2;
        dgg[2] = g1 - g3;
        dbb[0] = b2 - b1;
        dbb[1] = b3 - b2;
        dbb[2] = b1 - b3;

        // calculate steps
        for (int i = 0; i < 3; i++) {
            // A horizontal edge gets a zero step to avoid dividing by zero. Its half-loop then
            // covers no rows.
            if (dyy[i] != 0) {

                dx[i] = (float) (dxy[i]) / (float) (dyy[i]);
                dr[i] = (float) (drr[i]) / (float) (dyy[i]);
                dg[i] = (float) (dgg[i]) / (float) (dyy[i]);
                db[i] = (float) (dbb[i]) / (float) (dyy[i]);

            } else {
                dx[i] = 0;
                dr[i] = 0;
                dg[i] = 0;
                db[i] = 0;
            }
        }

        // The upper part
        xs = x1;
        xe = x1;
        rs = r1;
        re = r1;
        gs = g1;
        ge = g1;
        bs = b1;
        be = b1;

        // Rows y1 to y2-1 are drawn between edge 0 and the long edge 2.
        for (y = y1; y < y2; y++, xs += dx[0], xe += dx[2], rs += dr[0], re += dr[2], gs += dg[0], ge += dg[2], bs += db[0], be += db[2]) {

            gouraudHorLine(pixels, (int) xs, (int) xe, y, (int) rs, (int) gs, (int) bs, (int) re, (int) ge, (int) be);
        }

        // The lower part of the triangle
        xs = x2;
        rs = r2;
        gs = g2;
        bs = b2;

        for (y = y2; y <= y3; y++, xs += dx[1], xe += dx[2], rs += dr[1], re += dr[2], gs += dg[1], ge += dg[2], bs += db[1], be += db[2]) {

            gouraudHorLine(pixels, (int) xs, (int) xe, y, (int) rs, (int) gs, (int) bs, (int) re, (int) ge, (int) be);
        }
    }

    /**
     * Draws a triangle mapped with a 256 pixel wide texture
     */
    public void fillTextureTriangle(int[] pixels, int x1, int y1, int x2, int y2, int x3, int y3, int[] texture, int u1, int v1, int u2, int v2, int u3, int v3) {

        int y;

        int[] dxy = new int[3];
        int[] dyy = new int[3];
        int[] duu = new int[3];
        int[] dvv = new int[3];
        float[] dx = new float[3];
        float[] du = new float[3];
        float[] dv = new float[3];
        float xs;
        float us;
        float vs;
        float xe;
        float ue;
        float ve;

        // Same y-sort as the Gouraud fill, carrying x and the texture coordinates.
        if (y1 > y2) {
            y = y1;
            y1 = y2;
            y2 = y;
            y = x1;
            x1 = x2;
            x2 = y;
            y = u1;
            u1 = u2;
            u2 = y;
            y = v1;
            v1 = v2;
            v2 = y;
        }

        if (y2 > y3) {
            y = y2;
            y2 = y3;
            y3 = y;
            y = x2;
            x2 = x3;
            x3 = y;
            y = u2;
            u2 = u3;
            u3 = y;
            y = v2;
            v2 = v3;
            v3 = y;
        }

        if (y1 > y2) {
            y = y1;
            y1 = y2;
            y2 = y;
            y = x1;
            x1 = x2;
            x2 = y;
            y = u1;
            u1 = u2;
            u2 = y;
            y = v1;
            v1 = v2;
            v2 = y;
        }

        dxy[0] = x2 - x1;
        dyy[0] = y2 - y1;
        dxy[1] = x3 - x2;
        dyy[1] = y3 - y2;
        dxy[2] = x1 - x3;
        dyy[2] = y1 - y3;

        duu[0] = u2 - u1;
        dvv[0] = v2 - v1;
        duu[1] = u3 - u2;
        dvv[1] = v3 - v2;
        duu[2] = u1 - u3;
        dvv[2] = v1 - v3;

        //calculate steps
        for (int i = 0; i < 3; i++) {
            if (dyy[i] != 0) {
                dx[i] = (float) (dxy[i]) / (float) (dyy[i]);
                du[i] = (float) (duu[i]) / (float) (dyy[i]);
                dv[i] = (float) (dvv[i]) / (float) (dyy[i]);
            } else {
                dx[i] = 0;
                du[i] = 0;
                dv[i] = 0;
            }
        }

        // Upper part of the triangle
        xs = x1;
        xe = x1;
        us = u1;
        ue = u1;
        vs = v1;
        ve = v1;

        for (y = y1; y < y2; y++, xs += dx[0], xe += dx[2], us += du[0], ue += du[2], vs += dv[0], ve += dv[2]) {
            textureHorLine(pixels, (int) xs, (int) xe, y, texture, (int) us, (int) vs, (int) ue, (int) ve);
        }

        // bottom part of the triangle
        xs = x2;
        us = u2;
        vs = v2;

        // Texture coordinates are truncated per span; the caller keeps them within the texture.
        for (y = y2; y <= y3; y++, xs += dx[1], xe += dx[2], us += du[1], ue += du[2], vs += dv[1], ve += dv[2]) {
            textureHorLine(pixels, (int) xs, (int) xe, y, texture, (int) us, (int) vs, (int) ue, (int) ve);
        }
    }

    /**
     * Draws a plain filled triangle
     * It uses a simple form of the Scan-line-conversion-algorithm.
     * It is not the fastest because it checks also the y-coordinates outside the triangle.
     */
    public void fillTriangle(int[] pixels, int x1, int y1, int x2, int y2, int x3, int y3, int color) {

        int y;  // Swap and loop variable

        int[] dxy = new int[3];
        int[] dy = new int[3];
        float[] dx = new float[3];
        float xs;
        float xe;

        // A small bubble sort
        if (y1 > y2) {
            y = y1;
            y1 = y2;
            y2 = y;
            y = x1;
            x1 = x2;
            x2 = y;
        }
        if (y2 > y3) {
            y = y2;
            y2 = y3;
            y3 = y;
            y = x2;
            x2 = x3;
            x3 = y;
        }
        if (y1 > y2) {
            y = y1;
            y1 = y2;
            y2 = y;
            y = x1;
            x1 = x2;
            x2 = y;
        }

        dxy[0] = x2 - x1;
        dy[0] = y2 - y1;
        dxy[1] = x3 - x2;
        dy[1] = y3 - y2;
        dxy[2] = x1 - x3;
        dy[2] = y1 - y3;

        // Calculate the steps
        for (int i = 0; i < 3; i++) {
            if (dy[i] != 0) {
                dx[i] = (float) (dxy[i]) / (float) (dy[i]);

            } else {
                dx[i] = 0;
            }
        }

        // The upper part of the triangle
        xs = x1;
        xe = x1;

        // Draw all the lines
        for (y = y1; y < y2; y++, xs += dx[0], xe += dx[2]) {

            horLine(pixels, (int) xs, (int) xe, y, color);
        }

        // The lower part of the triangle
        xs = x2;

        // Draw all the lines
        for (y = y2; y <= y3; y++, xs += dx[1], xe += dx[2]) {

            horLine(pixels, (int) xs, (int) xe, y, color);
        }
    }

    /**
     * Extracts the blue component of a color
     */
    public int getBlue(int color) {
        return color & 0xFF;
    }

    /**
     * Extracts the gray value of a color
     */
    public int getGrayValue(int color) {
        // The weights sum to 254/255, so full white gives about 254 rather than 255.
        return (int) (((color >> 16) & 0xFF) * 0.2980392157 + ((color >> 8) & 0xFF) * 0.5882352941 + (0xFF & color) * 0.1098039216);
    }

    /**
     * Extracts the green component of a color
     */
    public int getGreen(int color) {
        return (color >> 8) & 0xFF;
    }

    /**
     * Extracts the red component of a color
     */
    public int getRed(int color) {
        return (color >> 16) & 0xFF;
    }

    /**
     * Draw a horizontal line in a buffer from x1 to y to x2 to y
     * It is used in the GouraudTriangle-method
     */
    public void gouraudHorLine(int[] pixels, int x1, int x2, int y, int r1, int g1, int b1, int r2, int g2, int b2) {

        int temp;

        if (y > height || y < 0) {
            return;
        }

        // Right order
        if (x1 > x2) {
            temp = x1;
            x1 = x2;
            x2 = temp;
            temp = r1;
            r1 = r2;
            r2 = temp;
            temp = g1;
            g1 = g2;
            g2 = temp;
            temp = b1;
            b1 = b2;
            b2 = temp;
        }

        // dx is taken before clipping, so the gradient spans the whole unclipped line.
        int dx = x2 - x1;
        float dr;
        float dg;
        float db;
        int clipPixel = 0;

        // Clipping with x
        if (x1 < 0) {
            // clipPixel counts pixels cut off on the left, and the start color is advanced that
            // many steps. With x1=-4 and dr=2, r starts at r1+8.
            clipPixel = -x1;
            x1 = 0;

        } else if (x1 > width) {
            return;
        }

        // Clipping with x
        if (x2 < 0) {
            return;

        } else if (x2 > width) {
            x2 = width;
        }

        // Calculate the increasers
        if (dx == 0) {
            dr = 0;
            dg = 0;
            db = 0;

        } else {
            dr = (float) (r2 - r1) / (float) (dx);
            dg = (float) (g2 - g1) / (float) (dx);
            db = (float) (b2 - b1) / (float) (dx);

        }

        float r = r1 + clipPixel * dr;
        float g = g1 + clipPixel * dg;
        float b = b1 + clipPixel * db;

        // Draw all the pixels
        for (int i = x1; i <= x2; i++) {

            setPixel(pixels, i, y, toColorSegment((int) r, (int) g, (int) b));

            r += dr;
            g += dg;
            b += db;
        }
    }

    /**
     * Extracts all pixels from an image through a PixelGrabber
     */
    public void grabPixels(Image image, int[] pixels) {

        int width = image.getWidth(this);
        int height = image.getHeight(this);
        // The buffer must hold at least width*height ints of the image. These locals shadow the
        // viewport fields.
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);

        try {

            // Read the destination image
            grabber.grabPixels();

        } catch (Exception e) {
        }
    }

    /**
     * Draws a horizontal line in a buffer from x1 to y to x2 to y
     * It is used in the fillTriangle-method
     */
    public void horLine(int[] pixels, int x1, int x2, int y, int color) {
        if (y > height || y < 0) {
            return;
        }

        // Right direction!
        if (x1 > x2) {
            int temporary = x1;
            x1 = x2;
            x2 = temporary;
        }

        // With x-clipping
        if (x1 < 0) {
            x1 = 0;

        } else if (x1 > width) {
            return;
        }

        // With x-clipping
        if (x2 < 0) {
            return;

        } else if (x2 > width) {
            x2 = width;
        }

        // Draw all pixels
        for (int i = x1; i <= x2; i++) {

            setPixel(pixels, i, y, color);
        }
    }

    /**
     * Puts a color with the given RGB-values into the color palette at position "index"
     */
    public void setPaletteColor(int[] pixels, int index, int r, int g, int b) {
        // Channel values must already be in 0..255, as in toColorSegment.
        pixels[index] = 0xff000000 | r << 16 | g << 8 | b;
    }

    /**
     * Draws one pixel in the buffer
     */
    public void setPixel(int[] pixels, int x, int y, int color) {
        if (x < 0 || x >= width) {
            return;
        }
        if (y < 0 || y >= height) {
            return;
        }

        // Callers pass off-screen coordinates freely. This x and y check is what keeps line and
        // triangle writes inside the buffer.
        pixels[width * y + x] = color;
    }

    /**
     * Draws a anti-aliased pixel into a buffer using the Wu-Algorithm
     */
    public void setWuPixel(int[] pixels, float x, float y) {

        // Both the pixel and its right and lower neighbours are written, so the last column and
        // row are excluded.
        if (x < 0 || x >= width - 1) {
            return;
        }
        if (y < 0 || y >= height - 1) {
            return;
        }

        int fixedPointX;
        int fixedPointY;
        int x1;
        int x2;
        int y1;
        int y2;
        int u;
        int v;
        int color1;
        int red1;
        int green1;
        int blue1;
        int color2;
        int red2;
        int green2;
        int blue2;

        // Three fractional bits give eight subpixel steps; x=2.6 gives 20, so x1=2 and u=4.
        fixedPointX = (int) (x * 8);
        fixedPointY = (int) (y * 8);

        x1 = fixedPointX >> 3;
        y1 = fixedPointY >> 3;

        x2 = x1 + 1;
        y2 = y1 + 1;

        u = fixedPointX & 7;
        v = fixedPointY & 7;

        // The four weights split the subpixel position over the 2x2 block, each in 0..49. They are
        // added to every channel, so pixels lighten rather than blend toward a color. With u=4,
        // v=0: w1=21, w2=28, w3=w4=0.
        int w1 = (7 - u) * (7 - v);
        int w2 = (7 - v) * u;
        int w3 = (7 - u) * v;
        int w4 = u * v;

        // Pixel1
        int off1 = y1 * width + x1;
        color1 = pixels[off1];
        red1 = getRed(color1);
        green1 = getGreen(color1);
        blue1 = getBlue(color1);

        pixels[off1] = toColorSegment(clipColor(red1 + w1), clipColor(green1 + w1), clipColor(blue1 + w1));

        // Pixel2
        int off2 = y1 * width + x2;
        color1 = pixels[off2];
        red1 = getRed(color1);
        green1 = getGreen(color1);
        blue1 = getBlue(color1);

        pixels[off2] = toColorSegment(clipColor(red1 + w2), clipColor(green1 + w2), clipColor(blue1 + w2));

        // Pixel3
        int off3 = y2 * width + x1;
        color2 = pixels[off3];
        red2 = getRed(color2);
        green2 = getGreen(color2);
        blue2 = getBlue(color2);

        pixels[off3] = toColorSegment(clipColor(red2 + w3), clipColor(green2 + w3), clipColor(blue2 + w3));

        // Pixel4
        int off4 = y2 * width + x2;
        color2 = pixels[off4];
        red2 = getRed(color2);
        green2 = getGreen(color2);
        blue2 = getBlue(color2);

        pixels[off4] = toColorSegment(clipColor(red2 + w4), clipColor(green2 + w4), clipColor(blue2 + w4));
    }

    /**
     * Generates a color ramp into a color palette from one given color to another.
     */
    public void shadePalette(int[] pixels, int startIndex, int endIndex, int red1, int green1, int blue1, int red2, int green2, int blue2) {

        // count number of colors
        int range = endIndex - startIndex;
        float tmp;

        // Fills range+1 entries, both ends included. If startIndex equals endIndex, the one entry
        // takes the first color.
        for (int i = 0; i <= range; i++) {

            // blend color
            tmp = range == 0 ? 0 : (float) i / (float) range;
            setPaletteColor(pixels, startIndex + i, (int) (red1 + (red2 - red1) * tmp), (int) (green1 + (green2 - green1) * tmp), (int) (blue1 + (blue2 - blue1) * tmp));
        }
    }

    /**
     * Splits an array with pixels and writes the values in three arrays
     * This is helpful for preparing the texture-mapping
     */
    public void stripPixels(int[] source, int[] reds, int[] greens, int[] blues) {

        // Extracts 3 new arrays for red,green and blue
        for (int i = 0; i < source.length; i++) {
            reds[i] = (source[i] >> 16) & 0xFF;
            greens[i] = (source[i] >> 8) & 0xFF;
            blues[i] = 0xFF & source[i];
        }
    }

    /**
     * Draws a textured horizontal line in a buffer from x1 to y to x2 to y
     * It is used in the fillTextureTriangle-method
     */
    public void textureHorLine(int[] pixels, int x1, int x2, int y, int[] texture, int u1, int v1, int u2, int v2) {

        int temporary;

        // Only draw visible lines!
        if (y > height || y < 0) {
            return;
        }

        // right order
        if (x1 > x2) {
            temporary = x1;
            x1 = x2;
            x2 = temporary;
            temporary = u1;
            u1 = u2;
            u2 = temporary;
            temporary = v1;
            v1 = v2;
            v2 = temporary;
        }

        int dx = x2 - x1;
        int clipPixel = 0;

        float du;
        float dv;

        // x-Clipping
        if (x1 < 0) {
            // clipPixel advances u and v past the cut-off pixels, so the visible part samples the
            // same texels.
            clipPixel = -x1;
            x1 = 0;

        } else if (x1 > width) {
            return;
        }

        // x-Clipping
        if (x2 < 0) {
            return;
        }
        if (x2 > width) {
            x2 = width;
        }

        // Calculate the increasers
        if (dx == 0) {
            du = 0;
            dv = 0;
        } else {
            du = (float) (u2 - u1) / (float) (dx);
            dv = (float) (v2 - v1) / (float) (dx);
        }

        float u = u1 + clipPixel * du;
        float v = v1 + clipPixel * dv;

        // setting alle the Pixles
        for (int i = x1; i <= x2; i++) {

            // The texture is read as rows of 256 texels; (int) v * 256 + (int) u must index inside
            // the texture array.
            setPixel(pixels, i, y, texture[(int) v * 256 + (int) u]);

            u += du;
            v += dv;
        }
    }

    /**
     * Fuigt die drei RGB-Werte zusammen und gibt sie zurueck
     */
    public int toColorSegment(int red, int green, int blue) {
        // Channels are shifted and combined without masking, so each must lie in 0..255; 256 would
        // set a bit in the next channel. Alpha is always opaque.
        return 0xFF000000 | red << 16 | green << 8 | blue;
    }
}
