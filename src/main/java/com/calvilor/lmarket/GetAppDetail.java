/*
 * Collects a store application: seven text fields and two uploaded images, a store logo and a
 * payment receipt. Tapping an image records its slot in type and opens the crop screen.
 * onActivityResult loads the cropped bitmap, and SaveImage writes and recompresses it into a file
 * under external storage. uploadImage then posts the file to uploadimage.php, keeps the reply as
 * that slot's image name and shows the image with Picasso. Submit checks that every field and both
 * names are non-empty, then Uploaddata posts them with the stored user id to
 * AddApplicationRequest.php. type and both names are saved across activity recreation.
 */
package com.calvilor.lmarket;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import cz.msebera.android.httpclient.Header;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAppDetail extends AppCompatActivity {
     /**
      * Records which slot, "storelogo" or "paymentreceipt", the pending crop and upload belong to.
      * It is set on tap and read when the upload starts.
      */
     String type;
     ImageView storelogo,paymentreceipt;
     TextInputEditText nameofowner,nameofstore,customercareno,whatsappnumber,emailid,paymenttype,transactiontype;
    /**
     * Shared with uploadImage's callbacks; Uploaddata uses its own local dialog instead.
     */
    ProgressDialog pd;

     /**
      * Holds the server's reply text from a successful image upload; the empty string means that
      * slot has no upload yet, and submit refuses to proceed.
      */
     String storelogoImage="";
    String paymentreceiptImage="";

    /**
     * Request code passed with the permission request and matched in onRequestPermissionsResult.
     */
    private static final int MULTIPLE_PERMISSIONS = 123;
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_app_detail);
        if (savedInstanceState!=null){
            // The crop screen may outlive this activity; its slot and the uploaded names are kept.
            type=savedInstanceState.getString("type");
            storelogoImage=savedInstanceState.getString("storelogoImage","");
            paymentreceiptImage=savedInstanceState.getString("paymentreceiptImage","");
        }
        pd=new ProgressDialog(this);
        storelogo=findViewById(R.id.storelogo);
        paymentreceipt=findViewById(R.id.paymentreceipt);
        nameofowner=findViewById(R.id.nameofowner);
        nameofstore=findViewById(R.id.nameofstore);
        customercareno=findViewById(R.id.customercareno);
        whatsappnumber=findViewById(R.id.whatsappnumber);
        emailid=findViewById(R.id.emailid);
        // Asks only for the storage permissions still missing; the boolean result is ignored, so
        // setup continues whether or not they are granted.
        checkPermissions();
        paymenttype=findViewById(R.id.paymenttype);
        transactiontype=findViewById(R.id.transactiontype);
        storelogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must be set before the crop screen starts, because onActivityResult and the
                // upload have no other way to tell which slot the image belongs to.
                type="storelogo";
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1, 1).start(GetAppDetail.this);
            }
        });
        paymentreceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type="paymentreceipt";
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(4, 3).start(GetAppDetail.this);
            }
        });
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every check runs even after one fails, so all empty fields show their errors in
                // a single tap.
                boolean isValid=true;
                if (nameofowner.getText().toString().equals("")){
                    nameofowner.setError("Required");
                    isValid=false;
                }
                if (nameofstore.getText().toString().equals("")){
                    nameofstore.setError("Required");
                    isValid=false;
                }
                if (customercareno.getText().toString().equals("")){
                    customercareno.setError("Required");
                    isValid=false;
                }
                if (whatsappnumber.getText().toString().equals("")){
                    whatsappnumber.setError("Required");
                    isValid=false;
                }
                if (emailid.getText().toString().equals("")){
                    emailid.setError("Required");
                    isValid=false;
                }
                if (paymenttype.getText().toString().equals("")){
                    paymenttype.setError("Required");
                    isValid=false;
                }
                if (transactiontype.getText().toString().equals("")){
                    transactiontype.setError("Required");
                    isValid=false;
                }
                // The images are checked through their uploaded names, not through what the
                // ImageViews show.
                if (storelogoImage.equals("")){
                    Toast.makeText(GetAppDetail.this,"Storelogo Required",Toast.LENGTH_SHORT).show();
                    isValid=false;
                }
                if (paymentreceiptImage.equals("")){
                    Toast.makeText(GetAppDetail.this,"Payment Receipt Required",Toast.LENGTH_SHORT).show();
                    isValid=false;
                }

                if (isValid==true){
                    // The arguments follow Uploaddata's parameter order exactly, since all nine
                    // are plain strings and a swap would not fail to compile.
                    Uploaddata(nameofowner.getText().toString(),nameofstore.getText().toString(),customercareno.getText().toString(),
                            whatsappnumber.getText().toString(),emailid.getText().toString(),paymenttype.getText().toString()
                    ,transactiontype.getText().toString(),storelogoImage,paymentreceiptImage);
                }
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match the ones read back in onCreate; a null type is stored as null and restored as
        // null.
        outState.putString("type",type);
        outState.putString("storelogoImage",storelogoImage);
        outState.putString("paymentreceiptImage",paymentreceiptImage);
    }

    private void Uploaddata(String nameofowner,String nameofstore,String customercareno,String whatsappnumber,String emailid,
                            String paymenttype,String transactiontype,String storelogoImage,String paymentreceiptImage) {
        // This local dialog shadows the pd field and is dismissed in onFinish, which runs after
        // either onSuccess or onFailure.
        final ProgressDialog pd=new ProgressDialog(this);
        pd.setMessage("Please wait");
        pd.show();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("nameofowner",nameofowner);
        params.put("nameofstore",nameofstore);
        params.put("customercareno",customercareno);
        params.put("whatsappnumber", whatsappnumber);
        params.put("emailid", emailid);
        params.put("paymenttype", paymenttype);
        params.put("transactiontype", transactiontype);
        params.put("storelogoImage", storelogoImage);
        params.put("paymentreceiptImage", paymentreceiptImage);
        SharedPreferences pref=getSharedPreferences("pref",MODE_PRIVATE);
        // Reads the "id" saved under "pref"; when it is absent an empty userid is sent.
        params.put("userid",pref.getString("id",""));
        client.post(getResources().getString(R.string.url)+"AddApplicationRequest.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The server's text is shown as-is in both outcomes, so the user sees whatever
                // message the script returns.
                Toast.makeText(GetAppDetail.this,responseString,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Toast.makeText(GetAppDetail.this,responseString,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pd.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri resultUri = null;
        Bitmap bitmap = null;
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // A cancelled or failed crop leaves the slot and the stored names unchanged.
            if (resultCode == RESULT_OK) {
                resultUri = result.getUri();
                try {
                    // If this throws, bitmap stays null, and the first compress call in SaveImage
                    // throws into its catch, which shows the "Image not saved" toast.
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                SaveImage(bitmap,"h");
                Log.d("url", String.valueOf(resultUri));
            }
        }
    }

    private void SaveImage(Bitmap finalBitmap,String h) {

        // Creates the LMarket folder under the external storage root only when it is missing;
        // whether that worked is just logged.
        File myDir = new File(Environment.getExternalStorageDirectory()+
                File.separator+"LMarket");
        boolean isPresent = true;
        if (!myDir.exists())
            isPresent = myDir.mkdirs();
        if (isPresent) {
            Log.d("iscreated","yes");
        }else {
            Log.d("iscreated","no");
        }
        String root = Environment.getExternalStorageDirectory() + "/"+"LMarket";

        final File filePath = new File(root);
        Log.d("path", String.valueOf(filePath));
        Long tsLong = System.currentTimeMillis()/1000;
        // nextInt(17) gives 0 to 16, so the number is 28 to 44, followed by the seconds timestamp;
        // for example, 30 and 12345 give "Image-3012345.jpg".
        String singname = "Image-" + (new Random().nextInt(17) + 28) + tsLong.toString() + ".jpg";//tsLong.toString() is used as random file name
        final File file = new File(filePath, singname);


        boolean isCreated=file.mkdirs();
        Log.d("is created?",""+isCreated);
        boolean exists=file.exists();
        Log.d("is Exists?",""+exists);
        // Whatever exists at the path is removed before the stream opens it, so the write starts
        // from nothing.
        if(file.exists())
            file.delete();
        try {
            // The first write, at quality 90, produces the file Compressor reads; its result then
            // overwrites the same file, again at 90, and that file is what gets uploaded.
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            Bitmap bm=compress(file);
            FileOutputStream out1 = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out1);
            out1.flush();
            out1.close();
            // Reached only when both writes succeed; any exception above skips the upload and
            // shows a toast instead.
            uploadImage(file,singname);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"Image not saved, please try again",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when both storage permissions are held. Otherwise it requests only the missing
     * ones and returns false, and the user's answer arrives later in onRequestPermissionsResult.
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
    public void uploadImage(File file, String singname) {

        final AsyncHttpClient client = new AsyncHttpClient();

        // Timeout in milliseconds, so 30 seconds.
        client.setTimeout(30000);

        RequestParams params = new RequestParams();
        // The slot is captured now, so a later tap on the other image, which changes type, cannot
        // redirect this reply to the wrong slot.
        final String slot=type;

        Log.d("status",""+file);
        try {
            // Both parts share one try, so if the file cannot be found neither is added, and the
            // post still goes out without them.
            params.put("profile", file);
            params.put("name", singname);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        client.post(getResources().getString(R.string.url)+"uploadimage.php", params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // The shared dialog is shown as the request starts and is dismissed in onFailure
                // or onSuccess.
                pd.show();   // Display Progress bar
            }
            @Override

            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pd.dismiss();
                Toast.makeText(getApplicationContext(),"Fail "+responseString,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                pd.dismiss();
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(responseString);
                    String fname= jsonObj.getString("responce");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("result",responseString);
                // The raw reply body becomes the image name and is appended to the base url plus
                // "images/"; a reply "a.jpg" loads url + "images/a.jpg". Any slot other than
                // "storelogo" is treated as the receipt.
                if (slot.equals("storelogo")){
                    storelogoImage=responseString;
                    Picasso.get().load(getResources().getString(R.string.url)+"images/"+storelogoImage)
                            .placeholder(getResources().getDrawable(R.drawable.logo))
                            .into(storelogo);
                }
                else {
                    paymentreceiptImage=responseString;
                    Picasso.get().load(getResources().getString(R.string.url)+"images/"+paymentreceiptImage)
                            .placeholder(getResources().getDrawable(R.drawable.logo))
                            .into(paymentreceipt);
                }
                Toast.makeText(getApplicationContext(),responseString,Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                if (grantResults.length > 0) {
                }
                return;
            }
        }
    }
    /**
     * Returns null if Compressor throws. SaveImage's next compress call then throws, and its catch
     * ends the save without uploading and tells the user.
     */
    public Bitmap compress(File file){
        Bitmap bitmap=null;
        try {
            bitmap=new Compressor(GetAppDetail.this).compressToBitmap(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
