/*
 * Lets the user build a recipient list of single phone numbers and contact groups from contacts
 * stored in the local database, and hands the list back to the calling activity. initialize loads
 * the stored contacts into MyCustomAdapter, which suggests entries in the autocomplete field by
 * matching the start of a name or number. The add icon looks up the typed name in the database. A
 * match goes into arrContacts or arrGroupIds; no match opens a form that saves a new contact. The
 * send button joins both lists into comma-terminated strings and returns them as the activity
 * result.
 */
package com.renrinex.croplense.problemreporting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrinex.croplense.R;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.datahelper.InflateQuries;
import com.renrinex.croplense.serialization.MyGroupModel;
import com.renrinex.croplense.utils.ExceptionHandler;
import com.renrinex.croplense.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ContactsActivity extends Activity {

	private AutoCompleteTextView autoTextview;
	private TextView tvcontacts;
	/**
	 * Contacts loaded once in initialize; the adapter takes this list and, on its first filtering,
	 * copies it as the full set it filters from.
	 */
	ArrayList<MyGroupModel> model;
	private DataBaseHandler dataHolderHelper;
	private MyGroupModel objgroup;
	private ImageView img_addcontacts, img_addcontact_db;
	private EditText edtaddcontacts;
	private Button btn_send;
	private TextView btnClose;
	private LinearLayout lladdcontactlayout;

	/**
	 * Numbers and group ids picked so far; the contains checks in the add handler keep each entry
	 * once, and send returns both lists.
	 */
	private ArrayList<String> arrContacts = new ArrayList<String>();
	private ArrayList<Integer> arrGroupIds = new ArrayList<Integer>();

	/**
	 * initialize must run before the listeners are set, because every handler reads the views and
	 * dataHolderHelper it assigns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.total_contacts_layout);
		initialize();

		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Resolves the typed text to a stored contact or group and adds it to the recipients, or
		// opens the form for saving a new contact when nothing matches.
		img_addcontacts.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty or whitespace-only input only shows a toast and changes nothing.
				if (autoTextview.getText().toString().trim().length() == 0) {
					Util.toast(getApplicationContext(), getResources().getString(R.string.enter_contact_details));
				} else {
					try {
						String name = autoTextview.getText().toString();
						// The field text is treated as a name; getItem returns names, so picking a
						// suggestion fills the field with text this lookup can match.
						objgroup = dataHolderHelper.getAddedContact(InflateQuries.getContactNumberbasedOnName(name));
						if (objgroup != null) {
							// A contact whose group id or number is already picked only clears the
							// field, so tvcontacts lists each recipient once.
							if (!arrGroupIds.contains(objgroup.getGropid())
									&& !arrContacts.contains(objgroup.getNumber())) {
								// A group id above 0 is a group; a single contact has -1 (saved
								// here) or 0 (phone contacts, the other picker), so its number goes
								// to arrContacts.
								if (objgroup.getGropid() > 0) {
									arrGroupIds.add(objgroup.getGropid());
								} else {
									arrContacts.add(objgroup.getNumber());
								}
								// Names are shown comma-terminated, for example "Ravi,Farm
								// group,", while the numbers and ids are kept separately for
								// sending.
								tvcontacts.append(autoTextview.getText().toString() + ",");
								autoTextview.setText("");
							} else {
								autoTextview.setText("");
							}
						} else {
							// No stored contact has this name, so the text left in the
							// autocomplete field becomes the number of a new contact, named in
							// edtaddcontacts.
							lladdcontactlayout.setVisibility(View.VISIBLE);
							// setOnClickListener replaces any earlier listener, so only the
							// handler from the latest failed lookup runs on save.
							img_addcontact_db.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (edtaddcontacts.getText().toString().trim().length() != 0) {
										// The new number is added to arrContacts at once, so the
										// saved contact is already a recipient without pressing
										// the add icon again.
										if (!arrContacts.contains(autoTextview.getText().toString())) {
											arrContacts.add(autoTextview.getText().toString().trim());
											// single quotes are doubled so the values stay inside their SQL literals
											dataHolderHelper.execute("insert into contacts_table(contact_name,contact_number,contact_groupid)values('"
													+ edtaddcontacts.getText().toString().replace("'", "''") + "','"
													+ autoTextview.getText().toString().replace("'", "''") + "'," + "'-1');");
											tvcontacts.append(edtaddcontacts.getText().toString() + ",");
											lladdcontactlayout.setVisibility(View.GONE);
											autoTextview.setText("");
											edtaddcontacts.setText("");
										} else {
											Util.toast(getApplicationContext(), autoTextview.getText().toString()
													+ " is already added");
										}
									} else {
										Util.toast(getApplicationContext(), "Please enter name");
									}
								}
							});
						}
					} catch (Exception exception) {
						// Any failure during lookup or insert is handed to ExceptionHandler
						// instead of reaching the click dispatcher.
						ExceptionHandler.uncaughtException(ContactsActivity.this, exception);
					} finally {
						// Cleared on every path so no later click can read the result of this
						// lookup.
						objgroup = null;
					}
				}
			}
		});

		// Returns the picked recipients as RESULT_OK and closes; with nothing picked it only shows
		// a toast and stays open.
		btn_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int i;
				String strContacts = "";
				String Strgroups = "";
				if (arrContacts.size() == 0 && arrGroupIds.size() == 0) {
					Util.toast(getApplicationContext(), getResources().getString(R.string.atleast_one_contact));
				} else {
					if (arrContacts.size() != 0) {
						for (i = 0; i < arrContacts.size(); i++) {
							strContacts = strContacts + arrContacts.get(i) + ",";
						}
					}
					if (arrGroupIds.size() != 0) {
						for (i = 0; i < arrGroupIds.size(); i++) {
							Strgroups = Strgroups + arrGroupIds.get(i) + ",";
						}
					}
					Intent in = new Intent();
					// Index 0 holds numbers and index 1 group ids, each item followed by a comma:
					// numbers 111 and 222 with group 3 give {"111,222,", "3,"}, and an empty list
					// gives "".
					in.putExtra("Contacts", new String[] { strContacts, Strgroups });
					setResult(RESULT_OK, in);
					finish();
				}
			}
		});
	}

	/**
	 * Finds the views and loads every stored contact into the autocomplete adapter; a database
	 * failure goes to ExceptionHandler and leaves the field without suggestions.
	 */
	private void initialize() {
		autoTextview = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
		img_addcontacts = (ImageView) findViewById(R.id.img_addcontacts);
		img_addcontact_db = (ImageView) findViewById(R.id.img_savecontacts);
		edtaddcontacts = (EditText) findViewById(R.id.edt_contactname);
		tvcontacts = (TextView) findViewById(R.id.tvcontacts);
		btn_send = (Button) findViewById(R.id.btn_send);
		btnClose = (Button) findViewById(R.id.btnclose);
		lladdcontactlayout = (LinearLayout) findViewById(R.id.llcontactnamelayout);
		try {
			dataHolderHelper = new DataBaseHandler(getApplicationContext());
			model = dataHolderHelper.getCropLenseContats(InflateQuries.getContactsQuery(""));
			// Autocomplete
			MyCustomAdapter adapter = new MyCustomAdapter(getApplicationContext(), model);
			autoTextview.setAdapter(adapter);
			// A threshold of 1 starts filtering as soon as one character is typed.
			autoTextview.setThreshold(1);
			autoTextview.setLines(12);
		} catch (Exception exception) {
			ExceptionHandler.uncaughtException(ContactsActivity.this, exception);
		}
	}

	/**
	 * A down event outside the window, as Util.isOutOfBounds judges it, is consumed; super is
	 * never called, so Activity's own close-on-outside-touch handling cannot run.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (Util.isOutOfBounds(event, ContactsActivity.this)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Without a call to super the back key does nothing, so the screen closes only through the
	 * close or send buttons.
	 */
	@Override
	public void onBackPressed() {
	};

	/**
	 * Suggestion adapter for the autocomplete field: rows show a contact's name and number, and
	 * its Filter narrows arrmodel to contacts whose name or number begins with the typed text.
	 */
	public class MyCustomAdapter extends BaseAdapter implements Filterable {
		private Context context;
		private DataBaseHandler dataHolderHelper;
		private ArrayList<MyGroupModel> arrmodel;
		private ArrayList<MyGroupModel> mOriginalValues;

		public MyCustomAdapter(Context ctx, ArrayList<MyGroupModel> arrmodel) {
			this.context = ctx;
			this.arrmodel = arrmodel;
			dataHolderHelper = new DataBaseHandler(ctx);
		}

		@Override
		public int getCount() {
			return arrmodel.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the name, not the model; AutoCompleteTextView writes this value into the
			// field when a row is picked.
			return arrmodel.get(position).getName();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.auto_complete_listner_adapter, null);
			TextView name = (TextView) view.findViewById(R.id.textView_auto_list_name);
			TextView id = (TextView) view.findViewById(R.id.textView_auto_list_number);
			name.setText(arrmodel.get(position).getName());
			id.setText(arrmodel.get(position).getNumber());
			return view;
		}

		@Override
		public Filter getFilter() {
			// performFiltering runs on the Filter's worker thread and publishResults on the main
			// thread, so arrmodel is replaced only on the main thread.
			return new Filter() {
				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// From here on getCount and getView work on the filtered list, not the list
					// passed to the constructor.
					arrmodel = (ArrayList<MyGroupModel>) results.values; // has
																			// the
																			// filtered
																			// values
					notifyDataSetChanged(); // notifies the data with new
											// filtered values
				}

				@SuppressLint("DefaultLocale")
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults(); // Holds the
																	// results
																	// of a
																	// filtering
																	// operation
																	// in values
					List<MyGroupModel> FilteredArrList = new ArrayList<MyGroupModel>();

					// The full list is copied once, before arrmodel is first replaced, so every
					// later query filters the complete set rather than the previous result.
					if (mOriginalValues == null) {
						mOriginalValues = new ArrayList<MyGroupModel>(arrmodel); // saves
																					// the
																					// original
																					// data
																					// in
																					// mOriginalValues
					}

					/********
					 * 
					 * If constraint(CharSequence that is received) is null
					 * returns the mOriginalValues(Original) values else does
					 * the Filtering and returns FilteredArrList(Filtered)
					 *
					 ********/
					if (constraint == null || constraint.length() == 0) {
						// set the Original result to return
						results.count = mOriginalValues.size();
						results.values = mOriginalValues;
					} else {
						// Lowercasing both sides makes matching case-insensitive: "ra" matches the
						// name "Ravi", and "98" matches the number "9876".
						constraint = constraint.toString().toLowerCase();

						String data;
						String number;
						for (int i = 0; i < mOriginalValues.size(); i++) {
							try {
								data = mOriginalValues.get(i).getName();
								number = mOriginalValues.get(i).getNumber();
								if (data.toLowerCase().startsWith(constraint.toString())
										|| number.toLowerCase().startsWith(constraint.toString())) {
									FilteredArrList.add(mOriginalValues.get(i));
								}
							} catch (Exception e) {
								// A failing row, such as one without a name or number, is logged
								// and reported, and the loop goes on to the rest.
								Log.d("", "Error:::" + e.getMessage());
								ExceptionHandler.uncaughtException(ContactsActivity.this, e);
							}
						}
						// set the Filtered result to return
						results.count = FilteredArrList.size();
						results.values = FilteredArrList;
					}
					return results;
				}
			};
		}
	}
}
