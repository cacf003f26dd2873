/*
 * Runs as an IntentService that asks EditionController, on each start, whether a new edition
 * exists, and posts a notification when new articles are reported. The check is skipped when
 * DateUtils reports a weekend or a holiday. A positive result flows from checkCurrentEdition
 * through the registered listener into sendNotification. That method honours the pushNotification
 * preference and builds a notification that opens TopThreeActivity when tapped.
 */
package de.garvitor.auszeit.android.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import de.garvitor.auszeit.android.R;
import de.garvitor.auszeit.android.activities.TopThreeActivity;
import de.garvitor.auszeit.android.applications.AuszeitApplication;
import de.garvitor.auszeit.android.edition.EditionController;
import de.garvitor.auszeit.android.edition.EditionLoadingEvent;
import de.garvitor.auszeit.android.gcm.GcmIntentService;
import de.garvitor.auszeit.android.utils.DateUtils;
import de.garvitor.auszeit.android.utils.Log;

public class AuszeitService extends IntentService {

    public AuszeitService() {
        super("auSZeit-jetzt-Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Don't check editions on weekends / holidays
        if (!DateUtils.isWeekend() && !DateUtils.isHoliday()) {
            checkEdition();
        }
    }

    private void checkEdition() {
        Log.d(AuszeitApplication.TAG, "Auszeit service check edition");

        EditionController editionController = new EditionController(getApplicationContext());
        // The listener is registered before checkCurrentEdition is called, so it is in place for
        // whatever result that call reports; errors are ignored.
        editionController.setEditionLoadingListener(new EditionLoadingEvent() {
            @Override
            public void onNewEditionLoaded(final int newArticlesCount) {
                Log.d(AuszeitApplication.TAG, "Auszeit service new articles");

                sendNotification(newArticlesCount);
            }

            @Override
            public void onNoNewEditionAvailable() {
                Log.d(AuszeitApplication.TAG, "Auszeit service no new articles");
            }

            @Override
            public void onError() {
            }
        });
        editionController.checkCurrentEdition();
    }

    private void sendNotification(final int newArticles) {
        Log.d(AuszeitApplication.TAG, "Auszeit service send notification");

        SharedPreferences sharedPreferences = getSharedPreferences("auSZeit-preferences", MODE_PRIVATE);
        // Notifications are on by default: a missing pushNotification key counts as enabled.
        boolean pushEnabled = sharedPreferences.getBoolean("pushNotification", true);
        if (!pushEnabled) {
            Log.d(AuszeitApplication.TAG, "Auszeit service push disabled");
        } else {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            String msg;
            // Only a count of exactly one uses the singular text. Zero and larger counts take the
            // plural text, in which every lowercase x is replaced by the count; a count of 4, for
            // example, turns each x into 4.
            if (newArticles == 1) {
                msg = getString(R.string.notification_description_single);
            } else {
                msg = getString(R.string.notification_description);
                msg = msg.replace("x", "" + newArticles);
            }

            Intent intent = new Intent(this, TopThreeActivity.class);
            intent.setAction("de.garvitor.auszeit.android.intent.action.AUSZEIT_NOTIFICATION");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0 and a
            // matching intent before this one is created, so a tap always carries the current
            // intent.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(getString(R.string.notification_title))
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(msg))
                            .setContentText(msg);

            // The large icon bitmap is decoded anew for every notification.
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification_big);
            builder.setLargeIcon(bm);

            builder.setContentIntent(contentIntent);
            // The fixed id makes each new notification replace the previous one instead of
            // stacking.
            notificationManager.notify(GcmIntentService.NOTIFICATION_ID, builder.build());
        }
    }
}
