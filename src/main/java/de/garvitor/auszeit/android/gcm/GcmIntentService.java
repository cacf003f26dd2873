package de.garvitor.auszeit.android.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.garvitor.auszeit.android.R;
import de.garvitor.auszeit.android.activities.TopThreeActivity;
import de.garvitor.auszeit.android.applications.AuszeitApplication;
import de.garvitor.auszeit.android.edition.EditionController;
import de.garvitor.auszeit.android.edition.EditionLoadingEvent;
import de.garvitor.auszeit.android.utils.Log;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {

    //
    // Constants
    // =========================================================================
    
    public static final int NOTIFICATION_ID = 1;
    /**
     * This key carries the article index to TopThreeActivity, together with INTENT_GCM_MESSAGE as
     * the action.
     */
    public static final String EXTRA_ID = "gcmArticleId";

    public static final String TAG = "GcmIntentService";
    private static final String FIELD_INDEX = "index";
    private static final String FIELD_ALERT = "alert";
    public static final String INTENT_GCM_MESSAGE = "de.garvitor.auszeit.android.intent.action.AUSZEIT_NOTIFICATION";
    
    //
    // Objects
    // =========================================================================

    NotificationCompat.Builder mBuilder;

    //
    // Init
    // =========================================================================
    
    public GcmIntentService() {
        super(TAG);
    }
    
    /**
     * IntentService handles intents one at a time on a worker thread, so loadEdition blocks that
     * thread only. The wake lock is released at the end however the message type turns out.
     */
    @Override
	protected void onHandleIntent(final Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you
		// received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		Log.d("GCMIntentService", "GCM onHandleIntent: " + messageType);

		// An empty or missing extras bundle skips all handling, but the wake lock is still
		// released below.
		if (extras != null && !extras.isEmpty()) { // has effect of unparcelling
													// Bundle
			// Filter messages based on message type; unknown types are ignored.
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				Log.e(AuszeitApplication.TAG, "GcmIntentService: Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				Log.d(AuszeitApplication.TAG, "GcmIntentService: Deleted messages on server: " + extras.toString());
			}
			// If it's a regular GCM message, do some work.
			else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				// A notification is raised only through the edition listener callbacks, so it
				// depends on whether the edition check succeeds.
				loadEdition(extras);
				Log.i(AuszeitApplication.TAG,"GcmIntentService: Received: " + extras.toString());
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
    
    //
    // Setup
    // =========================================================================
    
    /**
     * Loads an edition, via {@link EditionController#checkCurrentEdition()}
     * If a new edition was loaded or no new edition is available, a notification
     * will be sent. If the check fails, no notification is sent.
     */
    private void loadEdition(final Bundle extras) {
    	EditionController editionController = new EditionController(getApplicationContext());
    	
    	editionController.setEditionLoadingListener(new EditionLoadingEvent() {
			@Override
			public void onNoNewEditionAvailable() {
				Log.i(TAG, "No new edition available.");
				sendNotification(extras);
			}
			
			@Override
			public void onError() {
				Log.e(TAG, "Error check current edition");
			}
			
			@Override
			public void onNewEditionLoaded(int newArticles) {
				sendNotification(extras);
			}
		});
    	
    	// The listener above must be set before this call, or the outcome callbacks would have no
    	// one to receive them.
    	editionController.checkCurrentEdition();
    }
    
    /**
     * Sends a notification with the given bundle. 
     */
    private void sendNotification(final Bundle extras) {
    	// Pushes are on unless the user has explicitly stored false under pushNotification.
    	SharedPreferences notifySettings = this.getSharedPreferences("auSZeit-preferences", Context.MODE_PRIVATE);
    	boolean pushEnable = notifySettings.getBoolean("pushNotification", true);
    	if (pushEnable) {
    		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    		String msg = extras.getString(FIELD_ALERT);
    		// Messages without an index, or with an empty one, produce no notification at all.
    		String id = extras.getString(FIELD_INDEX, "");

    		if (id != null && !id.equals("")) {
    			// Intent needs to contain the data
    			Intent intent = new Intent(this, TopThreeActivity.class);
    			intent.setAction(INTENT_GCM_MESSAGE);
    			intent.addCategory(Intent.CATEGORY_DEFAULT);
    			intent.putExtra(EXTRA_ID, id);
    			// FLAG_CANCEL_CURRENT together with the fixed request code 0 replaces any earlier
    			// pending intent, so the extras always carry the newest article id.
    			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    			mBuilder = new NotificationCompat.Builder(this)
    			.setSmallIcon(R.drawable.ic_launcher)
    			.setContentTitle(getString(R.string.notification_breaking_news_title))
    			.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
    			.setContentText(msg);
    			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification_big);
    			mBuilder.setLargeIcon(bm);
    			mBuilder.setContentIntent(contentIntent);
    			// The fixed NOTIFICATION_ID makes each new message replace the previous
    			// notification instead of stacking up.
    			notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    		}
    	}
    }
}
