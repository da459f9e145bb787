package com.hp.soap.client;

import com.hp.soap.common.ElementWrapper;

import org.w3c.dom.Element;

/**
 * The Body element of a SOAP message.
 */
public class SoapBody extends ElementWrapper
{
	public SoapBody(Element element)
	{
		super(element);
	}
}
