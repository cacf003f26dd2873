/*
 * Callbacks that report the outcome of an edition check.
 */
package de.garvitor.auszeit.android.edition;

public interface EditionLoadingEvent {

    void onNewEditionLoaded(int newEditionsCount);

    void onNoNewEditionAvailable();

    void onError();

}
