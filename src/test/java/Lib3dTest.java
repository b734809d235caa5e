/*
 * Checks the Lib3d renderer on a 64 by 48 buffer: projection of points, pixel plotting, face
 * visibility and normals, and outline, flat, Wu, Gouraud, environment-mapped and textured drawing
 * of a single triangle. JUnit builds a fresh instance for each test, so the buffer s, the face and
 * the object start unchanged every time. Each test draws into s and reads single pixels back
 * through at, or counts non-zero pixels with painted.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public
class Lib3dTest {
	/**
	 * The red channel here is 200, so a light that scales colour by 0.5 gives red 100 in the
	 * shading tests.
	 */
	static final int RED = 0xffc80000;
	static final int OUTLINE = 0xff0000ff;
	// centerX 32, centerY 24: a point (x, y, 0) lands at (32 + x / 8, 24 + y / 8)
	final Lib3d lib = new Lib3d (64, 48);
	/**
	 * Row-major, 64 ints per row, starting all zero, so any non-zero entry is something drawn.
	 */
	final int [] s = new int [64 * 48];
	// a face turned to the viewer, on screen (22, 14), (22, 34), (42, 14); normal (0, 0, 1)
	final Point3d a = new Point3d (-80, -80, 0);
	final Point3d b = new Point3d (-80, 80, 0);
	final Point3d c = new Point3d (80, -80, 0);
	final Face face = new Face (a, b, c, RED);
	final Obj obj = new Obj (new Point3d [] {a, b, c}, new Face [] {face});
	/**
	 * Each texel holds its own index in its low bits, so a drawn pixel shows which texel was read.
	 */
	final int [] map = LibTest.texture ();

	int at (int x, int y) {
		return s [y * 64 + x];
	}

	int painted () {
		int n = 0;
		for (int p : s)
			if (p != 0) n++;
		return n;
	}

	@Test
	void projectsPointsAndFaces () {
		// At z 256 the distance from the centre is halved: 32 + 16 = 48 instead of 64.
		assertEquals (64, lib.getScreenX (new Point3d (256, 0, 0)));
		assertEquals (48, lib.getScreenX (new Point3d (256, 0, 256)));
		assertEquals (56, lib.getScreenY (new Point3d (0, 256, 0)));

		// (16, 8, 0) lands at (32 + 2, 24 + 1).
		lib.setPixel (s, new Point3d (16, 8, 0), RED);
		assertEquals (RED, at (34, 25));
		// Points at z -255 and -300 change nothing, so only the pixel set above is counted.
		lib.setPixel (s, new Point3d (0, 0, -255), RED);
		lib.setWuPixel (s, new Point3d (0, 0, -300));
		assertEquals (1, painted ());
		// On the zeroed buffer, a Wu pixel exactly on the centre turns (32, 24) gray 49.
		lib.setWuPixel (s, new Point3d (0, 0, 0));
		assertEquals (lib.toColorSegment (49, 49, 49), at (32, 24));

		assertTrue (lib.faceIsVisible (0, 0, 0, 10, 10, 0));
		assertFalse (lib.faceIsVisible (0, 0, 10, 0, 0, 10));
		// The normal is not scaled to length 1: the edges a to b and a to c are each 160 long,
		// giving 160 times 160.
		ObjTest.assertPoint (0, 0, 25600, lib.getFaceNormal (face));
	}

	@Test
	void skipsFacesTurnedAwayOrBehindTheNearPlane () {
		Point3d light = new Point3d (0, 0, -1);
		// Swapping b and c reverses the winding, so the face points away and nothing is filled.
		lib.fillFace (s, new Face (a, c, b, RED), light, 0, 0);
		// The third corner at z -255 is enough to drop the whole face.
		lib.fillFace (s, new Face (a, b, new Point3d (80, -80, -255), RED), light, 0, 0);
		lib.drawFace (s, new Face (a, c, b, RED), OUTLINE);
		assertEquals (0, painted ());
	}

	@Test
	void drawsOutlines () {
		// With one colour only the edges are drawn: (22, 20) lies on the edge x = 22, the inside
		// point (25, 17) stays empty.
		lib.drawObject (s, obj, OUTLINE);
		assertEquals (OUTLINE, at (22, 20));
		assertEquals (0, at (25, 17));

		lib.drawObject (s, obj, OUTLINE, RED);
		assertEquals (RED, at (25, 17));

		lib.clearBuffer (s, 0);
		// The last two arguments move the drawing 5 right and 3 down, so (22, 20) becomes (27, 23)
		// and (25, 17) becomes (30, 20).
		lib.drawObject (s, obj, OUTLINE, RED, 5, 3);
		assertEquals (OUTLINE, at (27, 23));
		assertEquals (RED, at (30, 20));
		assertEquals (0, at (22, 20));
	}

	@Test
	void flatLightShadesByColourTimesMinusDp () {
		// The light is opposite the normal (0, 0, 1) at strength 0.5, so red 200 becomes 100
		// inside and on the edge alike.
		lib.fillObject (s, obj, new Point3d (0, 0, -0.5));
		assertEquals (lib.toColorSegment (100, 0, 0), at (25, 17));
		assertEquals (lib.toColorSegment (100, 0, 0), at (22, 20));
		// A light along the normal gives a positive product and the face turns black.
		lib.fillFace (s, face, new Point3d (0, 0, 1), 0, 0);
		assertEquals (Lib.BLACK, at (25, 17));

		lib.clearBuffer (s, 0);
		// Full-strength light keeps red 200, which is RED itself; the edges get the outline
		// colour.
		lib.fillWuObject (s, obj, new Point3d (0, 0, -1), OUTLINE, 5, 3);
		assertEquals (RED, at (30, 20));
		assertEquals (OUTLINE, at (27, 23));
	}

	@Test
	void gouraudAddsSpotlightBelowMinus08 () {
		// At full strength the product is -1, which is below -0.8, so 51 is added on top: 200 + 51
		// red and 51 green and blue.
		lib.gouraudObject (s, obj, new Point3d (0, 0, -1));
		assertEquals (lib.toColorSegment (251, 51, 51), at (25, 17));

		// Normals of length 0.5 give a product of -0.5, which is not below -0.8, so there is no
		// spotlight and red is 200 times 0.5.
		Point3d n = new Point3d (0, 0, 0.5);
		lib.gouraudFace (s, face, n, n, n, new Point3d (0, 0, -1));
		assertEquals (lib.toColorSegment (100, 0, 0), at (25, 17));
	}

	@Test
	void envmapTakesCoordinatesFromNormalMinusCamera () {
		// With the camera at the origin the pixel comes from row 128, column 128 of the 256-wide
		// map.
		lib.envmapObject (s, obj, new Point3d (0, 0, 0), map);
		assertEquals (map [128 * 256 + 128], at (25, 17));

		// Moving the camera 0.5 along x moves the column from 128 to 64.
		lib.envmapObject (s, obj, new Point3d (0.5, 0, 0), map, 5, 3);
		assertEquals (map [128 * 256 + 64], at (30, 20));
	}

	@Test
	void textureReadsFaceUAndV () {
		// All three corners share one (u, v), so every pixel of the face reads texel row 20,
		// column 10.
		face.u = new int [] {10, 10, 10};
		face.v = new int [] {20, 20, 20};
		lib.textureObject (s, obj, map);
		assertEquals (map [20 * 256 + 10], at (25, 17));
	}
}
