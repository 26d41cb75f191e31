/*
 * Builds one of four tabbed lists on the home screen, chosen by the "position" argument: the
 * user's groups (0), public lenses (1), contacts (2) and a server search of groups (3). Each tab
 * reads its rows from the local database through DataBaseHandler and shows them in one
 * RecyclerView. When a table is empty or not yet refreshed and the device is online, the tab
 * starts a background task; its OnCompleteListener or onPostExecute then rereads the database and
 * refills the adapter. The toolbar search field filters an unfiltered copy of each list into its
 * adapter. onResume reloads lists when flags in the "croplens" shared preferences ask for it.
 * onCreateView must run before onViewCreated, because it sets position, objDB, UserID and the
 * button color that onViewCreated reads.
 */
package com.renrinex.homepage;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renrinex.contacts.ContactData;
import com.renrinex.croplense.AddNewGroupActivity;
import com.renrinex.croplense.ContactChatActivity;
import com.renrinex.croplense.R;
import com.renrinex.croplense.adapters.RecyclerContactsAdapter;
import com.renrinex.croplense.adapters.RecyclerMyGroupsAdapter;
import com.renrinex.croplense.adapters.RecyclerPublicLenseAdapter;
import com.renrinex.croplense.async.GetLenseAsync;
import com.renrinex.croplense.async.GetLensesAndMappings;
import com.renrinex.croplense.async.OnCompleteListener;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.datahelper.InflateQuries;
import com.renrinex.croplense.groups.GroupModel;
import com.renrinex.croplense.groups.UserDetailModel;
import com.renrinex.croplense.problemreporting.ReportingActivity;
import com.renrinex.croplense.searchutils.ResultItem;
import com.renrinex.croplense.serialization.ReportingModel;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.sheets.BottomSheet;
import com.renrinex.croplense.sheets.BottomSheetHelper;
import com.renrinex.croplense.sync.AsyncContactsRefresh;
import com.renrinex.croplense.sync.AsyncMyGroupsTask;
import com.renrinex.croplense.utils.ActivityConst;
import com.renrinex.croplense.utils.Util;
import com.renrinex.fab.utils.EndlessRecyclerOnScrollListener;
import com.renrinex.fab.utils.RecyclerItemClickListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends Fragment {
	/**
	 * Bundle key under which newInstance stores the tab index that onCreateView reads back.
	 */
	private static final String ARG_POSITION = "position";
	/**
	 * Static, so it holds the button found by whichever instance ran onViewCreated last.
	 */
	public static FloatingActionButton mFab;
	private RecyclerMyGroupsAdapter allGroupsAdapter;
	private Context context;
	private SharedPreferences appSharedPrefs;
	/**
	 * Read from preferences in onCreateView and empty when none is stored; getTheGroupDetails
	 * skips the group sync for an empty id.
	 */
	String UserID;
	private SwipeRefreshLayout swipeContainer;
	private DataBaseHandler objDB;
	/**
	 * myGroups is the latest database read, and allMyGroupsData is the unfiltered copy that the
	 * search filter reads, so deleting typed characters can widen the results again.
	 */
	private ArrayList<GroupModel> myGroups;
	private ArrayList<GroupModel> allGroups;
	private ArrayList<GroupModel> allMyGroupsData;
	private RecyclerContactsAdapter cropLenseContactsAdapter;
	private RecyclerMyGroupsAdapter myGroupsAdapter;
	/**
	 * Unfiltered contacts used by filterContacts. It is created only in case 2 of onViewCreated,
	 * so it is null in the other tabs, which onResume checks.
	 */
	private ArrayList<ContactData> allCropLenseContacts;
	/**
	 * Unfiltered public lenses for filterPublicLenses. It is created only in case 1 of
	 * onViewCreated; onResume checks it for null before reloading.
	 */
	private ArrayList<ReportingModel> allPublicReports;
	public RecyclerPublicLenseAdapter publicLenseAdapter;
	private GetLenseAsync handler;
	private ArrayList<ReportingModel> publicReports;
	private ArrayList<ContactData> cropLenseContacts;
	private GetLensesAndMappings lenseshandler;
	/**
	 * Groups parsed by the most recent GroupSearchTask. Each doInBackground replaces the list
	 * before parsing.
	 */
	ArrayList<GroupModel> arrlist;

	private int position;
	private ActivityConst objActivity;

	private View rootView;
	private RecyclerView.LayoutManager mLayoutManager;
	/**
	 * Scroll metrics that the scroll listeners overwrite on each downward scroll.
	 */
	int pastVisiblesItems, visibleItemCount, totalItemCount;
	/**
	 * Gate for the scroll listeners. It is set to false when the end of the list is reached, so
	 * one load-more fires, and reportslistener sets it back to true when a lens request completes.
	 */
	private boolean loading = true;
	private String Whose = "";
	String LENSFLAG = "GetLatest";
	String MINMAX = "max";
	public RecyclerView recyclerView;

	/**
	 * Defaults to blue. onCreateView overwrites it from the FLOATING_COLOR preference.
	 */
	int mfab_color = Color.BLUE;
	/**
	 * Set true by the completion callbacks. They are instance fields, so a new fragment instance
	 * starts with all of them false.
	 */
	boolean isGroupsRefreshed = false;
	boolean isPublicReportsRefreshed = false;
	boolean isCropLenseContactsRefreshed = false;
	boolean isAllGroupsRefreshed = false;
	/**
	 * Page number for tab 3 paging. A plain GroupSearchTask resets it to 1, and onLoadMore
	 * pre-increments it, so the first load-more asks for page 2.
	 */
	int incrementCount = 1;
	/**
	 * Static and shared by every instance. handleIntent sets it, and GroupSearchTask sends it and
	 * then clears it.
	 */
	static String search_query = "";
	/**
	 * Encoded query of the last plain search, reused in the URLs of the following pages.
	 */
	String paged_query = "";
	/**
	 * Completion callback for AsyncMyGroupsTask. It rereads all groups from the database and
	 * refills both the filter source and the adapter, then stops the spinner and dismisses pending
	 * croutons.
	 */
	private OnCompleteListener listner = new OnCompleteListener() {
		@Override
		public void onComplete(String Response) {
			myGroups = objDB.getAllGroups(InflateQuries.getAllGroupsQuery, "");
			allMyGroupsData.clear();
			allMyGroupsData.addAll(myGroups);
			// The adapter is emptied before the fresh rows are added, so it shows the database
			// contents rather than appending them to the old rows.
			myGroupsAdapter.clear();
			myGroupsAdapter.notifyDataSetChanged();
			myGroupsAdapter.addAll(myGroups);
			myGroupsAdapter.notifyDataSetChanged();
			swipeContainer.setRefreshing(false);
			Crouton.cancelAllCroutons();
			isGroupsRefreshed = true;
		}
	};
	/**
	 * Shared callback of getLatestLenses and getOlderLenses. On a null response it skips the
	 * reload but still reopens loading, so further scrolling can trigger another attempt.
	 */
	OnCompleteListener reportslistener = new OnCompleteListener() {
		@Override
		public void onComplete(String Response) {
			if (Response != null) {

				// Rereads with the same query that tab 1 is built from, and swap hands the new
				// list to the adapter.
				publicReports = objDB.getReports(InflateQuries
						.getLensesOfGroupId("1", "3"));
				allPublicReports.clear();
				allPublicReports.addAll(publicReports);
				publicLenseAdapter.swap(publicReports);
				swipeContainer.setRefreshing(false);
				isPublicReportsRefreshed = true;
				Crouton.cancelAllCroutons();
			}

			loading = true;
		}
	};
	OnCompleteListener myReportslistener = new OnCompleteListener() {
		@Override
		public void onComplete(String Response) {

		}
	};

	/**
	 * The tab index goes into the arguments Bundle, which the framework keeps when it recreates
	 * the fragment.
	 */
	public static HomePageFragment newInstance(int position) {
		HomePageFragment f = new HomePageFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Requires creation through newInstance, because getArguments() returns null for a
		// fragment that was given no arguments.
		position = getArguments().getInt(ARG_POSITION);
		Intent intent = getActivity().getIntent();
		// Any search query carried by the host activity's intent is stored in search_query before
		// the view is built. Tab 3's first GroupSearchTask then sends it.
		handleIntent(intent);

		rootView = inflater.inflate(R.layout.recycler_fragment, container,
				false);

		// A new database handler is made each time the view is created; every later read and every
		// callback in this fragment uses it.
		objDB = new DataBaseHandler(getActivity());

		// The same preferences file holds the user id, the button color and the flags that
		// onResume checks and clears.
		appSharedPrefs = getActivity().getSharedPreferences("croplens",
				Context.MODE_PRIVATE);
		UserID = appSharedPrefs.getString("UserID", "");

		mfab_color = appSharedPrefs.getInt("FLOATING_COLOR", Color.BLUE);
		
		return rootView;
	}

	@SuppressLint("NewApi")
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Views are looked up in the rootView inflated by onCreateView.
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
		swipeContainer = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipeContainer);
		// Configure the refreshing colors
		swipeContainer.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// Set here and read later by callbacks and background tasks, for example in the
		// connectivity checks.
		context = getContext();

		// The inner DividerItemDecoration draws a line below each row.
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		mFab = (FloatingActionButton) rootView.findViewById(R.id.fabbutton);
		mFab.setBackgroundColor(mfab_color);
		getResources().getColor(R.color.holo_blue_light);

		// Each case builds one tab. A position outside 0 to 3 leaves the list with no adapter or
		// layout manager.
		switch (position) {

		case 0:
			myGroups = objDB.getAllGroups(InflateQuries.getAllGroupsQuery, "");

			// Contacts the server only when the local group table is empty and this instance has
			// not refreshed it. Otherwise, or when offline, the cached rows are shown as read.
			if (myGroups.size() == 0 && !isGroupsRefreshed) {
				if (Util.isOnline(context)) {
					swipeContainer.setRefreshing(true);
					getTheGroupDetails(context);
					for (int i = 0; i < 3; i++)
						Crouton.makeText(
										getActivity(),
										getResources().getString(
												R.string.fetch_lense),
										Style.CONFIRM, R.id.croutontest).show();
				}
			}
			// The filter copy is made before the search listener is added, so filterGroups always
			// has a source. The adapter receives myGroups itself.
			allMyGroupsData = new ArrayList<GroupModel>();
			allMyGroupsData.addAll(myGroups);
			myGroupsAdapter = new RecyclerMyGroupsAdapter(getActivity(),
					myGroups, context, UserID);
			mLayoutManager = new LinearLayoutManager(context);
			recyclerView.setLayoutManager(mLayoutManager);
		
			
			recyclerView.setHasFixedSize(true);
			

			recyclerView.setAdapter(myGroupsAdapter);
			recyclerView.setVisibility(View.VISIBLE);
			
			myGroupsAdapter.notifyDataSetChanged();
			mFab.setBackgroundTintList(ColorStateList.valueOf(mfab_color));
			mFab.setBackgroundColor(mfab_color);
			mFab.setImageResource(R.drawable.groups);
			// Request code 123 selects the group branch of onActivityResult.
			mFab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent in = new Intent(getActivity(),
							AddNewGroupActivity.class);
					in.putExtra("ACTION", "ADD");
					startActivityForResult(in, 123);
				}
			});
			// Pull-to-refresh runs the group sync. When offline, getTheGroupDetails shows a toast
			// instead.
			swipeContainer
					.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
						@Override
						public void onRefresh() {
							getTheGroupDetails(context);
						}
					});
			

			// Example: 8 rows visible, first visible index 12 and 20 rows in total gives 8 + 12 >=
			// 20, so the toast shows and loading turns false. Only the lens callback sets loading
			// back to true, so in this tab the toast shows at most once per instance.
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx,int dy) {
					if (dy > 0) // check for scroll down
					{
						visibleItemCount = mLayoutManager.getChildCount();
						totalItemCount = mLayoutManager.getItemCount();
						pastVisiblesItems = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
						if (loading) {
							if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
								loading = false;

								Toast.makeText(getActivity(), "load more", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			});
			
			// toolbarSearchView is a static field of the activity. Each onViewCreated adds another
			// listener to it, so every built tab reacts to the same typing and filters its own
			// list.
			CropLenseHomePageActivity.toolbarSearchView.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					final ArrayList<GroupModel> filteredModelList = filterGroups(allMyGroupsData,s.toString());
					myGroupsAdapter.animateTo(filteredModelList);
					recyclerView.scrollToPosition(0);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			break;

		case 1:
			// Public lenses are read locally first, so cached rows appear before any server reply.
			publicReports = objDB.getReports(InflateQuries.getLensesOfGroupId("1","3"));

			// Unlike tab 0, this uses OR: when online, a fresh instance asks for the newest lenses
			// even if cached rows exist, because isPublicReportsRefreshed starts false.
			if (publicReports.size() == 0 || !isPublicReportsRefreshed) {
				if (Util.isOnline(context)) {
					swipeContainer.setRefreshing(true);
					// Query type 1 goes with the largest local report id. getOlderLenses uses 2
					// with the smallest id.
					getLatestLenses(UserID, 1);
					for (int i = 0; i < 3; i++)
						Crouton.makeText(getActivity(),
										"fetching latest lenses ...",
										Style.CONFIRM, R.id.croutontest).show();
				}
			}
			allPublicReports = new ArrayList<ReportingModel>();
			allPublicReports.addAll(publicReports);
			publicLenseAdapter = new RecyclerPublicLenseAdapter(getActivity(),publicReports, context);
			mLayoutManager = new LinearLayoutManager(context);
			recyclerView.setLayoutManager(mLayoutManager);

			recyclerView.setHasFixedSize(true);

			recyclerView.setAdapter(publicLenseAdapter);
			recyclerView.setVisibility(View.VISIBLE);

			mFab.setBackgroundTintList(ColorStateList.valueOf(mfab_color));
			mFab.setBackgroundColor(mfab_color);
			mFab.setImageResource(R.drawable.cam_select);
			// Request code 124 selects the lens branch of onActivityResult, which reloads when
			// LENSE_INSERTED is set.
			mFab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent in = new Intent(getActivity(),ReportingActivity.class);
					in.putExtra("USER_TYPE", "PUBLIC");
					startActivityForResult(in, 124);
				}
			});
			swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					getLatestLenses(UserID, 1);
				}
			});

			// Example: 30 rows in total, 6 visible and first visible index 14 gives 20 >= 30 - 10,
			// so older lenses are requested while 10 rows still remain below. loading stays false
			// until reportslistener runs.
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx,
			int dy) {
			
					if (dy > 0) // check for scroll down
					{
						visibleItemCount = mLayoutManager.getChildCount();
						totalItemCount = mLayoutManager.getItemCount();
						pastVisiblesItems = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
						if (loading) {
							if ((visibleItemCount + pastVisiblesItems) >= totalItemCount-10) {
								loading = false;
								Log.v("...", "Last Item Wow !");
								Toast.makeText(getActivity(), "load more", Toast.LENGTH_SHORT).show();
								getOlderLenses(UserID, 2);
							}
						}
					}
				}
			});
			
			CropLenseHomePageActivity.toolbarSearchView.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					final ArrayList<ReportingModel> filteredModelList = filterPublicLenses(allPublicReports,s.toString());
					publicLenseAdapter.animateTo(filteredModelList);
					recyclerView.scrollToPosition(0);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			break;

		case 2:

			// Lists every stored user except the current one. Users with the most shared reports
			// whose Status is 'false' and ShareTypeId is '2' (matched by SharedWithID) come first.
			// The same query string appears in the refresh callback below, in onResume and in
			// FriendMapping.onPostExecute, so a change must be made in all four places.
			cropLenseContacts = objDB.getAllUserDetails("SELECT UserId, FirstName, UserName,Mobile1 "
									+ "FROM 'tblUserDetails'  WHERE UserId !="
									+ UserID
									+ " ORDER BY (Select   COUNT(CASE WHEN Status = 'false' THEN rowid END) "
									+ "from tblreports JOIN tblSharedReportDetails "
									+ "ON tblreports .reportid =tblSharedReportDetails.reportid "
									+ "where SharedWithID = UserId AND ShareTypeId = '2') "
									+ "DESC", UserID, "", true);
			// Both AsyncContactsRefresh and FriendMapping start. Each one rereads the table and
			// refills the adapter when it finishes.
			if (cropLenseContacts.size() == 0	&& !isCropLenseContactsRefreshed) {
				if (Util.isOnline(context)) {
					swipeContainer.setRefreshing(true);
					new AsyncContactsRefresh(context, UserID, objDB,
							new OnCompleteListener() {
								@Override
								public void onComplete(String Response) {

									cropLenseContacts = objDB
											.getAllUserDetails(
													"SELECT UserId, FirstName, UserName,Mobile1 "
															+ "FROM 'tblUserDetails'  WHERE UserId !="
															+ UserID
															+ " ORDER BY (Select   COUNT(CASE WHEN Status = 'false' THEN rowid END) "
															+ "from tblreports JOIN tblSharedReportDetails "
															+ "ON tblreports .reportid =tblSharedReportDetails.reportid "
															+ "where SharedWithID = UserId AND ShareTypeId = '2') "
															+ "DESC", UserID, "",
													true);
									// allCropLenseContacts and the adapter are created further
									// down in this same call, before any background task can
									// finish, so they exist by the time this callback runs.
									allCropLenseContacts.clear();
									allCropLenseContacts
											.addAll(cropLenseContacts);
									cropLenseContactsAdapter.clear();
									cropLenseContactsAdapter
											.notifyDataSetChanged();
									cropLenseContactsAdapter
											.addAll(cropLenseContacts);
									cropLenseContactsAdapter
											.notifyDataSetChanged();
									swipeContainer.setRefreshing(false);
									isCropLenseContactsRefreshed = true;
								}
							}).execute();
					for (int i = 0; i < 10; i++)
						Crouton.makeText(getActivity(),
										"fetching latest lenses ...",
										Style.CONFIRM, R.id.croutontest).show();
					// FriendMapping replaces the local user table with the server's friend list.
					new FriendMapping().execute();
				}

			}
			allCropLenseContacts = new ArrayList<ContactData>();
			allCropLenseContacts.addAll(cropLenseContacts);
			cropLenseContactsAdapter = new RecyclerContactsAdapter(getActivity(),	cropLenseContacts, context);
			mLayoutManager = new LinearLayoutManager(context);
			recyclerView.setLayoutManager(mLayoutManager);

			recyclerView.setHasFixedSize(true);

			recyclerView.setAdapter(cropLenseContactsAdapter);
			recyclerView.setVisibility(View.VISIBLE);

			mFab.setBackgroundTintList(ColorStateList.valueOf(mfab_color));
			mFab.setBackgroundColor(mfab_color);
			mFab.setImageResource(R.drawable.cam_select);
			// Uses startActivity rather than startActivityForResult, so nothing comes back to
			// onActivityResult from this tab.
			mFab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(getActivity(),ReportingActivity.class);
					startActivity(in);
				}
			});
			// Pull-to-refresh only runs FriendMapping. Its onPostExecute stops the spinner even
			// when offline, because it runs in every case.
			swipeContainer
					.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
						@Override
						public void onRefresh() {
							swipeContainer.setRefreshing(true);
							new FriendMapping().execute();
						}
					});

			// In this tab the end-of-list check only logs. It turns loading off and nothing in
			// this tab turns it back on.
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx,
			int dy) {
					if (dy > 0) // check for scroll down
					{
						visibleItemCount = mLayoutManager.getChildCount();
						totalItemCount = mLayoutManager.getItemCount();
						pastVisiblesItems = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
						if (loading) {
							if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
								loading = false;
								Log.v("...", "Last Item Wow !");
							}
						}
					}
				}
			});
			CropLenseHomePageActivity.toolbarSearchView.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					final ArrayList<ContactData> filteredModelList = filterContacts(allCropLenseContacts,s.toString()); 
					cropLenseContactsAdapter.animateTo(filteredModelList);
					recyclerView.scrollToPosition(0);
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			// The tapped row is read from the adapter's data list by position, and its id, display
			// name and phone number go to the chat screen as extras.
			recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(
					getActivity(),
					new RecyclerItemClickListener.OnItemClickListener() {
						@Override
						public void onItemLongPress(View childView, int position) {
							
						}

						@Override
						public void onItemClick(View childView, int position,
								MotionEvent event) {

							Log.e(event.getX() + " :" + event.getY() + " df",
									event.getX() + " :" + event.getY() + " df");

							ContactData model = cropLenseContactsAdapter.data.get(position);
							Intent in = new Intent(getActivity(),ContactChatActivity.class);
							in.putExtra("CONTACT_ID", model.getId());
							in.putExtra("CONTACT_NAME", model.getDisplayName());
							in.putExtra("CONTACT_NO", model.getPhoneNmb());
							startActivity(in);
						}
					}));
			break;

		case 3:

			// The list and the paging listener both use layoutManager, not mLayoutManager.
			mLayoutManager = new LinearLayoutManager(getActivity());
			LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setHasFixedSize(true);

			mFab.setBackgroundTintList(ColorStateList.valueOf(mfab_color));
			mFab.setBackgroundColor(mfab_color);
			mFab.setImageResource(R.drawable.ic_menu_search);
			mFab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(context, SearchActivity.class);
					startActivity(in);
				}
			});
			swipeContainer
					.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
						@Override
						public void onRefresh() {
							// A pull starts a plain search. That search sends the current
							// search_query, which is normally empty after the previous search, and
							// fetches page 1 again.
							if (Util.isOnline(context)) {
								new GroupSearchTask().execute();
							}

						}
					});


			// The double-brace subclass sets is_require_more before execute, so doInBackground
			// takes the paged path. Example: with incrementCount 1, paged_query "rice%20blast" and
			// UserID "42", the URL ends in "?id=5&no=2&q=rice%20blast&uid=42".
			recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager)
			{
				@Override
				public void onLoadMore(int current_page) {
					new GroupSearchTask(){{
						this.setIs_require_more(true);
					}}.execute(Util.GROUP_DETAILS+"?id=5&no="+(++incrementCount+"")+"&q="+paged_query+"&uid="+UserID);
				}
			});
			
			/**
			 * SEARCH FOR CHAT GROUPS
			 */
			if (Util.isOnline(context)) {
				// The first plain search, which creates allGroupsAdapter through showGroups.
				// Paging appends to that adapter.
				new GroupSearchTask().execute();
			}

			break;
		}

		// Records in preferences that a tab view has been built. commit writes synchronously.
		appSharedPrefs.edit().putBoolean("VIEW_CREATED", true).commit();

	}

	/**
	 * Called from GroupSearchTask.doInBackground on a worker thread, so all view work is posted to
	 * the UI thread. It replaces the adapter, the filter source and the scroll-independent search
	 * listener on each plain search.
	 */
	private void showGroups(final ArrayList<GroupModel> arrList) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				allGroups = new ArrayList<GroupModel>();
				allGroups.addAll(arrList);
				// Each call adds one more listener. Earlier listeners stay attached and also
				// filter the allGroups field, which this call has just replaced.
				CropLenseHomePageActivity.toolbarSearchView.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						final ArrayList<GroupModel> filteredModelList = filterGroups(allGroups,s.toString());
						allGroupsAdapter.animateTo(filteredModelList);
						recyclerView.scrollToPosition(0);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				allGroupsAdapter = new RecyclerMyGroupsAdapter(getActivity(), arrList, context, UserID);
				allGroupsAdapter.setAllGroups(true);
				recyclerView.setAdapter(allGroupsAdapter);
				recyclerView.setVisibility(View.VISIBLE);

				swipeContainer.setRefreshing(false);
				isAllGroupsRefreshed = true;
			}
		});
	}

	/**
	 * Appends a fetched page on the UI thread to both the adapter and the filter source, so
	 * searching covers every loaded page. It needs allGroupsAdapter from an earlier showGroups.
	 */
	private void addMoreGroups(final ArrayList<GroupModel> arrlist) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				allGroupsAdapter.addAll(arrlist);
				allGroups.addAll(arrlist);
				allGroupsAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Online with a stored user id, it starts AsyncMyGroupsTask, which reports to listner. Online
	 * with an empty id, it does nothing and leaves any spinner running. Offline, it only shows a
	 * toast.
	 */
	private void getTheGroupDetails(Context ctx) {
		if (Util.isOnline(ctx)) {

			if (!UserID.equalsIgnoreCase(""))
				new AsyncMyGroupsTask(listner, objDB).execute(UserID);
		} else {

			Util.toast(context,
					getResources().getString(R.string.internet_connection));

		}

	}

	/**
	 * Passes the largest report id stored locally, from maxReportsQuery, with the query type. Both
	 * lens requests share reportslistener and overwrite lenseshandler.
	 */
	private void getLatestLenses(String userId, int queryType) {
		String reportId = objDB.getSingleValue(InflateQuries.maxReportsQuery);
		lenseshandler = new GetLensesAndMappings(getActivity(),
				reportslistener, Util.LENSES, userId, reportId, queryType + "",
				3, "1");
		lenseshandler.execute();

	}

	/**
	 * Same request as getLatestLenses but anchored on the smallest local report id, from
	 * minReportsQuery; the scroll listener of tab 1 calls it with query type 2.
	 */
	private void getOlderLenses(String userId, int queryType) {

		String reportId = objDB.getSingleValue(InflateQuries.minReportsQuery);
		lenseshandler = new GetLensesAndMappings(getActivity(),
				reportslistener, Util.LENSES, userId, reportId, queryType + "",
				3, "1");
		 lenseshandler.execute();

	}

	/**
	 * Case-insensitive substring match on the group name or description, using English
	 * lowercasing. An empty query keeps every group, since every string contains "". Example:
	 * "Rice" becomes "rice" and matches "Paddy rice farmers". The source list is not changed.
	 */
	public ArrayList<GroupModel> filterGroups(ArrayList<GroupModel> models,
			String query) {
		String lowerCaseQuery = query.toLowerCase(Locale.ENGLISH);
		final ArrayList<GroupModel> filteredModelList = new ArrayList<>();
		for (GroupModel model : models) {
			final String text = model.getGroupName()
					.toLowerCase(Locale.ENGLISH);
			final String text2 = model.getGroupDescription().toLowerCase(Locale.ENGLISH);
			if (text.contains(lowerCaseQuery)||text2.contains(lowerCaseQuery)) {
				filteredModelList.add(model);
			}
		}
		return filteredModelList;
	}

	/**
	 * Matches the lower-cased query against the reporter's username or the problem description and
	 * returns a new list.
	 */
	public ArrayList<ReportingModel> filterPublicLenses(ArrayList<ReportingModel> models, String query) {
		String lowerCaseQuery = query.toLowerCase(Locale.ENGLISH);
		final ArrayList<ReportingModel> filteredModelList = new ArrayList<ReportingModel>();
		for (ReportingModel model : models) {
			final String text = model.getUsername().toLowerCase(Locale.ENGLISH);
			final String text2 = model.getProblemdesc().toLowerCase(Locale.ENGLISH);
			if (text.contains(lowerCaseQuery) || text2.contains(lowerCaseQuery)) {
				filteredModelList.add(model);
			}
		}
		return filteredModelList;
	}

	/**
	 * Matches the display name or the phone number. Digits are unaffected by lowercasing, so "98"
	 * keeps every number containing 98.
	 */
	public ArrayList<ContactData> filterContacts(ArrayList<ContactData> models, String query) {

		String lowerCaseQuery = query.toLowerCase(Locale.ENGLISH);
		final ArrayList<ContactData> filteredModelList = new ArrayList<ContactData>();
		for (ContactData model : models) {
			final String text = model.getDisplayName().toLowerCase(Locale.ENGLISH);
			final String text2 = model.getPhoneNmb().toLowerCase(Locale.ENGLISH);
			if (text.contains(lowerCaseQuery) || text2.contains(lowerCaseQuery)) {
				filteredModelList.add(model);
			}
		}
		return filteredModelList;
	}

	/**
	 * Results that come back with no data Intent are ignored, and resultCode is not checked. The
	 * lists reload only when the returned extras set GROUP_CREATED or LENSE_INSERTED.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			if (requestCode == 123) {

				boolean isGroupCreated = data.getBooleanExtra("GROUP_CREATED",
						false);

				if (isGroupCreated) {
					myGroups = objDB.getAllGroups(InflateQuries.getAllGroupsQuery, "");
					allMyGroupsData.clear();
					allMyGroupsData.addAll(myGroups);
					myGroupsAdapter.clear();
					myGroupsAdapter.notifyDataSetChanged();
					myGroupsAdapter.addAll(myGroups);
					myGroupsAdapter.notifyDataSetChanged();
					swipeContainer.setRefreshing(false);
					// GROUP_EDITED only chooses which message shows. The reload above runs in both
					// cases.
					boolean isGroupEdited = data.getBooleanExtra("GROUP_EDITED", false);
					if (isGroupEdited)
						for (int i = 0; i < 3; i++)
							Crouton.makeText(getActivity(),
											R.string.group_edit,
											Style.CONFIRM).show();
					else
						for (int i = 0; i < 3; i++)
							Crouton.makeText(getActivity(),
											R.string.group_create,
											Style.CONFIRM).show();

				}

				super.onActivityResult(requestCode, resultCode, data);
			} else if (requestCode == 124) {

				boolean isLenseInserted = data.getBooleanExtra("LENSE_INSERTED",
								false);

				if (isLenseInserted) {

					// Rereads the public lenses so a lens just reported appears. The filter copy
					// is refilled too, so searching finds it.
					publicReports = objDB.getReports(InflateQuries
							.getLensesOfGroupId("1", "3"));
					allPublicReports.clear();
					allPublicReports.addAll(publicReports);
					publicLenseAdapter.clear();
					publicLenseAdapter.notifyDataSetChanged();
					publicLenseAdapter.addAll(publicReports);
					publicLenseAdapter.notifyDataSetChanged();
					swipeContainer.setRefreshing(false);

				}

				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Each preference flag is cleared after it is handled, so it applies once. The flags are
	 * shared by every tab instance, so which instance handles a flag depends on each check below.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();

		// GROUPEXIT removes the group whose id is in RemoveID from this instance's group adapter,
		// if one exists, and clears the flag either way.
		if (appSharedPrefs.getBoolean("GROUPEXIT", false)) {
			String groupID = appSharedPrefs.getString("RemoveID", "");
			if (myGroupsAdapter != null)
				myGroupsAdapter.remove(groupID);
			appSharedPrefs.edit().putBoolean("GROUPEXIT", false).commit();
			Log.e("removed", groupID);
			Crouton.makeText(getActivity(), R.string.exit_a_grp,
					Style.CONFIRM).show();
		}

		// REFRESH_GROUP is cleared even by an instance with no group list, since the clearing step
		// sits outside the null check.
		if (appSharedPrefs.getBoolean("REFRESH_GROUP", false)) {

			myGroups = objDB.getAllGroups(InflateQuries.getAllGroupsQuery, "");
			if (allMyGroupsData != null) {

				allMyGroupsData.clear();
				allMyGroupsData.addAll(myGroups);
				myGroupsAdapter.clear();
				myGroupsAdapter.notifyDataSetChanged();
				myGroupsAdapter.addAll(myGroups);
				myGroupsAdapter.notifyDataSetChanged();
			}
			swipeContainer.setRefreshing(false);

			appSharedPrefs.edit().putBoolean("REFRESH_GROUP", false).commit();
		}

		if (appSharedPrefs.getBoolean("REFRESH_PUBLIC_LENSE", false)
				&& allPublicReports != null) {

			publicReports = objDB.getReports(InflateQuries
					.getLensesOfGroupId("1", "3"));
			allPublicReports.clear();
			allPublicReports.addAll(publicReports);
			publicLenseAdapter.clear();
			publicLenseAdapter.notifyDataSetChanged();
			publicLenseAdapter.addAll(publicReports);
			publicLenseAdapter.notifyDataSetChanged();
			appSharedPrefs.edit()
					.putBoolean("REFRESH_PUBLIC_LENSE", false).commit();
		}

		// A search query left in the static search_query, for example by handleIntent, is sent
		// again when tab 3 resumes.
		if (position == 3 && !search_query.equalsIgnoreCase("")) {

			if (Util.isOnline(context)) {

				new GroupSearchTask().execute();

			}
		}

		// REFRESH_CONTACTS is cleared only inside the adapter check, so the flag stays set until a
		// contacts tab instance resumes.
		if (appSharedPrefs.getBoolean("REFRESH_CONTACTS", false)) {
			cropLenseContacts = objDB.getAllUserDetails("SELECT UserId, FirstName, UserName,Mobile1 FROM 'tblUserDetails'  WHERE UserId !="
							+ UserID
							+ " ORDER BY (Select   COUNT(CASE WHEN Status = 'false' THEN rowid END) "
							+ "from tblreports JOIN tblSharedReportDetails ON tblreports .reportid =tblSharedReportDetails.reportid where SharedWithID = UserId AND ShareTypeId = '2') DESC", UserID, "", true);
			if (allCropLenseContacts != null) {
			
				allCropLenseContacts.clear();
				allCropLenseContacts.addAll(cropLenseContacts);
			}
			if (cropLenseContactsAdapter != null) {
		
				cropLenseContactsAdapter.clear();
				cropLenseContactsAdapter.notifyDataSetChanged();
				cropLenseContactsAdapter.addAll(cropLenseContacts);
				cropLenseContactsAdapter.notifyDataSetChanged();
				
				swipeContainer.setRefreshing(false);
				appSharedPrefs.edit().putBoolean("REFRESH_CONTACTS", false).commit();
			}
				
		}

	}

	void onClick(String name, int which) {
		switch (which) {
		case 0:

			break;

		default:
			break;
		}
	}

	/**
	 * Wraps the text in a plain-text ACTION_SEND Intent and lets BottomSheetHelper build the share
	 * sheet from it.
	 */
	private BottomSheet.Builder getShareActions(String text) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return BottomSheetHelper.shareAction(getActivity(), shareIntent);
	}

	/**
	 * Static, so it can be called with any Intent. ACTION_SEARCH takes the typed query, and
	 * ACTION_VIEW takes the header of the ResultItem parcel stored under "clicked_result_item".
	 * Any other action leaves search_query unchanged.
	 */
	public static void handleIntent(Intent intent) {
		// get and process search query here
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) { // get the search
																// query
			search_query = intent
					.getStringExtra(SearchManager.QUERY);

			Log.i("Main", "Received query: " + search_query);
		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) { // get the
																	// selected
																	// suggestion
			Bundle bundle = intent.getExtras();
			
			assert bundle != null;

			if (bundle != null) {
				ResultItem receivedItem = (ResultItem) bundle
						.getParcelable("clicked_result_item");

				search_query = receivedItem.getHeader();

				Log.i("RI.header", receivedItem.getHeader());
				Log.i("RI.subHeader", String.valueOf(receivedItem.getSubHeader()));
				Log.i("RI.leftIcon", String.valueOf(receivedItem.getLeftIcon()));
				Log.i("RI.rightIcon", String.valueOf(receivedItem.getRightIcon()));
			}

		}
	}

	/**
	 * CALL CONTACTS SERVICE
	 **/

	private class FriendMapping extends AsyncTask<Void, Void, String> {

		/**
		 * Raw server reply. It stays null when offline or when the request returns nothing.
		 */
		String response;

		/**
		 * Fetches the friend list for UserID. On Status "Success" it empties tblUserDetails and
		 * inserts one row per friend. An error partway through leaves only the rows inserted
		 * before it.
		 */
		@Override
		protected String doInBackground(Void... params) {

			if (Util.isOnline(context)) {

				response = WebService.getInstance().sendGetRequest(
						Util.CONTACTS_REFRESH + "?id=" + UserID);

				if (response != null) {
					try {
						JSONObject jsonObj = new JSONObject(response);
						String Status = jsonObj.getString("Status");
						if (Status.equalsIgnoreCase("Success")) {
							// Delete before insert, so the table mirrors the server list. A
							// successful reply with an empty FriendList leaves the table empty.
							objDB.execute("DELETE FROM tblUserDetails");
							JSONArray jsonArray = jsonObj
									.getJSONArray("FriendList");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject friendObject = jsonArray
										.getJSONObject(i);

								String UserId = friendObject
										.getString("UserId");
								String UserName = friendObject
										.getString("UserName");
								String Mobile = friendObject
										.getString("Mobile");

								objDB.insertUserDetails(new UserDetailModel(
										UserId, UserName, Mobile));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("RESULT", result + "");
			super.onPostExecute(result);
			
			cropLenseContacts = objDB.getAllUserDetails("SELECT UserId, FirstName, UserName,Mobile1 "
							+ "FROM 'tblUserDetails' WHERE UserId !="
							+ UserID
							+ " ORDER BY (Select   COUNT(CASE WHEN Status = 'false' THEN rowid END)"
							+ " from tblreports JOIN tblSharedReportDetails ON tblreports "
							+ ".reportid =tblSharedReportDetails.reportid where SharedWithID"
							+ " = UserId AND ShareTypeId = '2') DESC", UserID, "", true);
			allCropLenseContacts.clear();
			allCropLenseContacts.addAll(cropLenseContacts);
			cropLenseContactsAdapter.clear();
			cropLenseContactsAdapter.notifyDataSetChanged();
			cropLenseContactsAdapter.addAll(cropLenseContacts);
			cropLenseContactsAdapter.notifyDataSetChanged();
			
			swipeContainer.setRefreshing(false);
			isCropLenseContactsRefreshed = true;
		}
	}

	/**
	 * Two modes. A plain search sends search_query as page 1 and replaces the shown list through
	 * showGroups. A paged search sends the URL in params[0] and appends through addMoreGroups.
	 */
	private class GroupSearchTask extends AsyncTask<String, Void, String> {
		String response;
		JSONObject jsonObj;
		JSONArray jsonArray;
		boolean is_require_more = false;
		public void setIs_require_more(boolean is_require_more) {
			this.is_require_more = is_require_more;

		}

		@Override
		protected String doInBackground(String... params) {

			// The result list is replaced each run, so a page never repeats earlier rows.
			arrlist = new ArrayList<GroupModel>();
			if(!is_require_more)
				incrementCount = 1;
			// search_query is static and shared by every instance. It is URI-encoded here before
			// going into the URL, so "rice blast" is sent as "rice%20blast". It is then cleared
			// below, so the next plain search fetches page 1 with an empty query; the later pages
			// ask for the query kept in paged_query.
			search_query=Uri.encode(search_query);
			if(!is_require_more)
				paged_query = search_query;
			// A paged search needs a full URL in params[0]. A plain search builds the page-1 URL
			// itself and ignores params.
			if(is_require_more)
				response = WebService.getInstance()
					.sendGetRequest(params[0]);
			else
				response = WebService.getInstance()
						.sendGetRequest(Util.GROUP_DETAILS+"?id=5&no=1&q="+search_query+"&uid="+UserID);
			search_query = "";

			if (response != null) {
				try {
					jsonObj = new JSONObject(response);
					String Status = jsonObj.getString("Status");
					if (Status.equalsIgnoreCase("Success")) {
						jsonArray = jsonObj.getJSONArray("GroupDetailList");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject groupObject = jsonArray.getJSONObject(i);
	
							// Every key is required. getString throws when one is missing, which
							// ends the loop, and nothing from that page is shown because display
							// happens after the loop.
							String groupId = groupObject.getString("GroupId");
							String GroupName = groupObject.getString("GroupName");
							String GroupDescription = groupObject.getString("GroupDescription");
							String GroupLogo = groupObject.getString("GroupLogo");
							String LogoThumb = groupObject.getString("LogoThumb");
							String GroupType = groupObject.getString("GroupType");
							String GroupCreatedBy = groupObject.getString("GroupCreatedBy");
	
							// GroupType "1" maps to the boolean flag true; any other value maps to
							// false.
							GroupModel model =new GroupModel(groupId, GroupName, GroupDescription, GroupLogo,
											GroupType.equalsIgnoreCase("1") ? true:false, "");
							model.setGroupCreatedBy(GroupCreatedBy);
							model.setLogoThumb(LogoThumb);
							arrlist.add(model);
						}

								// A paged request appends to the adapter that showGroups
								// created for page 1, so a paged GroupSearchTask must follow a plain one.
								// Otherwise the result replaces the adapter, its filter source and
								// the search listener.
								if (is_require_more) {
									addMoreGroups(arrlist);
									is_require_more = false;
								}
								else{
									showGroups(arrlist);
								}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("RESULT", result + "");
			super.onPostExecute(result);
			// Cleared again on the UI thread after the reply is handled.
			search_query = "";
		}
	}

	/**
	 * Sends params[0] as the "ReportIds" part of a multipart PUT to SHARE_DETAILS. On Status
	 * "Success" it replaces tblSharedReportDetails with the AssignedDetails rows, the table that
	 * the contacts ordering query counts.
	 */
	private class MySharedTask extends AsyncTask<String, Void, String> {

		String response;
		JSONObject jsonObj;
		JSONArray jsonArray;

		@Override
		protected String doInBackground(String... params) {
			MultipartEntity entity = new MultipartEntity();
			try {

				String reportIds = params[0];
				entity.addPart("ReportIds",
						new StringBody(reportIds));

				response = WebService.getInstance().sendPutRequest(entity,
						Util.SHARE_DETAILS);

			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			if (response != null) {
				try {
					jsonObj = new JSONObject(response);
					String Status = jsonObj.getString("Status");
					if (Status.equalsIgnoreCase("Success")) {
						// The whole table is cleared before the new rows are inserted, so it holds
						// only the latest assignments.
						objDB.execute("DELETE FROM tblSharedReportDetails");
						jsonArray = jsonObj.getJSONArray("AssignedDetails");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject assignedDetail = jsonArray.getJSONObject(i);
							objDB.insertSharedReportDetails(assignedDetail);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("RESULT", result + "");
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Draws a divider under each row, spanning the list's width inside its left and right padding.
	 */
	public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	    /**
	     * The theme's listDivider attribute, used by the one-argument constructor.
	     */
	    private final int[] ATTRS = new int[]{android.R.attr.listDivider};

	    private Drawable mDivider;	

	    /**
	     * Default divider will be used
	     */
	    public DividerItemDecoration(Context context) {
	        // The drawable is read before recycle, since the TypedArray must not be used after it
	        // is recycled.
	        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
	        mDivider = styledAttributes.getDrawable(0);
	        styledAttributes.recycle();
	    }

	    /**
	     * Custom divider will be used
	     */
	    public DividerItemDecoration(Context context, int resId) {
	        // Uses the given drawable resource instead of the theme divider.
	        mDivider = ContextCompat.getDrawable(context, resId);
	    }

	    /**
	     * Example: padding 16 on each side and width 400 give left 16 and right 384. A child with
	     * bottom 120, bottomMargin 0 and a divider height of 2 gets a line from 120 to 122.
	     */
	    @Override
	    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
	        int left = parent.getPaddingLeft();
	        int right = parent.getWidth() - parent.getPaddingRight();

	        int childCount = parent.getChildCount();
	        for (int i = 0; i < childCount; i++) {
	            View child = parent.getChildAt(i);

	            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

	            int top = child.getBottom() + params.bottomMargin;
	            int bottom = top + mDivider.getIntrinsicHeight();

	            mDivider.setBounds(left, top, right, bottom);
	            mDivider.draw(c);
	        }
	    }	
	}
}
