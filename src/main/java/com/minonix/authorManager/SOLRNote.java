/*
 * Holds one note as a flat map of string fields, seeded with objtype=note; fieldsNames lists the
 * expected keys, and putField ignores a null name or value because the backing ConcurrentHashMap
 * rejects nulls.
 */
package com.minonix.authorManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SOLRNote {


	enum fieldsNames 
	{
		id,
		creation_time,
		modification_time,
		note,
		social_item_id,
		author_id,
		name,
		agent_id,
		author
	}
	
	Map<String,String> mapOfFields = new ConcurrentHashMap<String, String>();
	
	public SOLRNote()
	{
		mapOfFields.put("objtype", "note");
	}
	
	public String getField(String name)
	{
		return mapOfFields.get(name);
	}
	
	public void putField(String name, String value)
	{
		if(name == null || value==null)
		{
			return;
		}
		
		mapOfFields.put(name, value);
		
	}
	
	public Map<String, String> getMapOfFields() {
		return mapOfFields;
	}
	
	public void setMapOfFields(Map<String, String> mapOfFields) {
		this.mapOfFields = mapOfFields;
	}
}
