package com.calvilor.lmarket;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvilor.lmarket.pojo.shoppojo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Business card of a shop (argument "data", a shoppojo from Shopview). The share button sends the
 * card as a PNG through GenericFileProvider, the same way Productview shares its screenshot.
 */
public class Businesscard extends Fragment {

    View card;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_businesscard, container, false);
        // All fields are null when Shopview was tapped before its data arrived.
        final shoppojo p = getArguments().getParcelable("data");
        card = v.findViewById(R.id.card);

        ((TextView) v.findViewById(R.id.ownername)).setText(p.getOwnername());
        ((TextView) v.findViewById(R.id.designation)).setText(p.getDesignation());
        ((TextView) v.findViewById(R.id.busname)).setText(p.getBusname());
        ((TextView) v.findViewById(R.id.address)).setText(p.getAddress());
        ((TextView) v.findViewById(R.id.email)).setText(p.getEmail());
        ((TextView) v.findViewById(R.id.website)).setText(p.getWebsite());
        ((TextView) v.findViewById(R.id.number)).setText(p.getCcnumber());
        if (p.getLogo() != null) {
            Picasso.get()
                    .load(getResources().getString(R.string.url) + "images/" + p.getLogo())
                    .placeholder(R.drawable.appicone)
                    .into((ImageView) v.findViewById(R.id.logo));
        }

        v.findViewById(R.id.sharecard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                intentShareFile.setType("image/png");
                intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intentShareFile.putExtra(Intent.EXTRA_TEXT, p.getBusname());
                intentShareFile.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", getImageFile(getActivity(), Productview.getBitmapFromView(card, card.getHeight(), card.getWidth()))));
                startActivity(Intent.createChooser(intentShareFile, "Share"));
            }
        });
        return v;
    }

    /**
     * Writes the card as LMBW/businesscard.png on external storage (the directory Productview
     * shares from) and returns that file.
     */
    public File getImageFile(Context inContext, Bitmap inImage) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LMBW";
        File myDir = new File(root);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        File file = new File(myDir, "businesscard.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            inImage.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
