/*
 * Builds a triangle mesh, either from text made of tagged tokens such as *MESH_VERTEX or from
 * given point and face arrays, and derives a normal for each point. The text constructor makes two
 * passes over the tokens: the first totals the vertex and face counts to size the arrays, and the
 * second fills points and faces. Both constructors then average the normals of the faces touching
 * each point and record that point's index in each face's vn. faceTable holds face indices that
 * sortFaces reorders by getFaceZ while f stays in place.
 */
import java.util.StringTokenizer;

public class Obj
{
	public Point3d[]	p;
	public Point3d[]	pointNormal;
	public Face[]		f;
	public int			numPoints;
	public int			numFaces;
	public int 			faceTable[];		// face indices, sorted by sortFaces()

	public Obj(String str)
	{
		numPoints = 0;
		numFaces = 0;

		StringTokenizer st1 = new StringTokenizer(str);
		int a = st1.countTokens();
		
		for (int i = 0; i < a; i++)
		{
			String token = st1.nextToken();
			if (token.equals("*MESH_NUMVERTEX"))
			{
				// The count token is consumed here, so a shrinks by one to keep the loop within
				// the tokens actually left; counts from several objects add up.
				numPoints = numPoints + Integer.parseInt(st1.nextToken());
				a--;
			}

			if (token.equals("*MESH_NUMFACES"))
			{
				numFaces = numFaces + Integer.parseInt(st1.nextToken());
				a--;
			}

		}

		p = new Point3d[numPoints];
		f = new Face[numFaces];
		faceTable = new int[numFaces];
		for (int i = 0; i < numFaces; i++)
			faceTable[i] = i;

		int c = 0;
		int f_c = 0;
		int nmp = 0;
		st1 = new StringTokenizer(str);
		a = st1.countTokens();

		for (int i = 0; i < a; i++)
		{
			String token = st1.nextToken();

			// nmp records how many points preceded this object, because face indices count from 0
			// within each object; with 8 points in the first object, the second object's index 0
			// refers to p[8].
			if (token.equals("*GEOMOBJECT"))
				nmp = c;

			if (token.equals("*MESH_VERTEX"))
			{
				st1.nextToken(); // read index
				double x = Double.valueOf(st1.nextToken()).doubleValue();
				double y = Double.valueOf(st1.nextToken()).doubleValue();
				double z = Double.valueOf(st1.nextToken()).doubleValue();

				p[c] = new Point3d(x, y, z);
				c++;
				a = a - 4; // the next 4 tokens are consumed here
			}

			if (token.equals("*MESH_FACE"))
			{
				// Seven tokens follow the tag: an index, then three pairs in which the first token
				// is skipped and the second is a vertex index.
				st1.nextToken(); // read index
				st1.nextToken();
				int pi1 = Integer.parseInt(st1.nextToken()) + nmp;
				st1.nextToken();
				int pi2 = Integer.parseInt(st1.nextToken()) + nmp;
				st1.nextToken();
				int pi3 = Integer.parseInt(st1.nextToken()) + nmp;
				f[f_c] = new Face(p[pi1], p[pi2], p[pi3], -1);
				f_c++;
				a = a - 7; // the next 7 tokens are consumed here
			}

		}

		// Normale der Punkte berechnen:

		pointNormal = new Point3d[numPoints];
		int count;

		for (int i = 0; i < numPoints; i++)
		{
			count = 0;
			pointNormal[i] = new Point3d();
			for (int j = 0; j < numFaces; j++)
			{
				if (p[i].equals(f[j].point[0]) || p[i].equals(f[j].point[1])
						|| p[i].equals(f[j].point[2]))
				{
					count++;
					pointNormal[i].add(f[j].normal);

					// define vertice normals
					if (p[i].equals(f[j].point[0]))
						f[j].vn[0] = i;
					if (p[i].equals(f[j].point[1]))
						f[j].vn[1] = i;
					if (p[i].equals(f[j].point[2]))
						f[j].vn[2] = i;
				}
			}
			// A point used by no face keeps the zero vector it started with when normalize is
			// called.
			if (count > 0)
			{
				pointNormal[i].x = pointNormal[i].x / count;
				pointNormal[i].y = pointNormal[i].y / count;
				pointNormal[i].z = pointNormal[i].z / count;
			}
			pointNormal[i].normalize();
		}
	}

	public Obj(Point3d p[], Face f[])
	{
		numPoints = p.length;
		numFaces = f.length;
		
		// The arrays are copied element by element, so later replacing entries in the caller's
		// arrays does not affect this mesh, though the Point3d and Face objects themselves are
		// shared.
		this.p = new Point3d[numPoints];
		this.f = new Face[numFaces];
		faceTable = new int[numFaces];
		for (int i = 0; i < numFaces; i++)
			faceTable[i] = i;

		for (int i = 0; i < numPoints; i++)
			this.p[i] = p[i];
		for (int i = 0; i < numFaces; i++)
			this.f[i] = f[i];

		// Berechnung der Normalen der Punkte

		pointNormal = new Point3d[numPoints];
		int count;

		for (int i = 0; i < numPoints; i++)
		{
			count = 0;
			pointNormal[i] = new Point3d();
			for (int j = 0; j < numFaces; j++)
			{
				if (this.p[i].equals(this.f[j].point[0]) || this.p[i].equals(this.f[j].point[1])
						|| this.p[i].equals(this.f[j].point[2]))
				{
					count++;
					pointNormal[i].add(this.f[j].normal);
					// define vertice normals
					if (this.p[i].equals(this.f[j].point[0]))
						this.f[j].vn[0] = i;
					if (this.p[i].equals(this.f[j].point[1]))
						this.f[j].vn[1] = i;
					if (this.p[i].equals(this.f[j].point[2]))
						this.f[j].vn[2] = i;
				}
			}
			if (count > 0)
			{
				pointNormal[i].x = pointNormal[i].x / count;
				pointNormal[i].y = pointNormal[i].y / count;
				pointNormal[i].z = pointNormal[i].z / count;
			}
			pointNormal[i].normalize();
		}
	}
	
	// sorts face indices by descending face z
	private void quickSort(int a[], int lo0, int hi0)
	{
		// Ranges of fewer than two entries return at once; an empty faceTable gives hi0 = -1 and
		// sorts nothing.
		if (hi0 > lo0)
		{
			int mid = (lo0 + hi0) / 2;
			int pivot = a[mid];
			int t = a[mid];
			a[mid] = a[hi0];
			a[hi0] = t;

			int lo = lo0 - 1;
			int hi = hi0;
			do
			{
				// lo stops at the first entry whose face z is not above the pivot's and hi at the
				// first from the right that is not below it; swapping them moves larger z
				// leftward.
				while (f[a[++lo]].getFaceZ() > f[pivot].getFaceZ())
				{
				}
				while ((--hi > lo0) && (f[a[hi]].getFaceZ() < f[pivot].getFaceZ()))
				{
				}
				t = a[lo];
				a[lo] = a[hi];
				a[hi] = t;
			} while (hi > lo);

			a[hi] = a[lo];
			a[lo] = pivot;
			a[hi0] = t;

			quickSort(a, lo0, lo - 1);
			quickSort(a, lo + 1, hi0);
		}
	}
	
	public void sortFaces()
	{
		// Only faceTable is reordered, so a caller walking it meets faces with the largest
		// getFaceZ first.
		quickSort(faceTable, 0, faceTable.length-1);
	}
	
}
