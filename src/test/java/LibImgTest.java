/*
 * Checks the LibImg image routines on a 4 by 4 target t: copying with clipping, with a transparent
 * colour and with opacity; block and bilinear scaling; additive drawing with channel clipping; a 3
 * by 3 filter; and grayscale conversion. gray builds a colour with equal channels, and filled
 * returns a new array cleared to one colour.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class LibImgTest
{
	final LibImg lib = new LibImg(4, 4);
	final int[] t = new int[16];

	int gray(int v)
	{
		return lib.toColorSegment(v, v, v);
	}

	int[] filled(int n, int color)
	{
		int[] a = new int[n];
		lib.clearBuffer(a, color);
		return a;
	}

	@Test
	void drawImagePlainTransparentAndWithOpacity()
	{
		// A 2 by 2 image placed at (3, 1) fits only in column 3: values 1 and 3 land at indices 7
		// and 11, and the part past the right edge is dropped rather than wrapped into the next
		// row.
		lib.drawImage(t, 4, 4, new int[] { 1, 2, 3, 4 }, 2, 2, 3, 1);
		assertEquals(1, t[7]);
		assertEquals(3, t[11]);
		assertEquals(0, t[8]);
		assertEquals(0, t[12]);

		lib.clearBuffer(t, 1);
		// The ninth argument is the transparent colour: source pixels equal to 9 leave the
		// underlying 1.
		lib.drawImage(t, 4, 4, new int[] { 5, 9, 7, 9 }, 2, 2, 0, 0, 9);
		assertArrayEquals(new int[] { 5, 1, 1, 1, 7, 1 }, java.util.Arrays.copyOf(t, 6));

		int[] src = filled(4, gray(200));
		lib.clearBuffer(t, gray(100));
		// Opacity 128 gives the midpoint of 100 and 200, which is 150. Opacity 300 behaves like
		// full strength, -1 leaves the target unchanged, and in the fourth call the whole source
		// equals the transparent colour, so nothing is drawn.
		lib.drawImage(t, 4, 4, src, 2, 2, 0, 0, 1, 128);
		lib.drawImage(t, 4, 4, src, 2, 2, 2, 0, 1, 300);
		lib.drawImage(t, 4, 4, src, 2, 2, 0, 2, 1, -1);
		lib.drawImage(t, 4, 4, src, 2, 2, 2, 2, gray(200), 256);
		assertEquals(gray(150), t[0]);
		assertEquals(gray(200), t[2]);
		assertEquals(gray(100), t[8]);
		assertEquals(gray(100), t[10]);
	}

	@Test
	void drawScaledImageDoublesSkipsAndBlends()
	{
		int[] src = { gray(10), gray(20), gray(30), gray(40) };
		// Doubling the size gives each source pixel a 2 by 2 block: index 5 (1, 1) takes gray 10,
		// index 6 (2, 1) takes gray 20, and index 15 takes gray 40.
		lib.drawScaledImage(t, 4, 4, src, 2, 2, 0, 0, 4, 4);
		assertEquals(gray(10), t[5]);
		assertEquals(gray(20), t[6]);
		assertEquals(gray(40), t[15]);

		lib.clearBuffer(t, 0);
		// The gray 20 block, columns 2 and 3 of rows 0 and 1, is skipped as transparent.
		lib.drawScaledImage(t, 4, 4, src, 2, 2, 0, 0, 4, 4, gray(20));
		assertEquals(gray(10), t[1]);
		assertEquals(0, t[2]);
		assertEquals(0, t[7]);

		lib.clearBuffer(t, gray(0));
		// Half opacity over black halves each channel: 10 becomes 5 and 40 becomes 20.
		lib.drawScaledImage(t, 4, 4, src, 2, 2, 0, 0, 4, 4, 1, 128);
		assertEquals(gray(5), t[0]);
		assertEquals(gray(20), t[15]);
	}

	@Test
	void bilinearScalingBlendsNeighbours()
	{
		int red = lib.toColorSegment(100, 0, 0);
		int[] src = { 0, red, 0, red, 0, red };
		// The source is 2 wide and 3 high with black left and red right in every row; index 1 lies
		// halfway between them, so red is 50.
		lib.drawBilinearScaledImage(t, 4, 4, src, 2, 3, 0, 0, 4, 4, 1, 256);
		assertEquals(lib.toColorSegment(50, 0, 0), t[1]);
		// the last source column blends with itself, not with the next row's first pixel
		assertEquals(red, t[2]);
		assertEquals(red, t[3]);

		// the last source row is blended by opacity too
		lib.clearBuffer(t, gray(100));
		// Half of 200 blended over 100 gives 150 in the bottom-left pixel.
		lib.drawBilinearScaledImage(t, 4, 4, filled(4, gray(200)), 2, 2, 0, 0, 4, 4, 1, 128);
		assertEquals(gray(150), t[12]);
	}

	@Test
	void addFormsAddAndClip()
	{
		lib.clearBuffer(t, lib.toColorSegment(200, 10, 0));
		// Adding gray 100 to (200, 10, 0) clips red at 255 and gives green 110 and blue 100.
		lib.addScaledImage(t, 4, 4, filled(4, gray(100)), 2, 2, 0, 0, 4, 4, 1);
		assertEquals(lib.toColorSegment(255, 110, 100), t[9]);

		int red = lib.toColorSegment(100, 0, 0);
		int[] src = { 0, red, 0, red, 0, red };
		lib.clearBuffer(t, gray(10));
		// Over gray 10 the halfway pixel adds 50 red, giving (60, 10, 10).
		lib.addBilinearScaledImage(t, 4, 4, src, 2, 3, 0, 0, 4, 4, 1);
		assertEquals(lib.toColorSegment(60, 10, 10), t[1]);
		// the last source column and row are added like the rest
		assertEquals(lib.toColorSegment(110, 10, 10), t[3]);
		assertEquals(lib.toColorSegment(110, 10, 10), t[15]);
	}

	@Test
	void filtersBlurAndGray()
	{
		// 4x3, the blur reads the unfiltered copy and leaves the border
		int[] r = filled(12, gray(0));
		r[5] = gray(90);
		// The divisor is 9 and all nine weights are 1: the lone 90 adds 90 / 9 = 10 to each inner
		// neighbour, and r[5] itself becomes 10 because its neighbours are 0 in the copy.
		lib.filter3x3(r, 4, 3, 9, 1, 1, 1, 1, 1, 1, 1, 1, 1);
		assertEquals(gray(10), r[5]);
		assertEquals(gray(10), r[6]);
		assertEquals(gray(0), r[4]);

		int[] gr = new int[4];
		// Pure red, green and blue give 76, 149 and 28, and white gives 254, the same value
		// getGrayValue returns for WHITE.
		lib.grayScale(new int[] { 255, 0, 0, 255 }, new int[] { 0, 255, 0, 255 },
				new int[] { 0, 0, 255, 255 }, gr);
		assertArrayEquals(new int[] { 76, 149, 28, 254 }, gr);
	}
}
