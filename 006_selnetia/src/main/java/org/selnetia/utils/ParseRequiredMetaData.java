package org.selnetia.utils;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.selnetia.exceptions.ExtractMetadataException;

/**
 * Reads the required metadata of a space (its document-selnetia-metadata property, URL-decoded):
 * one RequiredMetaData a line, its fields as field=value separated by ';', e.g.
 * <pre>name=title;label=Titre;input=text;type=string;required=yes;level=edition</pre>
 * Fields: name, label, input, type, choicelist, required, level, value, comment, format,
 * userchoice, modifiable (true/false). A field without '=' or of another name is an error.
 */
public class ParseRequiredMetaData {
	private ArrayList metadatas = new ArrayList();

	public ParseRequiredMetaData(String metas) throws ExtractMetadataException {
		StringTokenizer lines = new StringTokenizer(metas, "\r\n");
		while (lines.hasMoreTokens()) {
			String line = lines.nextToken().trim();
			if (line.equals(""))
				continue;
			RequiredMetaData md = new RequiredMetaData();
			StringTokenizer fields = new StringTokenizer(line, ";");
			while (fields.hasMoreTokens()) {
				String field = fields.nextToken();
				int eq = field.indexOf('=');
				if (eq == -1)
					throw new ExtractMetadataException();
				set(md, field.substring(0, eq).trim(), field.substring(eq + 1).trim());
			}
			metadatas.add(md);
		}
	}

	private static void set(RequiredMetaData md, String field, String value) throws ExtractMetadataException {
		if (field.equals("name")) md.setName(value);
		else if (field.equals("label")) md.setLabel(value);
		else if (field.equals("input")) md.setInput(value);
		else if (field.equals("type")) md.setType(value);
		else if (field.equals("choicelist")) md.setChoicelist(value);
		else if (field.equals("required")) md.setRequiredData(value);
		else if (field.equals("level")) md.setLevel(value);
		else if (field.equals("value")) md.setValue(value);
		else if (field.equals("comment")) md.setComment(value);
		else if (field.equals("format")) md.setFormat(value);
		else if (field.equals("userchoice")) md.setUserChoice(value);
		else if (field.equals("modifiable")) md.setModifiable(value.equals("true"));
		else throw new ExtractMetadataException();
	}

	/**
	 * @return the RequiredMetaData of level "edition", in their order
	 */
	public ArrayList getMetadataListEdition() {
		ArrayList edition = new ArrayList();
		for (int i = 0; i < metadatas.size(); i++)
			if (RequiredMetaData.LEVEL_EDITION.equals(((RequiredMetaData) metadatas.get(i)).getLevel()))
				edition.add(metadatas.get(i));
		return edition;
	}
}
