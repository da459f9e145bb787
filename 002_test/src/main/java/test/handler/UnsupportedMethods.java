/*
 * Target pairing a Hashtable-parameter method with one that takes only primitive parameters.
 */
package test.handler;

import java.util.Hashtable;

public class UnsupportedMethods
{
    public void unsupportedParams(Hashtable ht) { }

    public void supportedParams(int i, float f) { }
}
