/*
 * Shows a full-screen colour light: the user picks the background colour in a colour-picker dialog
 * and sets the system screen brightness with a seek bar. A single tap hides or shows the controls,
 * and each tap also tries to show an interstitial ad loaded in onCreate with the same request as
 * the banner. Touches reach the gesture detector through onTouchEvent, which calls back this
 * class's OnGestureListener methods; only onSingleTapUp acts on them. selectedColor outlives each
 * dialog, so the picker always reopens at the last colour chosen.
 */
package com.pt.itorch.led.camera.flash;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity implements GestureDetector.OnGestureListener{
    ImageView tapImage;
    TextView statusText;
    net.margaritov.preference.colorpicker.ColorPickerDialog colorPicker;
    private AdView adView ;
    Button pickColorButton;
    RelativeLayout rootLayout;
    InterstitialAd interstitialAd;
    private SeekBar brightnessBar;
    private GestureDetectorCompat gestureDetector;
    /**
     * Tap toggle: 1 means the controls are hidden, 0 means they are shown.
     */
    int tapCount=0;
    private void showInterstitial(){
        // Show the ad if it's ready
        if(interstitialAd.isLoaded()){
            interstitialAd.show();
        }

    }

    @Override
    public void onBackPressed() {
        // Back leaves at once, without the confirmation that Main2Activity asks for.
        super.onBackPressed();
    }
    /**
     * Starting colour for the picker; the background is not set from it until a colour is chosen,
     * and each chosen colour becomes the next dialog's start.
     */
    int selectedColor= Color.parseColor("#33b5e5");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        adView  = findViewById(R.id.adView);

        tapImage=findViewById(R.id.tap);
        statusText=findViewById(R.id.textView);
        // One request object serves both the banner and the interstitial.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("C08814DA08415DC30AACF0FE1DE40FBF").build();

        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {

            }

            @Override
            public void onAdFailedToLoad(int i)
            {

            }

            @Override
            public void onAdLeftApplication()
            {

                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened()
            {

            }

            @Override
            public void onAdLoaded()
            {

            }
        });

        adView.loadAd(adRequest);

        // Create the interstitial.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);

        // Set the AdListener.
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){

            }

            @Override
            public void onAdFailedToLoad(int i){

            }

            @Override
            public void onAdLeftApplication(){

            }

            @Override
            public void onAdOpened(){

            }

            @Override
            public void onAdLoaded(){

            }
        });
        // The detector calls back into this activity's OnGestureListener methods, and it sees only
        // the events that onTouchEvent passes to it.
        this.gestureDetector = new GestureDetectorCompat(this,this);

        brightnessBar=findViewById(R.id.seekBar1);
        pickColorButton=findViewById(R.id.button);
        rootLayout=findViewById(R.id.layout);
        pickColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is built on each click, seeded with the last colour chosen.
                colorPicker = new net.margaritov.preference.colorpicker.ColorPickerDialog(MainActivity.this, selectedColor);
                colorPicker.setAlphaSliderVisible (true);
                colorPicker.setHexValueEnabled (true);
                colorPicker.setTitle ("Choose Color");

                colorPicker.setOnColorChangedListener (new net.margaritov.preference.colorpicker.ColorPickerDialog.OnColorChangedListener () {

                    @Override
                    public void onColorChanged (int color) {
                        // With the alpha slider shown, the picked value carries alpha as well as
                        // RGB, and it is applied to the background unchanged.
                        selectedColor = color;

                        rootLayout.setBackgroundColor(selectedColor);
                    }
                });

                colorPicker.show ();

            } });
        int curBrightnessValue = 0;
        // 0 to 255 matches the range of SCREEN_BRIGHTNESS, so progress is written with no scaling;
        // a bar at 128 writes 128.
        brightnessBar.setMax(255);
        try {
            // If the setting is missing, the exception is logged and the bar starts at 0.
            curBrightnessValue = android.provider.Settings.System.getInt(
                    getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // The listener is attached only after this call, so seeding the bar from the current value
        // never writes it back or asks for permission.
        brightnessBar.setProgress(curBrightnessValue);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener (){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Writes on every step of a drag. Settings.System.putInt needs the WRITE_SETTINGS
                // permission, which the user can withhold: then the user is asked for it instead.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !android.provider.Settings.System.canWrite(MainActivity.this)) {
                    startActivity(new android.content.Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, android.net.Uri.parse("package:" + getPackageName())));
                    return;
                }
                android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @Override
    public void onDestroy()
    {
        if (adView != null)
        {
            adView.destroy();
        }
       super.onDestroy();
    }

    private String simpleName = MainActivity.class.getSimpleName();

    @Override
    public boolean onDown(MotionEvent e) {

        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * The first tap hides the four controls and leaves tapCount at 1; the second shows them and
     * resets it to 0, so taps alternate. Each tap first tries the interstitial, and returning true
     * marks the tap as handled.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        showInterstitial();
        tapCount++;
        if(tapCount<2){
            pickColorButton.setVisibility(View.GONE);
            brightnessBar.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            tapImage.setVisibility(View.GONE);
        }else{
            pickColorButton.setVisibility(View.VISIBLE);
            brightnessBar.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            tapImage.setVisibility(View.VISIBLE);
            tapCount=0;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch that reaches the activity goes to the detector first; the detector's result
        // is ignored, and the activity's default handling decides the return value.
        this.gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void onPause()
    {
        // The banner pauses before the activity and resumes after it, as in Main2Activity.
        if (adView != null)
        {
            adView.pause();
        }
        super.onPause();
    }
    @Override
    public void onResume()
    {
        super.onResume();
        if (adView != null)
        {
            adView.resume();
        }
    }

}
