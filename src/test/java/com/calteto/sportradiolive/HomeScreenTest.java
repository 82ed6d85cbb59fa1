package com.calteto.sportradiolive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.calteto.sportradiolive.Activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void launcherStartsHomeWithToolbarDrawerAndGrid() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();

        assertEquals(home.getString(R.string.app_name), ((AppCompatActivity) home).getSupportActionBar().getTitle());
        ListView drawer = home.findViewById(R.id.lv_drawer);
        assertEquals(4, drawer.getAdapter().getCount());
        assertEquals("Following", drawer.getAdapter().getItem(0));
        assertEquals("Settings", drawer.getAdapter().getItem(3));
        assertNotNull(((RecyclerView) home.findViewById(R.id.recyclerview)).getLayoutManager());
    }
}
