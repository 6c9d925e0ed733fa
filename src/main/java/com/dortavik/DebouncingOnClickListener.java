package com.dortavik;

import android.view.View;

/**
 * Runs doClick once for a burst of clicks: a second click is ignored until the first one has been
 * handled and the view's queue has moved on.
 */
public abstract class DebouncingOnClickListener implements View.OnClickListener {
    private boolean enabled = true;
    private final Runnable enableAgain = () -> enabled = true;

    @Override
    public final void onClick(View v) {
        if (enabled) {
            enabled = false;
            v.post(enableAgain);
            doClick();
        }
    }

    public abstract void doClick();
}
