package com.calteto.sportradiolive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.audiofx.Equalizer;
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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerTest.DeviceEqualizer.class)
public class EqualizerTest {

    /**
     * Robolectric's Equalizer offers five bands, no presets, a 0..0 level range and centre
     * frequencies of 0, but no level for a band not yet set: its getBandLevel then fails. A device
     * reports a flat band (0 mB) there, and so does this.
     */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        private static final int PARAM_BAND_LEVEL = 2;

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            if (parameter.remaining() == 8 && parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0) == PARAM_BAND_LEVEL) {
                return Optional.of(ByteBuffer.wrap(new byte[2]));
            }
            return super.getDefaultParameter(parameter);
        }
    }

    @Test
    public void settingsOpensTheEqualizerWhoseBarsSetTheBandLevels() throws Exception {
        AppHost.reset();
        HomeActivity home = AppHost.launchHome().get();
        ((ListView) home.findViewById(R.id.lv_drawer)).performItemClick(null, 3, 3);
        Intent settingsIntent = shadowOf(home).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        settings.findViewById(R.id.tv_equalizer).performClick();
        Intent equalizerIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(EqualizerActivity.class.getName(), equalizerIntent.getComponent().getClassName());
        EqualizerActivity screen = Robolectric.buildActivity(EqualizerActivity.class, equalizerIntent).setup().get();

        Field field = EqualizerActivity.class.getDeclaredField("mEquaLizer");
        field.setAccessible(true);
        Equalizer equalizer = (Equalizer) field.get(screen);
        int[] labels = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5};
        for (short band = 0; band < 5; band++) {
            assertEquals(String.valueOf(equalizer.getCenterFreq(band) / 1000),
                    ((TextView) screen.findViewById(labels[band])).getText().toString());
        }
        for (int bar : new int[]{R.id.bar_1, R.id.bar_2, R.id.bar_3, R.id.bar_4, R.id.bar_5}) {
            assertTrue(screen.findViewById(bar) instanceof VerticalSeekBar);
        }

        VerticalSeekBar bar3 = screen.findViewById(R.id.bar_3);
        assertTrue(bar3.getHeight() > 0);
        bar3.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, bar3.getHeight() / 4f, 0));
        assertEquals(75, bar3.getProgress());
        assertEquals(75 + equalizer.getBandLevelRange()[0], equalizer.getBandLevel((short) 2));
    }
}
