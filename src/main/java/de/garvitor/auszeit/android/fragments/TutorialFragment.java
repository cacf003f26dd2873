/*
 * Inflates the tutorial layout and, once the view exists, applies the night mode read from the
 * application's preferences to the content, background and close icon. The close button calls
 * closeTutorial on the host activity, so this fragment only works inside a TopThreeActivity; any
 * other host fails the cast on click. The mode is read once per view creation, so a later toggle
 * does not repaint a tutorial already shown.
 */
package de.garvitor.auszeit.android.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.garvitor.auszeit.android.R;
import de.garvitor.auszeit.android.activities.TopThreeActivity;
import de.garvitor.auszeit.android.applications.AuszeitApplication;
import de.garvitor.auszeit.android.views.PopOverTutorial;

/**
 * Shows the two swipe gestures on the first start; the close button hands back to the
 * top-three screen.
 */
public class TutorialFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tutorial, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read once here; the same value chooses content layout, background colour and close icon.
        boolean nightMode = AuszeitApplication.getInstance().checkNightMode();

        PopOverTutorial content = (PopOverTutorial) view.findViewById(R.id.tutorialFragment_Content);
        content.setLayoutByNightMode(nightMode);
        view.setBackgroundColor(getResources().getColor(nightMode ? R.color.MainBackground_NightMode : R.color.MainBackground));

        ImageView closeButton = (ImageView) view.findViewById(R.id.tutorialFragment_CloseButton);
        closeButton.setImageResource(nightMode ? R.drawable.icon_cross_night : R.drawable.icon_cross);
        // The cast on click throws if the host is not a TopThreeActivity.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TopThreeActivity) getActivity()).closeTutorial();
            }
        });
    }
}
