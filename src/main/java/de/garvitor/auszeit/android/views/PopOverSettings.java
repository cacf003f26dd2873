/*
 * Settings panel with two switches, push notifications and anonymous tracking, each stored as a
 * boolean in a private SharedPreferences file. init shows the stored values, which default to on.
 * Each click toggles the switch first and then stores its new state. Two more buttons are wired to
 * post sample notifications that open TopThreeActivity, but init sets both to GONE.
 * setLayoutByNightMode recolors the two titles and passes the mode on to both switches; setOpen
 * does nothing.
 */
package de.garvitor.auszeit.android.views;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import de.garvitor.auszeit.android.R;
import de.garvitor.auszeit.android.activities.TopThreeActivity;
import de.garvitor.auszeit.android.gcm.GcmIntentService;

public class PopOverSettings extends LinearLayout implements PopOverLayout {

    /**
     * Both preference keys, "pushNotification" and "anonymousTracking", live in this one file,
     * opened with MODE_PRIVATE.
     */
    private final static String AUSZEIT_PREFERENCES = "auSZeit-preferences";

    private SwitchButton mPushNotificationButton;
    private SwitchButton mTrackingButton;

    public PopOverSettings(Context context) {
        super(context);
        init();
    }

    public PopOverSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PopOverSettings(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // inflate PopOverSettings layout
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.popover_settings_content, this, true);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // set pushNotification Button switch
        mPushNotificationButton = (SwitchButton) findViewById(R.id.popOverSettings_PushNotificationsButton);
        // add onclick listener
        mPushNotificationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onPushNotificationButtonClicked();
            }
        });
        // The switch shows the stored value, or on when nothing has been stored yet.
        mPushNotificationButton.setOn(getPushNotificationPreference());
        // set tracking Button switch
        mTrackingButton = (SwitchButton) findViewById(R.id.popOverSettings_TrackingButton);
        // add onclick listener
        mTrackingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onTrackingButtonClicked();
            }
        });
        mTrackingButton.setOn(getTrackingPreference());

       // set test buttons
        CustomFontButton push1Button = (CustomFontButton) findViewById(R.id.popOverSettings_PushTestButton1);
        push1Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendNewArticlePush();
            }
        });
        // The listener stays attached, but GONE keeps the button off screen and out of the layout.
        push1Button.setVisibility(View.GONE);
        CustomFontButton push2Button = (CustomFontButton) findViewById(R.id.popOverSettings_PushTestButton2);
        push2Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendBreakingNewsPush();
            }
        });
        push2Button.setVisibility(View.GONE);

    }

    private void onPushNotificationButtonClicked() {
        // disable or enable Push
        mPushNotificationButton.toggleButton();
        // isOn() is read after toggling, so the stored value matches the state now shown.
        setPushNotificationPreference(mPushNotificationButton.isOn());
    }

    private void sendNewArticlePush() {
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // send push
        String msg = getContext().getString(R.string.notification_description).replace("x","4");


        Intent intent = new Intent(getContext(), TopThreeActivity.class);
        // Action and category mark the intent as coming from a notification; the target activity
        // is named directly.
        intent.setAction("de.garvitor.auszeit.android.intent.action.AUSZEIT_NOTIFICATION");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // We need PendingIntent to make the intent runnable from outside the application (as NotificationLayout)
        PendingIntent contentIntent = PendingIntent.getActivity(getContext(), 0, intent,
                Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getContext())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getContext().getString(R.string.notification_title))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg);

        // The launcher drawable is decoded into a Bitmap for the large icon, while the small icon
        // uses the same drawable by resource id.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        builder.setLargeIcon(bm);

        builder.setContentIntent(contentIntent);
        // Both test notifications use the same id, so each one replaces the other.
        notificationManager.notify(GcmIntentService.NOTIFICATION_ID, builder.build());

    }
    /**
     * Follows the same steps as sendNewArticlePush, but with fixed message text, the breaking-news
     * title, and an article id added to the intent.
     */
    private void sendBreakingNewsPush() {
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // send push
        String msg = "Das ist eine Testeilmeldung";
        String id = "2";

        Intent intent = new Intent(getContext(), TopThreeActivity.class);
        intent.setAction("de.garvitor.auszeit.android.intent.action.AUSZEIT_NOTIFICATION");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The id travels as the string extra "gcmArticleId" for the opened activity to read.
        intent.putExtra("gcmArticleId", id);

        // We need PendingIntent to make the intent runnable from outside the application (as NotificationLayout)
        PendingIntent contentIntent = PendingIntent.getActivity(getContext(), 0, intent,
                Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getContext())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getContext().getString(R.string.notification_breaking_news_title))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg);

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        builder.setLargeIcon(bm);

        builder.setContentIntent(contentIntent);
        notificationManager.notify(GcmIntentService.NOTIFICATION_ID, builder.build());
    }

    private boolean getPushNotificationPreference() {
        SharedPreferences prefs = getContext().getSharedPreferences(AUSZEIT_PREFERENCES, Context.MODE_PRIVATE);
        // A missing key reads as true, so push counts as on until the user turns it off.
        return prefs.getBoolean("pushNotification", true);
    }
    private void setPushNotificationPreference(boolean push) {
        SharedPreferences prefs = getContext().getSharedPreferences(AUSZEIT_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pushNotification", push);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after sees the new value.
        editor.apply();
    }

    private void onTrackingButtonClicked() {
        // enable or disable anonymous tracking
        mTrackingButton.toggleButton();
        setTrackingPreference(mTrackingButton.isOn());
    }
    private boolean getTrackingPreference() {
        SharedPreferences prefs = getContext().getSharedPreferences(AUSZEIT_PREFERENCES, Context.MODE_PRIVATE);
        // Like the push preference, tracking defaults to on when nothing is stored.
        return prefs.getBoolean("anonymousTracking", true);
    }
    private void setTrackingPreference(boolean tracking) {
        SharedPreferences prefs = getContext().getSharedPreferences(AUSZEIT_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("anonymousTracking", tracking);
        editor.apply();
    }

    /**
     * The settings content needs no action when its item opens or closes.
     */
    public void setOpen(boolean open) {
        // do nothing
    }

    @Override
    public void setLayoutByNightMode(boolean nightMode) {

        // set TitleText colors
        CustomFontTextView pushTitle = (CustomFontTextView) findViewById(R.id.popOverSettings_PushNotificationsTitle);
        CustomFontTextView trackingTitle = (CustomFontTextView) findViewById(R.id.popOverSettings_TrackingTitle);
        // Both titles share one color: the night text color, or grey by day.
        if (nightMode) {
            pushTitle.setTextColor(getResources().getColor(R.color.TextColor_NightMode));
            trackingTitle.setTextColor(getResources().getColor(R.color.TextColor_NightMode));
        } else {
            pushTitle.setTextColor(getResources().getColor(R.color.TextColorGrey));
            trackingTitle.setTextColor(getResources().getColor(R.color.TextColorGrey));
        }
        // set SwitchButton nightmode
        mPushNotificationButton.setNightMode(nightMode);
        mTrackingButton.setNightMode(nightMode);
    }
}
