/*
 * Checks that Matrix rotates by a quarter turn about the z and x axes, and that translate, scale
 * and rotate combine in call order.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class MatrixTest
{
	@Test
	void rotatesAQuarterTurn()
	{
		Matrix m = new Matrix();
		// A quarter turn about z carries the x axis onto y.
		m.rotate(0, 0, Math.PI / 2);
		Point3d p = new Point3d(1, 0, 0);
		m.transformPoint3d(p);
		ObjTest.assertPoint(0, 1, 0, p);

		m.identityMatrix();
		// A quarter turn about x carries the y axis onto z.
		m.rotate(Math.PI / 2, 0, 0);
		p = new Point3d(0, 1, 0);
		m.transformPoint3d(p);
		ObjTest.assertPoint(0, 0, 1, p);
	}

	@Test
	void multiplyKeepsTheOrderOfCalls()
	{
		Matrix m = new Matrix();
		// The later call acts on the point first: (1, 1, 1) is scaled to (2, 3, 4), then moved by
		// (1, 2, 3).
		m.translate(1, 2, 3);
		m.scale(2, 3, 4);
		Point3d p = new Point3d(1, 1, 1);
		m.transformPoint3d(p);
		ObjTest.assertPoint(3, 5, 7, p);

		// scaling first scales the translation too
		m.identityMatrix();
		// Now the point is moved to (2, 3, 4) first, then scaled to (4, 9, 16).
		m.scale(2, 3, 4);
		m.translate(1, 2, 3);
		p = new Point3d(1, 1, 1);
		m.transformPoint3d(p);
		ObjTest.assertPoint(4, 9, 16, p);

		// turning after a translation turns the translation too
		m.identityMatrix();
		// (1, 0, 0) is moved to (2, 0, 0), then turned onto y.
		m.rotate(0, 0, Math.PI / 2);
		m.translate(1, 0, 0);
		p = new Point3d(1, 0, 0);
		m.transformPoint3d(p);
		ObjTest.assertPoint(0, 2, 0, p);
	}
}
