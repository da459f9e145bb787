/*
 * Static RPC targets for struct and array serialization tests. Setters store the last received
 * SimpleStruct or Point3D in static fields, reset clears both, and getPoint3D and getPoint3DArray
 * read the point back. Several methods accept arguments but store nothing or return null.
 */
package test.handler;

public class StructRPCTarget
{
	public static SimpleStruct mStruct;
	public static Point3D mPoint3D;

	public static void reset()
	{
		mStruct = null;
		mPoint3D = null;
	}

	public static void setStruct(SimpleStruct struct)
	{
		mStruct = struct;
	}

	public static void setNestedStruct(NestedStruct s)
	{
	}

	public static void setPoint3D(Point3D point)
	{
		mPoint3D = point;
	}

	public static Point3D setAndGetPoint3D(Point3D point)
	{
		setPoint3D(point);
		return getPoint3D();
	}

	public static Point3D getPoint3D()
	{
		return mPoint3D;
	}

	/**
	 * Only p2 stays stored, since the second call overwrites the first.
	 */
	public static void setPoint3DTwice(Point3D p1, Point3D p2)
	{
		setPoint3D(p1);
		setPoint3D(p2);
	}

	public static java.awt.Point setPointAndGetAwtPoint(Point p)
	{
		return null;
	}

	public static Point3D setPointAndGetPoint3D(java.awt.Point p)
	{
		return null;
	}

	public static NestedPoint3D getNestedPoint3D()
	{
		return null;
	}

	public static void setNestedPoint3D(NestedPoint3D p)
	{
	}

	/**
	 * The result always has one element, which is null when no point is stored.
	 */
	public static Point3D[] getPoint3DArray()
	{
		return new Point3D[] { mPoint3D };
	}

	public Point3D[] echoPoint3DArray(Point3D[] points)
	{
		return points;
	}

	public static void setPoint3DArray(Point3D[] points)
	{
	}

	public static void setMultiDimArrayOfPoint3D(Point3D[][] point3Ds)
	{
	}

	/**
	 * Example: {1,2} and {3} give 6; a null array throws NullPointerException.
	 */
	public static int sumOfTwoArrays(int[] a1, int[] a2)
	{
		int sum = 0;
		for (int i = 0; i < a1.length; i++)
		{
			sum += a1[i];
		}
		for (int i = 0; i < a2.length; i++)
		{
			sum += a2[i];
		}
		return sum;
	}
}
