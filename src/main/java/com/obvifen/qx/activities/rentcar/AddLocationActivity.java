/*
 * Shows the activity_add_map layout and nothing more: no listeners, no Intent data, no window
 * feature request.
 */
package com.obvifen.qx.activities.rentcar;

import android.app.Activity;
import android.os.Bundle;

import com.obvifen.qx.activities.R;

public class AddLocationActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_map);


    }
}
