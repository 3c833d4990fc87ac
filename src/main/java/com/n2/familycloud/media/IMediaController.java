package com.n2.familycloud.media;

import android.view.View;
import android.widget.MediaController;

/**
 * Control surface for a media controller, mirroring the methods of the platform MediaController.
 */
public interface IMediaController {
    /**
     * Set the view that acts as the anchor for the control view. This can be a
     * any view in your hierarchy, which will be used to calculate the position
     * to display the controller.
     *
     * @param view The view to act as an anchor.
     */
    public void setAnchorView(View view);

    /**
     * Set the media player that this controller controls.
     *
     * @param player The media player to control.
     */
    public void setMediaPlayer(MediaController.MediaPlayerControl player);

    /**
     * Sets whether the Media Controller is enabled.
     *
     * @param enabled True if the Media Controller is enabled.
     */
    public void setEnabled(boolean enabled);

    /**
     * Show the Media Controller using the default timeout.
     */
    public void show();

    /**
     * Show the Media Controller for a specified timeout.
     *
     * @param timeout The timeout in milliseconds. Use 0 to show the controller until
     *                hide() is called.
     */
    public void show(int timeout);

    /**
     * Hide the Media Controller
     */
    public void hide();


    /**
     * Determines if the controller is currently shown or not.
     *
     * @return True if the controller is shown
     */
    public boolean isShowing();
    
    /**
     * show only once for specified view
     * @param v
     */
    public void showOnce(View v);
}
