/*
 * Shows one group's page, with a collapsing header that holds the group's name, description and
 * members, and a list of groups fetched from the server. onCreate reads the group id and name from
 * the launching intent, loads the member text from the local database, builds the header in
 * initToolbar, then starts GroupListTask. The task runs the GET request and the JSON parsing off
 * the UI thread. It hands the finished list to showGroups, which fills the RecyclerView on the UI
 * thread. One button opens a report screen shared with this group, and another opens an edit
 * screen for it.
 */
package com.renrinex.croplense;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrinex.croplense.adapters.GroupsRecyclerAdapter;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.datahelper.InflateQuries;
import com.renrinex.croplense.groups.GroupModel;
import com.renrinex.croplense.problemreporting.ReportingActivity;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.MLRoundedImageView;
import com.renrinex.croplense.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShowGroupsActivity extends AppCompatActivity {
    private ArrayList<GroupModel> arrLense;
    private DataBaseHandler objDB;
    DataBaseHandler dBH;
    private GroupsRecyclerAdapter groupsAdapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    FloatingActionButton composeFAB;
    CollapsingToolbarLayout collapsing_toolbar;
    AppBarLayout appBarLayout;
    TextView groupName2TV, groupNameTV;
    TextView group_adminTV, group_descTV, group_memTV;
    MLRoundedImageView group_logo;
    ImageView group_logo2;
    String groupName, groupID;
    int currentapiVersion = Build.VERSION.SDK_INT;
    /**
     * This is computed once per activity instance. It is true on API 12 and above, where
     * View.animate exists, so the toolbar can fade instead of switching visibility.
     */
    boolean is_Version_AboveRequired = currentapiVersion >= Build.VERSION_CODES.HONEYCOMB_MR1;
    FloatingActionButton editFAB;
    Toolbar mToolbar;
    String groupMembers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_chat);
        dBH = new DataBaseHandler(this);
        groupID = getIntent().getStringExtra("GROUP_ID");
        groupName = getIntent().getStringExtra("GROUP_NAME");
        // Members are loaded before initToolbar because that method puts this text into the
        // header.
        groupMembers = dBH.getGroupMembers(InflateQuries.getGroupMembers(groupID));
        initToolbar();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        composeFAB = (FloatingActionButton) findViewById(R.id.fab2);
        composeFAB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes GROUP_SHARE with this group's id and name so the report screen opens for
                // sharing to this group.
                Intent in = new Intent(ShowGroupsActivity.this, ReportingActivity.class);
                in.putExtra("GROUP_SHARE", true);
                in.putExtra("GROUP_ID", groupID);
                in.putExtra("GROUP_NAME", groupName);
                startActivity(in);

            }
        });
        // The task starts after recyclerView has been looked up, since its result is placed there.
        new GroupListTask().execute();

    }

    /**
     * The network call and parsing run in doInBackground, and the list is shown from inside it via
     * showGroups; onPostExecute only logs the raw response.
     */
    private class GroupListTask extends AsyncTask<Void, Void, String> {
        String response;
        ArrayList<GroupModel> arrlist = new ArrayList<>();

        @Override
        protected String doInBackground(Void... params) {
            // A null response skips parsing entirely, and so does a Status other than Success
            // (compared ignoring case); in both cases no list is shown.
            response = WebService.getInstance().sendGetRequest(Util.GROUP_DETAILS);

            if (response != null) {
                try {
                    JSONObject jsonObj = new JSONObject(response);

                    // Getting JSON Array node
                    if (jsonObj.getString("Status").equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = jsonObj.getJSONArray("GroupDetailList");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject groupObject = jsonArray.getJSONObject(i);
                            // getString throws if a key is missing. A single bad entry sends
                            // control to the catch block, so showGroups is never reached and no
                            // group is shown.
                            String groupId = groupObject.getString("GroupId");
                            String GroupName = groupObject.getString("GroupName");
                            String GroupDescription = groupObject.getString("GroupDescription");
                            String GroupLogo = groupObject.getString("GroupLogo");
                            // These two values are not kept, but each read still throws when its
                            // key is missing, which ends parsing as described above.
                            groupObject.getString("GroupType");
                            groupObject.getString("GroupCreatedBy");
                            // Each entry becomes a GroupModel with the flag true and an empty last
                            // field; for example, an array of three entries yields three rows in
                            // the order received.
                            arrlist.add(new GroupModel(groupId, GroupName, GroupDescription, GroupLogo, true, ""));
                        } // end for loop
                        // This runs on the background thread, so showGroups moves the view work
                        // onto the UI thread.
                        showGroups(arrlist);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // String.valueOf turns a null response into the text "null" instead of throwing.
            Log.e("RESULT", String.valueOf(result));
            super.onPostExecute(result);
        }
    }

    private void initToolbar() {

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The action bar title is cleared so that only the custom title views show the group name.
        this.setTitle("");

        collapsing_toolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

        editFAB = (FloatingActionButton) collapsing_toolbar.findViewById(R.id.fab);
        group_logo = (MLRoundedImageView) collapsing_toolbar.findViewById(R.id.group_logo1);
        groupNameTV = (TextView) collapsing_toolbar.findViewById(R.id.title);
        group_adminTV = (TextView) collapsing_toolbar.findViewById(R.id.groupAdmin);
        group_descTV = (TextView) collapsing_toolbar.findViewById(R.id.group_desc);
        group_memTV = (TextView) collapsing_toolbar.findViewById(R.id.group_mem);
        group_memTV.setText(groupMembers);
        groupNameTV.setText(getIntent().getStringExtra("GROUP_NAME"));
        // The description comes straight from the GROUP_DESC extra, which onCreate does not read.
        group_descTV.setText(getIntent().getStringExtra("GROUP_DESC"));
        groupNameTV.setText(groupName);

        groupName2TV = (TextView) mToolbar.findViewById(R.id.title2);
        group_logo2 = (ImageView) mToolbar.findViewById(R.id.group_logo);

        groupName2TV.setText(groupName);

        // Show the toolbar once the header is nearly collapsed, hide it otherwise
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // verticalOffset is 0 when the header is fully expanded and becomes more negative
                // as it collapses, so the sum is the header's visible height. With a 600 px header
                // and a 150 px minimum height, the cutoff is 300. At offset -350 the visible 250
                // is below it and the toolbar fades in; at -200 the visible 400 is not, and it
                // fades out.
                if ((collapsing_toolbar.getHeight() + verticalOffset) < (2 * ViewCompat
                  .getMinimumHeight(collapsing_toolbar))) {

                    if (is_Version_AboveRequired) {
                        // Each fade takes 600 ms; older versions switch visibility instead of
                        // fading.
                        mToolbar.animate().alpha(1).setDuration(600);
                    } else {
                        mToolbar.setVisibility(View.VISIBLE);

                    }

                } else {
                    if (is_Version_AboveRequired) {
                        mToolbar.animate().alpha(0).setDuration(600);
                    } else {
                        mToolbar.setVisibility(View.INVISIBLE);

                    }

                }
            }
        });

        editFAB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Forwards the group's details as extras so the edit screen starts filled in;
                // GROUP_TYPE falls back to false when the launching intent lacks it.
                Intent in = new Intent(ShowGroupsActivity.this, AddNewGroupActivity.class);
                in.putExtra("ACTION", "EDIT");
                in.putExtra("GROUP_ID", groupID);
                in.putExtra("GROUP_NAME", getIntent().getStringExtra("GROUP_NAME"));
                in.putExtra("GROUP_DESC", getIntent()
                  .getStringExtra("GROUP_DESC"));
                in.putExtra("GROUP_TYPE", getIntent().getBooleanExtra("GROUP_TYPE",false));
                startActivity(in);

            }
        });

    }

    /**
     * This is called from the background task, so all view changes are posted to the UI thread;
     * each call builds a new adapter and layout manager over the given list.
     */
    private void showGroups(final ArrayList<GroupModel> arrList) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                groupsAdapter = new GroupsRecyclerAdapter(ShowGroupsActivity.this, arrList, ShowGroupsActivity.this);

                mLayoutManager = new LinearLayoutManager(ShowGroupsActivity.this);
                recyclerView.setLayoutManager(mLayoutManager);
                // A fixed size lets RecyclerView skip measuring itself again when item changes do
                // not affect its own size.
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(groupsAdapter);
                // Visibility is set only once the parsed list is in place.
                recyclerView.setVisibility(View.VISIBLE);

            }

        });
    }

}
