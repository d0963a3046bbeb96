/*
 * Declares what a player needs from its controller view: show it, show it for a timeout, or hide
 * it, anchor it, enable it, and bind a MediaPlayerControl.
 */
package com.belnetix.ijkplayer.library;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {

    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void show();

    void show(int timeout);

    void showOnce(View view);

}
