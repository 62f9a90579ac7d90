package com.calvilor.lmarket;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shown by Resultdialog.Checkinternet when there is no connection.
 */
public class NoInternetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
    }
}
