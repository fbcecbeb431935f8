/*
 * Robolectric tests for custom views. They cover how AspectRatioImageView sizes itself against its
 * measure specs and a named ancestor, how TintableImageView sets its color filter from a state
 * list, and how MaxTextureSizeLinearLayout records canvas limits on its first draw. They also
 * check SlidingPanel's fade-out and its saved-state round trip.
 */
package com.mivorio.dev614192.app679673;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The drawable is 200x100, so the view keeps a 2:1 ratio; resizeParent and resizeHeightRatio
     * only take effect when an ancestor has the track_info id.
     */
    private AspectRatioImageView imageView(String bounds) {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.resizeBounds, bounds)
                .addAttribute(R.attr.resizeParent, "@id/track_info").addAttribute(R.attr.resizeHeightRatio, "0.5").build();
        AspectRatioImageView view = new AspectRatioImageView(activity, attrs);
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(200);
        drawable.setIntrinsicHeight(100);
        view.setImageDrawable(drawable);
        return view;
    }

    /**
     * Returns the measured size as "WxH" so each case reads as one string.
     */
    private static String measure(View view, int width, int widthMode, int height, int heightMode) {
        view.measure(MeasureSpec.makeMeasureSpec(width, widthMode), MeasureSpec.makeMeasureSpec(height, heightMode));
        return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
    }

    @Test
    public void aspectRatioImageViewFitsItsBounds() {
        // Width-bound: exact width 300 gives height 150. Height-bound: exact height 100 gives
        // width 200. Bound on both within 300x300: 300x150 keeps the ratio.
        assertEquals("300x150", measure(imageView("width"), 300, MeasureSpec.EXACTLY, 1000, MeasureSpec.AT_MOST));
        assertEquals("200x100", measure(imageView("height"), 1000, MeasureSpec.AT_MOST, 100, MeasureSpec.EXACTLY));
        assertEquals("300x150", measure(imageView("width|height"), 300, MeasureSpec.EXACTLY, 300, MeasureSpec.EXACTLY));

        FrameLayout ancestor = new FrameLayout(activity);
        ancestor.setId(R.id.track_info);
        ancestor.setLayoutParams(new FrameLayout.LayoutParams(400, 100));
        AspectRatioImageView bounded = imageView("width|height");
        ancestor.addView(bounded);
        // The track_info ancestor is 100 high and the ratio is 0.5, so the height is capped at 50
        // and the width follows at 100, overriding the exact 300x300 specs.
        assertEquals("100x50", measure(bounded, 300, MeasureSpec.EXACTLY, 300, MeasureSpec.EXACTLY));
        // No ancestor has the id: the walk ends at the window's root.
        AspectRatioImageView unbounded = imageView("width");
        activity.setContentView(unbounded);
        assertEquals("300x150", measure(unbounded, 300, MeasureSpec.EXACTLY, 1000, MeasureSpec.AT_MOST));
    }

    @Test
    public void tintableImageViewTintFollowsItsStateList() {
        TintableImageView view = new TintableImageView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.tintList, "@color/play_tint").build());
        view.setImageDrawable(new ShapeDrawable());
        view.setClickable(true);
        int normal = activity.getColor(R.color.play_tint);
        // The tint is applied with SRC_IN, using the state list's color for the view's current
        // state.
        assertEquals(new PorterDuffColorFilter(normal, PorterDuff.Mode.SRC_IN), view.getColorFilter());
        view.setPressed(true);
        // Pressing changes the drawable state, so the filter switches to the list's pressed color.
        int pressed = activity.getColorStateList(R.color.play_tint).getColorForState(new int[] { android.R.attr.state_pressed }, 0);
        assertEquals(new PorterDuffColorFilter(pressed, PorterDuff.Mode.SRC_IN), view.getColorFilter());
        // A null tint list removes the color filter.
        view.setTint(null, PorterDuff.Mode.SRC_IN);
        assertNull(view.getColorFilter());
    }

    @Test
    public void maxTextureSizeLinearLayoutRecordsTheLimitsOnItsFirstDraw() {
        MaxTextureSizeLinearLayout layout = new MaxTextureSizeLinearLayout(activity, null);
        // A canvas that reports hardware acceleration and limits of 4096 by 2048; after one draw,
        // the static TextureLimits hold these values and the layout has turned its own drawing
        // off.
        layout.onDraw(new Canvas() {
            @Override
            public boolean isHardwareAccelerated() {
                return true;
            }

            @Override
            public int getMaximumBitmapWidth() {
                return 4096;
            }

            @Override
            public int getMaximumBitmapHeight() {
                return 2048;
            }
        });
        assertEquals(4096, TextureLimits.maxWidth);
        assertEquals(2048, TextureLimits.maxHeight);
        assertTrue(layout.willNotDraw());
    }

    @Test
    public void slidingPanelFadesOutWhenPlaybackStopsAndKeepsItsVisibility() {
        // An empty playlist lets the screen open without tracks.
        Audio204851_PlaylistManager.setCurrentPlaylist(new Playlist("empty", "Empty"));
        Audio204851 screen = Robolectric.buildActivity(Audio204851.class).setup().get();
        SlidingPanel panel = screen.controls;
        screen.showPausePlayControls();
        panel.hide();
        // hide starts a 400 ms animation, and the panel stays VISIBLE until that animation ends.
        assertEquals(400, panel.getAnimation().getDuration());
        assertEquals(View.VISIBLE, panel.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, panel.getVisibility());
        screen.showPausePlayControls();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A Stopped state broadcast hides the panel in the same way.
        screen.sendBroadcast(new Intent(AudioService.BROADCAST_STATE_CHANGED).putExtra(AudioService.EXTRA_STATE, "Stopped"));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, panel.getVisibility());

        SlidingPanel restored = (SlidingPanel) screen.getLayoutInflater().inflate(R.layout.audio_list, null).findViewById(R.id.controls);
        restored.show();
        // Restoring the hidden panel's state makes a shown panel GONE, and the reverse restore
        // makes the hidden panel VISIBLE again.
        restored.onRestoreInstanceState(parcelled(panel.onSaveInstanceState()));
        assertEquals(View.GONE, restored.getVisibility());
        restored.show();
        panel.onRestoreInstanceState(parcelled(restored.onSaveInstanceState()));
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    /**
     * Round-trips the state through a Parcel and SavedState.CREATOR to check its parcel form; the
     * position is reset to 0 so reading starts at the first written value.
     */
    private static Parcelable parcelled(Parcelable state) {
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return SlidingPanel.SavedState.CREATOR.createFromParcel(parcel);
    }
}
