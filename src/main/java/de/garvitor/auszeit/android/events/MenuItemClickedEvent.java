/*
 * Callback contract that reports a clicked menu entry by its integer position.
 */
package de.garvitor.auszeit.android.events;

public interface MenuItemClickedEvent {

    void onMenuItemClicked(int position);
}
