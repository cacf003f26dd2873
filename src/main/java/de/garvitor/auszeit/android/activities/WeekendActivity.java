/*
 * Shows a fixed weekend image and, each time it resumes, starts LoadingActivity and finishes as
 * soon as DateUtils no longer reports a weekend.
 */
package de.garvitor.auszeit.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import de.garvitor.auszeit.android.R;
import de.garvitor.auszeit.android.utils.DateUtils;

public class WeekendActivity extends Activity {
    private static final String EXTRA_IMAGE_INDEX = "imageIndex";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekend);

        ImageView img = (ImageView) findViewById(R.id.weekendActivity_Image);
        img.setImageResource(R.drawable.ausszeit_wochenende);
    }

    private void checkDate(){
        if (!DateUtils.isWeekend()){
            Intent intent = new Intent(this, LoadingActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running the check on resume, not only on creation, catches a day change while this
        // screen sat in the background.
        checkDate();
    }
}
