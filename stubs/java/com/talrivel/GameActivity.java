// Stand-in for the game engine's player activity (the engine itself is not part of this project):
// a plain launcher activity that the engine's code would fill with its render view.
package com.talrivel;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
