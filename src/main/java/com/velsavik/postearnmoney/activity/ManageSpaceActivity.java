/*
 * Displays the activity_manage_space layout and holds no state or logic beyond setting that
 * layout.
 */
package com.velsavik.postearnmoney.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.velsavik.postearnmoney.R;

public class ManageSpaceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_space);
    }

}
