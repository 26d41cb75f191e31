/*
 * Lists the lenses exchanged between the current user and one contact, read from the local
 * database in onResume. It reuses GroupChatActivity's thread adapter and passes an empty message
 * list. An empty-state text stands in for an empty list. Tapping the compose button hands the
 * contact's number to ReportingActivity.
 */
package com.renrinex.croplense;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.datahelper.InflateQuries;
import com.renrinex.croplense.groups.MessageModel;
import com.renrinex.croplense.problemreporting.ReportingActivity;
import com.renrinex.croplense.serialization.ReportingModel;

import java.util.ArrayList;

/**
 * The lens thread with one contact: the lenses the user and the contact shared with each other
 * (share type 2), oldest first. Extras: CONTACT_ID, CONTACT_NAME and CONTACT_NO. The compose
 * button opens the report screen addressed to the contact.
 */
public class ContactChatActivity extends AppCompatActivity {

	DataBaseHandler objDB;
	String strUserId;
	String contactId;
	RecyclerView recyclerView;
	TextView emptyTV;
	GroupChatActivity.LenseThreadAdapter objAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_chat);

		objDB = new DataBaseHandler(getApplicationContext());
		// Same "croplens" preferences and "UserID" key as the other screens; "" when no user is
		// stored, which the query then gets as the user id.
		strUserId = getSharedPreferences("croplens", Context.MODE_PRIVATE).getString("UserID", "");
		contactId = getIntent().getStringExtra("CONTACT_ID");

		setTitle(getIntent().getStringExtra("CONTACT_NAME"));
		// The action bar is null under a theme without one, and then the number is simply not
		// shown.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setSubtitle(getIntent().getStringExtra("CONTACT_NO"));
		}

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		emptyTV = (TextView) findViewById(R.id.tvEmpty);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		objAdapter = new GroupChatActivity.LenseThreadAdapter(this);
		recyclerView.setAdapter(objAdapter);

		FloatingActionButton composeFAB = (FloatingActionButton) findViewById(R.id.fab2);
		composeFAB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number is read from the launching intent on each tap, so it always matches
				// the contact shown.
				startActivity(new Intent(ContactChatActivity.this, ReportingActivity.class).putExtra("CONTACT_NO",
						getIntent().getStringExtra("CONTACT_NO")));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loaded here rather than in onCreate, so a lens sent from the compose screen shows up as
		// soon as the user comes back.
		ArrayList<ReportingModel> lenses = objDB.getReports(InflateQuries.getLensesOfContact(contactId, "2",
				strUserId));
		// Messages belong to groups only.
		objAdapter.setThread(lenses, new ArrayList<MessageModel>());
		// RecyclerView has no empty-view support of its own, so the placeholder is toggled by hand
		// after each reload.
		emptyTV.setVisibility(objAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
		// The guard avoids scrolling to -1 on an empty thread. Otherwise the view jumps to the
		// last row, the end of the thread.
		if (objAdapter.getItemCount() > 0) {
			recyclerView.scrollToPosition(objAdapter.getItemCount() - 1);
		}
	}
}
