/*
 * Shows the user types held in the local database for the stored language and returns the one
 * tapped to the calling activity. The rows are read on a background thread into two parallel
 * arrays, names and IDs; the list is then filled on the UI thread. A tap returns the pair {name,
 * id} under "usertype" with RESULT_OK, and the back label returns {"", ""}. With no network the
 * screen shows a toast and closes before loading anything.
 */
package com.renrinex.croplense;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.datahelper.InflateQuries;
import com.renrinex.croplense.serialization.MyGroupModel;
import com.renrinex.croplense.utils.Util;

import java.util.ArrayList;

public class NewUserType_selection
    extends Activity
{
  
  private ListView lvUserTypes;
  private SharedPreferences preferences;
  private TextView tvTitle, back;
  private ArrayList<MyGroupModel> details;
  /**
   * Parallel arrays filled by getUserType: index i holds the name and the string ID of the same
   * database row.
   */
  private String usertype[], userid[];
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.countries);
    preferences = getApplicationContext().getSharedPreferences("croplens", MODE_PRIVATE);
    lvUserTypes = (ListView) findViewById(R.id.lvcountries);
    tvTitle = (TextView) findViewById(R.id.list_view_county_usertype_otherselections);
    back = (TextView) findViewById(R.id.back_new_CropSelection);
    back.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View view) {
        Intent in = new Intent();
        // Two empty strings let the caller tell "no choice" apart while still reading a
        // two-element array.
        in.putExtra("usertype", new String[] { "", "" });
        setResult(RESULT_OK, in);
        finish();
      }
    });
    tvTitle.setText(getResources().getString(R.string.user_selection));
    
    // Only the online check gates loading, even though the user types come from the local
    // database.
    if (Util.isOnline(getApplicationContext()))
    {
      getUserType();
    } else
    {
      Util.toast(getApplicationContext(), getResources().getString(R.string.internet_connection));
      finish();
    }
    
    lvUserTypes.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adpView, View v, int position, long id)
      {
        Intent in = new Intent();
        // The tapped position indexes both arrays; the adapter's count is usertype.length, so
        // every row position has a matching ID.
        in.putExtra("usertype", new String[] { usertype[position], userid[position] });
        setResult(RESULT_OK, in);
        finish();
      }
    });
  }
  
  /**
   * Shows the progress dialog, then queries on a new thread; the dialog is dismissed on the UI
   * thread once the adapter is set.
   */
  private void getUserType()
  {
    details = new ArrayList<MyGroupModel>();
    try
    {
      Util.showProgressDialog(this);
      new Thread(new Runnable() {
        
        @Override
        public void run()
        {
          try
          {
            Cursor usertypescursor =
                DataBaseHandler.getdata(InflateQuries.getusertypes(preferences.getString(
                    "LANG_ID", "1")));
            if (usertypescursor != null)
            {
              if (usertypescursor.moveToFirst())
              {
                do
                {
                  MyGroupModel objGroup = new MyGroupModel();
                  // Column 0 is read as the numeric ID and column 1 as the name, so the query must
                  // return them in that order.
                  objGroup.setGropid(usertypescursor.getInt(0));
                  objGroup.setName(usertypescursor.getString(1));
                  details.add(objGroup);
                } while (usertypescursor.moveToNext());
              }/* moveoFirst */
              // Example: a row with ID 3 read first gives userid[0] = "3", and its name becomes
              // usertype[0].
              usertype = new String[details.size()];
              userid = new String[details.size()];
              for (int i = 0; i < details.size(); i++)
              {
                userid[i] = (Integer.toString(details.get(i).getGropid()));
                usertype[i] = details.get(i).getName();
              }
            }/* cursor */
            runOnUiThread(new Runnable() {
              
              @Override
              public void run()
              {
                Util.dismissProgressDialog();
                lvUserTypes.setAdapter(new UsertypeAdapter(NewUserType_selection.this,
                    usertype));
              }
            });
          } catch (Exception e)
          {
            
          } finally
          {
            // The database is closed after the UI update has been posted; the posted code uses
            // only the arrays, not the cursor.
            DataBaseHandler.closedatabase();
          }
        }
      }).start();
    } catch (Exception e)
    {
      
    }
    
  }/*
    * function end
    */
  
  class UsertypeAdapter
      extends BaseAdapter
  {
    private Context context;
    private String usertype[];
    
    public UsertypeAdapter(Context context, String usertype[])
    {
      this.usertype = usertype;
      this.context = context;
    }
    
    @Override
    public int getCount()
    {
      
      // The count comes from the array handed in, so the list shows exactly as many rows as were
      // read.
      return usertype.length;
    }
    
    @Override
    public Object getItem(int position)
    {
      
      return usertype[position];
    }
    
    @Override
    public long getItemId(int position)
    {
      // Every row reports ID 0; the tap listener relies on the position instead.
      return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // A fresh row is inflated on every call; convertView is not reused.
      View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
          .inflate(R.layout.adapter_language, null);
      TextView tvUserType = (TextView) view.findViewById(R.id.language_adapter_list);
      // The empty-string concatenation turns a null name into the text "null" instead of failing.
      tvUserType.setText("" + usertype[position]);
      
      return view;
    }/* getView */
  }/* adapter */
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    switch (keyCode)
    {
      // Returning true marks the back key-down as handled; every other key returns false and is
      // left unhandled here.
      case KeyEvent.KEYCODE_BACK:
        return true;
      
    }
    return false;
  }/* end of on key down */
  
  /*
   * @see android.app.Activity#onBackPressed()
   */
  public void onBackPressed()
  {
    // Finishing without setResult makes the caller receive RESULT_CANCELED with null data.
    finish();
  }/* end onbackpressed */
  

}
