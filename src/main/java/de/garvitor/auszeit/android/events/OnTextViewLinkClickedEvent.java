/*
 * Callback contract that hands the URL string of a clicked text link to its listener.
 */
package de.garvitor.auszeit.android.events;

public interface OnTextViewLinkClickedEvent {

    void onTextViewLinkClicked(String url);
}
