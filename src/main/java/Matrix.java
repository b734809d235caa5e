// 3D-Transformations Matrix
public class Matrix
{
	public double[]	m;

	public Matrix()
	{
		// Sixteen values in row-major order: m[(i<<2)+j] is row i, column j, and m[3], m[7] and
		// m[11] hold the translation.
		m = new double[16];
		identityMatrix();
	}

	public void identityMatrix()
	{
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				if (i == j)
					m[(i << 2) + j] = 1.0;
				else
					m[(i << 2) + j] = 0;
	}

	public void multiply(Matrix m2)
	{
		// Results go to a temporary because each entry reads a full row of m, which writing in
		// place would corrupt; the product is this times m2, so m2 acts first on transformed
		// points.
		double[] m3 = new double[16];
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				m3[(i << 2) + j] = m[i << 2] * m2.m[j] + m[(i << 2) + 1]
						* m2.m[4 + j] + m[(i << 2) + 2] * m2.m[8 + j]
						+ m[(i << 2) + 3] * m2.m[12 + j];
		for (int i = 0; i < 16; i++)
			m[i] = m3[i];
	}

	public void rotate(double xa, double ya, double za)
	{
		double sx = Math.sin(xa);
		double cx = Math.cos(xa);

		double sy = Math.sin(ya);
		double cy = Math.cos(ya);

		double sz = Math.sin(za);
		double cz = Math.cos(za);

		Matrix m1 = new Matrix();
		Matrix m2 = new Matrix();
		Matrix m3 = new Matrix();

		// rotate x

		m1.m[5] = cx;
		m1.m[6] = -sx;
		m1.m[9] = sx;
		m1.m[10] = cx;

		// rotate y

		m2.m[0] = cy;
		m2.m[2] = sy;
		m2.m[8] = -sy;
		m2.m[10] = cy;

		// rotate z

		m3.m[0] = cz;
		m3.m[1] = -sz;
		m3.m[4] = sz;
		m3.m[5] = cz;

		// Composed as this·Rx·Ry·Rz, so a point is rotated about z first, then y, then x.
		multiply(m1);
		multiply(m2);
		multiply(m3);
	}

	public void scale(double sx, double sy, double sz)
	{
		Matrix m1 = new Matrix();
		m1.m[0] = sx;
		m1.m[5] = sy;
		m1.m[10] = sz;

		multiply(m1);
	}

	public void transformPoint3d(Point3d p)
	{
		double x = p.x;
		double y = p.y;
		double z = p.z;

		// The bottom row is never read, so no perspective divide takes place.
		p.x = x * m[0] + y * m[1] + z * m[2] + m[3];
		p.y = x * m[4] + y * m[5] + z * m[6] + m[7];
		p.z = x * m[8] + y * m[9] + z * m[10] + m[11];
	}
	
	public void translate(double tx, double ty, double tz)
	{
		Matrix m1 = new Matrix();
		m1.m[3] = tx;
		m1.m[7] = ty;
		m1.m[11] = tz;

		multiply(m1);
	}
}
