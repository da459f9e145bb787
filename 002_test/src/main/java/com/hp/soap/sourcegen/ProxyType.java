package com.hp.soap.sourcegen;

/**
 * The text a generated proxy puts around a remote call's result of this type (to unwrap it) and
 * around an argument of this type (to wrap it as an Object).
 */
class ProxyType
{
	private Class mType;
	private String mReturnPrefix;
	private String mReturnSuffix;
	private String mWrapperPrefix;
	private String mWrapperSuffix;

	ProxyType(Class type, String returnPrefix, String returnSuffix, String wrapperPrefix, String wrapperSuffix)
	{
		mType = type;
		mReturnPrefix = returnPrefix;
		mReturnSuffix = returnSuffix;
		mWrapperPrefix = wrapperPrefix;
		mWrapperSuffix = wrapperSuffix;
	}

	String getReturnPrefix()
	{
		return mReturnPrefix;
	}

	String getReturnSuffix()
	{
		return mReturnSuffix;
	}

	String getWrapperPrefix()
	{
		return mWrapperPrefix;
	}

	String getWrapperSuffix()
	{
		return mWrapperSuffix;
	}
}
