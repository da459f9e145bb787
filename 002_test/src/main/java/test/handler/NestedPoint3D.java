package test.handler;

/**
 * A struct holding a Point3D.
 */
public class NestedPoint3D
{
	public Point3D point3D;
}
