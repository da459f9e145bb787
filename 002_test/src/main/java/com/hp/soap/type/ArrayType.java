package com.hp.soap.type;

/**
 * An array of a component type, which may itself be an array.
 */
public class ArrayType extends TypeBase
{
	TypeBase mComponent;

	public ArrayType(TypeBase component)
	{
		mComponent = component;
	}

	public TypeBase getFinalComponent()
	{
		return mComponent instanceof ArrayType ? ((ArrayType) mComponent).getFinalComponent() : mComponent;
	}

	public String getName()
	{
		return mComponent.getName() + "[]";
	}
}
