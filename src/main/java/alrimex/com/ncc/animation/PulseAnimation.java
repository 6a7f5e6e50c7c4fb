/*
 * Builds one scale animation through chained setters: create() gives a fresh instance, with() sets
 * the view, the other setters store timing, and start() animates both scale axes from 1 to 1.2
 * with the stored duration, repeat count and repeat mode.
 */
package alrimex.com.ncc.animation;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Pulses a view by scaling it up and back.
 */
public class PulseAnimation {
    private View view;
    private long duration;
    private int repeatCount;
    private int repeatMode;

    public static PulseAnimation create() {
        return new PulseAnimation();
    }

    public PulseAnimation with(View view) {
        this.view = view;
        return this;
    }

    public PulseAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public PulseAnimation setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    public PulseAnimation setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /**
     * Each call builds a new ObjectAnimator, so two calls run two animators on one view; with the
     * default count of zero the view grows once and stays at 1.2, and it only comes back when a
     * reverse repeat mode and a count of at least one are set.
     */
    public void start() {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.2f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.2f));
        animator.setDuration(duration);
        animator.setRepeatCount(repeatCount);
        animator.setRepeatMode(repeatMode);
        animator.start();
    }
}
