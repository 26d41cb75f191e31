package com.renrinex.croplense.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrinex.croplense.R;
import com.renrinex.croplense.problemview.Lense_View;
import com.renrinex.croplense.serialization.ReportingModel;
import com.renrinex.croplense.utils.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * The public lenses list of the home page. A row shows the lens thumbnail, who reported it, when,
 * and the problem description; unread lenses (status "false") are shown in bold. A tap opens the
 * lens in Lense_View.
 */
public class RecyclerPublicLenseAdapter extends ListRecyclerAdapter<ReportingModel, RecyclerPublicLenseAdapter.ViewHolder> {

	private Activity activity;
	private Context mContext;

	public RecyclerPublicLenseAdapter(Activity activity, ArrayList<ReportingModel> myDataset, Context ctx) {
		super(myDataset);
		this.activity = activity;
		this.mContext = ctx;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_public_lense_row, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		final ReportingModel model = data.get(position);

		holder.tvUser.setText(model.getUsername());
		holder.tvDate.setText(model.getDate());
		holder.tvDesc.setText(model.getProblemdesc());
		boolean unread = "false".equalsIgnoreCase(model.getReadunread());
		holder.tvUser.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
		holder.tvDesc.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
		loadThumbnail(holder.ivThumb, model.getThumbImage());

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lense_View marks the lens read in the database; the row follows at once.
				model.setReadunread("true");
				int pos = holder.getAdapterPosition();
				if (pos != RecyclerView.NO_POSITION)
					notifyItemChanged(pos);
				Intent in = new Intent(activity, Lense_View.class);
				in.putExtra("ProbId", model.getProblemid());
				activity.startActivity(in);
			}
		});
	}

	/**
	 * A URL loads from the network, a local path from disk; anything else shows the lens
	 * placeholder.
	 */
	private void loadThumbnail(ImageView imageView, String thumb) {
		if (thumb != null && thumb.trim().toLowerCase().startsWith("http")) {
			Util.loadNetworkThumNail(activity, imageView, thumb);
		} else if (thumb != null && thumb.trim().length() > 0 && new File(thumb.trim()).isFile()) {
			Util.loadDiskThumbnail(activity, imageView, new File(thumb.trim()));
		} else {
			imageView.setImageResource(R.drawable.lense);
		}
	}


	/**
	 * Shows a freshly loaded list in place of the current one.
	 */
	public void swap(ArrayList<ReportingModel> models) {
		if (models == data)
			return;
		data.clear();
		data.addAll(models);
		notifyDataSetChanged();
	}




	public class ViewHolder extends RecyclerView.ViewHolder {

		ImageView ivThumb;
		TextView tvUser, tvDate, tvDesc;

		public ViewHolder(View v) {
			super(v);
			ivThumb = (ImageView) v.findViewById(R.id.public_lense_thumb);
			tvUser = (TextView) v.findViewById(R.id.public_lense_user);
			tvDate = (TextView) v.findViewById(R.id.public_lense_date);
			tvDesc = (TextView) v.findViewById(R.id.public_lense_desc);
		}
	}
}
