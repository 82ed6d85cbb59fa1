/*
 * Runs the path from the home drawer through Settings to the equalizer under Robolectric, with
 * DeviceEqualizer answering the Equalizer's parameter queries. The test checks the band frequency
 * labels and the VerticalSeekBar widgets, then checks that the preset's +10 dB level shows as bar
 * progress. It then drives a touch on a bar and reads back the band level the activity wrote,
 * which confirms that progress and level differ by the -1500 minimum.
 */
package com.calteto.sportradiolive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.calteto.sportradiolive.Activities.EqualizerActivity;
import com.calteto.sportradiolive.Activities.HomeActivity;
import com.calteto.sportradiolive.Activities.SettingsActivity;
import com.calteto.sportradiolive.Utility.VerticalSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * The Config registers DeviceEqualizer, so every Equalizer built during the test is backed by it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerTest.DeviceEqualizer.class)
public class EqualizerTest {

    /**
     * A device's Equalizer: Robolectric's five bands, plus a range of -15 dB to +15 dB, band levels
     * of +10 dB, and one preset, "Normal". (Robolectric's own has a 0..0 range, no presets, and no
     * level for a band not yet set.)
     */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // Works on a duplicate so the caller's buffer keeps its own position and order;
            // getInt(0) reads the parameter id at an absolute offset in native order.
            ByteBuffer param = parameter.duplicate().order(ByteOrder.nativeOrder());
            switch (param.getInt(0)) {
                case 1: // PARAM_LEVEL_RANGE
                    return Optional.of(shorts((short) -1500, (short) 1500));
                case 2: // PARAM_BAND_LEVEL
                    return Optional.of(shorts((short) 1000));
                case 7: // PARAM_GET_NUM_OF_PRESETS
                    return Optional.of(shorts((short) 1));
                case 8: // PARAM_GET_PRESET_NAME
                    // The name ends with a NUL byte, which marks the end of the string in the
                    // returned bytes.
                    return Optional.of(ByteBuffer.wrap("Normal\0".getBytes()));
                default:
                    return super.getDefaultParameter(parameter);
            }
        }

        /**
         * Packs the values as consecutive native-order shorts, two bytes each, the way the range
         * and level replies are read back.
         */
        static ByteBuffer shorts(short... values) {
            ByteBuffer buffer = ByteBuffer.allocate(2 * values.length).order(ByteOrder.nativeOrder());
            for (short value : values) {
                buffer.putShort(value);
            }
            // Rewinding sets the position back to 0 so the reader starts at the first short; the
            // cast is needed because rewind is declared to return Buffer.
            return (ByteBuffer) buffer.rewind();
        }
    }

    @Test
    public void settingsOpensTheEqualizerWhoseBarsSetTheBandLevels() throws Exception {
        // Static app state is cleared before the home screen launches, so earlier tests cannot
        // affect it.
        AppHost.reset();
        HomeActivity home = AppHost.launchHome().get();
        ((ListView) home.findViewById(R.id.lv_drawer)).performItemClick(null, 3, 3);
        Intent settingsIntent = shadowOf(home).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        settings.findViewById(R.id.tv_equalizer).performClick();
        Intent equalizerIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(EqualizerActivity.class.getName(), equalizerIntent.getComponent().getClassName());
        EqualizerActivity screen = Robolectric.buildActivity(EqualizerActivity.class, equalizerIntent).setup().get();

        Field field = EqualizerActivity.class.getDeclaredField("mEqualizer");
        field.setAccessible(true);
        Equalizer equalizer = (Equalizer) field.get(screen);
        int[] labels = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5};
        for (short band = 0; band < 5; band++) {
            // getCenterFreq returns milliHertz, so each label must show the value divided by 1000,
            // which is Hz.
            assertEquals(String.valueOf(equalizer.getCenterFreq(band) / 1000),
                    ((TextView) screen.findViewById(labels[band])).getText().toString());
        }
        for (int bar : new int[]{R.id.bar_1, R.id.bar_2, R.id.bar_3, R.id.bar_4, R.id.bar_5}) {
            assertTrue(screen.findViewById(bar) instanceof VerticalSeekBar);
        }

        // The spinner applies the preset; band 4's +10 dB is neither clipped nor written back lower.
        shadowOf(Looper.getMainLooper()).idle();
        // With a -1500 minimum, a +1000 level appears as progress 1000 - (-1500) = 2500.
        assertEquals(2500, ((VerticalSeekBar) screen.findViewById(R.id.bar_5)).getProgress());
        // Reading band 4 back as 1000 shows that the preset step did not write a lower level.
        assertEquals(1000, equalizer.getBandLevel((short) 4));

        VerticalSeekBar bar3 = screen.findViewById(R.id.bar_3);
        // A positive height shows the bar has been laid out; otherwise VerticalSeekBar would
        // divide by its fallback of 1 and the position would mean nothing.
        assertTrue(bar3.getHeight() > 0);
        // A touch a quarter of the way down is three quarters of the way up, so VerticalSeekBar
        // sets 0.75 × max.
        bar3.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, bar3.getHeight() / 4f, 0));
        assertEquals(2250, bar3.getProgress());
        // 2250 implies a max of 3000, which is the -15 to +15 dB span; the band level is 2250 -
        // 1500 = 750.
        assertEquals(750, equalizer.getBandLevel((short) 2));
    }
}
