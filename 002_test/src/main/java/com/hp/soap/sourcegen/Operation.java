package com.hp.soap.sourcegen;

/**
 * A binding operation: its name, SOAPAction and the names of its request and response messages
 * (the response name is null for an operation without output).
 */
class Operation
{
	private String mName;
	private String mSoapAction;
	private String mRequestMessageName;
	private String mResponseMessageName;

	Operation(String name, String soapAction, String requestMessageName, String responseMessageName)
	{
		mName = name;
		mSoapAction = soapAction;
		mRequestMessageName = requestMessageName;
		mResponseMessageName = responseMessageName;
	}

	String getName()
	{
		return mName;
	}

	String getSoapAction()
	{
		return mSoapAction;
	}

	String getRequestMessageName()
	{
		return mRequestMessageName;
	}

	String getResponseMessageName()
	{
		return mResponseMessageName;
	}
}
