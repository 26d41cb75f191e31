package com.renrinex.croplense.serialization;

/**
 * One contact read from the phone book: display name and phone number.
 */
public class PhoneContactModel {
	private String name;
	private String number;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
