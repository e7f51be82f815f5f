// Stand-in for the Unity engine's player view (an engine is not rebuilt here): a view that shows
// one plain colour where the engine would render the game.
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
        // Unity's own player view starts the engine and renders the game; this stub only paints
        // one fixed colour.
        setBackgroundColor(Color.rgb(0x1e, 0x3a, 0x5f));
    }
}
