/*
 * Drives a global audio equalizer from five vertical sliders and a preset picker. onCreate
 * inflates the layout, creates and enables an Equalizer, then SetUpEqualizerandUI binds the
 * toolbar and views. It caches the band level range and band count, and calls SetSeekBarss before
 * SetSpinner. Each slider's progress is its band level shifted up by the range's lower bound, and
 * each slider listener shifts it back and writes it to the equalizer. Choosing a preset applies it
 * and moves the sliders to the new levels, and onDestroy releases the equalizer. SetSeekBars
 * builds one row per band in code rather than using the layout's five bars.
 */
package com.calteto.sportradiolive.Activities;

import android.graphics.Color;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.calteto.sportradiolive.R;
import com.calteto.sportradiolive.Utility.VerticalSeekBar;

import java.util.ArrayList;
import java.util.List;

public class EqualizerActivity extends AppCompatActivity {
    Equalizer mEqualizer;
    RelativeLayout mLinearLayout;
    Toolbar toolbar;
    Spinner spinner;
    /**
     * Band level bounds in millibels from getBandLevelRange, cached once in SetUpEqualizerandUI.
     * Every slider's max is their difference and every progress is offset by the lower one, so a
     * range of -1500 to 1500 gives a max of 3000.
     */
    short lower_frequency_band_level = 0;
    short higher_frequency_band_level = 0;
    /**
     * Band count reported by the equalizer; it bounds the loop in SetSeekBars, while the
     * layout-based sliders are fixed at five.
     */
    short number_frequency_bands = 0;
    TextView tv_1,tv_2,tv_3,tv_4,tv_5;
    VerticalSeekBar bar_1,bar_2,bar_3,bar_4,bar_5;
    String[] preset_array = {"Normal", "Classical", "Dance", "Flat", "Heavy Metal", "Hip Hop", "Jazz", "Pop"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated first, because both the equalizer setup and LoadAd look up
        // views in it.
        setContentView(R.layout.backup);
        SetUpEquilizer();
        LoadAd();

    }

    public void SetUpEquilizer()
    {
        // Priority 0 on audio session 0 attaches the effect to the output mix rather than to one
        // player's session. The effect starts disabled, so setEnabled is needed before band
        // changes are heard.
        mEqualizer=new Equalizer(0,0);
        mEqualizer.setEnabled(true);
        SetUpEqualizerandUI();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the native effect; mEqualizer must not be touched after this, and it is created
        // only in onCreate, so a recreated activity makes a new one.
        mEqualizer.release();
    }

    public void SetUpEqualizerandUI()
    {
        //set layout
        mLinearLayout=findViewById(R.id.LinearLayoutEqual);

        //toolbar setup
        toolbar=findViewById(R.id.toolbar);
        // The toolbar becomes the action bar first so that the title set on the next line lands on
        // it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Equalizer");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow behaves like the system back key and closes this screen.
                onBackPressed();
            }
        });

        spinner=findViewById(R.id.spinner);

        // Count and range are read here, before SetSeekBarss and the spinner listener, because
        // both compute max and progress from them.
        number_frequency_bands=mEqualizer.getNumberOfBands();
        lower_frequency_band_level=mEqualizer.getBandLevelRange()[0];
        higher_frequency_band_level=mEqualizer.getBandLevelRange()[1];

        tv_1= findViewById(R.id.tv_1);
        tv_2= findViewById(R.id.tv_2);
        tv_3= findViewById(R.id.tv_3);
        tv_4= findViewById(R.id.tv_4);
        tv_5= findViewById(R.id.tv_5);

        bar_1= findViewById(R.id.bar_1);
        bar_2= findViewById(R.id.bar_2);
        bar_3= findViewById(R.id.bar_3);
        bar_4= findViewById(R.id.bar_4);
        bar_5= findViewById(R.id.bar_5);


        // The bars must be found and set before SetSpinner, whose listener writes to all five.
        SetSeekBarss();
        SetSpinner();
    }
    public void LoadAd()
    {
        // Initializes ads with a string resource value, then requests a banner into the layout's
        // AdView; this needs setContentView to have run.
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.banner_ad_unit_id));
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    public void SetSpinner() {
        List<String> preset_list = new ArrayList<String>();
        // Names are added in preset index order, so a spinner position equals the preset number
        // later passed to usePreset. With no presets the list is empty and nothing can be chosen.
        for(short i=0;i<mEqualizer.getNumberOfPresets();i++)
        {
            preset_list.add(mEqualizer.getPresetName(i));
        }
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, preset_list);
        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Applies the preset to every band at once; the bars are then synced from
                // getBandLevel, not from the preset's stored settings.
                mEqualizer.usePreset((short)position);
                // Progress is the band level minus the lower bound, over the whole range; with
                // -1500 to 1500 and level 300, max is 3000 and progress is 1800. These listeners
                // ignore isFromUser, so each setProgress below also calls setBandLevel and writes
                // the preset level back.
                short lowerEqualizerBandLevel = mEqualizer.getBandLevelRange()[0];

                bar_1.setMax(higher_frequency_band_level - lower_frequency_band_level);
                bar_1.setProgress(mEqualizer.getBandLevel((short) 0) - lowerEqualizerBandLevel);
                bar_1.updateThumb();
                bar_2.setMax(higher_frequency_band_level - lower_frequency_band_level);
                bar_2.setProgress(mEqualizer.getBandLevel((short) 1) - lowerEqualizerBandLevel);
                bar_2.updateThumb();
                bar_3.setMax(higher_frequency_band_level - lower_frequency_band_level);
                bar_3.setProgress(mEqualizer.getBandLevel((short) 2) - lowerEqualizerBandLevel);
                bar_3.updateThumb();
                bar_4.setMax(higher_frequency_band_level - lower_frequency_band_level);
                bar_4.setProgress(mEqualizer.getBandLevel((short) 3) - lowerEqualizerBandLevel);
                bar_4.updateThumb();
                bar_5.setMax(higher_frequency_band_level - lower_frequency_band_level);
                bar_5.setProgress(mEqualizer.getBandLevel((short) 4) - lowerEqualizerBandLevel);
                bar_5.updateThumb();
                // Logs each bar's resulting progress after the sync.
                Log.d("bar_progress_1",""+bar_1.getProgress());
                Log.d("bar_progress_2",""+bar_2.getProgress());
                Log.d("bar_progress_3",""+bar_3.getProgress());
                Log.d("bar_progress_4",""+bar_4.getProgress());
                Log.d("bar_progress_5",""+bar_5.getProgress());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Labels five bands and sets their starting progress, each band's level minus the lower bound
     * over the whole range. This assumes the equalizer reports at least five bands, indices 0 to 4.
     */
    public void SetSeekBarss()
    {
        // getCenterFreq is in milliHertz, so dividing by 1000 gives whole Hz; 60000 shows as 60,
        // with any fraction dropped.
        tv_1.setText((mEqualizer.getCenterFreq((short)0)/1000)+"");
        // Progress is set here before any listener is attached, so these starting values are read
        // from the equalizer without being written back to it.
        bar_1.setMax(higher_frequency_band_level - lower_frequency_band_level);
        bar_1.setProgress(mEqualizer.getBandLevel((short)0) - lower_frequency_band_level);

        tv_2.setText((mEqualizer.getCenterFreq((short)1)/1000)+"");
        bar_2.setMax(higher_frequency_band_level - lower_frequency_band_level);
        bar_2.setProgress(mEqualizer.getBandLevel((short)1) - lower_frequency_band_level);

        tv_3.setText((mEqualizer.getCenterFreq((short)2)/1000)+"");
        bar_3.setMax(higher_frequency_band_level - lower_frequency_band_level);
        bar_3.setProgress(mEqualizer.getBandLevel((short)2) - lower_frequency_band_level);

        tv_4.setText((mEqualizer.getCenterFreq((short)3)/1000)+"");
        bar_4.setMax(higher_frequency_band_level - lower_frequency_band_level);
        bar_4.setProgress(mEqualizer.getBandLevel((short)3) - lower_frequency_band_level);

        tv_5.setText((mEqualizer.getCenterFreq((short)4)/1000)+"");
        bar_5.setMax(higher_frequency_band_level - lower_frequency_band_level);
        bar_5.setProgress(mEqualizer.getBandLevel((short)4) - lower_frequency_band_level);


        // Turns progress back into a level: with a lower bound of -1500, progress 1800 sets band 0
        // to 300 mB. The short cast holds because the sum stays within the reported range.
        bar_1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
                mEqualizer.setBandLevel((short)0,(short)(progress+lower_frequency_band_level));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same mapping for band 1; each listener hard-codes the band index that matches its bar.
        bar_2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
                mEqualizer.setBandLevel((short)1,(short)(progress+lower_frequency_band_level));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        bar_3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
                mEqualizer.setBandLevel((short)2,(short)(progress+lower_frequency_band_level));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        bar_4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
                mEqualizer.setBandLevel((short)3,(short)(progress+lower_frequency_band_level));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Band 4 is the last one handled here; if the equalizer reports more bands, they get no
        // slider on this screen.
        bar_5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
                mEqualizer.setBandLevel((short)4,(short)(progress+lower_frequency_band_level));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Builds one labelled row per reported band. A centre frequency label goes straight into
     * mLinearLayout, followed by a row holding min dB text, a weighted SeekBar and max dB text.
     */
    public void SetSeekBars()
    {


        for (short i = 0; i < number_frequency_bands; i++) {

            TextView freqTextView = new TextView(this);
            freqTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            freqTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            freqTextView.setText((mEqualizer.getCenterFreq(i) / 1000) + " Hz");
            mLinearLayout.addView(freqTextView);

            //EqualizerBar
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);

            //MinDB
            TextView minDbTextView = new TextView(this);
            minDbTextView.setLayoutParams(new

                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Millibels divided by 100 give dB with integer division, so -1500 shows as -15dB.
            minDbTextView.setText((lower_frequency_band_level / 100) + "dB");

            //MaxDB
            TextView maxDbTextView = new TextView(this);
            maxDbTextView.setLayoutParams(new ViewGroup.

                    LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            maxDbTextView.setText((higher_frequency_band_level / 100) + "dB");

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Weight 1 lets the bar take the width left between the two dB labels.
            layoutParams.weight = 1.0f;

            SeekBar bar = new SeekBar(this);
            // The band index doubles as the bar's view id.
            bar.setId(i);
            bar.setBackgroundColor(getResources().getColor(R.color.md_orange_A400));
            bar.setLayoutParams(layoutParams);
            bar.setMax(higher_frequency_band_level - lower_frequency_band_level);
            bar.setProgress(mEqualizer.getBandLevel(i) - lower_frequency_band_level);

            // A final copy of the loop index lets the anonymous listener capture the band it
            // belongs to.
            final short equalizerBandIndex = i;
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mEqualizer.setBandLevel(equalizerBandIndex, (short) (progress + lower_frequency_band_level));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            row.addView(minDbTextView);
            row.addView(bar);
            row.addView(maxDbTextView);

            mLinearLayout.addView(row);
        }


    }


}
