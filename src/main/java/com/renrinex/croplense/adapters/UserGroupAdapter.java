package com.renrinex.croplense.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renrinex.croplense.R;
import com.renrinex.croplense.serialization.MyGroupModel;

import java.util.ArrayList;

/**
* This adapter is used to set the data into the list view In whom
* we have listed all the groups,in which the  logged in user is a member.
*/
public class UserGroupAdapter extends BaseAdapter
{
	private Context context;
	ArrayList<MyGroupModel> DATA;
	private Holder holder;
	
	public UserGroupAdapter(Context context,
			ArrayList<MyGroupModel> DATA)
	{
		this.context=context;
		this.DATA=DATA;
	}
	
	@Override
	public int getCount() 
	{
		return DATA.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return DATA.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View vi=convertView;
		LayoutInflater mInflater = (LayoutInflater) 
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vi = mInflater.inflate(R.layout.group_row, null);
		TextView tv = (TextView)vi.findViewById(R.id.group_name_entry);
		CheckBox check=(CheckBox)vi.findViewById(R.id.checkBox_group);  
		tv.setText(DATA.get(position).getName());
		holder=new Holder();
		holder.checking(check,position);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) 
			{
				if(isChecked)
					holder.add(DATA.get(position).getId(),DATA.get(position).getName());
				if(!isChecked)
					holder.remove(DATA.get(position).getId());
		    }
		});
		return vi;
	}
	
	/**
	* Nested HOlder class , used to keep the state of the check 
	* box i.e either checked or not, This new added class will be
	* containing the results of the checked groups of the user.
	*/
	class Holder
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences("group",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = null;
		@SuppressLint("NewApi")
		public void add(String key,String value)
		{
			prefsEditor = sharedPreferences.edit();
			prefsEditor.putString(key, value);
			prefsEditor.commit();
			
		}
		
		@SuppressLint("NewApi")
		public void remove(String key)
		{
			prefsEditor = sharedPreferences.edit();
			prefsEditor.remove(key);
			prefsEditor.commit();
		}
		
		public void checking(CheckBox checkBox , int postion)
		{
			if(sharedPreferences.getString(DATA.get(postion).getId(), "NA")!="NA")
			   checkBox.setChecked(true);
		}	
		}

}
