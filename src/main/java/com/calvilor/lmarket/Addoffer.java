/*
 * Presents a form for posting an offer and sends it as a multipart POST to the server's
 * addoffer.php. On creation, a background task fills five city pickers from a bundled JSON asset,
 * while fetchpagedata loads the offer types and prefills the business fields. A cropped,
 * compressed image saved to external storage supplies the file to upload. The Post handler checks
 * every field, the image flag set by SaveImage and a non-empty offer-id list from fetchpagedata,
 * and calls uploadoffer only when all pass. These steps share state through activity fields:
 * offerid, isimage, imaname and uploadimage.
 */
package com.calvilor.lmarket;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import cz.msebera.android.httpclient.Header;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Addoffer extends AppCompatActivity {
    TextInputEditText name,city,contact,adtitle,adsubtitle,description;
    SearchableSpinner city1,city2,city3,city4,city5,offertype;
    Switch glo;
    EditText maxrepeat,coinspershare;
    AsyncHttpClient client;
    ProgressDialog pd;
    /**
     * Server offer ids, appended in the same order as the titles shown in offertype, so a spinner
     * position is also an index into this list.
     */
    ArrayList<String> offerid;
    /**
     * Compressed JPEG written by SaveImage and sent as the profile part of the upload.
     */
    File uploadimage;
    /**
     * File name of the saved image, sent as the name parameter.
     */
    private String imaname;

    /**
     * Request code passed with the permission request in checkPermissions and matched in
     * onRequestPermissionsResult.
     */
    private final int MULTIPLE_PERMISSIONS = 123;

    /**
     * Set only after SaveImage finishes writing the image; Post refuses to submit while it is
     * false.
     */
    boolean isimage = false;
    /**
     * Storage permissions that checkPermissions tests one by one.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addoffer);
        // One client is shared by fetchpagedata and uploadoffer.
        client = new AsyncHttpClient();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pd = new ProgressDialog(this);
        pd.setMessage("Please wait." );
        glo =(Switch) findViewById(R.id.glo);
        city1 =(SearchableSpinner) findViewById(R.id.city1);
        city2 = (SearchableSpinner) findViewById(R.id.city2);
        city3 = (SearchableSpinner) findViewById(R.id.city3);
        city4 = (SearchableSpinner) findViewById(R.id.city4);
        city5 = (SearchableSpinner) findViewById(R.id.city5);
        offertype = (SearchableSpinner) findViewById(R.id.offertype);
        /**EditText**/
        name =(TextInputEditText) findViewById(R.id.name);
        maxrepeat =(EditText) findViewById(R.id.maxrepeat);
        coinspershare=(EditText) findViewById(R.id.coinspershare);
        city = (TextInputEditText) findViewById(R.id.city);
        contact=(TextInputEditText) findViewById(R.id.number);
        adtitle=(TextInputEditText) findViewById(R.id.adtitle);
        adsubtitle=(TextInputEditText) findViewById(R.id.adsubtitle);
        description=(TextInputEditText) findViewById(R.id.description);
        offerid = new ArrayList<>();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Checked means the offer applies everywhere: the locations block is hidden and the Post
        // check no longer requires a city pick.
        glo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    findViewById(R.id.locations).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.locations).setVisibility(View.VISIBLE);
                }
            }
        });
        // Both loads run asynchronously, so the city pickers and the offer-type picker stay empty
        // until their callbacks run.
        new Fetchdetails().execute();
        fetchpagedata();
        findViewById(R.id.uploadimage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cropper at a 3:4 ratio; the cropped image comes back through
                // onActivityResult.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(3,4)
                        .start(Addoffer.this);
            }
        });
        findViewById(R.id.Post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check runs even after an earlier one fails, so one tap marks every empty
                // field at once.
                boolean valid = true;
                if (name.getText().toString().equals("")) {
                    valid = false ;
                    name.setError("Required");
                }

                if (city.getText().toString().equals("")) {
                    valid = false ;
                    city.setError("Required");
                }

                if (contact.getText().toString().equals("")) {
                    valid = false ;
                    contact.setError("Required");
                }

                if (adtitle.getText().toString().equals("")) {
                    valid = false ;
                    adtitle.setError("Required");
                }

                if (adsubtitle.getText().toString().equals("")) {
                    valid = false ;
                    adsubtitle.setError("Required");
                }
                if(!isimage){

                    valid = false ;
                    Toast.makeText(Addoffer.this, "Select Image", Toast.LENGTH_SHORT).show();}
                if (description.getText().toString().equals("")) {
                    valid = false ;
                    description.setError("Required");
                }
                if (maxrepeat.getText().toString().equals("")) {
                    valid = false ;
                    maxrepeat.setError("Required");
                }
                if (coinspershare.getText().toString().equals("")) {
                    valid = false ;
                    coinspershare.setError("Required");
                }else {
                    // Reached only when the field is non-empty. Values below 2, such as 0 or 1,
                    // are rejected with a toast; a value past the integer range is marked too large.
                    try {
                        int coindis = Integer.parseInt(coinspershare.getText().toString());
                        if (coindis < 2) {
                            valid = false ;
                            Toast.makeText(Addoffer.this, "Minimum 2 coins", Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        valid = false ;
                        coinspershare.setError("Too large");
                    }
                }
                if(!glo.isChecked()) {
                    // Each picker's first entry is the numbered placeholder added by Fetchdetails;
                    // this fails only when all five still show their placeholder.
                    if (city1.getSelectedItem().equals("1. Select city") && city2.getSelectedItem().equals("2. Select city") && city3.getSelectedItem().equals("3. Select city") && city4.getSelectedItem().equals("4. Select city") && city5.getSelectedItem().equals("5. Select city")) {
                        valid = false ;
                        Toast.makeText(Addoffer.this, "Please select atleast 1 city", Toast.LENGTH_SHORT).show();
                    }}
                // Without the offer types from fetchpagedata there is no type to send.
                if (offerid.isEmpty()) {
                    valid = false ;
                    Toast.makeText(Addoffer.this, "Please try again", Toast.LENGTH_SHORT).show();
                }

                    if (valid) {
                        uploadoffer();
                }

            }
        });
    }

    /**
     * Builds the multipart request from the form and posts it; it relies on the Post checks having
     * passed, since the offer type is looked up by spinner position in offerid. userid comes from
     * the pref shared preferences and is empty if unset.
     */
    private void uploadoffer() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("username", name.getText().toString());
        requestParams.put("userid", getSharedPreferences("pref", Context.MODE_PRIVATE).getString("id", ""));
        requestParams.put("city", city.getText().toString());
        requestParams.put("contactno", contact.getText().toString());
        // Maps the selected title to the id at the same index, e.g. spinner position 2 sends
        // offerid.get(2).
        requestParams.put("offeertype", offerid.get(offertype.getSelectedItemPosition()));
        requestParams.put("advtitle",adtitle.getText().toString());
        requestParams.put("advsubtitle",adsubtitle.getText().toString());
        requestParams.put("advdescription", description.getText().toString());
        requestParams.put("maxrep", maxrepeat.getText().toString());
        requestParams.put("coins", coinspershare.getText().toString());
        // forall is sent as the text Yes or No.
        if(glo.isChecked()) {
            requestParams.put("forall", "Yes");
        } else {
            requestParams.put("forall", "No");
        }
        // Only pickers moved off their placeholder are sent, so any of city1 to city5 may be
        // absent; they are sent even when forall is Yes.
        if(!city1.getSelectedItem().equals("1. Select city")) {
            requestParams.put("city1", city1.getSelectedItem().toString());
        }
        if(!city2.getSelectedItem().equals("2. Select city")) {
            requestParams.put("city2", city2.getSelectedItem().toString());
        }
        if(!city3.getSelectedItem().equals("3. Select city")) {
            requestParams.put("city3", city3.getSelectedItem().toString());
        }
        if(!city4.getSelectedItem().equals("4. Select city")) {
            requestParams.put("city4", city4.getSelectedItem().toString());
        }
        if(!city5.getSelectedItem().equals("5. Select city")) {
            requestParams.put("city5", city5.getSelectedItem().toString());
        }
        requestParams.put("name",imaname);
        // put throws FileNotFoundException when the file is missing, and the request then goes out
        // without the profile part.
        try {
            requestParams.put("profile", uploadimage);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Log.d("rp",requestParams.toString());
        // The endpoint is the url string resource with the script name appended. On success the
        // server's text is shown as a toast, and the form stays open either way.
        client.post(getResources().getString(R.string.url)+"addoffer.php", requestParams,new TextHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(Addoffer.this, "Error", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Toast.makeText(Addoffer.this, responseString, Toast.LENGTH_SHORT).show();
                Log.d("respomse",responseString);
            }
        });
    }

    /**
     * Shows the wait dialog, then posts the user id to get the offer types and business details.
     * onFinish dismisses the dialog after success or failure.
     */
    private void fetchpagedata() {
        pd.show();
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", getSharedPreferences("pref", Context.MODE_PRIVATE).getString("id", ""));
        client.post(getResources().getString(R.string.url)+"getpostofferpagedata.php", requestParams, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ArrayList<String> arrayList = new ArrayList<>();
                try {
                    // Only a message of success fills the form; any other message leaves offerid
                    // empty, which keeps Post blocked.
                    if(response.getString("message").equals("success"))
                    {
                        JSONArray offers = response.getJSONArray("offertypes");
                        // Titles and ids are appended in lockstep, so index i in the adapter
                        // matches index i in offerid.
                        for(int i = 0;i<offers.length();i++) {
                            arrayList.add(offers.getJSONObject(i).getString("title"));
                            offerid.add(offers.getJSONObject(i).getString("offerid"));
                        }
                        name.setText(response.getJSONObject("businessdetails").getString("businessname"));
                        city.setText(response.getJSONObject("businessdetails").getString("city"));
                        // The city comes from the business record and is locked against editing.
                        city.setEnabled(false);
                        contact.setText(response.getJSONObject("businessdetails").getString("number"));
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                                R.layout.simple_list_item_1, arrayList);
                        offertype.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(pd.isShowing())
                    pd.dismiss();
            }
        });
    }

    /**
     * Reads the india.json asset into one UTF-8 string, sizing the buffer from available() and
     * filling it with a single read. Returns null when the asset cannot be opened or read.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("india.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Builds the city lists off the main thread and binds them to the five pickers once it is
     * done.
     */
    private class Fetchdetails extends AsyncTask<Void,Void,Void> {
        private ArrayList<String> citiesauto1,citiesauto2,citiesauto3,citiesauto4,citiesauto5;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            citiesauto1 = new ArrayList<>();
            citiesauto2 = new ArrayList<>();
            citiesauto3 = new ArrayList<>();
            citiesauto4 = new ArrayList<>();
            citiesauto5 = new ArrayList<>();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Each entry of the data array becomes a city,state label, e.g. cities Pune with
                // states Maharashtra gives Pune,Maharashtra.
                JSONObject obj = new JSONObject(loadJSONFromAsset());
                JSONArray m_jArry = obj.getJSONArray("data");
                for (int i = 0; i < m_jArry.length(); i++) {
                    JSONObject jo_inside = m_jArry.getJSONObject(i);
                    citiesauto1.add(jo_inside.getString("cities") + "," + jo_inside.getString("states"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The copies are taken before the placeholders go in, so each list gets exactly one
            // numbered placeholder at index 0. The Post check and uploadoffer compare against
            // these exact texts.
            citiesauto2.addAll(citiesauto1);
            citiesauto3.addAll(citiesauto1);
            citiesauto4.addAll(citiesauto1);
            citiesauto5.addAll(citiesauto1);
            citiesauto1.add(0,"1. Select city");
            citiesauto2.add(0,"2. Select city");
            citiesauto3.add(0,"3. Select city");
            citiesauto4.add(0,"4. Select city");
            citiesauto5.add(0,"5. Select city");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                    R.layout.simple_list_item_1, citiesauto1);
            city1.setAdapter(adapter);
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getApplicationContext(),
                    R.layout.simple_list_item_1, citiesauto2);
            city2.setAdapter(adapter2);
            ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(getApplicationContext(),
                    R.layout.simple_list_item_1, citiesauto3);
            city3.setAdapter(adapter3);
            ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(getApplicationContext(),
                    R.layout.simple_list_item_1, citiesauto4);
            city4.setAdapter(adapter4);
            ArrayAdapter<String> adapter5 = new ArrayAdapter<String>(getApplicationContext(),
                    R.layout.simple_list_item_1, citiesauto5);
            city5.setAdapter(adapter5);
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Handles only the cropper's request code; a cancelled crop leaves the earlier image state
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                Bitmap bitmap = null;
                try {
                    // Decodes the cropped image from its URI; if that fails, bitmap stays null.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                SaveImage(bitmap,"h");
                Log.d("url", String.valueOf(resultUri));
            }
        }
    }
    /**
     * Writes the bitmap as a quality-90 JPEG into an LMarket folder on external storage, then
     * recompresses that file with Compressor and overwrites it. Only a full run sets isimage,
     * imaname and uploadimage; any exception is logged and leaves them as they were. message is
     * not read.
     */
    private void SaveImage(Bitmap finalBitmap,String message) {
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "LMarket");
        boolean doSave = true;
        if (!dir.exists()) {
            doSave = dir.mkdirs();
        }
        if (doSave) {
            Log.d("iscreated", "yes");
        }
        else {
            Log.d("iscreated", "no");
        }
        String root = Environment.getExternalStorageDirectory().toString() + "/LMarket";
        File myDir = new File(root);
        Log.d("path", String.valueOf(myDir));
        // The name uses whole seconds, e.g. 1500999 ms gives Image-1500.jpg, so two saves within
        // the same second share one path.
        Long tsLong = System.currentTimeMillis()/1000;
        String ts = tsLong.toString();
        String fname = "Image-" +ts + ".jpg";
        File file = new File (myDir, fname);
        // mkdirs is called on the file path itself; a directory it makes there is empty and is
        // removed by the delete below before the write.
        boolean iscreated = file.mkdirs();
        Log.d("is created?", "" + iscreated);
        boolean isExists = file.exists();
        Log.d("is Exists?", "" + isExists);
        // Clears any earlier entry with this name so the write starts fresh.
        if (file.exists ())file.delete ();
        try {

            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            // The second pass reads the written JPEG back through Compressor and writes its
            // smaller bitmap over the same file.
            Bitmap compressedfile = compress(file);
            FileOutputStream fo = new FileOutputStream(file);
            compressedfile.compress(Bitmap.CompressFormat.JPEG, 90, fo);
            fo.flush();
            fo.close();
            isimage = true;
            imaname = fname;
            uploadimage = file;



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gathers the storage permissions not yet granted and asks for them in one request under
     * MULTIPLE_PERMISSIONS. Returns true only when both are already granted.
     */
    private  boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p:permissions) {
            result = ContextCompat.checkSelfPermission(this,p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),MULTIPLE_PERMISSIONS );
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS:{
                if (grantResults.length > 0) {
                }
                return;
            }
        }
    }
    /**
     * Returns Compressor's bitmap for the file, or null when it throws IOException.
     */
    public Bitmap compress(File actualImage) {
        Bitmap compressedImageBitmap = null;

        try {
            compressedImageBitmap = new Compressor(this)
                    .compressToBitmap(actualImage);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return compressedImageBitmap;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
