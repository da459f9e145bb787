/*
 * Copies request parameters onto a bean, reading each parameter name as a JXPath path into it.
 */
package org.apache.cocoon.xmlform;

import java.util.Collection;
import java.util.Enumeration;

import org.apache.cocoon.environment.Request;
import org.apache.commons.jxpath.FunctionLibrary;
import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.jxpath.Pointer;

/**
 * Binds submitted parameters to bean properties.
 */

public class FormBeanBinder {

	public static void bind(Request request, Object jBean) {
		JXPathContext context = JXPathContext.newContext(jBean);
		// Strict mode makes a name that resolves to no property throw rather than be skipped.
		context.setLenient(false);
		context.setFunctions(new FunctionLibrary());

		Enumeration parameterNames = request.getParameterNames();
		while (parameterNames.hasMoreElements()) {
			String path = (String) parameterNames.nextElement();
			Object[] values = request.getParameterValues(path);

			Pointer pointer = context.getPointer(path);
			Object property = pointer.getValue();

			// Collections get every submitted value, while other properties keep only the first.
			if (property instanceof Collection) {
				pointer.setValue(values);
			} else {
				pointer.setValue(values[0]);
			}
		}

	}
}
