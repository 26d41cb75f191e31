/*
 * Holds a name with an offline URL and an online URL as plain strings, with no checks; unlike the
 * other classes in this package it does not implement Serializable.
 */
package com.renrinex.croplense.serialization;

public class FileDetails {
	private String name;
	private String offlineurl;
    private String onlineurl;
	

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
       this.name=name;
    }
	

    public String getOnlineurl() {
		return onlineurl;
	}

	public void setOnlineurl(String onlineurl) {
		this.onlineurl = onlineurl;
	}
	
	public String getOfflineurl() {
		return offlineurl;
	}

    public void setOfflineurl(String offlineurl) {
		this.offlineurl = offlineurl;
	}

}
