/*
 * Gives resolver tests many call overloads, each returning text naming its parameter list, so a
 * test can see which overload was chosen.
 */
package test.unit.resolver;

public class Call {
    public String call(double [] dArray, boolean b) {
        return "public String call(double [] array, boolean arg2)";
    }
    public String call(float[] fArray) {
        return "public String call float [] array)";
    }
    public String call(int[] iArray) {
        return "public String call(int [] arrayOfInt)";
    }
    // An array is an object
    public String call(Object[] oArray) {
        // Accepts any array of reference types, such as String[], but not double[] or int[], which
        // must resolve to their own overloads.
        return "public String call(Object [] array)";
    }

    public String call(byte  b1, byte b2, byte b3) {
        return "public String call(byte b1, byte b2, byte b3)";
    }

    public String call(double aDouble, boolean aBoolean, int [][] twoDimension) {
        return "call(double aDouble, boolean aBoolean, int [][] twoDimension)";
    }
    public String call(float f1, float f2, int i3) {
        return "public String call(float f1, float f2, int i3)";
    }
    public String call(int int1, double double1) {
        return "public String call(int int1, Double double1)";
    }
    public String call(int i1, double d2, double d3) {
        return "public String call(int i1, double d2, double d3)";
    }
    /**
     * Primitive and Integer pairs show whether arguments resolve unboxed or boxed.
     */
    public String call(int int1, int int2) {
        return "public String call(int int1, int int2)";
    }
    public String call(Integer i1, Integer i2) {
        return "public String call(Integer i1, Integer i2)";
    }
    /**
     * These two differ only in parameter class, for choosing between Dad and GrandDad arguments.
     */
    public String call(Dad dad) {
        return "public String call(Dad dad)";
    }
    public String call(GrandDad gd) {
        return "public String call(GrandDad gd)";
    }
}
