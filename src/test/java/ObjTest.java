/*
 * Checks Obj: reading ASE mesh text whose GEOMOBJECT blocks merge into one point and face list,
 * unit face normals, averaged point normals, the vn indices chosen among equal points, building
 * from given arrays, and sortFaces. assertPoint compares coordinates to within 1e-9 and is also
 * used by Lib3dTest and MatrixTest.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class ObjTest
{
	static final String ASE =
			"*GEOMOBJECT { *MESH { *MESH_NUMVERTEX 3 *MESH_NUMFACES 1\n"
			+ "*MESH_VERTEX_LIST { *MESH_VERTEX 0 0 0 0 *MESH_VERTEX 1 10 0 0 *MESH_VERTEX 2 0 10 0 }\n"
			+ "*MESH_FACE_LIST { *MESH_FACE 0: A: 0 B: 1 C: 2 AB: 1 BC: 1 CA: 1 } } }\n"
			+ "*GEOMOBJECT { *MESH { *MESH_NUMVERTEX 3 *MESH_NUMFACES 1\n"
			+ "*MESH_VERTEX_LIST { *MESH_VERTEX 0 0 0 0 *MESH_VERTEX 1 0 0 10 *MESH_VERTEX 2 10 0 0 }\n"
			+ "*MESH_FACE_LIST { *MESH_FACE 0: A: 0 B: 1 C: 2 } } }\n";

	@Test
	void readsMergedBlocksWithNormals()
	{
		Obj o = new Obj(ASE);
		// Three points and one face from each block.
		assertEquals(6, o.numPoints);
		assertEquals(2, o.numFaces);
		// the second block's indices address the merged point list
		assertSame(o.p[3], o.f[1].point[0]);
		assertSame(o.p[5], o.f[1].point[2]);
		// Point 1 of the second block is (0, 0, 10).
		assertEquals(10, o.f[1].point[1].z);
		// The first face lies in the plane z = 0, and its normal has length 1.
		assertPoint(0, 0, -1, o.f[0].normal);
		assertPoint(0, -1, 0, o.f[1].normal);
		// (0,0,0) lies in both faces: the mean of their normals, made unit length
		double h = Math.sqrt(0.5);
		assertPoint(0, -h, -h, o.pointNormal[0]);
		assertPoint(0, -h, -h, o.pointNormal[3]);
		// (0, 10, 0) belongs to the first face only, so it keeps that face's normal.
		assertPoint(0, 0, -1, o.pointNormal[2]);
		// equal points: the last match wins
		assertEquals(3, o.f[0].vn[0]);
		assertEquals(5, o.f[0].vn[1]);
		assertEquals(2, o.f[0].vn[2]);
		assertEquals(3, o.f[1].vn[0]);
	}

	@Test
	void buildsFromPointsAndFaces()
	{
		Point3d[] p = { new Point3d(0, 0, 0), new Point3d(10, 0, 0), new Point3d(0, 10, 0),
				new Point3d(0, 0, 10) };
		Face[] f = { new Face(p[0], p[1], p[2], 1), new Face(p[0], p[3], p[1], 2) };
		// The given face objects are kept as they are, not copied.
		Obj o = new Obj(p, f);
		assertSame(f[1], o.f[1]);
		double h = Math.sqrt(0.5);
		assertPoint(0, -h, -h, o.pointNormal[0]);
		// The four points are all different, so vn matches each corner's own index.
		assertArrayEquals(new int[] { 0, 3, 1 }, o.f[1].vn);
	}

	@Test
	void sortFacesOrdersByDescendingDepth()
	{
		// faceTable lists face indices from the largest z to the smallest: depths (1, 3, 2) give
		// faces 1, 2, 0.
		assertArrayEquals(new int[] { 1, 2, 0 }, sorted(1, 3, 2));
		assertArrayEquals(new int[] { 1, 0, 2 }, sorted(2, 3, 1));
		assertArrayEquals(new int[] { 4, 3, 2, 1, 0 }, sorted(1, 2, 3, 4, 5));
	}

	/**
	 * Builds one flat face at each depth z and returns the order sortFaces leaves in faceTable.
	 */
	static int[] sorted(double... z)
	{
		Face[] f = new Face[z.length];
		for (int i = 0; i < z.length; i++)
			f[i] = new Face(new Point3d(0, 0, z[i]), new Point3d(1, 0, z[i]),
					new Point3d(0, 1, z[i]), 0);
		Obj o = new Obj(new Point3d[0], f);
		o.sortFaces();
		return o.faceTable;
	}

	static void assertPoint(double x, double y, double z, Point3d p)
	{
		assertEquals(x, p.x, 1e-9);
		assertEquals(y, p.y, 1e-9);
		assertEquals(z, p.z, 1e-9);
	}
}
