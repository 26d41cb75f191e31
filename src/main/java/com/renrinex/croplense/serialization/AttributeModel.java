package com.renrinex.croplense.serialization;

/**
 * One attribute of a report: the attribute (id or name) and its value.
 */
public class AttributeModel {
	private String attributeName;
	private String attributeValue;

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public void setAttributeValue(String attributeValue) {
		this.attributeValue = attributeValue;
	}
}
