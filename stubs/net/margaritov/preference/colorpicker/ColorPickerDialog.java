/*
 * Replacement for a third-party colour picker that no registry serves: a small working dialog with
 * only the members this app calls. A preview, an alpha bar (shown by setAlphaSliderVisible), red,
 * green and blue bars, a hex field (shown by setHexValueEnabled) whose done key moves the bars to
 * the colour typed there, and an OK button that hands the colour to the listener and closes the
 * dialog.
 */
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /** Alpha, red, green and blue, each 0–255. */
    private final SeekBar[] bars = new SeekBar[4];
    private final View preview;
    private final EditText hexField;
    private OnColorChangedListener listener;

    /**
     * The library's dialog picks from a saturation-value square with hue and alpha strips and
     * confirms when its new-colour panel is tapped. This one offers alpha, red, green and blue
     * bars and an OK button, and the hex field's done key only moves the bars.
     */
    public ColorPickerDialog(Context context, int color) {
        // A framework dialog theme: the app's AppCompat theme has no window title, and the title
        // that the caller sets is to show.
        super(context, android.R.style.Theme_DeviceDefault_Dialog);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        preview = new View(context);
        column.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, 120);
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            column.addView(bars[i]);
        }
        bars[0].setVisibility(View.GONE);
        hexField = new EditText(context);
        hexField.setSingleLine();
        hexField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        hexField.setVisibility(View.GONE);
        hexField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    setColor(Color.parseColor(v.getText().toString().trim()));
                } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                    // Not a colour: the bars stay where they are.
                }
                return false;
            }
        });
        column.addView(hexField);
        Button ok = new Button(context);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onColorChanged(getColor());
                }
                dismiss();
            }
        });
        column.addView(ok);
        setContentView(column);
        for (SeekBar bar : bars) {
            bar.setOnSeekBarChangeListener(this);
        }
        setColor(color);
        showColor();
    }

    /** Shows or hides the alpha bar. */
    public void setAlphaSliderVisible(boolean visible) {
        bars[0].setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides the hex field. */
    public void setHexValueEnabled(boolean enabled) {
        hexField.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    private void setColor(int color) {
        bars[0].setProgress(Color.alpha(color));
        bars[1].setProgress(Color.red(color));
        bars[2].setProgress(Color.green(color));
        bars[3].setProgress(Color.blue(color));
    }

    private int getColor() {
        return Color.argb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress(),
                bars[3].getProgress());
    }

    private void showColor() {
        preview.setBackgroundColor(getColor());
        hexField.setText(String.format("#%08X", getColor()));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        showColor();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
