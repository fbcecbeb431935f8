package com.mivorio.dev614192.app679673;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * ImageView that has support for maintaining aspect ratio and resize bounds based on width and height, as well as optionally
 * restricting the width or height to the measured size of its parent.
 */
public class AspectRatioImageView extends ImageView {

    private final boolean fitHeight;
    private final boolean fitWidth;
    private final int parentId;
    private final double widthRatio;
    private final double heightRatio;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.AspectRatioImageView, defStyle, 0);
        // Bit 1 fits the width, bit 2 fits the height.
        int bounds = array.getInt(R.styleable.AspectRatioImageView_resizeBounds, 0);
        // A value of 3 sets both flags. With 0 or no attribute, the view measures like a plain
        // ImageView.
        fitWidth = (bounds & 1) == 1;
        fitHeight = (bounds & 2) == 2;
        // -1 means no ancestor constrains the size, and the search in onMeasure is skipped.
        parentId = array.getResourceId(R.styleable.AspectRatioImageView_resizeParent, -1);
        // Ratios default to 1. When both are 1, no ancestor is searched even if parentId is set.
        widthRatio = array.getFloat(R.styleable.AspectRatioImageView_resizeWidthRatio, 1f);
        heightRatio = array.getFloat(R.styleable.AspectRatioImageView_resizeHeightRatio, 1f);
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get the measurements we were given.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Determine the usable area by subtracting padding.
        int paddingW = getPaddingLeft() + getPaddingRight();
        int paddingH = getPaddingTop() + getPaddingBottom();
        // Spec sizes minus padding, whatever the mode. They can be 0 or negative when padding
        // exceeds the given size.
        double w = MeasureSpec.getSize(widthMeasureSpec) - paddingW;
        double h = MeasureSpec.getSize(heightMeasureSpec) - paddingH;

        // If a parent is specified, take into account maximum sizes.
        if ((parentId != -1) && ((widthRatio != 1.0) || (heightRatio != 1.0))) {
            // Walks up the ancestors and stops at the first one whose id matches. If none matches,
            // w and h stay unchanged. The walk ends at the window root, which is not a View.
            View parent = (getParent() instanceof View) ? (View)getParent() : null;
            while (parent != null) {
                if (parent.getId() == parentId) {
                    // Scale the measured size by the ratios provided.
                    ViewGroup.LayoutParams lp = parent.getLayoutParams();
                    if (lp != null) {
                        // Use the layout params width, if available, or the measured width otherwise.
                        double pw = (lp.width > 0)
                                ? lp.width * widthRatio - paddingW
                                : (parent.getMeasuredWidth() * widthRatio) - paddingW;
                        double ph = (lp.height > 0)
                                ? lp.height * heightRatio - paddingH
                                : (parent.getMeasuredHeight() * heightRatio) - paddingH;
                        // If a parent height is available and lower than the current calculated height,
                        // constrain the height.
                        if ((ph > 0.0) && (h > ph)) {
                            h = ph;
                        }
                        // If a parent width is available and lower than the current calculated width,
                        // constrain the width.
                        if ((pw > 0.0) && (w > pw)) {
                            w = pw;
                        }
                    }
                    break;
                }
                parent = (parent.getParent() instanceof View) ? (View)parent.getParent() : null;
            }
        }

        Drawable d = getDrawable();

        if (d != null) {
            // Ensure we have a drawable.
            if (fitWidth && fitHeight) {
                // If we fit on both bounds, scale the image by the smallest factor.
                double dw = d.getIntrinsicWidth();
                double dh = d.getIntrinsicHeight();
                if ((dw > 0.0) && (dh > 0.0)) {
                    // If the drawable has an intrinsic size, scale the size until the smallest bound is fit.
                    double scale = Math.min(Math.abs(w / dw), Math.abs(h / dh));
                    // Adding 0.5 before the int cast rounds non-negative values to the nearest
                    // pixel.
                    widthSize = (int)((dw * scale) + 0.5) + paddingW;
                    heightSize= (int)((dh * scale) + 0.5) + paddingH;
                    // EXACTLY forces the superclass to take the computed size instead of
                    // reapplying its own rules.
                    super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
                } else {
                    // getIntrinsicWidth and getIntrinsicHeight return -1 when the drawable has no
                    // intrinsic size, so default measuring is used.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (fitWidth) {
                // If we fit on the width, measure the height.
                double dw = d.getIntrinsicWidth();
                double dh = d.getIntrinsicHeight();
                if (dw > 0.0) {
                    // The width spec is kept and the height follows the drawable's ratio. For
                    // example, w=300 with 200x100 gives 150.
                    double ph = (w * dh) / dw;
                    heightSize = (int)(ph + 0.5) + paddingH;
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (fitHeight) {
                // If we fit on the height, measure the width.
                double dw = d.getIntrinsicWidth();
                double dh = d.getIntrinsicHeight();
                if (dh > 0.0) {
                    // The height spec is kept and the width follows the drawable's ratio. For
                    // example, h=100 with 200x100 gives 200.
                    double pw = (h * dw) / dh;
                    widthSize = (int)(pw + 0.5) + paddingW;
                    super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), heightMeasureSpec);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else {
                // Not filling on either bounds, just perform the default behavior.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            // No drawable, just perform the default behavior.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
