/*
 * Shows the selection layout and sets up its signup button, which is the only action handled here.
 */
package com.calvilor.lmarket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Entry screen whose signup button opens Countryselectspinner, which then opens user_signup.
 */
public class SelectionActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);
        // The signup view must exist in activity_selection; otherwise findViewById returns null
        // and setting the listener throws.
        findViewById(R.id.signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(),Countryselectspinner.class));
            }
        });
    }
}
