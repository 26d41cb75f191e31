/*
 * Builds the search screen in onCreate, then keeps one list of stored queries in step with the
 * text box: each change runs loadRecentQueries with the typed text and hands the rows to
 * SuggestionsAdapter.setItems. Reading goes through the suggestions content URI, and writing goes
 * through a SearchRecentSuggestions on the same authority and mode, so a saved query appears in
 * the next list. sendSearch and sendClickedItem both save first, then start the home page through
 * homeIntent and finish, so no copy of this screen stays behind.
 */
package com.renrinex.homepage;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrinex.croplense.R;
import com.renrinex.croplense.searchutils.CustomSearchableConstants;
import com.renrinex.croplense.searchutils.RecentSuggestionsProvider;
import com.renrinex.croplense.searchutils.ResultItem;

import java.util.ArrayList;

/**
 * The group search screen: a text box over the recent queries kept by RecentSuggestionsProvider,
 * narrowed as the user types. The keyboard's search key sends ACTION_SEARCH with the typed query
 * to the home page, a tapped recent query is sent as ACTION_VIEW with its ResultItem; either way
 * the query is saved as a recent one and this screen closes.
 */
public class SearchActivity extends AppCompatActivity {

	private EditText objSearchBox;
	private RecyclerView objSuggestionsView;
	private SuggestionsAdapter objAdapter;
	/**
	 * Writes into the provider that loadRecentQueries reads back; both send paths use it, so it
	 * must exist before any listener can fire.
	 */
	private SearchRecentSuggestions objRecentSuggestions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_searchable);

		// Created first in onCreate, before the listeners below are set, because sendSearch and
		// sendClickedItem write through it.
		objRecentSuggestions = new SearchRecentSuggestions(this,
				RecentSuggestionsProvider.AUTHORITY, RecentSuggestionsProvider.MODE);

		objSearchBox = (EditText) findViewById(R.id.custom_search_box);
		objSuggestionsView = (RecyclerView) findViewById(R.id.custom_search_suggestions);
		// Without a layout manager the RecyclerView lays out no rows at all.
		objSuggestionsView.setLayoutManager(new LinearLayoutManager(this));
		objAdapter = new SuggestionsAdapter();
		objSuggestionsView.setAdapter(objAdapter);

		findViewById(R.id.custom_search_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		objSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts both the keyboard's search action and a hardware Enter key; requiring
				// ACTION_DOWN means only the press, not the release, can send.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					String query = objSearchBox.getText().toString().trim();
					// An empty or all-space query sends nothing, yet the event is still consumed,
					// so the screen stays open with the keyboard's action swallowed.
					if (query.length() > 0)
						sendSearch(query);
					return true;
				}
				return false;
			}
		});

		objSearchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs a provider query on the UI thread for every change and replaces the whole
				// list with the result.
				objAdapter.setItems(loadRecentQueries(s.toString()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// onTextChanged fires only on a change, so the list is filled once here with no filter
		// before the user types.
		objAdapter.setItems(loadRecentQueries(""));
	}

	/**
	 * Recent queries containing text (all of them for ""), newest first, as the provider keeps
	 * them.
	 */
	private ArrayList<ResultItem> loadRecentQueries(String text) {
		ArrayList<ResultItem> items = new ArrayList<ResultItem>();
		// The same suggestion URI the search framework queries, so the provider applies its own
		// matching and ordering.
		Uri uri = Uri.parse("content://" + RecentSuggestionsProvider.AUTHORITY + "/"
				+ SearchManager.SUGGEST_URI_PATH_QUERY);
		Cursor cursor = null;
		try {
			// The provider builds its own filter from the first selection argument; the selection
			// string passed here does not decide the match.
			cursor = getContentResolver().query(uri, null, " ?", new String[] { text }, null);
			if (cursor != null) {
				int textColumn = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
				while (cursor.moveToNext()) {
					// Each row becomes an item whose header is the stored query, with a fixed
					// subheader, the recent-query icon and no further resources.
					items.add(new ResultItem(cursor.getString(textColumn),
							getString(R.string.search_recent_query),
							R.drawable.ic_search_recent,
							CustomSearchableConstants.UNSET_RESOURCES));
				}
			}
		} catch (Exception e) {
			// On a failed query the rows read so far are returned, possibly none, and the list
			// just shows fewer entries.
			e.printStackTrace();
		} finally {
			// Closed in finally so the cursor is released whether reading ended normally or threw.
			if (cursor != null)
				cursor.close();
		}
		return items;
	}

	private Intent homeIntent() {
		Intent intent = new Intent(this, CropLenseHomePageActivity.class);
		// With CLEAR_TOP and SINGLE_TOP an existing home page above which other screens sit is
		// brought back and receives the intent in onNewIntent instead of a new instance being
		// created.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	private void sendSearch(String query) {
		// Saved before leaving so the query is newest in the list the next time this screen opens.
		objRecentSuggestions.saveRecentQuery(query, null);
		Intent intent = homeIntent();
		intent.setAction(Intent.ACTION_SEARCH);
		intent.putExtra(SearchManager.QUERY, query);
		startActivity(intent);
		// Finishing here means back from the home page does not return to this screen.
		finish();
	}

	private void sendClickedItem(ResultItem item) {
		// The header is the stored query text, so tapping a recent query saves it again as the
		// newest one.
		objRecentSuggestions.saveRecentQuery(item.getHeader(), null);
		Intent intent = homeIntent();
		intent.setAction(Intent.ACTION_VIEW);
		// Passing the whole item as an extra requires ResultItem to be Parcelable or Serializable
		// for this putExtra overload to compile.
		intent.putExtra(CustomSearchableConstants.CLICKED_RESULT_ITEM, item);
		startActivity(intent);
		finish();
	}

	/**
	 * Holds the list of items last handed in by setItems and binds one row per item.
	 */
	private class SuggestionsAdapter extends RecyclerView.Adapter<SuggestionsAdapter.ViewHolder> {

		private ArrayList<ResultItem> data = new ArrayList<ResultItem>();

		void setItems(ArrayList<ResultItem> items) {
			// The caller's list is kept as is, not copied; later changes to it show up at the next
			// bind.
			data = items;
			notifyDataSetChanged();
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.custom_searchable_row_details, parent, false);
			return new ViewHolder(v);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			final ResultItem item = data.get(position);
			holder.header.setText(item.getHeader());
			holder.subHeader.setText(item.getSubHeader());
			// Visibility is set on both branches because holders are recycled; INVISIBLE keeps the
			// icon's space, so text in rows without an icon lines up with the others.
			if (item.getLeftIcon() != CustomSearchableConstants.UNSET_RESOURCES) {
				holder.leftIcon.setImageResource(item.getLeftIcon());
				holder.leftIcon.setVisibility(View.VISIBLE);
			} else {
				holder.leftIcon.setVisibility(View.INVISIBLE);
			}
			// Set on every bind so a recycled row sends the item it now shows, not the one it
			// first showed.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendClickedItem(item);
				}
			});
		}

		@Override
		public int getItemCount() {
			return data.size();
		}

		/**
		 * Finds the row's three views once per inflated row, so binding does no lookups.
		 */
		class ViewHolder extends RecyclerView.ViewHolder {
			TextView header, subHeader;
			ImageView leftIcon;

			ViewHolder(View v) {
				super(v);
				header = (TextView) v.findViewById(R.id.custom_search_row_header);
				subHeader = (TextView) v.findViewById(R.id.custom_search_row_subheader);
				leftIcon = (ImageView) v.findViewById(R.id.custom_search_row_left_icon);
			}
		}
	}
}
