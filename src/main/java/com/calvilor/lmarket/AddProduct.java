/*
 * Lets a seller fill in a new product and post it, with up to five images. Each image slot opens
 * the crop screen; the cropped bitmap is saved as a JPEG under the external storage folder
 * LMarket, compressed, and uploaded at once. The server's reply text is written into the label of
 * the slot chosen, and those label texts later become the image list sent with the product.
 * Pressing Add validates the form, joins the labels into a five-slot comma string and posts
 * everything to addproduct.php. The slot being picked (imageNameId), the product type and the
 * "pref" keys id and businessid are state shared between these steps.
 */
package com.calvilor.lmarket;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import cz.msebera.android.httpclient.Header;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddProduct extends AppCompatActivity {
    TextInputEditText name, productcode, discription, searchkeywords, area, giftdetails, mrp, off;
    TextView img1name, img2name, img3name, img4name, img5name;
    ProgressDialog progressDialog;
    CheckBox checkBox1, checkBox2;
    Spinner spinner;
    /**
     * Request code for the storage permission request, matched in onRequestPermissionsResult.
     */
    private final int MULTIPLE_PERMISSIONS = 123;
    RadioGroup rg;
    /**
     * Stays "New" until a radio button is checked; it is sent as the "type" field.
     */
    String type="New";
    private Uri destinationUri;
    Dialog dialog;
    /**
     * Rebuilt on every valid Add press from the five labels, in slot order.
     */
    ArrayList<String> iamgenames;
    /**
     * View id of the label whose slot is being picked; uploadImage reads it to know which label
     * receives the reply.
     */
    int imageNameId;
    ArrayList<sin> sinList;
    String[] permissions = new String[]{
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);
        if (savedInstanceState != null) {
            // The crop screen may outlive this activity; the slot it was opened for is kept.
            imageNameId = savedInstanceState.getInt("imageNameId");
        }
        progressDialog = new ProgressDialog(this);
        spinner = (Spinner) findViewById(R.id.spinner);
        destinationUri = Uri.parse(Environment.getExternalStorageDirectory() + "LMarket");
        File direct = new File("" + destinationUri);
        direct.mkdir();
        setTitle("Add Product");
        area = (TextInputEditText) findViewById(R.id.area);
        giftdetails = (TextInputEditText) findViewById(R.id.giftdetails);

        img1name = (TextView) findViewById(R.id.img1name);
        img2name = (TextView) findViewById(R.id.img2name);
        img3name = (TextView) findViewById(R.id.img3name);
        img4name = (TextView) findViewById(R.id.img4name);
        img5name = (TextView) findViewById(R.id.img5name);
        // The labels hold the uploaded names, so they keep their text across a recreation.
        for (TextView label : new TextView[]{img1name, img2name, img3name, img4name, img5name}) {
            label.setFreezesText(true);
        }
        off = (TextInputEditText) findViewById(R.id.off);
        name = (TextInputEditText) findViewById(R.id.name);
        productcode = (TextInputEditText) findViewById(R.id.productcode);
        discription = (TextInputEditText) findViewById(R.id.discription);
        mrp = (TextInputEditText) findViewById(R.id.mrp);
        searchkeywords = (TextInputEditText) findViewById(R.id.searchkeywords);
        rg = (RadioGroup) findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
// This will get the radiobutton that has changed in its check state
                RadioButton checkedRadioButton = (RadioButton) findViewById(checkedId);
// The product type is the text of the checked button
                type = checkedRadioButton.getText().toString();
            }
        });

        // The business id is fetched from the server only when it is not cached yet; submitdata
        // later reads it from the same preferences.
        SharedPreferences pref = this.getSharedPreferences("pref", MODE_PRIVATE);
        String businessid = pref.getString("businessid", "");
        if (businessid.equals("")) {
            if (Resultdialog.isNetworkAvailable(this)) {
                new getbusinessdetails().execute();
            } else {
                Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
            }
        }
        checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
        checkBox1 = (CheckBox) findViewById(R.id.checkBox);

        // Each checkbox shows or hides its extra field; the Add handler requires that field only
        // while the box is checked.
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    findViewById(R.id.delarea).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.delarea).setVisibility(View.GONE);
                }
            }
        });
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    findViewById(R.id.freegift).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.freegift).setVisibility(View.GONE);
                }
            }
        });
        // Asks for storage access, which the image save under external storage needs; the activity
        // does not wait for the answer.
        checkPermissions();
        findViewById(R.id.img1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the most recent pick is tracked; each upload keeps the label chosen when it
                // started.
                imageNameId = R.id.img1name;
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1, 1)
                        .start(AddProduct.this);
            }
        });
        findViewById(R.id.img2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageNameId = R.id.img2name;
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1, 1)
                        .start(AddProduct.this);
            }
        });
        findViewById(R.id.img3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageNameId = R.id.img3name;
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1, 1)
                        .start(AddProduct.this);
            }
        });
        findViewById(R.id.img4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageNameId = R.id.img4name;
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1, 1)
                        .start(AddProduct.this);
            }
        });
        findViewById(R.id.img5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageNameId = R.id.img5name;
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1, 1)
                        .start(AddProduct.this);
            }
        });

        findViewById(R.id.Add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All checks run instead of stopping at the first failure, so every missing field
                // gets its error at the same time.
                boolean isValid = true;
                if (name.getText().toString().equals("")) {
                    isValid = false;
                    name.setError("Required");
                }
                if (productcode.getText().toString().equals("")) {
                    isValid = false;
                    productcode.setError("Required");
                }
                if (discription.getText().toString().equals("")) {
                    isValid = false;
                    discription.setError("Required");
                }
                if (mrp.getText().toString().equals("")) {
                    isValid = false;
                    mrp.setError("Required");
                }
                if (checkBox1.isChecked()) {
                    if (area.getText().toString().equals("")) {
                        isValid = false;
                        area.setError("Required");
                    }
                }
                if (checkBox2.isChecked()) {
                    if (giftdetails.getText().toString().equals("")) {
                        isValid = false;
                        giftdetails.setError("Required");
                    }
                }
                // The spinner's placeholder entry counts as no category chosen.
                if (spinner.getSelectedItem().equals("select category")) {
                    isValid = false;
                    Toast.makeText(AddProduct.this, "Please select category", Toast.LENGTH_SHORT).show();

                }
                // Labels start with the placeholder text; only the first slot is required to hold
                // an image.
                if (img1name.getText().toString().equals("Image Not selected")) {
                    isValid = false;
                    Toast.makeText(AddProduct.this, "Please Select atleast 1 Image", Toast.LENGTH_SHORT).show();

                }
                if (mrp.getText().toString().equals("Image Not selected")) {
                    isValid = false;
                    mrp.setError("Required");
                }
                if(!off.getText().toString().equals("")) {
                    // Accepts 0 through 100 inclusive. Text that is not an integer, such as
                    // "12.5", is refused like an out-of-range value.
                    try {
                        if(Integer.parseInt(off.getText().toString())<0 || Integer.parseInt(off.getText().toString())>100) {
                            isValid = false;
                            off.setError("Must be between 0-99");
                        }
                    } catch (NumberFormatException e) {
                        isValid = false;
                        off.setError("Must be between 0-99");
                    }
                }else{
                    off.setError("Must be between 0-99");
                    isValid = false;
                }
//check for image names
                if (isValid) {
                    // Placeholder labels are skipped, so the chosen images shift left: images in
                    // slots 1 and 3 give the list [a, c].
                    iamgenames = new ArrayList<String>();
                    if (!img1name.getText().toString().equals("Image Not selected")) {
                        iamgenames.add(img1name.getText().toString());
                    }
                    if (!img2name.getText().toString().equals("Image Not selected")) {
                        iamgenames.add(img2name.getText().toString());
                    }
                    if (!img3name.getText().toString().equals("Image Not selected")) {
                        iamgenames.add(img3name.getText().toString());
                    }
                    if (!img4name.getText().toString().equals("Image Not selected")) {
                        iamgenames.add(img4name.getText().toString());
                    }
                    if (!img5name.getText().toString().equals("Image Not selected")) {
                        iamgenames.add(img5name.getText().toString());
                    }
                    String imagename = "";
                    // Always five comma-separated slots; missing images leave an empty slot
                    for (int i = 0; i < 5; i++) {
                        // get past the end of the list throws, and the catch appends a bare comma.
                        // For [a, c]: "a", then "a,c", then "a,c,", "a,c,,", "a,c,,,".
                        try {
                            if(i==0) {
                                imagename=iamgenames.get(i);
                            }else {
                                imagename = imagename+","+iamgenames.get(i);
                            }
                        } catch (Exception e) {
                            imagename = imagename+",";
                        }
                    }
                    Log.d("images", imagename);
                    if (Resultdialog.isNetworkAvailable(AddProduct.this)) {
                        // Only the joined image string is fixed here; the other form fields are
                        // read when the task starts.
                        new submitdata(imagename).execute();
                    } else {
                        Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, so a crop result that arrives after recreation still
        // reaches the right label.
        outState.putInt("imageNameId", imageNameId);
    }

    /**
     * Posts the file as "profile" with its name to uploadimage.php with a 30 second timeout,
     * showing the shared progress dialog meanwhile. On success the raw reply text becomes the
     * slot's label; on failure a toast shows the reply and the label keeps its text.
     */
    public void uploadImage(File file, final String imagename) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        RequestParams params = new RequestParams();
        // Captured at call time, so the reply goes to this slot's label even if another pick
        // changes imageNameId before it arrives.
        final int slot = imageNameId;
        Log.d("status", file + "");
        try {
            // If the file cannot be opened the exception is logged and the post still goes out,
            // carrying only the name.
            params.put("profile", file);
            params.put("name", imagename);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        client.post(getResources().getString(R.string.url) + "uploadimage.php", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Fail " + responseString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progressDialog.dismiss();
                try {

                    // The parsed value is not kept; whether or not the parse succeeds, the raw
                    // reply string is what the label gets below.
                    JSONObject jo = new JSONObject(responseString);
                    jo.getString("responce");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("result", responseString);
                TextView imagename = (TextView) findViewById(slot);
                // This text is what the Add handler later collects as this slot's image name.
                imagename.setText(responseString);
                Toast.makeText(getApplicationContext(), responseString, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful crop is handled; a cancelled crop leaves the slot's label as it was.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri resultUri = CropImage.getActivityResult(data).getUri();
            Bitmap finalbitmap = null;
            try {
                // On IOException the bitmap stays null; SaveImage then throws inside its try when
                // compressing, and the exception is logged without an upload.
                finalbitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            SaveImage(finalbitmap, "h");
            Log.d("url", String.valueOf(resultUri));
        }
    }

    /**
     * Writes the bitmap as a quality-90 JPEG, has Compressor shrink that file, writes the smaller
     * bitmap over the same file and then uploads it.
     */
    private void SaveImage(Bitmap finalBitmap, String imagename) {
        File myDir = new File(Environment.getExternalStorageDirectory() + File.separator + "LMarket");
        boolean isCreated = true;
        if (!myDir.exists()) {
            isCreated = myDir.mkdirs();
        }
        if (isCreated) {
            Log.d("iscreated", "yes");
        } else {
            Log.d("iscreated", "no");
        }
        String outphath = Environment.getExternalStorageDirectory() + "/LMarket";

        File filer = new File(outphath);
        Log.d("path", String.valueOf(filer));
        // The name uses whole seconds: 5,432,999 ms gives 5432 and "Image-5432.jpg", so two saves
        // within one second share a path.
        long timestamp = System.currentTimeMillis() / 1000;
        String fname = "Image-" + Long.valueOf(timestamp).toString() + ".jpg";

        File file = new File(filer, fname);
        boolean success = file.mkdirs();
        Log.d("is created?", "" + success);
        Log.d("is Exists?", "" + file.exists());
        // Any existing entry at this path is removed before the stream creates the file.
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            // Compressor reads the JPEG just written; its smaller bitmap replaces the file's
            // contents, so the upload sends the compressed version.
            Bitmap compressedImageFile = compress(file);
            FileOutputStream out1 = new FileOutputStream(file);
            compressedImageFile.compress(Bitmap.CompressFormat.JPEG, 90, out1);
            out1.flush();
            out1.close();
            // The upload starts only when both writes succeed; any exception before this point
            // skips it.
            uploadImage(file, fname);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when every listed permission is already granted; otherwise it requests
     * just the missing ones and returns false.
     */
    private boolean checkPermissions() {

        List<String> listPermissionsNeeded = new ArrayList<>();

        for (String p : permissions) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
// If request is cancelled, the result arrays are empty.

                if (grantResults.length > 0) {

                }
                break;
            }
        }
    }

    /**
     * Returns null when Compressor throws an IOException, and the caller's later compress call on
     * it then fails inside SaveImage's try.
     */
    public Bitmap compress(File actualImage) {
        Bitmap compressedImage = null;
        try {
            compressedImage = new Compressor(this).compressToBitmap(actualImage);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return compressedImage;
    }

    /**
     * Posts the stored user id to getbusinessdetails.php and caches the business id from the first
     * "data" element. When "hasbusiness" is "false" it shows a dialog carrying an intent for
     * Addbusiness instead.
     */
    private class getbusinessdetails extends AsyncTask<Void, Void, Void> {
        String result;
        String url;
        HashMap<String, String> map;
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(AddProduct.this);
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            // Not cancelable, so the form stays blocked until the lookup finishes.
            pd.setCancelable(false);
            pd.show();
            url = getResources().getString(R.string.url) + "getbusinessdetails.php";
            map = new HashMap<String, String>();
            SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
            String id = pref.getString("id", "");
            map.put("id", id);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler sh = new ServiceHandler();
            result = sh.getData(url, map);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            try {
                JSONObject jo = new JSONObject(result);
                String hasbusiness = jo.getString("hasbusiness");
                if (!hasbusiness.equals("false")) {
                    JSONArray dataarray = jo.getJSONArray("data");
                    // Only the first business in the array is used.
                    JSONObject main1 = dataarray.getJSONObject(0);
                    String businessidin = main1.getString("businessid");
                    SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
                    // commit writes synchronously, so the id is in the preferences before any
                    // later submit reads it.
                    pref.edit().putString("businessid", businessidin).commit();
                } else {
                    Resultdialog.showdialogintent("Add business first", AddProduct.this, (new Intent(getApplicationContext(), Addbusiness.class)));
                    Toast.makeText(AddProduct.this, "Add business first..", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private class submitdata extends AsyncTask<Void, Void, Void> {
        String result;
        HashMap<String, String> map;
        ProgressDialog pd;
        String imagename;

        /**
         * The image string is fixed at construction, while the form fields are read in
         * onPreExecute on the UI thread just before the request.
         */
        public submitdata(String imagename) {
            map = new HashMap<String, String>();
            this.imagename = imagename;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(AddProduct.this);
            pd.setMessage("Please wait");
            pd.show();
            map.put("name", name.getText().toString());
            map.put("productcode", productcode.getText().toString());
            map.put("discription", discription.getText().toString());
            map.put("category", spinner.getSelectedItem() + "");
            // Both flags are always sent, as "yes" or "no".
            if (checkBox1.isChecked()) {
                map.put("freedelivery", "yes");
            } else {
                map.put("freedelivery", "no");
            }
            if (checkBox2.isChecked()) {
                map.put("freegift", "yes");
            }else {
                map.put("freegift", "no");
            }
            // Area and gift details are sent even when their checkbox is unchecked, possibly as
            // empty strings.
            map.put("freedeliveryarea", area.getText().toString());
            map.put("freegiftdetails", giftdetails.getText().toString());
            map.put("searchkeywords", searchkeywords.getText().toString());
            map.put("image", imagename);
            map.put("mrp", mrp.getText().toString());
            map.put("type", type);
            map.put("off", off.getText().toString());
            SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
            map.put("userid", pref.getString("id", ""));
            // This is an empty string if the business lookup has not stored an id.
            map.put("businessid", pref.getString("businessid", ""));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler sh = new ServiceHandler();
            result = sh.getData(getResources().getString(R.string.url) + "addproduct.php", map);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // The raw server reply is shown through Resultdialog together with the intent that
            // launched this activity.
            Resultdialog.showdialogintent(result, AddProduct.this, getIntent());
            Log.d("result", result);
        }
    }
}
