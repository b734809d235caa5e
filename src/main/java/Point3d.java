public class Point3d {

    public double x;
    public double y;
    public double z;

    public Point3d() {
    }

    public Point3d(double x, double y, double z) {

        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Scales the point to length 1. A point at the origin has no direction and stays as it is.
     */
    public void normalize() {
        double length = Math.sqrt(x * x + y * y + z * z);
        if (length != 0) {
            x = x / length;
            y = y / length;
            z = z / length;
        }
    }

    public void add(Point3d p) {
        x = x + p.x;
        y = y + p.y;
        z = z + p.z;
    }

    /**
     * True when x, y and z are equal, so separate points at one position match.
     */
    public boolean equals(Point3d p) {
        return x == p.x && y == p.y && z == p.z;
    }
}
