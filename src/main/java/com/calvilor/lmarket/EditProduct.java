/*
 * Lets a seller edit one product passed in as the "product" extra: onCreate fills the form, the
 * category spinner and five image labels from it, and tapping a label opens that stored image full
 * screen. Tapping an image button stores the target label's id and starts a square crop;
 * onActivityResult decodes the crop, SaveImage writes it as a JPEG under the LMarket folder, and
 * uploadImage posts it and writes the server reply into that label. The Add button validates the
 * form, joins the label texts into a five-slot string and runs submitdata, which posts every field
 * to updateproduct.php and then opens Dashboard. When the "pref" store has no businessid,
 * getbusinessdetails fetches one, and submitdata later reads it from the same store.
 */
package com.calvilor.lmarket;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilor.lmarket.pojo.productpojo;
import com.jsibbold.zoomage.ZoomageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProduct extends AppCompatActivity {
    private Uri filePath;
    /**
     * dialog is kept as a field so the close button's listener can dismiss it; each showDialog
     * call replaces it with a new one.
     */
    Dialog dialog; Dialog secondDialog;

    TextInputEditText name,productcode,discription,area,giftdetails,mrp;
    CheckBox checkBox1,checkBox2; RadioButton oldp,newp;
    ListView listView5,listView6;
    TextView img1name,img2name, img3name,img4name,img5name;
    ArrayList<sin> items5,items6;
    /**
     * Resource id of the label that the next upload reply is written into; it stays 0 until one of
     * the five image buttons is tapped.
     */
    int id;
    /**
     * Source of every initial form value, and of the "proid" that submitdata sends to identify the
     * record being updated.
     */
    productpojo product;
    private Spinner spinner;
    private int PICK_IMAGE_REQUEST = 132;

    TextInputEditText searchkeywords,off;
    ArrayList<String> selectedImageNames;
    /**
     * Shared by every uploadImage call; the two AsyncTask classes declare their own progressDialog
     * field that hides this one.
     */
    ProgressDialog progressDialog;
    private Uri destinationUri;


    RadioGroup radioGroup;
  /**
   * Starts as "New" and is replaced by the checked radio button's text, so the server receives the
   * button's label text as "type".
   */
  String type="New";
    /**
     * Index of the product's category in R.array.categories; stays 0 when nothing matches.
     */
    int sel=0;
    ImageView profile_image;
    /**
     * Request code handed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int MULTIPLE_PERMISSIONS = 123;
    String []imageNames;
    /**
     * The storage permissions checkPermissions asks for; SaveImage writes the cropped JPEG into
     * external storage.
     */
    String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Builds the whole form from the product extra and wires every listener; all later work starts
     * from these listeners.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_product);
        if (savedInstanceState != null)
        {
            // The crop screen may outlive this activity; the label it was opened for is kept.
            id=savedInstanceState.getInt("id");
        }


        spinner=(Spinner)findViewById(R.id.spinner);
        progressDialog=new ProgressDialog(EditProduct.this);
        // The caller must supply a "product" extra; without one product is null and the split on
        // the next line throws.
        product=getIntent().getParcelableExtra("product");
         imageNames=product.getImage().split(",");
        setTitle("Edit Product");
        destinationUri = Uri.parse(Environment.getExternalStorageDirectory()+"LMarket");
        File mediaStorageDir = new File(""+destinationUri);
        mediaStorageDir.mkdir();


        // Matching is exact and case-sensitive, and the last equal entry wins. Example: with
        // entries {"A","B","C"} and category "C", sel becomes 2.
        String []categories=getResources().getStringArray(R.array.categories);
        for (int i=0;i< categories.length;i++)
        {
            if (categories[i].equals(product.getCategory()))
            {
                sel=i;
            }
        }
        spinner.setSelection(sel);


        area=(TextInputEditText)findViewById(R.id.area);
        giftdetails=(TextInputEditText)findViewById(R.id.giftdetails);
        img1name=(TextView)findViewById(R.id.img1name);
        img2name=(TextView)findViewById(R.id.img2name);
        img3name=(TextView)findViewById(R.id.img3name);
        img4name=(TextView)findViewById(R.id.img4name);
        img5name=(TextView)findViewById(R.id.img5name);
        // The labels hold the uploaded names, so they keep their text across a recreation.
        for (TextView label : new TextView[]{img1name,img2name,img3name,img4name,img5name})
        {
            label.setFreezesText(true);
        }
        oldp=(RadioButton)findViewById(R.id.oldp);
        newp=(RadioButton)findViewById(R.id.newp);



        // String.split drops trailing empty strings, so "a.jpg,b.jpg,,," gives two entries and
        // only two labels are filled, while "a.jpg,,c.jpg" gives three with an empty middle one.
        final List<String> imagesarr=Arrays.asList(product.getImage().split(","));
        Log.d("length",imagesarr.size()+"");
        // A label beyond the list's size keeps its layout text and gets no click listener.
        if(imagesarr.size()>=1){
            img1name.setText(imagesarr.get(0));

            img1name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Image URL is the base url resource, then "images/", then the stored name;
                    // imagesarr is final so the anonymous listener can capture it.
                    showDialog(getResources().getString(R.string.url)+"images/"+imagesarr.get(0));
                }
            });
        }

        if(imagesarr.size()>=2) {
            img2name.setText(imagesarr.get(1));

            img2name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog(getResources().getString(R.string.url)+"images/"+imagesarr.get(1));
                }
            });
        }
        if(imagesarr.size()>=3) {
            img3name.setText(imagesarr.get(2));

            img3name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog(getResources().getString(R.string.url)+"images/"+imagesarr.get(2));
                }
            });
        }
        if(imagesarr.size()>=4) {
            img4name.setText(imagesarr.get(3));

            img4name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog(getResources().getString(R.string.url)+"images/"+imagesarr.get(3));
                }
            });
        }
        if(imagesarr.size()>=5) {
            img5name.setText(imagesarr.get(4));

            img5name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog(getResources().getString(R.string.url)+"images/"+imagesarr.get(4));
                }
            });
        }

        off=(TextInputEditText)findViewById(R.id.off);
        name=(TextInputEditText)findViewById(R.id.name);
        productcode=(TextInputEditText)findViewById(R.id.productcode);
        discription=(TextInputEditText)findViewById(R.id.discription);
        mrp=(TextInputEditText)findViewById(R.id.mrp);
        searchkeywords=(TextInputEditText)findViewById(R.id.searchkeywords);
        off.setText(product.getOff());
        name.setText(product.getName());
        productcode.setText(product.getProductcode());
        discription.setText(product.getDiscription());
        mrp.setText(product.getMrp());
        radioGroup=(RadioGroup)findViewById(R.id.rg);

        // The listener is registered before the setChecked calls below, so checking the product's
        // button also sets type; in the other order type would stay "New" for any product.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                RadioButton rb=(RadioButton)findViewById(checkedId);
                type=rb.getText().toString();

            }
        });
        // Any type other than exactly "New" checks the oldp button.
        if (product.getType().equals("New"))
        {
            newp.setChecked(true);

        }

        else{

                oldp.setChecked(true);


        }

        // The business lookup runs only while no businessid is stored; once getbusinessdetails
        // saves one, later visits skip it.
        if(getSharedPreferences("pref",MODE_PRIVATE).getString("businessid","").equals(""))
        {
            if (Resultdialog.isNetworkAvailable(EditProduct.this))
            {    new getbusinessdetails().execute();
            }
            else{
                Toast.makeText(getApplicationContext(),"No Internet",Toast.LENGTH_SHORT).show();
            }

        }

        checkBox2=(CheckBox)findViewById(R.id.checkBox2);
        checkBox1=(CheckBox)findViewById(R.id.checkBox);
        // Registered before the product's flags are restored below, so restoring a checked box
        // also reveals its delarea section.
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
             if (isChecked){
                 findViewById(R.id.delarea).setVisibility(View.VISIBLE);

             }
             else{

                 findViewById(R.id.delarea).setVisibility(View.GONE);
             }
            }
        });

        // Same ordering as checkBox1: restoring the free-gift flag also shows the freegift
        // section.
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    findViewById(R.id.freegift).setVisibility(View.VISIBLE);

                }
                else{

                    findViewById(R.id.freegift).setVisibility(View.GONE);
                }
            }
        });
        // Only the exact string "yes" counts; otherwise the box stays unchecked and area stays
        // empty.
        if (product.getFreedelivery().equals("yes"))
        {
            checkBox1.setChecked(true);
            area.setText(product.getArea());
        }
        if (product.getFreegift().equals("yes"))
        {
            checkBox2.setChecked(true);
            giftdetails.setText(product.getGiftdetails());
        }
        // The returned flag is ignored; the system permission prompt appears asynchronously while
        // onCreate continues.
        checkPermissions();




        findViewById(R.id.img1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // id records which label should receive the upload reply. Each upload keeps the
                // label chosen when it started.
                id=R.id.img1name;
                // Starts a 1:1 crop screen with guidelines; its result comes back through
                // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1,1)
                        .start(EditProduct.this);
            }
        });
        findViewById(R.id.img2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                id=R.id.img2name;
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1,1)
                        .start(EditProduct.this);
            }
        });

        findViewById(R.id.img3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                id=R.id.img3name;
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1,1)
                        .start(EditProduct.this);
            }
        });

        findViewById(R.id.img4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                id=R.id.img4name;
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1,1)
                        .start(EditProduct.this);
            }
        });
        findViewById(R.id.img5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                id=R.id.img5name;
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1,1)
                        .start(EditProduct.this);
            }
        });

        // Every check below runs even after one fails, so all empty fields show their errors at
        // once.
        findViewById(R.id.Add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean  isAllfilled=true;
                if (name.getText().toString().equals("")){
                    name.setError("Required");
                    isAllfilled=false;

                }
                if (productcode.getText().toString().equals(""))
                {
                    productcode.setError("Required");
                    isAllfilled=false;
                }
                if(discription.getText().toString().equals(""))
                {
                    discription.setError("Required");
                    isAllfilled=false;
                }
                if (mrp.getText().toString().equals(""))
                {
                    mrp.setError("Required");
                    isAllfilled=false;
                }

                if(checkBox1.isChecked())
                {

                    if (area.getText().toString().equals(""))
                    {
                        area.setError("Required");
                        isAllfilled=false;
                    }
                }
                if(checkBox2.isChecked())
                {
                    if(giftdetails.getText().toString().equals(""))
                    {
                        giftdetails.setError("Required");
                        isAllfilled=false;
                    }
                }
                // The selected item is compared to the literal text "select category"; choosing
                // that entry blocks the submit with a toast.
                if (spinner.getSelectedItem().equals("select category"))
                {
                    isAllfilled=false;
                    Toast.makeText(EditProduct.this,"Please select category",Toast.LENGTH_SHORT).show();
                }

                // Only the first slot is required; slots two to five may keep the placeholder
                // text.
                if (img1name.getText().toString().equals("Image Not selected"))
                {
                    isAllfilled=false;
                    Toast.makeText(EditProduct.this,"Please Select atleast 1 Image",Toast.LENGTH_SHORT).show();
                }



                if(mrp.getText().toString().equals("Image Not selected"))
                {
                    mrp.setError("Required");
                    isAllfilled=false;
                }

                // off must parse as an integer from 0 to 100 inclusive; empty or other text is
                // refused too.
                try {
                    if(!(Integer.parseInt(off.getText().toString())>=0 && Integer.parseInt(off.getText().toString())<=100))
                    {
                        off.setError("Must be between 0-99");
                        isAllfilled=false;
                    }
                } catch (NumberFormatException e)
                {
                    off.setError("Must be between 0-99");
                    isAllfilled=false;
                }






                if(isAllfilled)
                {
                    // Labels still showing the placeholder are skipped, so gaps close up: slot 1
                    // "a", slot 2 placeholder, slot 3 "c" gives ["a","c"].
                    selectedImageNames=new ArrayList<>();
                    if (!img1name.getText().toString().equals("Image Not selected"))
                    {
                        selectedImageNames.add(img1name.getText().toString());
                    }
                  if (!img2name.getText().toString().equals("Image Not selected"))
                  {
                      selectedImageNames.add(img2name.getText().toString());
                  }
                    if (!img3name.getText().toString().equals("Image Not selected"))
                    {
                        selectedImageNames.add(img3name.getText().toString());
                    }
                    if (!img4name.getText().toString().equals("Image Not selected"))
                    {
                        selectedImageNames.add(img4name.getText().toString());
                    }

                    if (!img5name.getText().toString().equals("Image Not selected"))
                    {
                        selectedImageNames.add(img5name.getText().toString());
                    }

                    // always five comma-separated slots, empty where no image is set
                    String imagesstr="";
                    // Indexes past the list throw IndexOutOfBoundsException, and the catch adds an
                    // empty slot. Trace for ["a","c"]: "a", "a,c", "a,c,", "a,c,,", "a,c,,,".
                    for (int i=0;i<5;i++)
                    {
                        try
                        {

                            if (i==0){
                                imagesstr=selectedImageNames.get(i);
                            }
                            else{
                                imagesstr=imagesstr+","+selectedImageNames.get(i);
                            }



                        }catch (Exception e)
                        {
                            imagesstr=imagesstr+",";
                        }


                    }

                    Log.d("images",imagesstr);
                    // The network is checked before the task starts; offline, only a toast appears
                    // and nothing is sent.
                    if (Resultdialog.isNetworkAvailable(EditProduct.this))
                    {   new submitdata(imagesstr).execute();
                    }
                    else{
                        Toast.makeText(getApplicationContext(),"No Internet",Toast.LENGTH_SHORT).show();
                    }




                }


            }
        });



    }



    /**
     * Saves id so an upload that finishes after a recreation still targets the label chosen before
     * it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("id",id);
    }

    /**
     * Posts the file as the multipart field "profile", with "name" alongside, to uploadimage.php
     * with a 30 second timeout; the client runs its callbacks on the main thread, so they touch
     * views directly.
     */
    public void uploadImage(File file,String name)
    {
        AsyncHttpClient client =new AsyncHttpClient();
        client.setTimeout(30000);
        RequestParams params= new RequestParams();
        // Copied now, because id can change before the reply arrives.
        final int slot=id;
        Log.d("status", "" + file);
        try
        {
            // If the file can't be opened the exception is only logged and the POST still goes
            // out, carrying just the name.
            params.put("profile", file);
            params.put("name",name);

        }catch (FileNotFoundException e)
        {

            e.printStackTrace();
        }
        client.post(getResources().getString(R.string.url) +"uploadimage.php",
                params,new TextHttpResponseHandler()
                {
                    @Override
                    public void onStart()
                    {
                        super.onStart();
                        // The dialog opens when the request starts and is dismissed in both
                        // onFailure and onSuccess.
                        progressDialog.show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
                    {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(),"Fail "+responseString,Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString)
                    {
                        progressDialog.dismiss();
                        String responce="";
                        // A reply that isn't JSON or lacks "responce" is only logged; the steps
                        // below still run.
                        try {
                            JSONObject jsonObject=new JSONObject(responseString);
                            responce=jsonObject.getString("responce");

                        }catch (JSONException e)
                        {
                            e.printStackTrace();
                        }


                        Log.d("result",responseString );
                        // the server's reply is shown as the selected image's name
                        TextView tv=(TextView)findViewById(slot);
                        tv.setText(responseString);
                        Toast.makeText(getApplicationContext(),responseString,Toast.LENGTH_LONG).show();


                    }
                });

    }

    /**
     * Only a successful crop result is handled; a cancelled crop or any other request code leaves
     * the form unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            if (resultCode == RESULT_OK)
            {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Uri resultUri = result.getUri();


                Bitmap bitmap = null;
                // If decoding fails, bitmap stays null, and SaveImage then fails inside its own
                // try and shows its "Image not saved" toast.
                try {
                    //getting bitmap object from uri
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);

                } catch (IOException e)
                {
                    e.printStackTrace();
                }

                SaveImage(bitmap, "h");
                Log.d("url",String.valueOf(resultUri));


            }
        }
    }







    /**
     * Writes the bitmap as a JPEG at quality 90 into the LMarket folder on external storage, then
     * hands the file to uploadImage.
     */
    private void SaveImage(Bitmap finalBitmap,String path) {
        File myDir = new File(Environment.getExternalStorageDirectory()+File.separator+"LMarket");
        boolean isSuccess = false;
        // mkdirs runs only when the folder is missing; the result is only logged, and saving goes
        // on either way.
        if (!myDir.exists()) {
            isSuccess = myDir.mkdirs();
        } else {
            isSuccess = true;
        }

        if (isSuccess) {
            Log.d("iscreated", "yes");
        } else {
            Log.d("iscreated", "no");
        }
        String root = Environment.getExternalStorageDirectory()+"/LMarket";
        File myDir1 = new File(root);


        Log.d("path",String.valueOf(myDir1));
        // The name uses whole seconds: 1234567890123 ms gives "Image-1234567890.jpg". Two saves in
        // the same second share one name.
        String fname = "Image-"+ Long.valueOf(System.currentTimeMillis()/1000).toString() +".jpg";
        File file = new File (myDir1, fname);
        boolean ismkdir= file.mkdirs();
        Log.d("is created?",""+ismkdir);
        Log.d("is Exists?",""+file.exists());
        // Anything already at that path is deleted first, so FileOutputStream writes a fresh file.
        if (file.exists ())
            file.delete ();
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

            out.flush();
            out.close();
            // The upload starts only after the stream is flushed and closed, so the whole JPEG is
            // on disk when it is read.
            uploadImage(file,fname);



        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"Image not saved, please try again",Toast.LENGTH_SHORT).show();
        }

    }



    /**
     * Collects just the permissions not yet granted and asks for all of them in one request;
     * returns true only when none were missing.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(this, p);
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
    /**
     * Only the request code is checked; no branch acts on granted or denied, so the screen carries
     * on the same way after either.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS:
                if (grantResults.length > 0) {
                    break;
                }
        }
    }

    /**
     * Shows a cancelable dialog whose ZoomageView is filled by Picasso from imageurl; the close
     * button dismisses it.
     */
    private  void showDialog(String imageurl)
    {
        dialog=new Dialog(EditProduct.this);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setCancelable(true);
        ImageButton btnClose=(ImageButton) dialog.findViewById(R.id.btnClose);
        ZoomageView image1=(ZoomageView) dialog.findViewById(R.id.image1);
        Picasso.get().load(imageurl).into(image1);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The window's current attributes are copied and widened to MATCH_PARENT in both
        // directions, then applied after show together with a transparent background.
        WindowManager.LayoutParams lp= new WindowManager.LayoutParams();
        Window window=dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width= WindowManager.LayoutParams.MATCH_PARENT;
        lp.height=WindowManager.LayoutParams.MATCH_PARENT;

        dialog.show();
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();


    }


    /**
     * Looks up the business for the user id stored in "pref" and saves its businessid there, or
     * sends the user to Addbusiness when there is none.
     */
    private class getbusinessdetails extends AsyncTask<Void, Void, Void> {

        String result, url;
        HashMap<String, String> map;

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the screen stays blocked until the lookup returns.
            progressDialog = new ProgressDialog(EditProduct.this);
            progressDialog.setMessage("Please wait.....");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            url = getResources().getString(R.string.url) + "getbusinessdetails.php";
            map =new HashMap<>();
            map.put("id",getSharedPreferences("pref",MODE_PRIVATE).getString("id",""));
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();

            // Runs on the background thread; result holds whatever ServiceHandler.getData returns
            // for this url and map.
            result = sh.getData(url,map);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            JSONObject jsonObject = null;

            try {
                jsonObject = new JSONObject(result);
                // Any value other than the string "false" counts as having a business, and only
                // the first entry of "data" is read.
                if (!jsonObject.getString("hasbusiness").equals("false"))
                {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    JSONObject object = jsonArray.getJSONObject(0);
                    // commit writes synchronously, so the id is stored before any later submit
                    // reads it.
                    getSharedPreferences("pref",MODE_PRIVATE).edit().putString("businessid",object.getString("businessid")).commit();

                }
                else{
                    // With no business, a dialog leading to Addbusiness is shown along with a
                    // toast.
                    Resultdialog.showdialogintent("Add business first",EditProduct.this,new Intent(getApplicationContext(),Addbusiness.class));
                    Toast.makeText(EditProduct.this, "Add business first..", Toast.LENGTH_SHORT).show();


                }

            } catch (JSONException e) {
                e.printStackTrace();
            }




        }
    }

    /**
     * Sends the edited product to updateproduct.php; onPreExecute reads the views on the main
     * thread, and doInBackground only sends the prepared map.
     */
    private class submitdata extends AsyncTask<Void, Void, Void> {

        String result,imagename;
        HashMap<String, String> map;

        ProgressDialog progressDialog;

        /**
         * imagesname is the five-slot string built by the Add button; it is sent as "image".
         */
        public submitdata(String imagesname) {
            this.imagename = imagesname;
            map=new HashMap<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EditProduct.this);
            progressDialog.setMessage("Please wait");

            progressDialog.show();
            map.put("name",name.getText().toString());
            map.put("productcode",productcode.getText().toString());
            map.put("discription",discription.getText().toString());
            map.put("category",spinner.getSelectedItem()+"");
            // Each checkbox becomes "yes" or "no", matching the values onCreate reads back from
            // the product.
            if(checkBox1.isChecked())
            {
                map.put("freedelivery","yes");
            }
            else{
                map.put("freedelivery","no");
            }
            if(checkBox2.isChecked())
            {
                map.put("freegift","yes");
            }
            else{
                map.put("freegift","no");
            }


            // Area and gift text are sent whether or not their boxes are checked.
            map.put("freedeliveryarea",area.getText().toString());
            map.put("freegiftdetails",giftdetails.getText().toString());
            map.put("searchkeywords",searchkeywords.getText().toString());
            map.put("image",imagename);

            map.put("mrp",mrp.getText().toString());


            map.put("type",type);
            // The product's own id identifies which record the server updates.
            map.put("proid",product.getId());


            map.put("off",off.getText().toString());


            map.put("userid",getSharedPreferences("pref",MODE_PRIVATE).getString("id",""));

            // An empty string is sent when no businessid has been stored yet.
            map.put("businessid",getSharedPreferences("pref",MODE_PRIVATE).getString("businessid",""));
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();

            // Runs on the background thread; result is whatever getData returns for the update
            // call.
            result = sh.getData(getResources().getString(R.string.url) + "updateproduct.php",map);


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Dashboard opens with "moveto" whatever the server replied; the reply is only shown
            // in a toast and logged.
            startActivity(new Intent(getApplicationContext(),Dashboard.class).putExtra("moveto","prodcuts"));
            Toast.makeText(EditProduct.this, result, Toast.LENGTH_SHORT).show();
            Log.d("result",result);


        }
    }


}
