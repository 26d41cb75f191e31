/*
 * Stores recent search queries for suggestions. The constructor registers AUTHORITY in query-only
 * database mode, and this authority must match the provider declared in the manifest.
 */
package com.renrinex.croplense.searchutils;

import android.content.SearchRecentSuggestionsProvider;

/**
 * <Helper class used to save user recent queries>
 * 
 * */
public class RecentSuggestionsProvider extends SearchRecentSuggestionsProvider {
	
	public final static String AUTHORITY = "com.example.content_provider.RecentSuggestionsProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;

	public RecentSuggestionsProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
