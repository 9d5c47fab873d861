/*
 * Drives the camera flash as a torch through the legacy Camera API. onCreate opens the camera
 * once, only if the device reports a flash, and every handler then reuses the shared camera and
 * cameraParameters. The power button toggles a steady torch and plays a click sound. The blink
 * button and the seek bar start or stop a Runnable that reposts itself on the main-thread Handler
 * and flips the torch each period. onDestroy removes that loop before releasing the camera, the
 * colour button opens MainActivity, and back asks before finishing.
 */
package com.pt.itorch.led.camera.flash;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Main2Activity extends AppCompatActivity {


    /**
     * Back shows a Yes/No dialog; only Yes finishes the activity, and No just closes the dialog so
     * the torch state is kept.
     */
    @Override public void onBackPressed() {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.alert_dark_frame)
                .setTitle("iTorch - Led Camera Flashlight")
                .setMessage("Are you sure you want to close this app?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Main2Activity.this.finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }
    ImageButton colorButton;
    ImageButton powerButton;
    MediaPlayer mediaPlayer;
    private AdView adView;
    /**
     * Set only after the camera opens in onCreate. When the device reports no flash, or another app
     * holds the camera, camera and cameraParameters stay null.
     */
    boolean hasFlash = false;
    Camera camera;
    Camera.Parameters cameraParameters;
    ImageButton blinkButton;
    /**
     * Blink phase, read and flipped by every blink Runnable: 0 means its next run lights the
     * torch, 1 means it turns it off. Stopping a loop leaves it unchanged, so a loop stopped while
     * lit starts its next loop with an off step, and the first flash comes one period later.
     */
    int torchState=0;
    Runnable blinkRunnable;
    /**
     * Two-step toggle shared by the blink button and the seek bar: a press that raises it to 1
     * starts a loop, and one that raises it to 2 stops the loop and sets it back to 0. Because
     * both controls share it, acting on one while the other's loop runs stops that loop instead of
     * starting a new one.
     */
    int blinkCount=0;
    /**
     * Built while the activity is constructed on the main thread, so the blink Runnables run on
     * the UI thread one step at a time, interleaved with the click handlers that use the same
     * camera.
     */
    Handler handler=new Handler();
    SeekBar seekBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title and full-screen requests must come before setContentView, which fixes the
        // window's features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main2);
        blinkButton = findViewById(R.id.blink);
        adView=findViewById(R.id.adView);
        // The feature is checked before touching the camera, so a device without a flash never
        // calls Camera.open and hasFlash stays false.
        boolean isFlashAvailable = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (isFlashAvailable) {

            try {
                // Camera.open takes the first back-facing camera and throws a RuntimeException
                // when it cannot connect; hasFlash is set only after both calls succeed.
                camera = Camera.open();
                cameraParameters = camera.getParameters();
                hasFlash = true;
            } catch (RuntimeException e) {
                // Another app holds the camera: the screen acts as on a device without a flash.
            }
        }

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
        // The banner loads once here; onPause, onResume and onDestroy pass the activity lifecycle
        // on to it.
        adView.loadAd(adRequest);

        seekBar=findViewById(R.id.seekBar2);

        seekBar.setOnSeekBarChangeListener (new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Without an opened camera nothing happens, so the null camera fields are never
                // touched from the seek bar.
                if (!hasFlash) {
                    return;
                }
                // A drag counts as one change, made with its last value when it ends.
                if (fromUser && seekBar.isPressed()) {
                    return;
                }

                // Progress picks the blink period: 0 to 34 toggles every 500 ms, 35 to 66 every
                // 300 ms, 67 to 100 every 150 ms. The bounds overlap at 34 and 66, and the first
                // matching test wins, so 34 blinks at 500 ms and 66 at 300 ms. For example,
                // progress 50 fails the first test and passes the second, giving 300 ms on and 300
                // ms off, a 600 ms cycle.
                if( progress>=0&&progress<=34){
                    blinkCount++;
                    if(blinkCount<2) {

                        // A fresh Runnable is stored in blinkRunnable before it is posted, so a
                        // later removeCallbacks finds this one; the loop runs until that call.
                        blinkRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (torchState == 0) {
                                    cameraParameters.setFlashMode(cameraParameters.FLASH_MODE_TORCH);
                                    camera.setParameters(cameraParameters);
                                    // Preview is started together with torch mode, and the off
                                    // step stops it, so preview runs only while the torch is lit.
                                    camera.startPreview();
                                    torchState = 1;
                                } else if (torchState == 1) {
                                    cameraParameters.setFlashMode(cameraParameters.FLASH_MODE_OFF);
                                    camera.setParameters(cameraParameters);
                                    camera.stopPreview();
                                    torchState = 0;
                                }
                                // Reposts itself through the field rather than this, so the loop
                                // lives on until the Runnable held in blinkRunnable is removed.
                                handler.postDelayed(blinkRunnable, 500);
                            }
                        };
                        // Posted with no delay, so the first toggle runs on a later pass of the
                        // main looper rather than inside this listener.
                        handler.postDelayed(blinkRunnable, 0);
                    }else{
                        // A stop cancels the pending step, forces the torch off and shows the
                        // power button as off, so after any stop torchOn, its icon and blinkCount
                        // all read off.
                        handler.removeCallbacks(blinkRunnable);
                        cameraParameters.setFlashMode(cameraParameters.FLASH_MODE_OFF);
                        camera.setParameters(cameraParameters);
                        camera.stopPreview();
                        torchOn = false;
                        powerButton.setImageResource(R.drawable.off);
                        blinkCount=0;
                    }

                }
                else if(progress>=34 && progress<=66){
                    // Same start and stop steps as the first range, with a 300 ms step.
                    blinkCount++;
                    if(blinkCount<2) {

                        blinkRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (torchState == 0) {
                                    cameraParameters.setFlashMode(cameraParameters.FLASH_MODE_TORCH);
                                    camera.setParameters(cameraParameters);
                                    camera.startPreview();
                                    torchState = 1;
                                } else if (torchState == 1) {
                                    cameraParameters.setFlashMode(cameraParameters.FLASH_MODE_OFF);
                                    camera.setParameters(cameraParameters);
                                    camera.stopPreview();
                                    torchState = 0;
                                }
                                handler.postDelayed(blinkRunnable, 300);
                            }
                        };
                        handler.postDelayed(blinkRunnable, 0);
                    }else{
                        handler.removeCallbacks(blinkRunnable);
                        cameraParameters.setFlashMode(cameraParameters.FLASH_MODE_OFF);
                        camera.setParameters(cameraParameters);
                        camera.stopPreview();
                        torchOn = false;
                        powerButton.setImageResource(R.drawable.off);
                        blinkCount=0;
                    }

                }
                else if(progress>=66 && progress<=100){
                    // Same start and stop steps as the first range, with a 150 ms step.
                    blinkCount++;
                    if(blinkCount<2) {

                        blinkRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (torchState == 0) {
                                    cameraParameters.setFlashMode(cameraParameters.FLASH_MODE_TORCH);
                                    camera.setParameters(cameraParameters);
                                    camera.startPreview();
                                    torchState = 1;
                                } else if (torchState == 1) {
                                    cameraParameters.setFlashMode(cameraParameters.FLASH_MODE_OFF);
                                    camera.setParameters(cameraParameters);
                                    camera.stopPreview();
                                    torchState = 0;
                                }
                                handler.postDelayed(blinkRunnable, 150);
                            }
                        };
                        handler.postDelayed(blinkRunnable, 0);
                    }else{
                        handler.removeCallbacks(blinkRunnable);
                        cameraParameters.setFlashMode(cameraParameters.FLASH_MODE_OFF);
                        camera.setParameters(cameraParameters);
                        camera.stopPreview();
                        torchOn = false;
                        powerButton.setImageResource(R.drawable.off);
                        blinkCount=0;
                    }

                }

            }



            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reports the final position with fromUser false, which passes the drag check, so
                // a whole drag ends in exactly one start or stop.
                onProgressChanged(seekBar, seekBar.getProgress(), false);
            }
        });

        blinkButton = findViewById(R.id.blink);
        blinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an opened camera the blink button does nothing, and its icon is left as
                // it is.
                if (!hasFlash) {
                    return;
                }
                // The lit icon is set on every press; on a stop the else branch replaces it at
                // once with the unlit one.
                blinkButton.setImageResource(R.drawable.blinkon_1);
                blinkCount++;
                if(blinkCount<2) {

                    blinkRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (torchState == 0) {
                                cameraParameters.setFlashMode(cameraParameters.FLASH_MODE_TORCH);
                                camera.setParameters(cameraParameters);
                                camera.startPreview();
                                torchState = 1;
                            } else if (torchState == 1) {
                                cameraParameters.setFlashMode(cameraParameters.FLASH_MODE_OFF);
                                camera.setParameters(cameraParameters);
                                camera.stopPreview();
                                torchState = 0;
                            }
                            // The blink button's loop steps every 400 ms, so one on-off cycle
                            // lasts 800 ms.
                            handler.postDelayed(blinkRunnable, 400);
                        }
                    };
                    handler.postDelayed(blinkRunnable, 0);
                }else{
                    // A stop from this button restores its own icon; a stop made from the seek bar
                    // leaves this icon as it was.
                    blinkButton.setImageResource(R.drawable.blink_1);
                    handler.removeCallbacks(blinkRunnable);
                    cameraParameters.setFlashMode(cameraParameters.FLASH_MODE_OFF);
                    camera.setParameters(cameraParameters);
                    camera.stopPreview();
                    torchOn = false;
                    powerButton.setImageResource(R.drawable.off);
                    blinkCount=0;
                }
            }
        });
        powerButton = findViewById(R.id.imageButton);
        powerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a flash this handler shows an error, and the activity closes when it is
                // dismissed.
                if (hasFlash) {
                    // A new player is created on every press, after the last one is released.
                    // onDestroy releases the latest.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    // torchOn chooses both the sound and the target state, so each press plays the
                    // click that matches the change it makes.
                    if (!torchOn) {
                        mediaPlayer = MediaPlayer.create(Main2Activity.this, R.raw.light_switch_on);
                        mediaPlayer.start();


                        powerButton.setImageResource(R.drawable.on);
                        cameraParameters.setFlashMode(cameraParameters.FLASH_MODE_TORCH);
                        camera.setParameters(cameraParameters);
                        camera.startPreview();
                        // torchOn tracks the power button. Stopping a blink loop turns the torch
                        // off and resets it.
                        torchOn = true;
                    } else {
                        mediaPlayer = MediaPlayer.create(Main2Activity.this, R.raw.light_switch_off);
                        mediaPlayer.start();
                        powerButton.setImageResource(R.drawable.off);
                        cameraParameters.setFlashMode(cameraParameters.FLASH_MODE_OFF);
                        camera.setParameters(cameraParameters);
                        camera.stopPreview();
                        torchOn = false;
                    }
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(Main2Activity.this);
                    builder.setTitle("Error");
                    builder.setMessage("Flash is not available on this device");
                    builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Main2Activity.this.finish();
                        }
                    });
                    builder.create().show();
                }
            }
        });
        colorButton = findViewById(R.id.color1);
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the colour screen on top of this one; this activity is not finished, so
                // the camera stays open until onDestroy.
                Intent intent = new Intent(Main2Activity.this, MainActivity.class);
                startActivity(intent);
            }
        });
    }

    boolean torchOn = false;
    boolean isFlashOn = false;


    @Override
    public void onDestroy()
    {
        if (adView != null)
        {
            adView.destroy();
        }
        if(mediaPlayer!=null){
            mediaPlayer.release();
        }
        // stop the blink loop before the camera is released
        handler.removeCallbacks(blinkRunnable);
        if(camera!=null){
            // Releasing frees the camera for other apps; nulling the field means the guard skips
            // any later release.
            camera.release();
            camera=null;
        }
        super.onDestroy();
    }
    @Override
    public void onPause()
    {
        if (adView != null)
        {
            // The banner is paused before the activity pauses, and resumed only after the activity
            // has resumed.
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
