/*
 * Fills a GridView from a list of file paths, reusing recycled cells. The audio entry is
 * recognised by its extension and shown as a fixed icon; every other path is loaded from disk as
 * an image thumbnail.
 */
package com.renrinex.croplense.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renrinex.croplense.R;
import com.renrinex.croplense.server.ApplicationConstants;
import com.renrinex.croplense.utils.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the files extracted from a pending report's zip: each photo as a thumbnail, and the
 * voice note (the .mp3 entry) as the voice-note icon.
 */
public class PendingImagesGridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> paths;
	private LayoutInflater inflater;

	public PendingImagesGridAdapter(Context context, ArrayList<String> paths) {
		this.context = context;
		this.paths = paths;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused and only its image is replaced.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pending_images_grid_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.pending_grid_image);
		String path = paths.get(position);
		// Only the path is lowercased before the endsWith test against
		// ApplicationConstants.AudioFileExtension.
		if (path.toLowerCase().endsWith(ApplicationConstants.AudioFileExtension)) {
			image.setImageResource(R.drawable.ic_voice_note);
		} else {
			// Any path without the audio extension is treated as an image file on disk.
			Util.loadDiskThumbnail(context, image, new File(path));
		}
		return convertView;
	}
}
