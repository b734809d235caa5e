/**
 * Stores one triangle's three corner points and color, and computes its normal once in the
 * constructor from edges p1-p0 and p0-p2; changing corners later does not update it.
 */
public class Face {

    public Point3d[] point;
    public Point3d normal;
    public int color;

    public Face(Point3d p1, Point3d p2, Point3d p3, int color) {

        this.point = new Point3d[3];

        point[0] = p1;
        point[1] = p2;
        point[2] = p3;

        this.color = color;

        // Normal of the face from the cross product of two edges
        double x = (point[1].y - point[0].y) * (point[0].z - point[2].z) - (point[1].z - point[0].z) * (point[0].y - point[2].y);
        double y = (point[1].z - point[0].z) * (point[0].x - point[2].x) - (point[1].x - point[0].x) * (point[0].z - point[2].z);
        double z = (point[1].x - point[0].x) * (point[0].y - point[2].y) - (point[1].y - point[0].y) * (point[0].x - point[2].x);

        normal = new Point3d(x, y, z);
        // Collinear or repeated corners make x, y and z all zero here.
        normal.normalize();
    }

    public int[] vn = new int[3];
    public int[] u = new int[3];
    public int[] v = new int[3];

    /**
     * Returns the sum, not the mean, of the corner depths, so faces rank in the same order as by
     * average depth; for example, z values 1, 2 and 3 give 6.
     */
    public double getFaceZ() {
        return point[0].z + point[1].z + point[2].z;
    }
}
