package com.calvilor.lmarket;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class commanutil {

    /**
     * Builds a dial URI, e.g. "12345" becomes "tel:12345".
     */
    public static String parse(String contactNumber){
        return "tel:"+contactNumber;
    }
    public static  void InquiryByWhatsapp(Activity activity, String whatsapp, String busname, String producttitle, String productid){
        if(whatsapp.equals("")){
            Toast.makeText(activity.getApplicationContext(), "Haven't Added ", Toast.LENGTH_SHORT).show();}
        else{
            if(whatsapp.startsWith("https://")||whatsapp.startsWith("http://")){
                // The text is appended with "&", so it joins a query string that the WhatsApp
                // link already carries. The result is "Hello," + business name, a newline,
                // then the product name with its code in brackets, URL-encoded.
                String url  =  whatsapp + "&text="+Uri.encode("Hello,"+busname+"\n");
                url= url+ Uri.encode("I would like to ask about "+ producttitle);
                url = url + Uri.encode("("+productid+")");
                Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                activity.startActivity(i);
            }
            else {
                String url  =  "http://"+whatsapp + "&text="+Uri.encode("Hello,"+busname+"\n");
                url= url+ Uri.encode("I would like to ask about "+ producttitle);
                url = url + Uri.encode("("+productid+")");
                Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                activity.startActivity(i);


            }




        }

    }

    }
