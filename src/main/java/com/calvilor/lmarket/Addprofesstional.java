/*
 * Lets a business add a professional entry with a title, subtitle, description and square image,
 * and posts them as multipart to uploadprofessional.php. Tapping the image opens the cropper;
 * onActivityResult shows the crop and passes it to SaveImage. SaveImage writes and recompresses a
 * JPEG on external storage and then sets done, uploadfile and imaname. The add button checks the
 * three text fields and done, then uploadImage sends everything with the businessid from shared
 * preferences. When the server replies Added, it opens Dashboard.
 */
package com.calvilor.lmarket;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class Addprofesstional extends AppCompatActivity {

    EditText title,subtitle,des;
    ImageView image;
    /**
     * Compressed image from SaveImage, sent as the profile part.
     */
    File uploadfile;
    private ProgressDialog pd;

    /**
     * Becomes true only after SaveImage finishes; the add button requires it.
     */
    boolean done = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addprofesstional);
        pd = new ProgressDialog(this);
        pd.setMessage("Please wait..");


        title=(EditText) findViewById(R.id.title);
        subtitle=(EditText) findViewById(R.id.subtitle);
        image=(ImageView) findViewById(R.id.image);
        des=(EditText)findViewById(R.id.des);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Crops to a 1:1 ratio; the result comes back through onActivityResult.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1,1)
                        .start(Addprofesstional.this);
            }
        });

        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every check runs, so all empty fields are marked in one tap.
                boolean ischeckd = true;
                if(title.getText().toString().equals("")){
                    title.setError("Required");
                    ischeckd = false;
                }
                if(subtitle.getText().toString().equals("")){
                    subtitle.setError("Required");
                    ischeckd = false;
                }
                if(des.getText().toString().equals("")){
                    des.setError("Required");
                    ischeckd = false;
                }
                if(done== false) {

                    Toast.makeText(Addprofesstional.this, "Please select Image", Toast.LENGTH_SHORT).show();
                    ischeckd = false;
                }
                if(ischeckd){
                    uploadImage(uploadfile,"name",title.getText().toString(),subtitle.getText().toString(),des.getText().toString());

                }
            }
        });

    }
    /**
     * Posts the image and text fields with a 30-second timeout, showing the wait dialog from the
     * start until either callback runs. busid is read from the pref shared preferences and is
     * empty if unset.
     */
    public void uploadImage(File filepath,String filename,String title,String subtitile,String description){

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000); // 30 Second Timeout
        RequestParams params = new RequestParams();
        Log.d("status",""+filepath);
        try {

            params.put("profile", filepath);
            // imaname is the file name that SaveImage produced.
            params.put("name", imaname);
            params.put("title",title);
            params.put("subtitle",subtitile);
            params.put("description",description);
            params.put("busid",getSharedPreferences("pref",Context.MODE_PRIVATE).getString("businessid",""));

        }catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        client.post(getResources().getString(R.string.url)+"uploadprofessional.php", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                super.onStart();
                pd.show();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable){
                pd.dismiss();
                Toast.makeText(getApplicationContext(),"Fail "+res,Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                pd.dismiss();
                // Only the exact reply Added opens Dashboard; any other text is shown as a toast
                // and the form stays open.
                if(response.equals("Added")){
                    Toast.makeText(Addprofesstional.this, "Added", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getApplicationContext(),Dashboard.class));
                }else{
                    Toast.makeText(Addprofesstional.this, response, Toast.LENGTH_SHORT).show();
                }
                Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
            }
        });
    }



    /**
     * Name of the last saved image file, set by SaveImage.
     */
    String imaname;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The preview is set before saving, so it can show an image even when SaveImage
                // fails and done stays false.
                image.setImageBitmap(bitmap);
                SaveImage(bitmap,"h");
                Log.d("url", String.valueOf(resultUri));
            }
        }
    }
    /**
     * Writes a quality-90 JPEG under LMarket on external storage, then recompresses it over the
     * same file. Only on success does it set done, uploadfile and imaname; on failure it shows a
     * toast instead.
     */
    private void SaveImage(Bitmap finalBitmap,String message) {

        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "LMarket");
        boolean doSave = true;
        if (!dir.exists()) {
            doSave = dir.mkdirs();
        }

        if (doSave) {
            Log.d("iscreated", "yes");}
        else {
            Log.d("iscreated", "no");
        }

        String root = Environment.getExternalStorageDirectory().toString() + "/LMarket";
        File myDir = new File(root);
        Log.d("path", String.valueOf(myDir));
        // The name uses whole seconds, so two saves in the same second use the same path.
        Long tsLong = System.currentTimeMillis()/1000;
        String ts = tsLong.toString();
        String fname = "Image-" +ts + ".jpg";
        File file = new File (myDir, fname);

        // A directory created here at the file path is removed by the delete below before the
        // write.
        boolean iscreated = file.mkdirs();

        Log.d("is created?", "" + iscreated);
        boolean isExists = file.exists();

        Log.d("is Exists?", "" + isExists);
        if (file.exists ())file.delete ();
        try {

            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            Bitmap compressedfile = compress(file);
            FileOutputStream fo = new FileOutputStream(file);
            compressedfile.compress(Bitmap.CompressFormat.JPEG, 90, fo);
            fo.flush();
            fo.close();


            done=true;
            uploadfile = file;

            imaname = fname;



        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(Addprofesstional.this, "Image not saved, please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null when Compressor throws IOException; the catch in SaveImage then handles the
     * failed recompress.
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
}
