/*
 * Static UI helpers shared across screens. Two methods show the same message dialog from the
 * alertgeneral layout; one only dismisses it, the other also starts a given intent. imagezoom
 * shows a full-screen dialog and loads a remote image into it with Picasso. The last two ask
 * ConnectivityManager whether there is an active, connected network; one returns a boolean and the
 * other redirects to NoInternetActivity.
 */
package com.calvilor.lmarket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class Resultdialog {

    public static void showdialog(String result, final Context context){
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.alertgeneral);
        dialog.setCancelable(true);

        // A transparent window background lets the layout's own shape show in place of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView textView = dialog.findViewById(R.id.points);
        textView.setText(result);

        dialog.findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    public static void showdialogintent(String result, final Context context,final Intent i){
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.alertgeneral);
        dialog.setCancelable(true);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView textView = dialog.findViewById(R.id.points);
        textView.setText(result);

        dialog.findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent starts only on a button press. Because the dialog is cancelable,
                // closing it with Back dismisses it without starting the intent.
                context.startActivity(i);
                dialog.dismiss();
            }
        });

        dialog.show();

    }


    public static void imagezoom(String url, final Context context){
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.fullscreenimage);
        dialog.setCancelable(true);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Copies the window's current attributes and then widens them to MATCH_PARENT in both
        // directions for a full-screen view.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.show();
        // The attributes are applied after show so the full-screen size replaces the size the
        // dialog gets when it is shown.
        dialog.getWindow().setAttributes(lp);


        ImageView imageView = dialog.findViewById(R.id.imageView17);

        dialog.findViewById(R.id.imageView22).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Picasso.get()
                .load(url)
                .into(imageView);



        dialog.show();

    }


    /**
     * The context must be an Activity, because it is cast in order to finish the current screen.
     * The new-task and clear-task flags drop the existing back stack, leaving NoInternetActivity
     * as the only screen.
     */
    public static void Checkinternet(Context context){
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if(ni==null||!ni.isConnected()){

            Intent i=new Intent(context, NoInternetActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(i);
            ((Activity)context).finish();

        }

    }
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network or it is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
