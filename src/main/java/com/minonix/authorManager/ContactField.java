package com.minonix.authorManager;

/**
 * One field of a contact: its type id, its name in SOLR and its value.
 */
public class ContactField {

	/**
	 * Stored but never read back; only fieldName and fieldValue have getters.
	 */
	String fieldType;
	String fieldName;
	String fieldValue;

	public ContactField(String fieldType, String fieldName, String fieldValue) {
		this.fieldType = fieldType;
		this.fieldName = fieldName;
		this.fieldValue = fieldValue;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getFieldValue() {
		return fieldValue;
	}
}
