/*
 * Processes incoming push messages on the IntentService worker thread. It reads the push fields
 * from the intent, syncs the matching data through UserManager according to the type field, and
 * reports an impression to the server. After a successful artist or playlist sync it either routes
 * straight to the content through InboundCallHandler, when the top activity is visible, or posts a
 * notification whose tap relaunches the app with the same push extras. The wake lock held by
 * GcmBroadcastReceiver is released at the end of every call.
 */
package com.lanrodex.arifzefen.inbound;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.lanrodex.arifzefen.Constants;
import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.UserManager;
import com.lanrodex.arifzefen.activity.AZTopActivity;
import com.lanrodex.arifzefen.rpc.RPCRequest;
import com.lanrodex.arifzefen.rpc.RPCService;
import com.lanrodex.arifzefen.rpc.RPCServiceHelper;
import com.lanrodex.common.util.Logger;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Push message service
 * Handles intents delivered by the broadcast receiver
 * uses compatibility package
 */
public class GcmIntentService extends IntentService
{

	public static final String	TAG				= "com.lanrodex.zikister.GCM_SERVICE";
	/**
	 * Set to the application context just before use on both routing paths.
	 */
	Context context;

	public GcmIntentService()
	{
		super("GcmIntentService");
	}

	/**
	 * The Intent supplied to this method is delivered by the Broadcast Receiver.
	 * The Intent is held by the device's power manager while this method is
	 * executing to maintain the activity of the device.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		// These fields are read before the message type is checked, so they are logged even for
		// send-error or deletion messages.
		Bundle extras = intent.getExtras();
		
		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("message");
		String entityIdStr = intent.getStringExtra("eId");
		String pushIdStr = intent.getStringExtra("pId");
		String type = intent.getStringExtra("type");

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		
		// Classifies the intent as a send error, a server-side deletion notice or a regular
		// message; only regular messages trigger a sync.
		String messageType = gcm.getMessageType(intent);

		Logger.i(TAG, new StringBuilder().append("Handling ").append(type).append(" push for title: ").append(title).append(" message: ").append(message).append(" entityId: ").append(entityIdStr).toString());

		if (!extras.isEmpty()) 
		{ // only process non-empty messages

			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				Logger.e("Error", "Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				Logger.e("Error", "Deleted messages on server: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

				// Both ids default to 0. Because eId is parsed first, a missing or non-numeric eId
				// also leaves pushId at 0, while a bad pId keeps the parsed entityId.
				int entityId = 0;
				int pushId = 0;
				
				try
				{
					entityId = Integer.parseInt(entityIdStr);
					pushId = Integer.parseInt(pushIdStr);
				}
				catch (Exception e)
				{
					Logger.e(GcmIntentService.TAG, "Error trying to parse push or playlist id");
				}
				
				// Only the "art" and "pl" types can set this. "cnt" and "sync" run their sync but
				// leave it false, so those pushes never route or notify.
				boolean syncSuccess = false;
				
				if ("art".equals(type))
				{
					syncSuccess = UserManager.sharedUserManager().sync(Constants.SYNC_ARTIST, entityId, null);
				}
				else if ("pl".equals(type))
				{
					syncSuccess = UserManager.sharedUserManager().sync(Constants.SYNC_PLAYLIST, entityId, null);
				}
				else if ("cnt".equals(type))
				{
					UserManager.sharedUserManager().syncCounts();
				} 
				else if("sync".equals(type)){
					UserManager.sharedUserManager().sync();
				
				}
				
				//Record the impression here
				
				RPCService.request(RPCRequest.PUSH_IMPRESSION, RPCServiceHelper.getPushImpressionParams(pushId, 1));
				
				// The impression request above is made for every regular message, whatever its
				// type or sync result.
				if (syncSuccess)
				{
				
					//we need to route after sync of data, we need to show it in different screen, if it is open, will load that screen
					if (AZTopActivity.isVisible == true)
					{
						// Reached only when the top activity reports itself visible, so the user
						// is taken straight to the content instead of getting a notification.
						context = getApplicationContext();
						
						Intent pushDataBundle = null;
						// The extras match the notification path. "name" = "PushIntent" makes
						// InboundCallHandler treat the intent as a push rather than a deep link,
						// and eId and pId are stored as ints to match its getInt reads.
						pushDataBundle = getPackageManager().getLaunchIntentForPackage(context.getPackageName());
						
						if (pushDataBundle != null) 
						{
							pushDataBundle.putExtra("name", "PushIntent");
							pushDataBundle.putExtra("title", title);
							pushDataBundle.putExtra("message", message);
							pushDataBundle.putExtra("eId", entityId);
							pushDataBundle.putExtra("type",  type);
							pushDataBundle.putExtra("pId", pushId);
				        }
						
						Logger.i(TAG, "PUSH ID = " + extras.getString("pId"));
						// If no launch intent was found, null is passed and the handler returns at
						// once.
						InboundCallHandler.handlePushAndDeepLinking(pushDataBundle);
					} 
					else
					{
						// Background case: the same extras reach InboundCallHandler later, when
						// the user taps the notification.
						sendNotification(title, message, entityId, type, pushId);
					}
				} 
				else
				{
					Logger.e(GcmIntentService.TAG, "Failed to sync");
				}
			}
		}
		
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Post a notification to the notification bar
	 */
	private void sendNotification(String title, String message, int entityId, String type, int pushId)
	{
		context = getApplicationContext();
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// the intent that will fire when the user taps the notification
		Intent pushDataBundle = null;
		// Built with the same extras as the foreground path, so a tap is handled the same way by
		// InboundCallHandler.
		pushDataBundle = getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        
        if (pushDataBundle != null) 
		{
			pushDataBundle.putExtra("name", "PushIntent");
			pushDataBundle.putExtra("title", title);
			pushDataBundle.putExtra("message", message);
			pushDataBundle.putExtra("eId", entityId);
			pushDataBundle.putExtra("type", type);
			pushDataBundle.putExtra("pId", pushId);
        }
        
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the
        // extras of the latest push win. FLAG_IMMUTABLE keeps the extras from being changed by
        // whoever fires it.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, pushDataBundle, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		int notificationIcon = R.drawable.icon_status_bar;
		Bitmap largeIcon =  BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		
		long notificationTime = System.currentTimeMillis();
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		
		Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// The vibrate pattern gives alternating off and on durations in milliseconds: wait 0,
		// vibrate 100, pause 200, vibrate 300. Auto-cancel clears the notification once it is
		// tapped.
		mBuilder.setContentIntent(contentIntent)
			.setSmallIcon(notificationIcon)
			.setTicker(title)
			.setContentTitle(title)
			.setContentText(message)
			.setWhen(notificationTime)
			.setVibrate(new long[] {0, 100, 200, 300})
			.setDefaults(Notification.DEFAULT_LIGHTS)
			.setSound(notificationSound)
			.setLargeIcon(largeIcon)
			.setAutoCancel(true);

        Notification notification = mBuilder.getNotification();
        // Using pushId as the notification id means a repeat of the same push replaces its earlier
        // notification while different pushes stack. Pushes whose id failed to parse all share id
        // 0.
        mNotificationManager.notify(pushId, notification);
	}
}
