// Stand-in for the Animatoo library (not served by any registry): activity transition animations.
package com.blogspot.atifsoftwares.animatoolib;

import android.app.Activity;
import android.content.Context;

public class Animatoo {

    public static void animateSwipeLeft(Context context) {
        if (context instanceof Activity)
            ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
