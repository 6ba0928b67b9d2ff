// Stand-in for an equalizer-bars view library, which is not served here: three coloured bars that
// bounce (an endless ScaleAnimation on each, anchored at the bottom) between animateBars() and
// stopBars().
package eu.gsottbauer.equalizerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

/** Three bars side by side; usable from code and from XML layouts. */
public class EqualizerView extends LinearLayout {

    static final int BAR_COLOR = 0xFFFF4081;
    private static final long[] DURATIONS = {420, 310, 530};

    private final View[] bars = new View[DURATIONS.length];

    public EqualizerView(Context context) {
        super(context);
        init();
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);
        int gap = Math.round(getResources().getDisplayMetrics().density);
        for (int i = 0; i < bars.length; i++) {
            View bar = new View(getContext());
            bar.setBackgroundColor(BAR_COLOR);
            LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            params.setMargins(gap, 0, gap, 0);
            addView(bar, params);
            bars[i] = bar;
        }
    }

    /** Starts each bar bouncing, each at its own pace, until stopBars(). */
    public void animateBars() {
        for (int i = 0; i < bars.length; i++) {
            ScaleAnimation bounce = new ScaleAnimation(1f, 1f, 1f, 0.2f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
            bounce.setDuration(DURATIONS[i]);
            bounce.setRepeatCount(Animation.INFINITE);
            bounce.setRepeatMode(Animation.REVERSE);
            bars[i].startAnimation(bounce);
        }
    }

    /** Stops the bars. */
    public void stopBars() {
        for (View bar : bars) {
            bar.clearAnimation();
        }
    }
}
