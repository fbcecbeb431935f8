/*
 * Robolectric tests of app start-up. They cover the application class and shared holders, the
 * launcher's section list, Glide's decode format, resource ids against their entry names, and the
 * interstitial flow that a tapped section goes through. launch() drives LauncherActivity through
 * its lifecycle and drains the main looper, so work it posted, such as the ad load, has run before
 * a test asserts.
 */
package com.mivorio.dev614192.app679673;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.res.ResourceIds;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static LauncherActivity launch() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView sections(Activity activity) {
        // The first child of the content frame is the ListView that onCreate set as the content
        // view.
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static Intent nextStartedActivity() {
        // Pops the next activity start that the application recorded, or null when there is none.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void appStartsWithSharedInstancesAndListsSections() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MivorioApplication);
        assertSame(AppManager.Holder.INSTANCE, AppManager.Holder.INSTANCE);
        assertNotNull(AppRegistry.Holder.INSTANCE);
        ListView list = sections(launch());
        // Three entries, matching the three classes in LauncherActivity's SECTIONS.
        assertEquals(3, list.getCount());
        assertEquals("Streams", list.getItemAtPosition(0));
        assertEquals("Settings", list.getItemAtPosition(2));
        // Start-up alone has loaded the interstitial.
        assertEquals(AdState.LOADED, AdLoader.state);
    }

    @Test
    public void glideTakesTheConfiguredDecodeFormat() throws Exception {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // Looked up by reflection and opened with setAccessible, so a renamed method fails the
        // test.
        Method format = Glide.class.getDeclaredMethod("getDecodeFormat");
        format.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, format.invoke(glide));
    }

    @Test
    public void resourceIdsResolveToTheirOwnNames() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> group : ResourceIds.class.getDeclaredClasses()) {
            for (Field field : group.getDeclaredFields()) {
                // Ints in the other groups are resource ids themselves, while
                // FontFamilyStyleable's ints are indexes and are handled below.
                if (group != ResourceIds.FontFamilyStyleable.class && field.getType() == int.class) {
                    assertEquals(field.getName(), resources.getResourceEntryName(field.getInt(null)));
                    checked++;
                }
            }
        }
        for (Field field : ResourceIds.FontFamilyStyleable.class.getDeclaredFields()) {
            String name = field.getName();
            if (field.getType() == int.class) {
                // A field FontFamilyFont_x indexes the FontFamilyFont array and any other field
                // indexes FontFamily; the id found must have entry name x.
                int[] array = name.startsWith("FontFamilyFont_") ? ResourceIds.FontFamilyStyleable.FontFamilyFont
                        : ResourceIds.FontFamilyStyleable.FontFamily;
                assertEquals(name.substring(name.indexOf('_') + 1), resources.getResourceEntryName(array[field.getInt(null)]));
                checked++;
            }
        }
        // Counts every id checked in both loops, so adding or removing one changes this number.
        assertEquals(78, checked);
    }

    @Test
    public void tappedSectionOpensAfterTheAdCloses() {
        LauncherActivity activity = launch();
        sections(activity).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The ad is now showing, so the runnable that starts the section has not run.
        assertNull(nextStartedActivity());
        // Letting the ad's display time pass closes it, which runs the runnable.
        shadowOf(Looper.getMainLooper()).idleFor(InterstitialAd.DISPLAY_MILLISECS, TimeUnit.MILLISECONDS);
        assertEquals(Audio204851.class.getName(), nextStartedActivity().getComponent().getClassName());
        // The state goes back from SHOWING to LOADED once the ad is done.
        assertEquals(AdState.LOADED, AdLoader.state);
    }

    @Test
    public void tappedSectionOpensWhenTheAdFailsToShow() {
        LauncherActivity activity = launch();
        // A finishing activity makes the ad fail to show, so the section starts as soon as the
        // looper idles.
        activity.finish();
        sections(activity).performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SettingsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsScreenResumesWithItsFragment() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MivorioPreferencesFragment);
    }
}
