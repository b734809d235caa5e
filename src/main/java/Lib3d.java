/**
 * Projects and rasterizes triangle meshes onto an int pixel buffer, adding 3D drawing to the
 * inherited Lib routines. Each face method projects its three points with the same perspective
 * divide, screen = centerX + centerX * coord / (z + 256). It skips faces with any point at z <=
 * -255 and culls by screen-space winding through faceIsVisible. It then hands integer coordinates
 * to an inherited line, flat, Gouraud or texture fill. Each object method calls sortFaces on the
 * Obj before looping over its faces, most of them indexing through faceTable, so drawing follows
 * that table's order.
 */
public
class Lib3d extends Lib {
	public
	Lib3d (int screenX, int screenY) {
		super (screenX, screenY);
	}

	public
	void drawFace (int [] screen, Face f, int color) {
		// A depth at or below -255 makes z + 256 at most 1, so at -256 and beyond the divide hits
		// zero or flips sign; the whole face is skipped instead.
		if (f.point [0].z <= -255.0 || f.point [1].z <= -255.0 || f.point [2].z <= -255.0)
			return;
		// Reciprocal depth factors, e.g. centerX 160, x 64, z 0 gives 160 + 160 * 64 / 256 = 200.
		double fz1 = 1.0 / (f.point [0].z + 256.0);
		double fz2 = 1.0 / (f.point [1].z + 256.0);
		double fz3 = 1.0 / (f.point [2].z + 256.0);
		// Projection here is only for culling; drawWuLine(Point3d) below reprojects each edge
		// itself, with no screen shift.
		if (!faceIsVisible (
			(int) (centerX + centerX * f.point [0].x * fz1),
			(int) (centerY + centerX * f.point [0].y * fz1),
			(int) (centerX + centerX * f.point [1].x * fz2),
			(int) (centerY + centerX * f.point [1].y * fz2),
			(int) (centerX + centerX * f.point [2].x * fz3),
			(int) (centerY + centerX * f.point [2].y * fz3))
		) return;
		drawWuLine (screen, f.point [0], f.point [1], color);
		drawWuLine (screen, f.point [1], f.point [2], color);
		drawWuLine (screen, f.point [2], f.point [0], color);
	}

	/**
	 * The fill is drawn before the outline, so the edge lines stay on top of it; screenCenter and
	 * offset shift the whole face.
	 */
	public
	void drawFace (int [] screen, Face f, int color, int fillColor,
		int screenCenter, int offset) {
		if (f.point [0].z <= -255.0 || f.point [1].z <= -255.0 || f.point [2].z <= -255.0)
			return;
		double fz1 = 1.0 / (f.point [0].z + 256.0);
		double fz2 = 1.0 / (f.point [1].z + 256.0);
		double fz3 = 1.0 / (f.point [2].z + 256.0);
		int x1 = (int) (centerX + centerX * f.point [0].x * fz1);
		int y1 = (int) (centerY + centerX * f.point [0].y * fz1);
		int x2 = (int) (centerX + centerX * f.point [1].x * fz2);
		int y2 = (int) (centerY + centerX * f.point [1].y * fz2);
		int x3 = (int) (centerX + centerX * f.point [2].x * fz3);
		int y3 = (int) (centerY + centerX * f.point [2].y * fz3);
		if (!faceIsVisible (x1, y1, x2, y2, x3, y3))
			return;
		// Culling used the unshifted coordinates; a pure translation cannot change the winding
		// sign, so shifting afterwards is equivalent.
		fillTriangle (screen, x1 + screenCenter, y1 + offset,
			x2 + screenCenter, y2 + offset, x3 + screenCenter, 
			y3 + offset, fillColor);
		drawWuLine (screen, x1 + screenCenter, y1 + offset, 
			x2 + screenCenter, y2 + offset, color);
		drawWuLine (screen, x2 + screenCenter, y2 + offset, 
			x3 + screenCenter, y3 + offset, color);
		drawWuLine (screen, x3 + screenCenter, y3 + offset, 
			x1 + screenCenter, y1 + offset, color);
	}

	public
	void drawObject (int [] screen, Obj b, int color) {
		// After sorting, faces are drawn in b.f index order, not through faceTable as the other
		// object methods do.
		b.sortFaces ();
		for (int i = 0; i < b.numFaces; i++)
			drawFace (screen, b.f [i], color);
	}

	public
	void drawObject (int [] screen, Obj b, int color, int fillColor) {
		// Zero shift keeps the face at its projected position.
		drawObject (screen, b, color, fillColor, 0, 0);
	}

	public
	void drawObject (int [] screen, Obj b, int color, int fillColor, 
		int screenCenter, int offset) {
		b.sortFaces ();
		for (int i = 0; i < b.numFaces; i++)
			drawFace (screen, b.f [b.faceTable [i]], color, fillColor,
				screenCenter, offset);
	}

	public
	void drawWuLine (int [] screen, Point3d a, Point3d b, int color) {
		// No depth guard here, so callers must already have rejected z <= -255, as drawFace does.
		double fz = 1.0 / (a.z + 256.0);
		double fz2 = 1.0 / (b.z + 256.0);
		drawWuLine (screen, (int) (centerX + centerX * a.x * fz) , 
			(int) (centerY + centerX * a.y * fz), 
			(int) (centerX + centerX * b.x * fz2) , 
			(int) (centerY + centerX * b.y * fz2), color);
	}

	/**
	 * n1 to n3 are the vertex normals and n4 is the camera point; each normal's x and y offset
	 * from it becomes a lookup coordinate into map.
	 */
	public
	void envmapFace (int [] screen, Face f, Point3d n1, Point3d n2, 
		Point3d n3, Point3d n4, int [] map, int center, int offset) {
		if (f.point [0].z <= -255.0 || f.point [1].z <= -255.0 || f.point [2].z <= -255.0)
			return;
		double fz1 = 1.0 / (f.point [0].z + 256.0);
		double fz2 = 1.0 / (f.point [1].z + 256.0);
		double fz3 = 1.0 / (f.point [2].z + 256.0);

		int x1 = (int) (centerX + centerX * f.point [0].x * fz1);
		int y1 = (int) (centerY + centerX * f.point [0].y * fz1);
		int x2 = (int) (centerX + centerX * f.point [1].x * fz2);
		int y2 = (int) (centerY + centerX * f.point [1].y * fz2);
		int x3 = (int) (centerX + centerX * f.point [2].x * fz3);
		int y3 = (int) (centerY + centerX * f.point [2].y * fz3);

		if (!faceIsVisible (x1, y1, x2, y2, x3, y3))
			return;

		// Vertex normals pointing along the camera give offsets near 0, which toEnvCoord places
		// near the middle of the map.
		fillTextureTriangle (screen, x1 + center, y1 + offset, x2 + center, 
			y2 + offset, x3 + center, y3 + offset, map, 
			toEnvCoord (n1.x - n4.x), toEnvCoord (n1.y - n4.y),
			toEnvCoord (n2.x - n4.x), toEnvCoord (n2.y - n4.y),
			toEnvCoord (n3.x - n4.x), toEnvCoord (n3.y - n4.y));
	}

	public
	void envmapObject (int [] screen, Obj b, Point3d camera, int [] map) {
		envmapObject (screen, b, camera, map, 0, 0);
	}

	public
	void envmapObject (int [] screen, Obj b, Point3d camera, int [] map, int center, int offset) {
		b.sortFaces ();
		// Each face's vn entries index into the object's shared pointNormal array, so neighbouring
		// faces can share vertex normals.
		for (int i = 0; i < b.numFaces; i++)
			envmapFace (screen, b.f [b.faceTable [i]], 
				b.pointNormal [b.f [b.faceTable [i]].vn [0]], 
				b.pointNormal [b.f [b.faceTable [i]].vn [1]], 
				b.pointNormal [b.f [b.faceTable [i]].vn [2]], 
				camera, map, center, offset);
	}

	public
	boolean faceIsVisible (int x1, int y1, int x2, int y2, int x3, int y3) {
                int dx12 = x2 - x1;
                int dx31 = x1 - x3;
                int dy12 = y2 - y1;
                int dy31 = y1 - y3;
                return ((dx12 * dy31 - dx31 * dy12) > 0);
	}

	public
	void fillFace (int [] screen, Face f, Point3d light, int center, int offset) {
		if (f.point [0].z <= -255.0 || f.point [1].z <= -255.0 || f.point [2].z <= -255.0)
			return;
		double fz1 = 1.0 / (f.point [0].z + 256.0);
		double fz2 = 1.0 / (f.point [1].z + 256.0);
		double fz3 = 1.0 / (f.point [2].z + 256.0);
		int x1 = (int) (centerX + centerX * f.point [0].x * fz1);
		int y1 = (int) (centerY + centerX * f.point [0].y * fz1);
		int x2 = (int) (centerX + centerX * f.point [1].x * fz2);
		int y2 = (int) (centerY + centerX * f.point [1].y * fz2);
		int x3 = (int) (centerX + centerX * f.point [2].x * fz3);
		int y3 = (int) (centerY + centerX * f.point [2].y * fz3);
		if (!faceIsVisible (x1, y1, x2, y2, x3, y3))
			return;
		// Dot product of the face normal with the light vector; a normal pointing against the
		// light gives a negative dp and, after negation, a bright face.
		double dp = f.normal.x * light.x + f.normal.y * light.y + f.normal.z * light.z;
		int r = getRed (f.color);
		int g = getGreen (f.color);
		int b = getBlue (f.color);
		// Each channel is scaled by -dp, e.g. red 200 with dp = -0.5 gives 100; a positive dp
		// yields a negative product that is passed to clipColor.
		fillTriangle (screen, x1 + center, y1 + offset, x2 + center,
			y2 + offset, x3 + center, y3 + offset, toColorSegment (
			clipColor ((int) (r * -dp)), clipColor ((int) (g * -dp)),
			clipColor ((int) (b * -dp))));
	}

	public
	void fillObject (int [] screen, Obj o, Point3d camera) {
		fillObject (screen, o, camera, 0, 0);
	}

	public
	void fillObject (int [] screen, Obj o, Point3d camera, int center, int offset) {
		o.sortFaces ();
		for (int i = 0; i < o.numFaces; i++)
			fillFace (screen, o.f [o.faceTable [i]], camera, center, offset);
	}

	public
	void fillWuFace (int [] screen, Face f, Point3d light, int color, int center, 
			int offset) {
		if (f.point [0].z <= -255.0 || f.point [1].z <= -255.0 || f.point [2].z <= -255.0)
			return;
		double fz1 = 1.0 / (f.point [0].z + 256.0);
		double fz2 = 1.0 / (f.point [1].z + 256.0);
		double fz3 = 1.0 / (f.point [2].z + 256.0);

		int x1 = (int) (centerX + centerX * f.point [0].x * fz1);
		int y1 = (int) (centerY + centerX * f.point [0].y * fz1);
		int x2 = (int) (centerX + centerX * f.point [1].x * fz2);
		int y2 = (int) (centerY + centerX * f.point [1].y * fz2);
		int x3 = (int) (centerX + centerX * f.point [2].x * fz3);
		int y3 = (int) (centerY + centerX * f.point [2].y * fz3);

		if (!faceIsVisible (x1, y1, x2, y2, x3, y3))
			return;
		double dp = f.normal.x * light.x + f.normal.y * light.y + f.normal.z * light.z;
		int r = getRed (f.color);
		int g = getGreen (f.color);
		int b = getBlue (f.color);
		fillTriangle (screen, x1 + center, y1 + offset, x2 + center,
			y2 + offset, x3 + center, y3 + offset, toColorSegment (
			clipColor ((int) (r * -dp)), clipColor ((int) (g * -dp)),
			clipColor ((int) (b * -dp))));

		// Outline the edges.
		drawWuLine (screen, x1 + center, y1 + offset, x2 + center, y2 + offset, 
			color);
		drawWuLine (screen, x2 + center, y2 + offset, x3 + center, y3 + offset, 
			color);
		drawWuLine (screen, x3 + center, y3 + offset, x1 + center, y1 + offset, 
			color);
	}

	public
	void fillWuObject (int [] screen, Obj o, Point3d d, int color) {
		fillWuObject (screen, o, d, color, 0, 0);
	}

	public
	void fillWuObject (int [] screen, Obj o, Point3d d, int color, int center, int offset) {
		o.sortFaces ();
		for (int i = 0; i < o.numFaces; i++)
			fillWuFace (screen, o.f [o.faceTable [i]], d, color, center, offset);
	}

	public
	Point3d getFaceNormal (Face f) {
		double nx = (f.point [1].y - f.point [0].y) * (f.point [0].z - f.point [2].z) -
			(f.point [1].z - f.point [0].z) * (f.point [0].y - f.point [2].y);
		double ny = (f.point [1].z - f.point [0].z) * (f.point [0].x - f.point [2].x) - 
			(f.point [1].x - f.point [0].x) * (f.point [0].z - f.point [2].z);
		double nz = (f.point [1].x - f.point [0].x) * (f.point [0].y - f.point [2].y) -
			(f.point [1].y - f.point [0].y) * (f.point [0].x - f.point [2].x);
		return (new Point3d (nx, ny, nz));
	}

	public
	int getScreenX (Point3d p) {
		// Unlike the face methods there is no depth guard; at z = -256 fz is infinite and the int
		// cast saturates.
		double fz = 1.0 / (p.z + 256.0);
		return ((int) (centerX + centerX * p.x * fz));
	}

	public 
	int getScreenY (Point3d p) {
		double fz = 1.0 / (p.z + 256.0);
		// Y is scaled by centerX as well, so both axes use the same scale.
		return ((int) (centerY + centerX * p.y * fz));
	}

	public
	void gouraudFace (int [] screen, Face f, Point3d n1, Point3d n2, Point3d n3, 
		Point3d light) {
		if (f.point [0].z <= -255.0 || f.point [1].z <= -255.0 || f.point [2].z <= -255.0)
			return;
		double fz1 = 1.0 / (f.point [0].z + 256.0);
		double fz2 = 1.0 / (f.point [1].z + 256.0);
		double fz3 = 1.0 / (f.point [2].z + 256.0);
		int x1 = (int) (centerX + centerX * f.point [0].x * fz1);
		int y1 = (int) (centerY + centerX * f.point [0].y * fz1);
		int x2 = (int) (centerX + centerX * f.point [1].x * fz2);
		int y2 = (int) (centerY + centerX * f.point [1].y * fz2);
		int x3 = (int) (centerX + centerX * f.point [2].x * fz3);
		int y3 = (int) (centerY + centerX * f.point [2].y * fz3);
		if (!faceIsVisible (x1, y1, x2, y2, x3, y3))
			return;
		double dp;
		int r = getRed (f.color);
		int g = getGreen (f.color);
		int b = getBlue (f.color);
		int [] rr, gg, bb;
		rr = new int [3];
		gg = new int [3];
		bb = new int [3];
		Point3d [] n = new Point3d [3];
		n [0] = n1;
		n [1] = n2;
		n [2] = n3;
		for (int i = 0; i < 3; i++) {
			dp = n [i].x * light.x + n [i].y * light.y + n [i].z * light.z;
			// Spotlight highlight where the normal faces the light closely.
			int slr = 0; // Spotlight brightness added to each channel.
			// Only normals within about 37 degrees of facing the light get a highlight; at dp =
			// -1, slr = (1 - 0.8) * 256 = 51, so red 200 becomes 251.
			if (dp < -0.8)
				slr = (int) ((-dp - 0.8) * 256.0);
			rr [i] = (int) (r * -dp);
			gg [i] = (int) (g * -dp);
			bb [i] = (int) (b * -dp);
			// Spotlight.
			rr [i] += slr;
			gg [i] += slr;
			bb [i] += slr;
			// Clipping happens after the highlight is added, since base color plus slr can go past
			// the channel range.
			rr [i] = clipColor (rr [i]);
			gg [i] = clipColor (gg [i]);
			bb [i] = clipColor (bb [i]);
		}
		// Coordinates go in unshifted; this method takes no center or offset.
		fillGouraudTriangle (screen, x1, y1, x2, y2, x3, y3, rr [0], gg [0], bb [0],
			rr [1], gg [1], bb [1], rr [2], gg [2], bb [2]);
	}

	public
	void gouraudObject (int [] screen, Obj o, Point3d light) {
		o.sortFaces ();
		for (int i = 0; i < o.numFaces; i++)
			gouraudFace (screen, o.f [o.faceTable [i]],
				o.pointNormal [o.f [o.faceTable [i]].vn [0]],
				o.pointNormal [o.f [o.faceTable [i]].vn [1]], 
				o.pointNormal [o.f [o.faceTable [i]].vn [2]], light);
	}

	public
	void setPixel (int [] screen, Point3d p, int color) {
		// Single points use the same near-plane guard and projection as the faces.
		if (p.z <= -255.0) return;
		double fz = 1.0 / (p.z + 256.0);
		setPixel (screen, (int) (centerX + centerX * p.x * fz), (int) (centerY +
			centerX * p.y * fz), color);
	}

	public
	void setWuPixel (int [] screen, Point3d p) {
		if (p.z <= -255.0) return;
		double fz = 1.0 / (p.z + 256.0);
		// Float coordinates keep the subpixel position that setWuPixel can use, rather than
		// truncating to int.
		setWuPixel (screen, (float) (centerX + centerX * p.x * fz), (float) (centerY +
			centerX * p.y * fz));
	}

	public
	void textureFace (int [] screen, Face f, int [] texture) {
		if (f.point [0].z <= -255.0 || f.point [1].z <= -255.0 || f.point [2].z <= -255.0)
			return;
		double fz1 = 1.0 / (f.point [0].z + 256.0);
		double fz2 = 1.0 / (f.point [1].z + 256.0);
		double fz3 = 1.0 / (f.point [2].z + 256.0);
		int x1 = (int) (centerX + centerX * f.point [0].x * fz1);
		int y1 = (int) (centerY + centerX * f.point [0].y * fz1);
		int x2 = (int) (centerX + centerX * f.point [1].x * fz2);
		int y2 = (int) (centerY + centerX * f.point [1].y * fz2);
		int x3 = (int) (centerX + centerX * f.point [2].x * fz3);
		int y3 = (int) (centerY + centerX * f.point [2].y * fz3);
		if (!faceIsVisible (x1, y1, x2, y2, x3, y3))
			return;
		// Texture coordinates come from the face's own u and v arrays, one pair per vertex, in
		// point order.
		fillTextureTriangle (screen, x1, y1, x2, y2, x3, y3, texture, f.u [0],
			f.v [0], f.u [1], f.v [1], f.u [2], f.v [2]);
	}

	public
	void textureObject (int [] screen, Obj o, int [] texture) {
		o.sortFaces ();
		for (int i = 0; i < o.numFaces; i++)
			textureFace (screen, o.f [o.faceTable [i]], texture);
	}

	private
	int toEnvCoord (double total) {
		// Maps roughly -1..1 onto 1..255 around 128, e.g. 0.5 gives 128 + 63.5 = 191; clipColor
		// bounds larger offsets.
		return (clipColor ((int) (128.0 + total * 127.0)));
	}

}
