package com.hp.soap.client;

import com.hp.soap.common.ElementWrapper;

import org.w3c.dom.Element;

/**
 * The Header element of a SOAP message.
 */
public class SoapHeader extends ElementWrapper
{
	public SoapHeader(Element element)
	{
		super(element);
	}
}
