/*
 * Lists the languages loaded from the local database and shows an explanatory dialog on open.
 * Tapping a row saves the language code and id to the "croplens" preferences and
 * Util.SELECTED_LANGUAGE. It then applies the language as the default locale and to the base
 * context resources, and starts NewHomeActivity. The done button stays invisible, and back is
 * shown with welcome text.
 */
package com.renrinex.croplense;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.datahelper.InflateQuries;
import com.renrinex.croplense.serialization.LanguageModel;
import com.renrinex.croplense.utils.Util;

import java.util.ArrayList;
import java.util.Locale;

public class SelectLanguage extends Activity
{
	private ListView lvLanguages=null;
	private TextView tvTitle,back,done;
	private Locale myLocale;
	private ArrayList<LanguageModel> model;
	private SharedPreferences prefs;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.countries);
		SharedPreferences appSharedPrefs=getApplicationContext().getSharedPreferences("croplens",MODE_PRIVATE);
		// Marks this screen in WHICH_PAGE, the same key Registration sets to "REGISTRATION".
		appSharedPrefs.edit().putString("WHICH_PAGE","LANGUAGE").commit();
		lvLanguages=(ListView)findViewById(R.id.lvcountries);
		tvTitle	= (TextView) findViewById(R.id.list_view_county_usertype_otherselections);
		back	= (TextView) findViewById(R.id.back_new_CropSelection);
		done	= (TextView) findViewById(R.id.tvselectionheader_lang_two);
		prefs=getSharedPreferences("croplens", MODE_PRIVATE);
		DataBaseHandler handler=new DataBaseHandler(this);
		model=handler.getLanguage(InflateQuries.getLanguage(""));
		// model comes from DataBaseHandler.getLanguage and is handed unchanged to the adapter.
		lvLanguages.setAdapter(new LanguageAdapter(this, model));
		tvTitle.setText(getResources().getString(R.string.select_lang));
		done.setVisibility(View.INVISIBLE);
		showLanguagealert();
		done.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
			}
		});
		back.setVisibility(View.VISIBLE);
		back.setText(getResources().getString(R.string.welcome_crop_lense));
	}
	class LanguageAdapter extends BaseAdapter
	{
		private ArrayList<LanguageModel> language;
		private Context context;
		
		
		public LanguageAdapter(Context context,ArrayList<LanguageModel> language) 
		{
			this.language=language;
			this.context=context;
		}
		@Override
		public int getCount() 
		{
			return language.size();
		}
		@Override
		public Object getItem(int position) 
		{
			return language.get(position);
		}
		@Override
		public long getItemId(int position) 
		{
			// Every row reports id 0, so callers must identify rows by position.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		    // A new row view is inflated on every call, and convertView is not reused.
		    View view = inflater.inflate(R.layout.adapter_language, null);
			TextView tvLanguage = (TextView) view.findViewById(R.id.language_adapter_list);
			
			tvLanguage.setText(""+language.get(position).getName());
			
			view.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					// The locale is changed before NewHomeActivity starts, so the new screen is
					// created under the chosen language.
					changeLang(language.get(position).getCode(),language.get(position).getId());
					startActivity(new Intent(SelectLanguage.this, NewHomeActivity.class));	
				}
			});
			return view;
		}
	}
	
	/**
	 * lang is a locale language code and LangID the database id. Saving comes first, then the
	 * process default locale and the base context configuration are updated.
	 */
	public void changeLang(String lang,String LangID) 
	{
		myLocale = new Locale(lang);
		saveLocale(lang,LangID);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
		
		
	}
	public void saveLocale(String lang,String langID)
	{
	   SharedPreferences.Editor editor = prefs.edit();
	   editor.putString("lang", lang);
	   editor.putString("LANG_ID",langID);// Select Language
	   // commit writes synchronously, so LANG_ID is stored before the next activity reads it, for
	   // example Registration's group query.
	   editor.commit();

	   // Also kept in the static field for code that reads the language without going through
	   // preferences.
	   Util.SELECTED_LANGUAGE=langID;
	}
	private void showLanguagealert() 
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.alert_tag_header));
		alert.setMessage(getResources().getString(R.string.language_note));
		alert.setPositiveButton(getResources().getString(R.string.alert_ok_button_tag),new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dlg, int sumthin)
					{
						// OK only closes the dialog; the language list stays open beneath it.
						dlg.dismiss();
					}
				});
		alert.show();
	}
}
