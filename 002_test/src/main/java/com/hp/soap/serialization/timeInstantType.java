package com.hp.soap.serialization;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeFactory;

/**
 * xsd:dateTime (and the older timeInstant): written in UTC with milliseconds; any zone and any
 * number of fraction digits is read.
 */
public class timeInstantType extends SoapType {
	public timeInstantType(String xsiType, Class type, Class wrapper) {
		super(xsiType, type, wrapper);
	}

	protected String toXML(Object value) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format((Date)value);
	}

	protected Object fromXML(String text) throws Exception {
		return DatatypeFactory.newInstance().newXMLGregorianCalendar(text.trim()).toGregorianCalendar().getTime();
	}
}
