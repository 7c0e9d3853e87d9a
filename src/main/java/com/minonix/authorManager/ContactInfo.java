/*
 * Collects typed contact fields for one author and turns them into a SOLR input document with one
 * child account document. Fields are kept by type id, so a second field of the same type replaces
 * the first. Their names are recorded separately, so that getSolrInputDocument can give each of
 * nine mandatory fields an empty or zero default when it was never set.
 */
package com.minonix.authorManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.solr.common.SolrInputDocument;

public class ContactInfo {
	
		/**
		 * -1 means no id yet; getSolrInputDocument then adopts the id it is given.
		 */
		long contactId=-1;
		private ConcurrentMap<String, ContactField> contactInfo = new ConcurrentHashMap<>();
	
		//Names of the fields already set, so missing mandatory fields get empty defaults in SOLR
		private ConcurrentMap<String, String> checkingList = new ConcurrentHashMap<>();
		
		public ContactInfo(long pContactId) {
			contactId = pContactId;
		}
		
		/**
		 * Calls with any null argument are ignored without error.
		 */
		public void addInfoToContact(String fieldType, String fieldName,String fieldValue) {
			if(fieldType == null || fieldName == null || fieldValue == null) {
				return;
			}
			ContactField lvContactField = new ContactField(fieldType,fieldName,fieldValue);
			contactInfo.put(fieldType, lvContactField);
			checkingList.put(fieldName, fieldName);
	    	
		}
		
		
		public ConcurrentMap<String, ContactField> getContactInfo() {
			return contactInfo;
		}

		/**
		 * The contactId argument is used only while the stored id is still negative, and then it
		 * sticks. Built with -1 and called with 42, this and every later document gets id 42, even
		 * if another id is passed next time. Returns null if building the document throws.
		 */
		public SolrInputDocument getSolrInputDocument(long contactId, long domainId) {

			SolrInputDocument newDoc = new SolrInputDocument();
			SolrInputDocument dummyAccount = new SolrInputDocument();

			if (this.contactId < 0) {
				this.contactId = contactId;
			}

			try {
				newDoc.addField("tenant_Id", domainId);
				newDoc.addField("id", this.contactId);
				newDoc.addField("objtype", "author");
				
				for ( Map.Entry<String, ContactField> entry : this.contactInfo.entrySet() ) {				
					String fieldType = entry.getKey();
					ContactField lvContactField = entry.getValue();
					if(fieldType == null) {
						continue;
					}
					
					String fieldName = lvContactField.getFieldName();
					String fieldValue = lvContactField.getFieldValue();
					
					// Each field appears twice: its value under its name, and its type id under
					// the name prefixed with FIELD_NAME_ID_.
					newDoc.addField(fieldName, fieldValue);
					newDoc.addField("FIELD_NAME_ID_" + fieldName, fieldType);
				}
				
				
				// Defaults are added only for names never passed to addInfoToContact. The check is
				// case-sensitive, so a field named "Email" does not count as email.
				if(!checkMandatoryField("email")) {
					newDoc.addField("email", "");
					newDoc.addField("FIELD_NAME_ID_email", "113");
				}
				if(!checkMandatoryField("influence_score")) {
					newDoc.addField("influence_score", 0);
					newDoc.addField("FIELD_NAME_ID_influence_score", "114");
				}
				if(!checkMandatoryField("spam_score")) {
					newDoc.addField("spam_score", 0);
					newDoc.addField("FIELD_NAME_ID_spam_score", "115");
				}
				if(!checkMandatoryField("enterprise_score")) {
					newDoc.addField("enterprise_score", 0);
					newDoc.addField("FIELD_NAME_ID_enterprise_score", "116");
				}
				if(!checkMandatoryField("gender")) {
					newDoc.addField("gender", 0);
					newDoc.addField("FIELD_NAME_ID_gender", "117");
				}
				if(!checkMandatoryField("birthday")) {
					newDoc.addField("birthday", "");
					newDoc.addField("FIELD_NAME_ID_birthday", "118");
				}
				if(!checkMandatoryField("timezone")) {
					newDoc.addField("timezone", "");
					newDoc.addField("FIELD_NAME_ID_timezone", "119");
				}
				if(!checkMandatoryField("bio")) {
					newDoc.addField("bio", "");
					newDoc.addField("FIELD_NAME_ID_bio", "120");
				}
				if(!checkMandatoryField("avatar")) {
					newDoc.addField("avatar", "");
					newDoc.addField("FIELD_NAME_ID_avatar", "121");
				}
				
				// Every contact gets one placeholder account child whose id is the contact id plus
				// ".0", e.g. 42 gives "42.0".
				dummyAccount.addField("id", this.contactId + ".0");
				dummyAccount.addField("objtype", "account");
				dummyAccount.addField("type", "None");
				newDoc.addChildDocument(dummyAccount);
				
				return newDoc;
			}catch (Exception e) {
				return  null;
			}
		}
		
		/**
		 * Matches names case-insensitively against the stored fields, unlike checkMandatoryField.
		 * pFieldName must not be null when any field is stored.
		 */
		public boolean checkMandatoryFieldOnMainList(String pFieldName) {
			for ( Map.Entry<String, ContactField> entry : this.contactInfo.entrySet() ) {				
				ContactField lvContactField = entry.getValue();
				String fieldName = lvContactField.getFieldName();
				if(pFieldName.equalsIgnoreCase(fieldName)) {
					return true;
				}
			}
			
			return false;
		}
		
		
		private boolean checkMandatoryField(String pFieldName) {
			if(checkingList.containsKey(pFieldName)) {
				return true;
			}
			return false;
			
		}
}
