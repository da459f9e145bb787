package org.apache.cocoon.processing.soap;

import org.w3c.dom.Element;

/**
 * The table of SOAP-encoded references that the type handlers are given: translate turns an
 * element carrying href="#id" into the element with that id. com.hp.soap.xml.HrefTable builds it
 * over a message body.
 */
public abstract class HrefTable {
	public abstract Element translate(Element element);
}
