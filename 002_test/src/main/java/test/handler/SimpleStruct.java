/*
 * Plain data holder with public fields of several kinds, compared field by field in equals.
 */
package test.handler;

import java.util.Arrays;

public class SimpleStruct
{
    public  int     intField;
    public  float   floatField;
    public  boolean booleanField;
    public  Integer integerField;
    public  String  stringField;
    public  int[]   intArrayField;
    public  java.awt.Point pointField;

	/**
	 * A null reference field matches only null on the other side; intArrayField is compared by
	 * contents through Arrays.equals, so two distinct arrays {1,2} count as equal.
	 */
	public boolean equals(Object object)
	{
		if (!(object instanceof SimpleStruct))
		{
			return false;
		}
		SimpleStruct other = (SimpleStruct) object;
		if ((other.booleanField == booleanField) &&
			(other.floatField == floatField) &&
			((other.integerField == null) ? (integerField == null) : other.integerField.equals(integerField)) &&
			(other.intField == intField) &&
			((other.pointField == null) ? (pointField == null) : other.pointField.equals(pointField)) &&
        	((other.stringField == null) ? (stringField == null) : other.stringField.equals(stringField)) &&
			Arrays.equals(other.intArrayField, intArrayField))
		{
			return true;
		}
		return false;
	}
}
