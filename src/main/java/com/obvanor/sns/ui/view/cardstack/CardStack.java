/*
 * Shows up to three cards from an ArrayAdapter as a stack, starting at position index and wrapping
 * around the adapter. loadCards rebuilds every card after each adapter change and after each
 * swipe, and only the top card gets the drag listener. Dragging moves the top card by rewriting
 * its margins; release either animates it back or off one side and then advances index. All card
 * geometry comes from cardParams, which the layout and the drag code both rebuild on demand.
 */
package com.obvanor.sns.ui.view.cardstack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

/**
 * 叠放的卡片，每张卡片由 setContentResource 的布局交给适配器填充。拖动最上面一张：
 * 横向超过四分之一宽度就划走并露出下一张（循环），否则弹回原位。
 */
public class CardStack extends RelativeLayout {

    private static final int STACK_SIZE = 3;
    /**
     * Step between stacked cards, 8 dp in pixels: 16 on a density-2 screen.
     */
    private int offset;
    private int contentResource;
    private ArrayAdapter<?> adapter;
    /**
     * Adapter position of the top card; it only grows and is wrapped by modulo in loadCards.
     */
    private int index = 0;
    /**
     * Raw screen coordinates, so the drag distance stays right while the card moves under the
     * finger.
     */
    private float downX, downY;

    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            loadCards();
        }
    };

    public CardStack(Context context, AttributeSet attrs) {
        super(context, attrs);
        offset = (int) (8 * getResources().getDisplayMetrics().density);
    }

    /**
     * Must be set before setAdapter, which inflates cards from this layout at once.
     */
    public void setContentResource(int contentResource) {
        this.contentResource = contentResource;
    }

    /**
     * Moves the observer from the previous adapter to the new one, so only the current adapter
     * triggers reloads; the adapter must not be null.
     */
    public void setAdapter(ArrayAdapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        index = 0;
        adapter.registerDataSetObserver(observer);
        loadCards();
    }

    private void loadCards() {
        removeAllViews();
        // With an empty adapter n is 0, the loop never runs, and the modulo below never divides by
        // zero.
        int n = Math.min(STACK_SIZE, adapter.getCount());
        // 从最下面一张加起，最上面一张最后加
        for (int level = n - 1; level >= 0; level--) {
            // The adapter must fill this passed view in place, since the view getView returns is
            // not used.
            View card = LayoutInflater.from(getContext()).inflate(contentResource, this, false);
            // Positions wrap: with 5 items and index 4, the levels show items 4, 0 and 1.
            adapter.getView((index + level) % adapter.getCount(), card, this);
            addView(card, cardParams(level));
            if (level == 0) {
                card.setOnTouchListener(dragListener);
            }
        }
    }

    /**
     * 第 level 层（0 为最上面）：每往下一层，左右各收进 offset，整体下移 2*offset
     */
    private RelativeLayout.LayoutParams cardParams(int level) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // With offset 16, level 0 gets top 0 and bottom 64 and level 2 gets sides 32, top 64,
        // bottom 0; top plus bottom is always 4 * offset, so every card keeps the same height.
        params.leftMargin = level * offset;
        params.rightMargin = level * offset;
        params.topMargin = level * offset * 2;
        params.bottomMargin = (STACK_SIZE - 1 - level) * offset * 2;
        return params;
    }

    private static RelativeLayout.LayoutParams moved(RelativeLayout.LayoutParams params, float dx, float dy) {
        // Adding dx to one margin and subtracting it from the opposite one shifts the card without
        // resizing it.
        params.leftMargin += dx;
        params.rightMargin -= dx;
        params.topMargin += dy;
        params.bottomMargin -= dy;
        return params;
    }

    private void animateTo(final View card, RelativeLayout.LayoutParams to, Animator.AnimatorListener listener) {
        // Each interpolated set of params between the card's current ones and the target is
        // applied to the card on every frame.
        ValueAnimator anim = ValueAnimator.ofObject(new RelativeLayoutParamsEvaluator(), card.getLayoutParams(), to);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                card.setLayoutParams((RelativeLayout.LayoutParams) animation.getAnimatedValue());
            }
        });
        if (listener != null) {
            anim.addListener(listener);
        }
        anim.setDuration(250);
        anim.start();
    }

    private OnTouchListener dragListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On ACTION_DOWN these differences use the previous gesture's start and are ignored.
            float dx = event.getRawX() - downX;
            float dy = event.getRawY() - downY;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Rebuilt from the resting place on every move instead of accumulated, so the
                    // card never drifts.
                    v.setLayoutParams(moved(cardParams(0), dx, dy));
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On a 1080-pixel-wide stack, the card must move more than 270 pixels
                    // horizontally.
                    if (Math.abs(dx) > getWidth() / 4) {
                        // Removing the listener keeps the card from being grabbed again while it
                        // flies out.
                        v.setOnTouchListener(null);
                        // The target is one full stack width past the resting place on the side of
                        // the swipe, keeping the vertical drag.
                        animateTo(v, moved(cardParams(0), dx > 0 ? getWidth() : -getWidth(), dy),
                                new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // index advances only once the card has left; loadCards
                                        // then drops it and the next card becomes the top.
                                        index++;
                                        loadCards();
                                    }
                                });
                    } else {
                        // A short drag springs back to the top card's resting place.
                        animateTo(v, cardParams(0), null);
                    }
                    return true;
            }
            return false;
        }
    };
}
