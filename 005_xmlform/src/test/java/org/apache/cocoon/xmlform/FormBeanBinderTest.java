/*
 * Binds request parameters to a JavaBean through FormBeanBinder.bind: a single value fills a
 * String property, a String array fills a List property element by element, and a parameter naming
 * no property makes bind throw a JXPathException.
 */
package org.apache.cocoon.xmlform;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cocoon.environment.commandline.CommandLineRequest;
import org.apache.commons.jxpath.JXPathException;
import org.junit.Test;

public class FormBeanBinderTest {

	/**
	 * Public and static so the binder can create and read it by reflection without an outer
	 * instance.
	 */
	public static class Bean {
		private String name;
		/**
		 * Starts as an empty list so binding the array has a list to fill.
		 */
		private List tags = new ArrayList();
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public List getTags() { return tags; }
		public void setTags(List tags) { this.tags = tags; }
	}

	private static CommandLineRequest request(String name, Object value) {
		Map parameters = new HashMap();
		parameters.put(name, value);
		// The request carries only this one parameter; the other constructor arguments are left
		// null or empty.
		return new CommandLineRequest(null, "", "", "", null, parameters);
	}

	@Test
	public void bindsPlainAndCollectionProperties() {
		Bean bean = new Bean();
		FormBeanBinder.bind(request("name", "Ada"), bean);
		assertEquals("Ada", bean.getName());
		// Two array values give two list elements in the same order, so index 1 is "b".
		FormBeanBinder.bind(request("tags", new String[] {"a", "b"}), bean);
		assertEquals(2, bean.getTags().size());
		assertEquals("b", bean.getTags().get(1));
	}

	/**
	 * No Bean property is called "nothing", so bind must throw.
	 */
	@Test(expected = JXPathException.class)
	public void parameterNamingNoPropertyIsRefused() {
		FormBeanBinder.bind(request("nothing", "x"), new Bean());
	}
}
