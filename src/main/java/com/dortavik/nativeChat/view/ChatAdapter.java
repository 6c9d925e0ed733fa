/*
 * Binds chat messages held by the injected ChatViewModel to RecyclerView rows. getItemViewType
 * reads a message's type field, onCreateViewHolder maps types 0 to 5 onto layouts and holder
 * classes, and onBindViewHolder picks its branch by holder class. Binding fills text, sets top
 * margins from whether the previous message has the same type, and dims transcript rows when the
 * presenter asks. lastPosition, shared by the animated branches, lets a row animate only when
 * binding first reaches a position beyond it. Row ids come from the view model's keys, and the
 * rating row carries a feedback form whose rate-later and close buttons call the presenter's
 * onExitScreen.
 */
package com.dortavik.nativeChat.view;

import android.app.Activity;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.SdkApplication;
import com.Utility;
import com.bumptech.glide.Glide;
import com.dortavik.R;
import com.dortavik.nativeChat.presenter.CharByCharPresenter;
import com.dortavik.nativeChat.presenter.ChatEventsPresenter;

import javax.inject.Inject;

/**
 * Adapter for messages recycler view
 */
public final class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     * It only grows, so scrolling back rebinds rows without replaying their animation.
     */
    int lastPosition = -1;
    private float FULL_OPACITY = 1.0f, HALF_TRANSPARENT = 0.5f;
    /**
     * Image source handed to Glide for both the incoming advisor avatar and the rating row's
     * expert icon.
     */
    private String expertImage;
    /**
     * Used to run incoming-row updates through runOnUiThread and, in the rating form, to change
     * the window's soft input mode.
     */
    private Activity activity;

    /**
     * Filled by the injection in the constructor; supplies the transcript-alpha flag and the exit
     * action of the rating form.
     */
    @Inject
    ChatEventsPresenter mPresenter;

    /**
     * Single source of rows: count, ids, view types and message contents all come from it, so its
     * list must match what RecyclerView was last notified about.
     */
    @Inject
    ChatViewModel mViewModel;

    public ChatAdapter(String expertImage, Activity currentActivity) {
        // Injection runs first so mPresenter and mViewModel are set before RecyclerView asks for
        // counts, types or ids.
        SdkApplication.appComponent.inject(this);
        this.expertImage = expertImage;
        this.activity = currentActivity;
        // Must be called before the adapter gets observers, since RecyclerView refuses to change
        // stable-id mode after that; getItemId supplies the ids.
        setHasStableIds(true);
    }

    RecyclerView mRecyclerView;

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public final long getItemId(int position) {
        try {
            // The id is the hashCode of the view model's key at this position; if that lookup
            // throws, the base implementation returns RecyclerView.NO_ID.
            return mViewModel.getKeyByPosition(position).hashCode();
        } catch (Exception e) {
            return super.getItemId(position);
        }
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Default row, kept only when viewType matches none of the cases and so falls through to
        // the incoming holder at the end.
        View messageRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat, parent, false);

        switch (viewType) {
            // View types come straight from ChatMessage.type: 0 MessageViewHolder, 1 incoming, 2
            // outgoing, 3 event, 4 rating form, 5 the event holder on a second layout.
            case 0:
                messageRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_row, parent, false);

                return new MessageViewHolder(messageRow);

            // Breaks instead of returning, so it shares the final return after its own layout has
            // replaced the default one.
            case 1:
                messageRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat_incoming_message, parent, false);

                break;

            case 2:
                messageRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat_outgoing_message, parent, false);

                return new OutgoingMessageViewHolder(messageRow);

            case 3:
                messageRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_message_row, parent, false);

                return new EventMessageViewHolder(messageRow);

            case 4:
                messageRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_rate_layout, parent, false);

                return new RateViewHolder(messageRow);

            // Reuses EventMessageViewHolder, so onBindViewHolder binds type 5 rows through the
            // event branch; this layout must provide row_text and chat_bubble views of the
            // holder's field types.
            case 5:
                messageRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_event_msg_div, parent, false);

                return new EventMessageViewHolder(messageRow);
        }
        // Incoming messages and any unknown type use the incoming holder
        return new IncomingMessageViewHolder(messageRow);
    }

    /**
     * Only hands the message to the view model; getItemCount and onBindViewHolder read it from
     * there once RecyclerView is told about the new item.
     */
    final void addNewMessage(ChatMessage newMessage) {
        mViewModel.addNewMessage(newMessage);
    }

    @Override
    public final int getItemViewType(int position) {
        try {
            // The message's own type field is the view type, so it must be one of the values
            // onCreateViewHolder handles or the row gets the incoming holder.
            return mViewModel.getElementByIndex(position).type;
        } catch (Exception e) {

            // The view model may not hold an item at this position yet (index out of bounds);
            // getItemType then reports type 1, an incoming message.
            return mViewModel.getItemType(position);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // One try wraps the whole bind: any exception, such as a failed lookup, is caught and ends
        // binding for this row with only the earlier steps applied.
        try {

            ChatMessage chatMessage = mViewModel.getElementByIndex(position);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Holders are recycled, so alpha is set on every bind: transcript rows go to half
            // opacity while the presenter's flag is on, and a holder left at exactly half opacity
            // is restored to full. For example, a holder that showed a transcript row at 0.5 and
            // is rebound to a live message goes back to 1.0.
            if (chatMessage.fromTranscript && mPresenter.shouldChangeTranscriptAlpha) {
                holder.itemView.setAlpha(HALF_TRANSPARENT);
            } else if (holder.itemView.getAlpha() == HALF_TRANSPARENT) {
                holder.itemView.setAlpha(FULL_OPACITY);
            }

            if (holder instanceof IncomingMessageViewHolder) {

                IncomingMessageViewHolder incomingMessageViewHolder = (IncomingMessageViewHolder) holder;

                // runOnUiThread runs the block at once when already on the UI thread and posts it
                // otherwise; the block uses the position and chatMessage captured here.
                this.activity.runOnUiThread(() -> {

                    incomingMessageViewHolder.messageText.setText(CharByCharPresenter.filterSpecialChars(chatMessage.message));

                    Glide.with(SdkApplication.Companion.getAppContext()).load(expertImage).centerCrop()
                            .into(incomingMessageViewHolder.advisorImage);

                    // Show the advisor image only when the previous message is not an incoming one
                    if (mViewModel.getElementByIndex(position - 1).type != 1) {
                        // Example: for types 2, 1, 1 at positions 0 to 2, position 1 shows the
                        // avatar and position 2 hides it; INVISIBLE rather than GONE keeps the
                        // image's space in the layout.
                        incomingMessageViewHolder.advisorImage.setVisibility(View.VISIBLE);

                    } else {
                        incomingMessageViewHolder.advisorImage.setVisibility(View.INVISIBLE);
                    }

                });

                // The params object is changed and set back so the new top margin takes effect on
                // this recycled view; the cast requires chat_bubble to be the row's root inside
                // RecyclerView.
                final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) incomingMessageViewHolder.layout.getLayoutParams();

                //When the previous message is from the same user, use smaller margins
                if (chatMessage.type == mViewModel.getElementByIndex(position - 1).type) {
                    // Example: an incoming row after another incoming row gets 0 dp; after an
                    // outgoing row (type 2) it gets 16 dp.
                    layoutParams.topMargin = Utility.Companion.dpToPx(0);
                } else {
                    layoutParams.topMargin = Utility.Companion.dpToPx(16);
                }
                incomingMessageViewHolder.layout.setLayoutParams(layoutParams);

                // Only a first arrival past lastPosition animates, here with the 100 ms fade from
                // createAnimation.
                if (position > lastPosition) {
                    //Fade in new items
                    holder.itemView.startAnimation(createAnimation(100));

                    lastPosition = position;
                }

            } else if (holder instanceof MessageViewHolder) {

                // Type 0 rows only get text passed through filterSpecialChars: no margin change,
                // no animation, and lastPosition is left as it is.
                MessageViewHolder messageViewHolder = (MessageViewHolder) holder;

                messageViewHolder.messageText.setText(CharByCharPresenter.filterSpecialChars(chatMessage.message));

            } else if (holder instanceof OutgoingMessageViewHolder) {
                OutgoingMessageViewHolder outgoingHolder = (OutgoingMessageViewHolder) holder;

                mViewModel.getElementByIndex(position);

                // Outgoing and event text is set unfiltered, unlike incoming and type 0 rows.
                outgoingHolder.messageText.setText(chatMessage.message);

                final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) outgoingHolder.layout.getLayoutParams();
                //When the previous message is from the same user, use smaller margins
                if (chatMessage.type == mViewModel.getElementByIndex(position - 1).type) {
                    // Consecutive outgoing rows sit 3 dp apart; the first outgoing row after
                    // another type gets 16 dp.
                    layoutParams.topMargin = Utility.Companion.dpToPx(3);
                } else {
                    layoutParams.topMargin = Utility.Companion.dpToPx(16);
                }
                outgoingHolder.layout.setLayoutParams(layoutParams);

                if (position > lastPosition) {
                    // Outgoing rows use the bottom_down animation resource instead of
                    // createAnimation's fade, loaded anew for each animated bind.
                    Animation animationDown = AnimationUtils.loadAnimation(SdkApplication.Companion.getAppContext(), R.anim.bottom_down);

                    holder.itemView.startAnimation(animationDown);

                    lastPosition = position;
                }

            } else if (holder instanceof EventMessageViewHolder) {

                EventMessageViewHolder eventMessageViewHolder = (EventMessageViewHolder) holder;

                mViewModel.getElementByIndex(position);

                eventMessageViewHolder.messageText.setText(chatMessage.message);

                final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) eventMessageViewHolder.layout.getLayoutParams();
                // Event rows use 18 dp after another event row and 26 dp otherwise; the margin is
                // written into the params object the layout already holds.
                if (chatMessage.type == mViewModel.getElementByIndex(position - 1).type) {
                    layoutParams.topMargin = Utility.Companion.dpToPx(18);
                } else {
                    layoutParams.topMargin = Utility.Companion.dpToPx(26);
                }

                // Event rows fade in over 600 ms on their first animated bind.
                if (position > lastPosition) {
                    //Fade in new items
                    holder.itemView.startAnimation(createAnimation(600));
                    lastPosition = position;
                }

            } else if (holder instanceof RateViewHolder && position > lastPosition) {
                //Fade in new items
                holder.itemView.startAnimation(createAnimation(1000));
                lastPosition = position;
                Glide.with(SdkApplication.Companion.getAppContext()).load(expertImage).centerCrop()
                        .into(((RateViewHolder) holder).expertIconRate);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final int getItemCount() {
        // RecyclerView asks for types, ids and bindings only at positions below this count, so
        // those lookups index the same list.
        return mViewModel.mChatMessages.size();
    }

    /**
     * Holder for type 0 rows; the field types fix the casts applied to findViewById's results, so
     * message_row's chat_bubble must be a LinearLayout.
     */
    public final class MessageViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView messageText;

        MessageViewHolder(View view) {
            super(view);
            this.layout = view.findViewById(R.id.chat_bubble);
            this.messageText = view.findViewById(R.id.row_text);
        }
    }

    /**
     * Holder for outgoing rows, with selectable text; binding casts chat_bubble's params to
     * RecyclerView.LayoutParams.
     */
    final class OutgoingMessageViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout layout;
        TextView messageText;

        OutgoingMessageViewHolder(View view) {
            super(view);
            this.messageText = view.findViewById(R.id.row_text);
            this.layout = view.findViewById(R.id.chat_bubble);

            messageText.setTextIsSelectable(true);
        }
    }

    /**
     * Holder for incoming rows and any unknown view type; when built on the default row_chat
     * layout, that layout must also provide row_text, or setTextIsSelectable fails on null.
     */
    public final class IncomingMessageViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout layout;
        TextView messageText;
        ImageView advisorImage;

        IncomingMessageViewHolder(View view) {
            super(view);
            this.messageText = view.findViewById(R.id.row_text);
            this.advisorImage = view.findViewById(R.id.advisor_image);
            this.layout = view.findViewById(R.id.chat_bubble);

            messageText.setTextIsSelectable(true);
        }
    }


    /**
     * Shared by types 3 and 5, each with its own layout; text is selectable.
     */
    public final class EventMessageViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView messageText;

        EventMessageViewHolder(View view) {
            super(view);
            this.messageText = view.findViewById(R.id.row_text);
            this.layout = view.findViewById(R.id.chat_bubble);

            messageText.setTextIsSelectable(true);
        }
    }

    /**
     * Inner holder, so its listeners reach the adapter's activity and mPresenter. It runs a
     * two-stage form: review entry, then, after sending, a view showing the quoted review with a
     * close button.
     */
    public final class RateViewHolder extends RecyclerView.ViewHolder {
        RatingBar ratingBar;
        TextView closeBtn, ratingDesc, reviewingReview, reviewTranscript, rateLaterBtn, rateSessionStr, sendFeedBackBtn;
        EditText ratingReview;
        ImageView expertIconRate;
        ScrollView mScroll;
        ConstraintLayout mainLayout, mainLayoutScroll;

        RateViewHolder(View view) {
            super(view);

            this.mainLayoutScroll = view.findViewById(R.id.scroll_constraint);
            this.mScroll = view.findViewById(R.id.scroll_form);
            this.mainLayout = view.findViewById(R.id.chat_rate_layout_main);
            this.closeBtn = view.findViewById(R.id.close_btn);
            this.reviewingReview = view.findViewById(R.id.reviewing_your_review);
            this.reviewTranscript = view.findViewById(R.id.review_transcript);
            this.rateSessionStr = view.findViewById(R.id.rate_session_str);
            this.rateLaterBtn = view.findViewById(R.id.rate_later_btn);
            this.sendFeedBackBtn = view.findViewById(R.id.send_feedback_btn);
            this.ratingReview = view.findViewById(R.id.review_et);
            this.ratingDesc = view.findViewById(R.id.rating_description);
            this.ratingBar = view.findViewById(R.id.rating_bar);
            this.expertIconRate = view.findViewById(R.id.expert_icon_rate);

            // Starts disabled at 0.3 alpha to match the empty review field. Example: typing one
            // character gives length 1, so the watcher enables the button at full alpha, and
            // deleting it disables it again.
            sendFeedBackBtn.setAlpha(0.3f);
            sendFeedBackBtn.setEnabled(false);

            ratingReview.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    if (s.length() == 0) {
                        sendFeedBackBtn.setAlpha(0.3f);
                        sendFeedBackBtn.setEnabled(false);
                    } else {
                        sendFeedBackBtn.setAlpha(1f);
                        sendFeedBackBtn.setEnabled(true);
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });

            //Remove the top margin while the keyboard is shown, restore it when the keyboard is hidden
            mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {

                // Fills r with the visible part of the window, which shrinks from the bottom while
                // the keyboard is up.
                Rect r = new Rect();
                mainLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = mainLayout.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                // Example: with a 2000 px root view, a keyboard leaving r.bottom at 1200 gives 800
                // px, above the 300 px threshold, so the margin drops to 0; a 100 px navigation
                // bar alone gives 100 px and restores the 38 dp margin.
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.

                    final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) mainLayout.getLayoutParams();
                    layoutParams.topMargin = Utility.Companion.dpToPx(0);
                    mainLayout.setLayoutParams(layoutParams);
                } else {
                    final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) mainLayout.getLayoutParams();
                    layoutParams.topMargin = Utility.Companion.dpToPx(38);

                    mainLayout.setLayoutParams(layoutParams);
                }
            });

            // Leaving without rating hands control to the presenter's onExitScreen.
            rateLaterBtn.setOnClickListener(v -> {
                mPresenter.onExitScreen();
            });

            sendFeedBackBtn.setOnClickListener(v -> {
                // Resize mode makes the window shrink around the keyboard instead of panning.
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                );

                // Switches to the confirmation state: the inputs and expert icon are removed, and
                // reviewTranscript with the quoted review, reviewingReview and the close button
                // appear.
                rateLaterBtn.setVisibility(View.GONE);
                ratingReview.setVisibility(View.GONE);
                rateSessionStr.setVisibility(View.GONE);
                sendFeedBackBtn.setVisibility(View.GONE);
                expertIconRate.setVisibility(View.GONE);
                reviewTranscript.setText("“" + ratingReview.getText() + "“");
                reviewTranscript.setVisibility(View.VISIBLE);
                reviewingReview.setVisibility(View.VISIBLE);
                closeBtn.setVisibility(View.VISIBLE);
                ratingBar.getLayoutParams();

                // Cloning copies the current constraints so applyTo changes only the anchors
                // cleared and reconnected here. Both vertical anchors are cleared first, leaving
                // rating_description 11 dp below the top of scroll_constraint and rating_bar held
                // 11 dp between rating_description and review_transcript.
                ConstraintSet set = new ConstraintSet();
                set.clone(mainLayoutScroll);
                set.clear(R.id.rating_description, ConstraintSet.TOP);
                set.clear(R.id.rating_description, ConstraintSet.BOTTOM);
                set.clear(R.id.rating_bar, ConstraintSet.TOP);
                set.clear(R.id.rating_bar, ConstraintSet.BOTTOM);
                set.connect(R.id.rating_description, ConstraintSet.TOP, R.id.scroll_constraint, ConstraintSet.TOP, Utility.Companion.dpToPx(11));
                set.connect(R.id.rating_bar, ConstraintSet.BOTTOM, R.id.review_transcript, ConstraintSet.TOP, Utility.Companion.dpToPx(11));
                set.connect(R.id.rating_bar, ConstraintSet.TOP, R.id.rating_description, ConstraintSet.BOTTOM, Utility.Companion.dpToPx(11));

                mScroll.getLayoutParams().height = ConstraintLayout.LayoutParams.MATCH_PARENT;

                set.applyTo(mainLayoutScroll);

                // The close listener is attached only once feedback is sent, and leaves through
                // the same onExitScreen as rate later.
                closeBtn.setOnClickListener(v1 -> {
                    mPresenter.onExitScreen();
                });
            });
        }
    }

    /**
     * Returns a new fade from transparent to opaque on a decelerating curve over duration
     * milliseconds; callers pass 100 for incoming, 600 for event and 1000 for rating rows.
     */
    private static Animation createAnimation(int duration) {
        Animation alpha = new AlphaAnimation(0.0f, 1.0f);
        AnimationSet st = new AnimationSet(false);
        alpha.setInterpolator(new DecelerateInterpolator());
        alpha.setDuration(duration);
        st.addAnimation(alpha);

        return alpha;
    }
}
