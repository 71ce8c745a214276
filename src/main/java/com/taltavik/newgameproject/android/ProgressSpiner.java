/*
 * Creates the shared spinner stored in AndroidLauncher.progressBar, along with the static layout
 * params that PlatformUtilitiesAndroid uses to position it. It must run before the spinner is
 * shown or hidden.
 */
package com.taltavik.newgameproject.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

public class ProgressSpiner {
    public static RelativeLayout.LayoutParams layoutParams;

    public static void createSpinner(RelativeLayout layout,Context appContext) {
        AndroidLauncher.progressBar = new ProgressBar(appContext);
        Drawable progressLollipop = (AndroidLauncher.progressBar).getIndeterminateDrawable();
        progressLollipop.setColorFilter(Color.CYAN, PorterDuff.Mode.MULTIPLY);

        // Uses wrap-content size; setWindowSize sets the margins that place the spinner.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The circular drawable replaces the default indeterminate one, with sweep speed 1 and
        // stroke width 12.
        AndroidLauncher.progressBar.setIndeterminateDrawable(new CircularProgressDrawable.Builder(appContext).sweepSpeed(1f).strokeWidth(12f).build());


    }
}
