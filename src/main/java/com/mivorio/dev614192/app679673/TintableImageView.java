/*
 * ImageView that tints its drawable with a color filter drawn from a ColorStateList, read from the
 * tintList attribute at construction or set later through setTint. The color is picked for the
 * current drawable state, with transparent as the fallback. It is picked again whenever the
 * drawable state changes and the list is stateful. The blend mode starts as SRC_IN and only
 * setTint replaces it.
 */
package com.mivorio.dev614192.app679673;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that is able to have a tint applied to its drawable.
 */
public class TintableImageView extends ImageView {

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadTint(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadTint(context, attrs, defStyle);
    }

    private void applyTint() {
        // Does nothing until a tint list exists; drawableStateChanged can run from the superclass
        // constructor, before this field has been assigned.
        if (tintList != null) {
            setColorFilter(tintList.getColorForState(getDrawableState(),
                    Color.TRANSPARENT), tintMode);
        }
    }

    private void loadTint(final Context context, AttributeSet attrs, int defStyle) {
        // A missing color resource is swallowed, and the view then stays without a tint.
        try {
            if (context != null) {
                TintTypedArray array = TintTypedArray.obtainStyledAttributes(context, attrs,
                        R.styleable.TintableImageView,
                        defStyle, 0);
                // A resource reference is resolved through AppCompatResources; otherwise the
                // attribute may hold an inline color, which is read directly.
                int colorResId = array.getResourceId(R.styleable.TintableImageView_tintList, 0);
                if (colorResId != 0) {
                    tintList = android.support.v7.content.res.AppCompatResources.getColorStateList(context, colorResId);
                } else {
                    tintList = array.getColorStateList(R.styleable.TintableImageView_tintList);
                }
                array.recycle();
                applyTint();
            }
        } catch (Resources.NotFoundException e) {
        }
    }

    private ColorStateList tintList;
    private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

    public final void setTint(ColorStateList tintList, PorterDuff.Mode mode) {
        this.tintList = tintList;
        this.tintMode = mode;
        // A null list clears any filter; a non-null one is applied with the new mode, and the view
        // is forced to redraw.
        if (tintList != null)
        {
            super.setColorFilter(tintList.getColorForState(getDrawableState(),
                    Color.TRANSPARENT), mode);
            invalidate();
        }
        else
        {
            super.clearColorFilter();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (tintList != null) {
            // A non-stateful list has a single color that is already applied, so only stateful
            // lists need their color picked again.
            if (tintList.isStateful()) {
                applyTint();
            }
        }
    }
}
