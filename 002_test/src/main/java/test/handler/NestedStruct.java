package test.handler;

/**
 * A struct holding a struct.
 */
public class NestedStruct
{
	public SimpleStruct simpleStruct;
}
