/*
 * Holds one contact's id, name, email list and a single phone number. toString shows the name
 * followed by the first email's address and type in brackets, or just the name when there is no
 * email.
 */
package com.renrinex.croplense.sync;

import java.util.ArrayList;

public class Contact {
	public String emailid;
	public String getEmailid() {
		return emailid;
	}

	public void setEmailid(String emailid) {
		this.emailid = emailid;
	}

	public Contact(String id,String name) {
		this.id=id;
		this.name = name;
		emails = new ArrayList<ContactEmail>();
	}
	public String id;
	public String name;
	public ArrayList<ContactEmail>emails;
	public String numbers;	
	public String toString(){
		String result=name;
		if(emails.size()>0){
			ContactEmail email=emails.get(0);
			result+=" ["+email.address+" - "+email.type+"]";
		}
		return result;
	}
	public void addEmail(String address,String type){
		emails.add(new ContactEmail(address, type));
	}
	
	/**
	 * Keeps only the latest number and replaces any earlier one; the type is not stored.
	 */
	public void addNumber(String number,String type){
		this.numbers=number;
	}
	public String getNumbers()
	{
		return numbers;
	}

}
