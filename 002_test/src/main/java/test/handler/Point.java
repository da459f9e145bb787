/*
 * Adds a public z coordinate to java.awt.Point; two objects are equal only if both are this Point
 * class with equal x, y and z.
 */
package test.handler;

public class Point extends java.awt.Point
{
	public int z;
	
	public Point()
	{
		super();
	}
	
	public Point(int x, int y, int z)
	{
		super(x, y);
		this.z = z;
	}
	
	public boolean equals(Object object)
	{
		if (!(object instanceof Point))
		{
			return false;
		}
		Point point = (Point) object; 
		return (super.equals(point) && (z == point.z)) ? true : false; 
	}
}
