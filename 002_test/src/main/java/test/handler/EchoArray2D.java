/*
 * Returns each two-dimensional array argument as given, for int, boolean and Point elements.
 */
package test.handler;

public class EchoArray2D
{
	public int[][] echoInt2D(int[][] array)
	{
		return array;
	}

	public boolean[][] echoBoolean2D(boolean[][] array)
	{
		return array;
	}

	public java.awt.Point[][] echoPoint2D(java.awt.Point[][] array)
	{
		return array;
	}
}
