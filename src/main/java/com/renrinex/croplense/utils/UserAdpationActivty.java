/*
 * Shows the user_adaption_layout screen without a title bar and loads a fixed network image into
 * the indicateimage view through Util.loadFullNetworkImage.
 */
package com.renrinex.croplense.utils;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrinex.croplense.R;

public class UserAdpationActivty extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_adaption_layout);
        ImageView indicator=(ImageView)findViewById(R.id.indicateimage);
        TextView message=(TextView)findViewById(R.id.user_alert_data);
        Util.loadFullNetworkImage(UserAdpationActivty.this,indicator,"http://farm-photos.example/wp-content/uploads/2013/07/gmo_wheat_field.jpg");
    }
}
