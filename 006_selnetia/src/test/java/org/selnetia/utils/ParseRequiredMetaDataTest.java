/*
 * Feeds ParseRequiredMetaData lines of semicolon-separated name=value fields, then checks two
 * things: getMetadataListEdition keeps only the level=edition entries with their fields, and
 * malformed input is refused with ExtractMetadataException.
 */
package org.selnetia.utils;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;
import org.selnetia.exceptions.ExtractMetadataException;

public class ParseRequiredMetaDataTest {

	@Test
	public void editionEntriesWithTheirFields() throws Exception {
		// The input mixes \n, \r\n, an empty line and spaces around fields. The publication-level
		// entry is left out, so two entries remain, and value=a=b keeps everything after the first
		// '=' as "a=b".
		ArrayList l = new ParseRequiredMetaData(
				"name=title;label=Titre;input=text;type=string;required=yes;level=edition\n"
				+ "name=end;type=date;format=dd/MM/yyyy;level=publication\r\n\n"
				+ " name=kind ; input=select;choicelist=a,b;modifiable=false;value=a=b;level=edition")
				.getMetadataListEdition();
		assertEquals(2, l.size());
		RequiredMetaData t = (RequiredMetaData) l.get(0), k = (RequiredMetaData) l.get(1);
		assertEquals("title", t.getName());
		assertEquals("Titre", t.getLabel());
		assertTrue(t.isRequired());
		assertEquals("kind", k.getName());
		assertEquals(2, k.getChoiceList().length);
		assertFalse(k.isModifiable());
		assertEquals("a=b", k.getValue());
	}

	@Test
	public void badInputIsRefused() {
		// One field has no '=' and one has a name the parser is expected to refuse.
		String[] bad = { "name=a;level", "name=a;colour=red" };
		for (int i = 0; i < bad.length; i++) {
			try {
				new ParseRequiredMetaData(bad[i]);
				fail(bad[i]);
			} catch (ExtractMetadataException e) {
			}
		}
	}
}
