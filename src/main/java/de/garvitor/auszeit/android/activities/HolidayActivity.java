package de.garvitor.auszeit.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import de.garvitor.auszeit.android.R;
import de.garvitor.auszeit.android.utils.DateUtils;

/**
 * Shown on holidays. It returns to the loading screen as soon as the day is no longer a holiday.
 */
public class HolidayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holiday);

        ImageView img = (ImageView) findViewById(R.id.holidayActivity_Image);
        img.setImageResource(R.drawable.ausszeit_feiertag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not only at creation, so a screen left open moves on once the
        // holiday is over.
        if (!DateUtils.isHoliday()) {
            startActivity(new Intent(this, LoadingActivity.class));
            // Removes this screen so that back does not return to it.
            finish();
        }
    }
}
