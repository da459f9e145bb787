package org.selnetia.utils;

import java.util.StringTokenizer;

/**
 * Représente les informations requises
 */
public class RequiredMetaData {

	private static final String REQUIRED_TRUE="yes";
	private static final String REQUIRED_FALSE="no";

	public static final String LEVEL_EDITION = "edition";
	public static final String LEVEL_PUBLICATION = "publication";

	public static final String INPUT_TEXT = "text";
	public static final String INPUT_TEXTAREA = "textarea";
	public static final String INPUT_SELECT = "select";

	public static final String TYPE_STRING = "string";
	public static final String TYPE_DATE = "date";

	/**
	 * Uses the same day/month/year order that DateChecker.parseDate reads.
	 */
	public static final String DEFAULT_DATE_FORMAT="dd/MM/yyyy";

	private String name;
	/**
	 * Libellé descriptif présenté à l'utilisateur
	 */
	private String label;
	/**
	 * Nature du champ (TEXTAREA,TEXT,SELECT...)
	 */
	private String input;
	/**
	 * Type de la métadonnée.
	 */
	private String type;
	/**
	 * liste de valeurs séparées par des ','.
	 */
	private String choicelist;
	/**
	 * Built lazily from choicelist by getChoiceList.
	 */
	private String[] choiceListArray;
	/**
	 * l'information est elle requise?
	 */
	private String requiredData;
	/**
	 * Niveau de l'information (edition ou publication)
	 */
	private String level;
	/**
	 * Valeur utilisée pour remplir la metadonnée par defaut.
	 */
	private String value;

	/**
	 * Commentaire décrivant l'utilisation du type de
	 * la metadonnée
	 */
	private String comment;

	/**
	 * Format d'une information.
	 * ${dd/MM/yyyy} par exemple
	 */
	private String format;
	
	/** la métadonnée vient elle d'un choix utilisateur? 
	 */
	private String userChoice;
	
	
	 // by default, all metadas are modifiable
	/**
	 * Indicates whether a metadata value is allowed to be modified or not.
	 */
	private boolean modifiable=true;

	/**
	 * @return La métadonnée est elle modifiable?
	 */
	public boolean isModifiable() {
		return modifiable;
	}
	/** Set the modifiable attribute
	 * @param modifiable The modifiable to set.
	 */
	public void setModifiable(boolean modifiable) {
		this.modifiable = modifiable;
	}

	/*
	 *  flag for user choice
	 * @return
	 */
	public String getUserChoice() {
		return userChoice;
	}
	/**
	 * @param userChoice The userChoice to set.
	 */
	public void setUserChoice(String userChoice) {
		this.userChoice = userChoice;
	}
	/** Get the input value
	 * @return Returns the input.
	 */
	public String getInput() {
		return input;
	}
	/** Get the comment value
	 * @return Returns the comment.
	 */
	public String getComment() {
		// getComment and getValue return "" for null, while the other getters may return null.
		if (this.comment==null) return "";
		return comment;
	}
	/** Get the value value
	 * @return Returns the value.
	 */
	public String getValue() {
		if (this.value==null) return "";
		return value;
	}
	/** Get the format value
	 * @return Returns the format.
	 */
	public String getFormat() {
		return format;
	}
	/** Get the label value
	 * @return Returns the label.
	 */
	public String getLabel() {
		return label;
	}
	/** Get the level value
	 * @return Returns the level.
	 */
	public String getLevel() {
		return level;
	}
	/** Get the name value
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	/** Get the required value
	 * @return Returns the required.
	 */
	public boolean isRequired() {
		// Only the exact string "yes" counts as required, so "no", "YES" and null all give false.
		if (this.requiredData==null) return false;
		else 
		if (requiredData.equals(REQUIRED_TRUE))
			return true;
		else return false;
	}
	/** Get the type value
	 * @return Returns the type.
	 */
	public String getType() {
		return type;
	}

	/** Get the choicelist value
	 * @return Returns the choicelist.
	 */
	public String[] getChoiceList() {

		// A null list gives null, not an empty array.
		if (this.choicelist==null)
			return null;

		// The array is built once, and a later setChoicelist call leaves it unchanged.
		if (this.choiceListArray==null)
		{
			// StringTokenizer skips empty tokens and keeps spaces, so "a,,b" gives ["a","b"] and
			// "a, b" gives ["a"," b"]. An empty list gives a zero-length array.
			StringTokenizer strToken=new StringTokenizer(this.choicelist, ",");
			this.choiceListArray=new String[strToken.countTokens()];
			int i=0;

			while (strToken.hasMoreTokens())
			{
				this.choiceListArray[i]=strToken.nextToken();
				i++;
			}

		}
		return this.choiceListArray;
	}
	/** Set the choicelist value
	 * @param choicelist The choicelist to set.
	 */
	public void setChoicelist(String choicelist) {
		this.choicelist = choicelist;
	}
	/** Set the comment value
	 * @param comment The comment to set.
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}
	/** Set the value value
	 * @param value The value to set.
	 */
	public void setValue(String value) {
		this.value = value;
	}
	/** Set the format value
	 * @param format The format to set.
	 */
	public void setFormat(String format) {
		this.format = format;
	}
	/** Set the label value
	 * @param label The label to set.
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	/** Set the level value
	 * @param level The level to set.
	 */
	public void setLevel(String level) {
		this.level = level;
	}
	/** Set the name value
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	/** Set the required value
	 * @param required The required to set.
	 */
	public void setRequiredData(String required) {
		// Stored as given, and isRequired compares it against "yes".
		this.requiredData = required;
	}

	/** Set the required value
	 * @param required The required to set.
	 */
	public void setRequiredData(boolean required) {
		// Stores the same strings that isRequired compares against.
		if (required==true)
			this.requiredData=REQUIRED_TRUE;
		else
			this.requiredData=REQUIRED_FALSE;
	}

	/** Set the type value
	 * @param type The type to set.
	 */
	public void setType(String type) {
		this.type = type;
	}

	/** Set the input value
	 * @param input The input to set.
	 */
	public void setInput(String input) {
		this.input = input;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Prints raw fields, so nulls appear as "null" and choicelist is shown unsplit.
		return "RequiredMetaData: "+this.name+"\n"+
		"                  label: "+this.label+"\n"+
		"                  type: "+this.type+"\n"+
		"                  choiceList: "+this.choicelist+"\n"+
		"                  required: "+this.requiredData+"\n"+
		"                  level: "+this.level+"\n"+
		"                  value: "+this.value+"\n"+
		"                  comment: "+this.comment+"\n"+
		"                  format: "+this.format+"\n"+
		"                  modifiable: "+this.modifiable+"\n";
	}
}
