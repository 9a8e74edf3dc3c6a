/*
 * Posts a status-bar notification and routes a broadcast action back to one registered click
 * listener. showNotification caches the NotificationManager that cancelNotification relies on, so
 * cancelNotification does nothing until a notification has been shown. Click handling needs
 * resigerNotification to register a receiver for the NOTIFICATION_MESSAGE action, and onClick
 * fires only if a listener was set through setOnNotificationClickListener; unresigerNotification
 * removes the receiver again.
 */
package sdk.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

public class NotificationUtils {

    /**
     * Action the receiver filters on; a broadcast carrying it reaches the receiver registered by
     * resigerNotification.
     */
    public static String NOTIFICATION_MESSAGE = "notificationmessage";
    /**
     * Id that cancelNotification cancels; showNotification uses the id it is passed, so the two
     * agree only when callers pass this value.
     */
    public static int NOTICE_ID = 0;
    /**
     * Assigned on every showNotification call and read by cancelNotification.
     */
    private static NotificationManager mNotificationManager = null;
    private static NotificationClickedReceiver mNotificationClickedReceiver;
    /**
     * One shared listener; setting a new one replaces the previous one.
     */
    private static onNotificatiClickListener onNotificationClickListener;
    //channelid为自己定义的一个字符串，id唯一就行。
    private static String channelId="7";

    public static void setOnNotificationClickListener(onNotificatiClickListener onnotificationclickListener) {
        NotificationUtils.onNotificationClickListener = onnotificationclickListener;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void showNotification(Context context, String tiltle, String content, PendingIntent pendingIntent
            , int smallIconId, int NoticeId, Bitmap largebitmap) {
        mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        // Any notification with the same id is cancelled first, so each call replaces it rather
        // than adding another.
        mNotificationManager.cancel(NoticeId);
        // On Android O and later a channel must exist before posting, so the fixed-id channel is
        // registered on every call and the builder is bound to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
            //新建立一个通道
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Channel1", NotificationManager.IMPORTANCE_DEFAULT);
            //开启指示灯
            notificationChannel.enableLights(true);
            //指示灯颜色
            notificationChannel.setLightColor(Color.GREEN);
            //显示角标
            notificationChannel.setShowBadge(true);
            //注册通道
            notificationManager.createNotificationChannel(notificationChannel);
            // This branch sets the small icon, title, text and click intent; the large icon bitmap
            // is applied only on the older path.
            Notification.Builder builder = new Notification.Builder(context, channelId);
            builder.setSmallIcon(smallIconId)
                    .setContentTitle(tiltle)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(pendingIntent);
            notificationManager.notify(NoticeId, builder.build());
        } else {
            // The older path uses the compat builder with ticker text and big-text style, so long
            // content can expand beyond one line.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setContentTitle(tiltle)
                    .setContentText(content)
                    .setContentIntent(pendingIntent)
                    .setTicker(content)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setLargeIcon(largebitmap);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();//设置通知长文本样式
            bigTextStyle.bigText(content);
            mBuilder.setStyle(bigTextStyle);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(smallIconId);
            } else {
                mBuilder.setSmallIcon(smallIconId);
            }

            // 向系统发出通知
            mNotificationManager.notify(NoticeId, mBuilder.build());
        }
   }

    /**
     * Returns quietly if no notification has been shown in this process. On O and later it also
     * deletes the shared channel, which the next showNotification registers again.
     */
    public static void cancelNotification() {
        if (mNotificationManager == null) {
            return;
        }
        mNotificationManager.cancel(NOTICE_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.deleteNotificationChannel(channelId);
        }
    }

    public static void resigerNotification(Context context) {
        IntentFilter mNotificationFilter = new IntentFilter();
        mNotificationFilter.addAction(NOTIFICATION_MESSAGE);
        // Each call stores a new receiver instance; unresigerNotification unregisters only the
        // most recently stored one.
        mNotificationClickedReceiver = new NotificationClickedReceiver();
        context.registerReceiver(mNotificationClickedReceiver, mNotificationFilter);
    }

    public static void unresigerNotification(Context context) {
        // Does nothing if resigerNotification was never called.
        if (mNotificationClickedReceiver != null) {
            context.unregisterReceiver(mNotificationClickedReceiver);
        }
    }

    /**
     * Forwards a matching broadcast to the shared listener and ignores it when no listener is set.
     */
    static class NotificationClickedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(NOTIFICATION_MESSAGE)) {
                if (onNotificationClickListener != null)
                    onNotificationClickListener.onClick();
            }
        }

    }

    /**
     * Takes no arguments, so it carries nothing about which notification was clicked.
     */
    public interface onNotificatiClickListener {
        void onClick();
    }

}
