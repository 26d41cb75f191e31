/*
 * An AsyncTask typed to take String parameters and return a list of ContactBean; each hook defers
 * to its AsyncTask counterpart, and the background step returns no list.
 */
package com.renrinex.croplense.async;

import android.os.AsyncTask;

import com.renrinex.croplense.serialization.ContactBean;

import java.util.ArrayList;

public class ContactsSyncAdapter extends AsyncTask<String, String, ArrayList<ContactBean>> {
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ArrayList<ContactBean> doInBackground(String... params) {
		ArrayList<ContactBean> contacts  = null;
		return contacts;
	}

	@Override
	protected void onPostExecute(ArrayList<ContactBean> result) {
		super.onPostExecute(result);
	}

}
