/*
 * Content hosted by MenuItemView, told its open state and night mode.
 */
package de.garvitor.auszeit.android.views;

public interface PopOverLayout {
    void setOpen(boolean open);
    void setLayoutByNightMode(boolean nightMode);
}
