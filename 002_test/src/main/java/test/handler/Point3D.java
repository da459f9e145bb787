/*
 * Adds a public z coordinate to java.awt.Point; two objects are equal only if both are Point3D
 * instances with equal x, y and z.
 */
package test.handler;

public class Point3D extends java.awt.Point
{
	public int z;
	
	public Point3D()
	{
		super();
	}
	
	public Point3D(int x, int y, int z)
	{
		super(x, y);
		this.z = z;
	}
	
	public boolean equals(Object object)
	{
		if (!(object instanceof Point3D))
		{
			return false;
		}
		Point3D point = (Point3D) object; 
		return (super.equals(point) && (z == point.z)) ? true : false; 
	}
}
