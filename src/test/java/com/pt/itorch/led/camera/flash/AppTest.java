/*
 * Drives the flashlight app through Robolectric and covers the torch, the blink loop, the speed
 * bar, the closing dialogs, and the screen light with its colour picker and brightness bar. Every
 * test first declares a camera flash and a sound source provider, then starts the app from the
 * package's launch intent through launch(). Time moves only when a test idles the main looper, so
 * blink periods are checked to the millisecond. The flash state is read back from the camera's
 * parameters. The screen-light tests reach MainActivity only through the colour button's recorded
 * intent.
 */
package com.pt.itorch.led.camera.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The app's jobs, each run from the launcher as a user would. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Robolectric gives each test a fresh application, so the features, settings and app-ops modes
     * set through this context don't carry over to the next test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUpDevice() {
        // This must happen before launch(), because the activity settles hasFlash and the camera
        // as it starts. The no-flash test turns the feature off again before its own launch.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Gives every sound source a default MediaInfo. Robolectric's shadow player rejects a data
        // source it has no info for, so loading the switch sounds would fail without it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    private ActivityController<Main2Activity> launch() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails the test if the manifest's launcher is ever a different activity, so every test
        // really starts where a user would.
        assertEquals(Main2Activity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, like a real
        // launch.
        return Robolectric.buildActivity(Main2Activity.class, intent).setup();
    }

    @Test
    public void startOpensFullScreenFlashlightWithTheCamera() {
        Main2Activity activity = launch().get();
        Window window = activity.getWindow();
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        // FLAG_FULLSCREEN is one bit of the window's flags mask, so it is tested with a mask
        // rather than an equality check.
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(activity.hasFlash);
        assertNotNull(activity.camera);
        assertFalse(shadowOf(activity.camera).isReleased());
    }

    private static void idleFor(long millis) {
        // Advances the paused main looper's clock by millis and runs every task that falls due,
        // postDelayed ones included. With 0 it runs only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String flashMode(Main2Activity activity) {
        return activity.camera.getParameters().getFlashMode();
    }

    private static int imageOf(ImageView view) {
        // Compares images by the resource they were loaded from, not by their pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Runs the first toggle of a new blink loop, then checks that the next one comes after period ms. */
    private static void assertBlinksEvery(Main2Activity activity, long period) {
        // Runs the toggle that the click or bar change has just posted. For period 400 this means
        // no flip at 399 ms and a flip at exactly 400 ms.
        idleFor(0);
        String mode = flashMode(activity);
        idleFor(period - 1);
        assertEquals(mode, flashMode(activity));
        idleFor(1);
        assertFalse(mode.equals(flashMode(activity)));
    }

    /** The loop is stopped: the flash is off and no queued toggle turns it on again. */
    private static void assertStaysOff(Main2Activity activity) {
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(activity));
        // 1000 ms is longer than the slowest period tested (500 ms), so any toggle still queued
        // would have fired by now.
        idleFor(1000);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(activity));
    }

    @Test
    public void powerButtonTurnsTheTorchOnAndOffWithSounds() {
        Main2Activity activity = launch().get();
        ImageView power = activity.findViewById(R.id.imageButton);
        power.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
        assertEquals(R.drawable.on, imageOf(power));
        // Reads the player held in the field after this click, whose source must be the switch-on
        // sound.
        assertEquals(R.raw.light_switch_on, shadowOf(activity.mediaPlayer).getSourceResId());
        assertTrue(activity.mediaPlayer.isPlaying());
        power.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(activity));
        assertEquals(R.drawable.off, imageOf(power));
        assertEquals(R.raw.light_switch_off, shadowOf(activity.mediaPlayer).getSourceResId());
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void powerWithoutFlashShowsAnErrorWhoseOkClosesTheScreen() {
        // Overrides setUp's value before launch(), so the activity starts with no camera.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        Main2Activity activity = launch().get();
        assertNull(activity.camera);
        // Blinking has no flash to use either, and must not crash.
        activity.findViewById(R.id.blink).performClick();
        ((SeekBar) activity.findViewById(R.id.seekBar2)).setProgress(50);
        // Gives any toggle the blink click or bar might have queued time to run against the null
        // camera.
        idleFor(1000);
        activity.findViewById(R.id.imageButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        assertEquals("Flash is not available on this device", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button hands its work to a handler, so the looper must run before the
        // closing and finishing show.
        idleFor(0);
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blinkButtonFlipsTheTorchEvery400msUntilTappedAgain() {
        Main2Activity activity = launch().get();
        ImageView blink = activity.findViewById(R.id.blink);
        blink.performClick();
        assertEquals(R.drawable.blinkon_1, imageOf(blink));
        assertBlinksEvery(activity, 400);
        blink.performClick();
        assertEquals(R.drawable.blink_1, imageOf(blink));
        assertStaysOff(activity);
    }

    @Test
    public void barStartsBlinkingBySpeedRangeAndTheNextChangeStopsIt() {
        Main2Activity activity = launch().get();
        SeekBar bar = activity.findViewById(R.id.seekBar2);
        // Each pair is a bar progress and the blink period in ms it should give. 66 and 67 sit on
        // either side of the boundary between the 300 ms and 150 ms ranges. Each setProgress
        // starts a loop and the setProgress(0) after it stops that loop.
        long[][] speeds = {{34, 500}, {66, 300}, {67, 150}};
        for (long[] speed : speeds) {
            bar.setProgress((int) speed[0]);
            assertBlinksEvery(activity, speed[1]);
            bar.setProgress(0);
            assertStaysOff(activity);
        }
        // The bar and the blink button share one start/stop count.
        bar.setProgress(100);
        ImageView blink = activity.findViewById(R.id.blink);
        blink.performClick();
        assertEquals(R.drawable.blink_1, imageOf(blink));
        assertStaysOff(activity);
        // A drag is one change, with the value where it ends.
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.5f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.9f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, bar.getWidth() * 0.9f, y, 0));
        assertBlinksEvery(activity, 150);
    }

    @Test
    public void colorButtonOpensTheScreenLight() {
        Main2Activity activity = launch().get();
        activity.findViewById(R.id.color1).performClick();
        // Robolectric records the intent instead of starting the activity, so only its target
        // class is checked.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeClosingYesClosesNoStays() {
        Main2Activity activity = launch().get();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to close this app?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingStopsTheBlinkLoopAndReleasesPlayerAndCamera() {
        ActivityController<Main2Activity> controller = launch();
        Main2Activity activity = controller.get();
        activity.findViewById(R.id.imageButton).performClick();
        activity.findViewById(R.id.blink).performClick();
        idleFor(0);
        MediaPlayer player = activity.mediaPlayer;
        Camera camera = activity.camera;
        // Closes the activity in the order Android would: pause, then stop, then destroy.
        controller.pause().stop().destroy();
        // END is the state the shadow player reaches once it has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(shadowOf(camera).isReleased());
        // The mode is taken after release. An idle of 1000 ms must leave it unchanged, which
        // proves no blink toggle outlived the activity.
        String mode = camera.getParameters().getFlashMode();
        idleFor(1000);
        assertEquals(mode, camera.getParameters().getFlashMode());
    }

    /** Opens the screen light the way a user does: from the launcher, through its colour button. */
    private ActivityController<MainActivity> openScreenLight() {
        Main2Activity flashlight = launch().get();
        flashlight.findViewById(R.id.color1).performClick();
        // Builds MainActivity from the recorded intent, so anything the colour button put in it
        // arrives as on a real start.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(flashlight).getNextStartedActivity()).setup();
    }

    /** The first view of the type in the tree, depth first. */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test sits in the loop condition, so a leaf view ends the loop before any
        // cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void pickedColourFillsTheScreenAndSeedsTheNextPicker() {
        MainActivity activity = openScreenLight().get();
        View button = activity.findViewById(R.id.button);
        button.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        EditText hex = find(picker.getWindow().getDecorView(), EditText.class);
        // With nothing picked yet, the picker opens on this default. ColorPickerDialog writes it
        // as #AARRGGBB through "#%08X".
        assertEquals("#FF33B5E5", hex.getText().toString());
        hex.setText("#FF204080");
        // The done action runs the picker's editor listener, which moves the bars to the typed
        // colour.
        hex.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The picker's only Button is its OK button.
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        assertFalse(picker.isShowing());
        // 0xFF204080 is a negative int literal, which matches the int that ColorDrawable.getColor
        // returns.
        assertEquals(0xFF204080, ((ColorDrawable) activity.findViewById(R.id.layout).getBackground()).getColor());
        button.performClick();
        View reopened = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The reopened picker starts from the last colour picked, not from the default.
        assertEquals("#FF204080", find(reopened, EditText.class).getText().toString());
    }

    @Test
    public void brightnessBarStartsAtTheSystemValueAndWritesIt() throws Exception {
        // Written before the screen light opens, so the bar can take it as its starting value.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        MainActivity activity = openScreenLight().get();
        SeekBar bar = activity.findViewById(R.id.seekBar1);
        assertEquals(120, bar.getProgress());
        bar.setProgress(200);
        assertEquals(200, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // Once the user withholds the right to write settings, the bar asks for it instead.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ERRORED);
        // With the right withheld, this change must leave the setting at 200 and instead start the
        // system screen for granting write access.
        bar.setProgress(60);
        assertEquals(200, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    private static void tap(MainActivity activity) {
        long now = SystemClock.uptimeMillis();
        // The touch is dispatched to the activity itself at (5,5), with the up 50 ms after the
        // down, like a short tap anywhere on the screen.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void tapHidesTheControlsAndTheNextTapShowsThem() {
        MainActivity activity = openScreenLight().get();
        // All four controls hide and show together.
        int[] controls = {R.id.button, R.id.seekBar1, R.id.textView, R.id.tap};
        tap(activity);
        for (int id : controls) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        tap(activity);
        for (int id : controls) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }
}
