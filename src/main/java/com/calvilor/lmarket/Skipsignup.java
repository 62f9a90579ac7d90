/*
 * Activity that only shows the activity_skipsignup layout and has no logic of its own.
 */
package com.calvilor.lmarket;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Skipsignup extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skipsignup);
    }
}
