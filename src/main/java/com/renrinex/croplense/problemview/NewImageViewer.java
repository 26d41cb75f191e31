/*
 * Shows a list of image URLs, passed in the launching intent, as swipeable full-screen zoomable
 * pages. onCreate tints the header bar and the close button with a colour saved in shared
 * preferences, then hands the URL list to an inner PagerAdapter. That adapter builds one
 * ZoomableImageView per page and loads its image from the network. The close button finishes the
 * activity.
 */
package com.renrinex.croplense.problemview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.renrinex.croplense.R;
import com.renrinex.croplense.imagehandler.ZoomableImageView;
import com.renrinex.croplense.utils.Util;

import java.util.ArrayList;

public class NewImageViewer  extends Activity {
	private ArrayList<String> imageurls;
	RelativeLayout rlheader;
	SharedPreferences appSharedPrefs;
	Button cButton ;
	int theme_color = Color.BLUE ;
	private ViewPager view = null;
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Must run before setContentView, because window features cannot be requested once content
	    // has been set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.page_swipe);
	    rlheader=(RelativeLayout) findViewById(R.id.rlheader);
	    appSharedPrefs = getApplicationContext().getSharedPreferences(
				"croplens", Context.MODE_PRIVATE);
	    // Falls back to Color.BLUE when no colour has been saved under this key.
	    theme_color = appSharedPrefs.getInt("FLOATING_COLOR", Color.BLUE);
	    rlheader.setBackgroundColor(theme_color);
	    Intent intent = getIntent();
	    imageurls = intent.getStringArrayListExtra("image");
	    view = (ViewPager)findViewById(R.id.viewPager);
	 
	    cButton = (Button)findViewById(R.id.close_page_swipe_view) ;
	    cButton.setBackgroundColor(theme_color);
	    
	    cButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    view.setAdapter(new MyAdapter(imageurls));
	    
	  }
	  
	/**
	 * Pages are created on demand. The view made for a position is returned as its key, so
	 * destroyItem and isViewFromObject work with that same view object.
	 */
	class MyAdapter extends PagerAdapter {
		    private ArrayList<String> urls;

		    public MyAdapter(ArrayList<String> urls) {
		        this.urls = urls;
		    }

		    @Override
		    public int getCount() {
		        return urls.size();
		    }

		    @Override
		    public Object instantiateItem(View container, int position) {
		        ZoomableImageView iv = new ZoomableImageView(
		        		NewImageViewer.this);
		        iv.setLayoutParams(new LayoutParams(
		                LayoutParams.MATCH_PARENT,
		                LayoutParams.MATCH_PARENT));
		        // Reads the outer activity's list, which is the same list that was given to this
		        // adapter.
		        Util.loadFullNetworkImage(NewImageViewer.this, iv, imageurls.get(position));
		        ((ViewPager) container).addView(iv, 0);
		        return iv;
		    }

		    @Override
		    public void destroyItem(View container, int position, Object object) {
		        ((ViewPager) container).removeView((View) object);
		    }

		    @Override
		    public boolean isViewFromObject(View container, Object object) {
		        return container == object;
		    }
		}
	  
}
