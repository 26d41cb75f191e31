/*
 * Shows a dialog pinned to the bottom of the screen, built through its Builder. item() appends a
 * title, an icon and an Intent to three parallel lists, and show() constructs the sheet and
 * displays it. The sheet's adapter reads those lists by position, so row i shows the i-th title
 * and icon and launches the i-th Intent.
 */
package com.renrinex.croplense.sheets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrinex.croplense.R;

import java.util.ArrayList;

/**
 * Dialog that slides up from the bottom of the screen with a title and a list of actions; tapping
 * an action starts its Intent and closes the sheet.
 */
public class BottomSheet extends Dialog
{
	/**
	 * Private, so a sheet can only be made through Builder.show().
	 */
	private BottomSheet(final Builder builder)
	{
		super(builder.activity);
		// Must come before setContentView, because the platform rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bottom_sheet_layout);
		TextView title = (TextView) findViewById(R.id.bottom_sheet_title);
		ListView list = (ListView) findViewById(R.id.bottom_sheet_list);
		// A null title hides the header view instead of leaving an empty line.
		if (builder.title != null)
		{
			title.setText(builder.title);
		}
		else
		{
			title.setVisibility(View.GONE);
		}
		list.setAdapter(new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				// Row count comes from titles; item() keeps titles, icons and intents the same
				// length, so one position indexes all three.
				return builder.titles.size();
			}

			@Override
			public Object getItem(int position)
			{
				return builder.intents.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// A recycled row is reused when given, and both the icon and the text are set on
				// every call, so no stale values remain.
				if (convertView == null)
				{
					convertView = builder.activity.getLayoutInflater().inflate(R.layout.bottom_sheet_item, parent, false);
				}
				ImageView icon = (ImageView) convertView.findViewById(R.id.bottom_sheet_item_icon);
				TextView text = (TextView) convertView.findViewById(R.id.bottom_sheet_item_title);
				// A null icon passed to item() clears the image view.
				icon.setImageDrawable(builder.icons.get(position));
				text.setText(builder.titles.get(position));
				return convertView;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The sheet is dismissed before the Intent starts, so it is closed when the new
				// screen appears.
				dismiss();
				builder.activity.startActivity(builder.intents.get(position));
			}
		});
		Window window = getWindow();
		// Bottom gravity with full width and wrapped height anchors the sheet to the lower edge of
		// the screen.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Collects the title and the actions of a sheet, then shows it.
	 */
	public static class Builder
	{
		private Activity activity;
		private CharSequence title;
		private ArrayList<CharSequence> titles = new ArrayList<CharSequence>();
		private ArrayList<Drawable> icons = new ArrayList<Drawable>();
		private ArrayList<Intent> intents = new ArrayList<Intent>();

		public Builder(Activity activity)
		{
			this.activity = activity;
		}

		public Builder title(CharSequence title)
		{
			this.title = title;
			return this;
		}

		public Builder item(CharSequence title, Drawable icon, Intent intent)
		{
			titles.add(title);
			icons.add(icon);
			intents.add(intent);
			return this;
		}

		public BottomSheet show()
		{
			// Each call builds a new dialog from the builder's current lists.
			BottomSheet sheet = new BottomSheet(this);
			sheet.show();
			return sheet;
		}
	}
}
