/*
 * Turns the data payload of each incoming push message into a system notification.
 * onMessageReceived routes product pushes to bigpicture, which downloads the first listed image
 * and posts a big-picture notification that opens Dashboard. All other pushes go to
 * showNotification, which signals in-app listeners through updateMyActivity and posts an expanding
 * text notification that opens Chatwithowner. Each posting path calls createNotificationChannel
 * first, so the shared channel exists on Android 8.0 and above. The busid field carries the
 * business id from onMessageReceived into the Dashboard intents built later, so it must be set
 * before bigpicture runs.
 */
package com.calvilor.lmarket;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.request.target.NotificationTarget;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    /**
     * Business id from the most recent product push. It stays set across messages, so the
     * Dashboard intents built by bigpicture and createNotification carry that latest value.
     */
    String busid;
    private NotificationTarget notificationTarget;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Routing reads only the data payload. The value "product" selects the image path, and any
        // other value, or none, selects the chat path.
        String notificationType = remoteMessage.getData().get("type");

        if ("product".equals(notificationType)) {
            // Stored before bigpicture runs, because bigpicture reads this field, not a parameter,
            // when it builds the Dashboard intent.
            busid = remoteMessage.getData().get("busid");
            // Only the first entry of the comma-separated image list is used. For example,
            // "a.jpg,b.jpg" gives the url string resource followed by "images/a.jpg". The payload
            // must carry an image key, since split is called on its value.
            bigpicture(remoteMessage.getData().get("message"), remoteMessage.getData().get("title"), getResources().getString(R.string.url) + "images/" + remoteMessage.getData().get("image").split(",")[0]);
            Log.d("datadev1", remoteMessage.getData().get("message") + remoteMessage.getData().get("title"));
        } else {
            Log.d("datadev", remoteMessage.getData().get("message") + remoteMessage.getData().get("title"));
            // The name value serves as both the notification title and the name extra, and id
            // becomes the businessid extra for Chatwithowner.
            showNotification(remoteMessage.getData().get("name"), remoteMessage.getData().get("message"), remoteMessage.getData().get("id"), remoteMessage.getData().get("name"));
        }
    }


    /**
     * Downloads the image at path and uses it as both the large icon and the expanded picture,
     * with title and message as the collapsed text. Download and posting share one try block, so a
     * bad URL or a failed download means nothing is posted.
     */
    private Bitmap bigpicture(String message, String title, String path) {
        Log.d("iamgepath", path);

        Bitmap bmp = null;

        URL url = null;
        HttpURLConnection connection = null;
        try {
            url = new URL(path);
            connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null for data it cannot decode; the notification is still
            // posted, only without a picture.
            bmp = BitmapFactory.decodeStream(input);
            input.close();

            // A fixed ID means each new product notification replaces the previous one instead of
            // stacking.
            int NOTIFICATION_ID = 1;

            Intent intent = new Intent(getApplicationContext(), Dashboard.class);
            intent.putExtra("busid", busid);

            // Request code 100 with FLAG_ONE_SHOT lets this pending intent be sent only once.
            // FLAG_UPDATE_CURRENT gives it this push's busid, as this notification replaces the last.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(getApplicationContext(), 100, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager notificationManager =
                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder b = new Notification.Builder(this)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(bmp)
                    .setStyle(
                            new Notification.BigPictureStyle()
                                    .bigPicture(bmp)/*Notification with Image*/);

            // On older systems this returns null, and the version guard skips setChannelId, which
            // exists only from API 26.
            String channelId = createNotificationChannel(getApplicationContext());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                b.setChannelId(channelId);
            }

            Notification notification = b.build();
            // Setting FLAG_AUTO_CANCEL on the built notification dismisses it on tap, as
            // setAutoCancel would on the builder.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            notificationManager.notify(NOTIFICATION_ID,
                   notification);


        } catch (MalformedURLException e) {
            // MalformedURLException is a subclass of IOException, so its catch has to come first
            // to be reachable.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;

    }

    /**
     * Posts a notification built from custom RemoteViews. The collapsed view shows only the
     * current time, and on API 16 and above the expanded view shows both texts, the logo and a tap
     * target. Both pending intents use request code 0 for the same Dashboard intent, and extras
     * are not part of that match, so with FLAG_UPDATE_CURRENT they resolve to one PendingIntent
     * carrying the latest busid.
     */
    private void createNotification(String message, String messageBody, String id) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        Intent resultIntent = new Intent(MyFirebaseMessagingService.this, Dashboard.class);
        resultIntent.putExtra("busid", busid);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mBuilder.setContentIntent(PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        mBuilder.setTicker("New Notification1 From LMarket");
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setAutoCancel(true);

        Notification notification = mBuilder.build();
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.cutomnotificationrow);
        contentView.setTextViewText(R.id.textView, DateFormat.getTimeInstance().format(new Date()).toString());
        notification.contentView = contentView;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.cutomnotificationrow);
            notification.bigContentView = expandedView;
            expandedView.setTextViewText(R.id.textView13, message);
            expandedView.setTextViewText(R.id.textView12, messageBody);
            expandedView.setImageViewResource(R.id.imageView5, R.drawable.logo);
            Intent dashboardIntent = new Intent(MyFirebaseMessagingService.this, Dashboard.class);
            dashboardIntent.putExtra("busid", busid);
            dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            expandedView.setOnClickPendingIntent(R.id.textView15, PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, dashboardIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notification);
    }


    /**
     * Posts a chat notification that opens Chatwithowner. It uses both request code 0 and
     * notification ID 0, so each call replaces the previous notification and its extras.
     */
    private void sendPushNotification(String message, String messageBody, String id, String name) {
        Intent intent = new Intent(getApplicationContext(), Chatwithowner.class).putExtra("businessid", id).putExtra("name", name);
        updateMyActivity(getApplicationContext());
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String CHANNEL_ID = createNotificationChannel(getApplicationContext());
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder b = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        b.setAutoCancel(true)
                .setContentTitle(message)
                .setContentText(messageBody)
                .setSound(alarmSound)
                .setChannelId(getResources().getString(R.string.app_name))
                .setSmallIcon(R.drawable.appicone)
                .setContentIntent(pi);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(0, b.build());
    }

    /**
     * Sends a local broadcast with action "your_action" and no extras. Only receivers registered
     * with LocalBroadcastManager in this process for that action receive it.
     */
    static void updateMyActivity(Context context) {
        Intent intent = new Intent("your_action");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void showNotification(String title, String messageBody, String id, String name) {
        Intent intents = new Intent(getApplicationContext(), Chatwithowner.class).putExtra("businessid", id).putExtra("name", name);
        updateMyActivity(getApplicationContext());

        // If Chatwithowner is already in the task, it is brought to the front and the activities
        // above it are closed, rather than a new copy being stacked.
        intents.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Date date = new Date(System.currentTimeMillis());
        // Seconds since the epoch, taken modulo Integer.MAX_VALUE so the int cast stays
        // non-negative. For example, getTime 5,000,999 ms gives ID 5000, and a second message at
        // 5,000,400 ms also gets 5000 and replaces the first.
        int notificationId = (int) ((date.getTime() / 1000L) % Integer.MAX_VALUE);
        // The ID is also the request code, so each notification's tap keeps its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intents,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        String channelId = createNotificationChannel(getApplicationContext());
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark))
                .setVibrate(new long[]{1000, 1000})
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
        NotificationManager mNotifyManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyManager.notify(notificationId, mNotifyBuilder.build());
    }

    /**
     * Registers the app's one notification channel and returns its id for the builders.
     * Registering an id that already exists does not create a second channel, so every posting
     * path can call this before it posts.
     */
    public static String createNotificationChannel(Context context) {

        // NotificationChannels are required for Notifications on O (API 26) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id of the channel.
            String channelId = "1001";

            // With IMPORTANCE_DEFAULT, notifications on this channel make sound but do not pop up
            // on screen.
            NotificationChannel channel = new NotificationChannel(channelId, "L MARKET",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            channel.setDescription("L MARKET Alert");
            channel.enableVibration(true);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            return channelId;
        } else {
            // Returns null for pre-O (26) devices.
            return null;
        }
    }
}
