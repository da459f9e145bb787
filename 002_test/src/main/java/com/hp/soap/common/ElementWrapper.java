package com.hp.soap.common;

import com.hp.soap.xml.SoapDOM;
import com.hp.soap.xml.XMLUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds one DOM element that every method reads or changes in place; rename swaps in a different
 * element, so an Element taken earlier from getElement no longer matches.
 */
public class ElementWrapper
{
   private Element mElement;

	/**
	 * Constructs an ElementWrapper with a new element of the given tag name
	 */
	public ElementWrapper(String tagName)
	{
		mElement = XMLUtil.createElement(tagName);
	} 
	
	/* (non-Javadoc)
	 * Constructs an ElementWrapper with a tagName and text contents. 
	 */
	public ElementWrapper(String tagName, String value)
	{
		// An empty string is passed on as null, so "" and null give the same element.
		if("".equals(value))
			value = null;
		
		mElement = XMLUtil.createElementWithTextNode(tagName, value);
	}
	
	/* (non-Javadoc)
	 * Constructs a namespace-qualified element and declares its namespace
	 * as an xmlns attribute on it.
	 */
	public ElementWrapper(String nameSpacePrefix, String localName, String namespace) 
	{
		String temp = "";

		// An empty prefix gives an unprefixed name. For example, prefix "s0" with local name "Foo"
		// gives "s0:Foo", while "" with "Foo" gives just "Foo".
		temp = "".equals(nameSpacePrefix) ? "" : (nameSpacePrefix + ":");
		
		temp += localName;

		mElement = XMLUtil.createElementNS(namespace, temp);

		temp = "";

		// Matches the name built above: "s0" declares xmlns:s0, and an empty prefix declares the
		// default namespace with plain xmlns.
		temp = "".equals(nameSpacePrefix) ? "" : (":" + nameSpacePrefix);
		
		mElement.setAttribute("xmlns" + temp, namespace);
	}
	
	/**
	 * Constructs an ElementWrapper with Element
	 */
	public ElementWrapper(Element element)
	{
		mElement = element;
	}
	
	/*----------------------------------------------------------- public
	 * Replaces the Element and all its attributes and children with 
	 * New name.  If the name is already the same as the current
	 * element's name, then there's no-op
	 * @param newName the new name of the Element
	 * @return Renamed Element
	 */
	public ElementWrapper rename(String newName)
	{
		// The same name is a no-op and keeps the current element. Any other name replaces mElement
		// with a new element.
		if(newName.equals(mElement.getNodeName()))
			return this;

		ElementWrapper xn = new ElementWrapper(newName);
		NamedNodeMap nnm = mElement.getAttributes();

		for(int i = 0; i < nnm.getLength(); i++)
		{
			Attr attr = (Attr)nnm.item(i);

			xn.setAttribute(attr.getName(), attr.getValue());
		}

		// getChildNodes is live, and appending a child elsewhere removes it from this list.
		// Copying into an array first keeps the loop from skipping every other child.
		NodeList nl = mElement.getChildNodes();
		int len = nl.getLength();
		Node[] nList = new Node[len];

		for(int i = 0; i < len; i++)
			nList[i] = nl.item(i);

		// If the new element has the same owner document, the children are moved out of the old
		// element. If it does not, appendChild deep-imports copies and the old element keeps its
		// children.
		for(int i = 0; i < len; i++)
			xn.appendChild(nList[i]);

		mElement = xn.getElement();
		return this;
	}
	
	/**
	 * Return String form of all attributes in an element, or null if
	 * there are none
	 */
	private String getAttributes()
	{
		// Builds name="value" pairs joined by single spaces. For example, two attributes give
		// a="1" b="2". Returns null when there are none, so getStartTag can emit a bare tag.
		String retval = new String(); 
        NamedNodeMap nnm = mElement.getAttributes();
        
        for (int i = 0; i < nnm.getLength(); i++)
        {
            if (i > 0)
            {
                retval += " "; 
            }

            retval +=  nnm.item(i).getNodeName() + "=\""+ nnm.item(i).getNodeValue().replaceAll("&", "&amp;")
                .replaceAll("<", "&lt;").replaceAll("\"", "&quot;") + "\"";
        }

        return retval.length() == 0 ? null : retval;
	}
	
	/**
	 * Returns the contained Element
	 */
	public Element getElement()
	{
		return mElement;
	}
	
	/**
	 * Retrieves the end tag only
	 */
	public String getEndTag()
	{
		return "</" + mElement.getNodeName() + ">";
	}
	
	/**
	 * Retrieves the first child on an element with the string name
	 */
	public ElementWrapper getFirstChildWithName(String name)
	{
		Element n = XMLUtil.getFirstChildElementByTagName(getElement(), name);

		if (null == n)
		{
			return null;
		}

		return new ElementWrapper(n);
	}
	
	/**
	 * Retrieves the start tag only
	 */
	public String getStartTag()
	{
		String m = getAttributes();

		if (m == null)
		{
			return "<" + mElement.getNodeName() + ">";
		}
		
		StringBuffer buf  = new StringBuffer();
		buf.append("<");
		buf.append(mElement.getNodeName());
		buf.append(" ");
		buf.append(m);
		buf.append(">");
		return buf.toString();				
	}
	
	/**
	* Inserts the a child node before any existing children and retains the 
	* correct document order.
	*
	* @param node the new node to put in the child list 
	*/        
    public  ElementWrapper prependChild(ElementWrapper node)
    {
        prependChild(node.getElement());
		return this;        	
    }
    
	/**
	* Inserts the a child node before any existing children and retains the 
	* correct document order.
	*
	* @param node the new node to put in the child list 
	*/        
    public  ElementWrapper prependChild(Node node)
    {
        // A node from another document is deep-imported. The imported copy is inserted, not the
        // node that was passed in.
        if(node.getOwnerDocument() != mElement.getOwnerDocument())
            node = mElement.getOwnerDocument().importNode(node, true);
                
        NodeList list = mElement.getChildNodes();
                
        // insertBefore needs an existing reference child, so an empty element uses a plain append
        // instead.
        if(list.getLength() == 0)
            mElement.appendChild(node);
        else
        {
            mElement.insertBefore(node, list.item(0));
        }
        
		return this;            
    }    
    
	/**
	* Inserts a text node before any existing children and retains the 
	* correct document order.
	*
	* @param text the literal text content of the new node
	*/        
    public  ElementWrapper prependTextChild(String text)
    {
        // The text node comes from this element's own document, so no import is needed.
        prependChild(mElement.getOwnerDocument().createTextNode(text));
		return this;                		
    }   
    
	/**
	* Convenience method to create a child text node and add it to the child list
	* of the owner element.
	*
	* @param text the literal text content to enclose with an element
	*/        
    public ElementWrapper appendTextChild(String text)
    {
        mElement.appendChild(mElement.getOwnerDocument().createTextNode(text));
		return this;                    
    }     
    
	/**
	* Appends the a child node and retains the correct document order.
	*
	* @param node the new node to put in the child list 
	*/        
    public ElementWrapper appendChild(ElementWrapper node)
    {
        appendChild(node.getElement());
		return this;
    }
    
	/**
	* Appends the a child node and retains the correct document order.
	*
	* @param newNode the new node to put in the child list 
	*/        
    public ElementWrapper appendChild(Node newNode)
    {
        Node n = newNode;
                
        // The deep import means a foreign node is copied with its whole subtree. The caller's node
        // stays where it was.
        if(n.getOwnerDocument() != mElement.getOwnerDocument())
            n = mElement.getOwnerDocument().importNode(n, true); // always deep import
                
        mElement.appendChild(n);
		return this;            
    }
	
	/*
	 * Sets an attribute; a prefixed name whose namespace is declared
	 * in scope is set as a namespaced attribute.
	 */
	public ElementWrapper setAttribute(String name, String val) 
	{
		String nameSpacePrefix = null;
		String namespaceURI = null;
		
		try
		{
			// If the prefix cannot be extracted, the name is treated as unprefixed.
			nameSpacePrefix = XMLUtil.extractPrefix(name);
		}
        catch (Exception e)
		{
			// ignore
		}

		if (nameSpacePrefix!=null)
			namespaceURI = XMLUtil.getNamespace(mElement, nameSpacePrefix);

		// A namespaced attribute is set only when the prefix resolves from this element. An
		// unknown prefix is kept as part of a plain attribute name.
		if(namespaceURI != null)
			setAttribute(namespaceURI, name, val);
		else
			mElement.setAttribute(name, val);
		
		return this;
	}
	
	/* (non-Javadoc)
	 * Removes the attribute of this Element. If the namespace of the
	 * attribute's prefix can be found, the namespaced attribute is
	 * removed by its local name; otherwise it is removed by its full name.
	 */
	public void removeAttribute(String name) 
	{
		String prefix = null;
		String namespaceURI = null;
		String localName = null;
		
		try
		{
			prefix = XMLUtil.extractPrefix(name);
		}
        catch (Exception e)
		{
			// ignore
		}

		if (prefix!=null)
		{
			namespaceURI = XMLUtil.getNamespace(mElement, prefix);
			// The local name is the text after the last colon. For example, "xsi:type" gives
			// "type".
			int index = name.lastIndexOf(":");
			localName = name.substring(++index);
		}

		if (namespaceURI != null)
		{
			mElement.removeAttributeNS(namespaceURI,localName);
		}
		else
			mElement.removeAttribute(name);
	}
	
	/**
	 * The second argument is the full qualified name, for example "p:x", which setAttributeNS
	 * expects. It is not only the local part.
	 */
	private ElementWrapper setAttribute(String namespaceURI, String localName, String val)
	{
		mElement.setAttributeNS(namespaceURI,localName,val);
		return this;
	}
	
	/**
	 * Returns XML representation of the element
	 */
	public String toString()
	{
		try
		{
			// Serialization errors give null rather than an exception.
			return XMLUtil.elementToString(mElement);			
		}
		catch(Exception e)
		{
			return null;
		}
	}
    
	/**
	 * Returns XML representation preceded by an XML declaration
	 */
	public String toFullXML()
	{
		StringBuffer retval = new StringBuffer();
		
		retval.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>").append(toString());
		return retval.toString();
	}
	
	/**
	 * Compares the DOM structure against another wrapper, the root of a SoapDOM, or a bare
	 * Element. Any other type is unequal.
	 */
	public boolean equals(Object obj)
	{
		if(obj instanceof ElementWrapper)
			return SoapDOM.domsAreEqual(getElement(), ((ElementWrapper)obj).getElement());
		else if(obj instanceof SoapDOM)
			return SoapDOM.domsAreEqual(getElement(), ((SoapDOM)obj).getRoot());
		else if(obj instanceof Element)
			return SoapDOM.domsAreEqual(getElement(), (Element)obj);		
		return false;
	}

	/**
	 * Equal DOM structures have the same element name.
	 */
	public int hashCode()
	{
		return getElement().getNodeName().hashCode();
	}
}
