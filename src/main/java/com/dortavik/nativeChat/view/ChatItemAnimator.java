package com.dortavik.nativeChat.view;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Animator to animate a view type  in the recycler
 */
final class ChatItemAnimator extends DefaultItemAnimator {
    @Override
    public final boolean animateRemove(RecyclerView.ViewHolder holder) {

        Animation alpha = new AlphaAnimation(1.0f, 0.0f);
        AnimationSet st = new AnimationSet(false);
        alpha.setInterpolator(new AccelerateInterpolator());
        alpha.setDuration(100);
        st.addAnimation(alpha);
        holder.itemView.startAnimation(st);

        holder.itemView.setVisibility(View.GONE);
        // Finished at once, so RecyclerView detaches the holder and can recycle it.
        dispatchRemoveFinished(holder);
        return true;
    }

    /**
     * A recycled holder is shown again for the item it is bound to next.
     */
    @Override
    public final void onRemoveFinished(RecyclerView.ViewHolder holder) {
        holder.itemView.setVisibility(View.VISIBLE);
    }

    @Override
    public final boolean animateAdd(RecyclerView.ViewHolder holder) {
        // The adapter animates new rows itself when it binds them.
        dispatchAddFinished(holder);
        return true;
    }
}
