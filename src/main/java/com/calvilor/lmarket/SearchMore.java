/*
 * Search form fragment. The user picks a search mode from a spinner and types filter text. The
 * button packs both into the arguments "filter" and "type" and replaces the container with a
 * GetData fragment.
 */
package com.calvilor.lmarket;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;

public class SearchMore extends Fragment {


    EditText filter;

    Spinner spin;

    /**
     * The chosen label string itself is passed as "type", so editing these texts changes the value
     * GetData receives.
     */
    String[] ar = {"All","Search by city","Search by Free Gift or Home Delivery","Search Offer"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_search_more,container,false);

        spin = v.findViewById(R.id.spin);

        // Uses the app's own simple_list_item_1 layout, with text1 as the label view.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),R.layout.simple_list_item_1,R.id.text1,ar);

        spin.setAdapter(arrayAdapter);

        filter = v.findViewById(R.id.filter);

        v.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle b = new Bundle();

                b.putString("filter",filter.getText().toString());
                b.putString("type",spin.getSelectedItem().toString());


                Fragment f = new GetData();
                f.setArguments(b);
                // Added to the back stack so Back returns to this form with its fields.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction().addToBackStack(null);
                fragmentTransaction.replace(R.id.container, f);
                fragmentTransaction.commit();

            }
        });

        return  v;

    }

    ArrayList<String> country,phone,ids;

    ArrayList citiesauto;

    TextInputEditText name;
    TextInputEditText mobile;
    TextInputEditText username;

    SearchableSpinner spinner;
    SearchableSpinner spinner1;

    ProgressDialog pd;

    SharedPreferences sp;

    private String url;

}
