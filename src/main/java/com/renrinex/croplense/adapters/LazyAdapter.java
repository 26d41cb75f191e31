/*
 * Binds the caller's list of ReportingModel (the list itself, not a copy) to ListView rows,
 * reusing recycled row views. getView sets the reporter text, date, description and unread style,
 * then picks the thumbnail source. A tap marks the model read in memory, refreshes the list and
 * opens Lense_View.
 */
package com.renrinex.croplense.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrinex.croplense.R;
import com.renrinex.croplense.problemview.Lense_View;
import com.renrinex.croplense.serialization.ReportingModel;
import com.renrinex.croplense.utils.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * The dashboard's lens list. A row shows the thumbnail, the reporter ("By <name>" for others'
 * lenses, "Me" for the user's own, as reportBy says), the date and the description; unread lenses
 * (status "false") are bold. A tap opens the lens in Lense_View.
 */
public class LazyAdapter extends BaseAdapter
{
	private Activity activity;
	private ArrayList<ReportingModel> data;
	private String reportBy;
	private LayoutInflater inflater;

	public LazyAdapter(Activity activity, ArrayList<ReportingModel> data, Activity context, String reportBy)
	{
		this.activity = activity;
		this.data = data;
		// Null becomes "" so the trim in getView can't fail; rows then show the bare user name.
		this.reportBy = reportBy == null ? "" : reportBy;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		if (vi == null)
			vi = inflater.inflate(R.layout.lazy_lense_row, parent, false);

		ImageView thumb = (ImageView) vi.findViewById(R.id.lazy_lense_thumb);
		TextView by = (TextView) vi.findViewById(R.id.lazy_lense_by);
		TextView date = (TextView) vi.findViewById(R.id.lazy_lense_date);
		TextView desc = (TextView) vi.findViewById(R.id.lazy_lense_desc);

		final ReportingModel model = data.get(position);
		// "Me", in any case and with surrounding spaces, shows the trimmed word alone. Any other
		// prefix is joined straight to the user name, so it must carry its own trailing space, as
		// in "By " + name.
		if (reportBy.trim().equalsIgnoreCase("Me"))
			by.setText(reportBy.trim());
		else
			by.setText(reportBy + model.getUsername());
		date.setText(model.getDate());
		desc.setText(model.getProblemdesc());
		// Only "false" (any case) is bold; null and any other value render normally.
		boolean unread = "false".equalsIgnoreCase(model.getReadunread());
		desc.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);

		String image = model.getThumbImage();
		// URLs starting with "http" (https included) load from the network, a path to an existing
		// file loads from disk, and anything else gets the default lens drawable.
		if (image != null && image.trim().toLowerCase().startsWith("http"))
			Util.loadNetworkThumNail(activity, thumb, image);
		else if (image != null && image.trim().length() > 0 && new File(image.trim()).isFile())
			Util.loadDiskThumbnail(activity, thumb, new File(image.trim()));
		else
			thumb.setImageResource(R.drawable.lense);

		vi.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// This changes only the in-memory model, so the row loses its bold style when the
				// list is redrawn; nothing here writes the read state back to storage.
				model.setReadunread("true");
				notifyDataSetChanged();
				Intent in = new Intent(activity, Lense_View.class);
				in.putExtra("ProbId", model.getProblemid());
				activity.startActivity(in);
			}
		});
		return vi;
	}
}
