// Stands in for com.google.android.exoplayer2.ui.PlayerView (ExoPlayer 2.12 UI, not served here): a frame whose
// children are the controls. It renders no video; it shows or hides the controls and gives its time bar
// (the child with id exo_progress) the player's duration.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(Player player) {
        View bar = findViewById(getResources().getIdentifier("exo_progress", "id", getContext().getPackageName()));
        TimeBar timeBar = (TimeBar) bar;
        if (player != null && timeBar != null) {
            player.addListener(new Player.EventListener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    timeBar.setDuration(player.getDuration());
                }
            });
        }
    }

    public void hideController() {
        setControllerVisibility(View.GONE);
    }

    public void showController() {
        setControllerVisibility(View.VISIBLE);
    }

    private void setControllerVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visibility);
        }
    }
}
