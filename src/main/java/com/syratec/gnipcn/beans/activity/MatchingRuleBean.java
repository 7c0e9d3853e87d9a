/*
 * Holds one matching rule as a value and tag pair, with constructors for an empty rule, an
 * explicit pair and a copy of another rule.
 */
package com.syratec.gnipcn.beans.activity;

import java.io.Serializable;

public class MatchingRuleBean implements Serializable {
	private static final long serialVersionUID = -4309960800525990357L;
	
	// "matching_rules":[{"tag":...,"value":...}],
	private String value	= null;
	private String tag		= null;
	
	/**
	 * Declaring the other constructors removes Java's implicit one, so this keeps a no-argument
	 * constructor for code that creates the bean reflectively.
	 */
	public MatchingRuleBean() {}
	
	public MatchingRuleBean( String val, String tag) {
		value = val;
		this.tag = tag;
	}
	
	public MatchingRuleBean( MatchingRuleBean originalRule) {
		value = originalRule.getValue();
		tag = originalRule.getTag();
	}
	
	public String getValue() {
		return value;
	}
	public String getTag() {
		return tag;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	@Override
	public String toString() {
		// For example, value "a" with a null tag prints as { value: 'a', tag: 'null' }.
		return "{ value: '"+value+"', tag: '"+tag+"' }";
	}
}
