package com.calvilor.lmarket;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the terms text (R.string.terms, set in the layout). Back returns to the sign-up form.
 */
public class Terms extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        setTitle(R.string.terms_title);
    }
}
