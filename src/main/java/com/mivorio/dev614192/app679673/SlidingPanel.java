/*
 * Layout that can fade itself out and then collapse to GONE, or become visible again at once. The
 * fade animation is loaded once in the constructor, with its duration taken from the panelDuration
 * attribute, and its listener sets GONE when the fade ends. The hidden flag is set as soon as
 * hide() starts, so a repeated hide() does not restart the fade. Visibility is carried across
 * instance-state save and restore through the nested Parcelable, and a panel that is still fading
 * is saved as GONE.
 */
package com.mivorio.dev614192.app679673;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

    private int duration = 300;
    private boolean hidden = false;
    private Animation fadeOut = null;

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
        // Falls back to 300 ms when the attribute is missing; the value is then applied to the
        // loaded fade, overriding whatever duration the animation resource declares.
        duration = array.getInt(R.styleable.SlidingPanel_panelDuration, 300);
        array.recycle();
        fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade);
        fadeOut.setDuration(duration);
        // The listener field is already non-null here because field initializers run after super()
        // returns and before this constructor body.
        fadeOut.setAnimationListener(animationListener);
    }

    /**
     * Fades the panel out; it is GONE once the fade ends.
     */
    public void hide() {
        if (!hidden) {
            hidden = true;
            startAnimation(fadeOut);
        }
    }

    public void show() {
        hidden = false;
        // Cancels a fade that is still in progress, so the panel is not left animating while
        // shown.
        clearAnimation();
        setVisibility(View.VISIBLE);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        // A panel mid-fade still reports VISIBLE, so the hidden flag takes precedence and the
        // panel is restored as GONE instead of reappearing.
        state.visibility = hidden ? View.GONE : getVisibility();
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setVisibility(savedState.visibility);
        // Any value other than VISIBLE, INVISIBLE included, counts as hidden, so a later hide() is
        // then a no-op.
        hidden = savedState.visibility != View.VISIBLE;
    }

    static class SavedState extends BaseSavedState {

        int visibility;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Written after the superclass state; the Parcel constructor below must read it back
            // in this same order.
            dest.writeInt(visibility);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }

        };

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            visibility = in.readInt();
        }

    }

    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public final void onAnimationStart(Animation animation) {}
        @Override
        public final void onAnimationRepeat(Animation animation) {}
        @Override
        public final void onAnimationEnd(Animation animation) {
            setVisibility(View.GONE);
        }
    };
}
