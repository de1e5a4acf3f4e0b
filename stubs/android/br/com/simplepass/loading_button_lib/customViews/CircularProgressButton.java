// Stand-in for CircularProgressButton of the loading-button-android library. The real library
// is not served by Maven Central, so this small class keeps only the members this app calls.
package br.com.simplepass.loading_button_lib.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CircularProgressButton extends Button {

    // The label shown before startAnimation(); null while the button is not busy.
    private CharSequence savedText;

    public CircularProgressButton(Context context) {
        super(context);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Shows the button as busy: disabled, its label replaced by an ellipsis.
    public void startAnimation() {
        if (savedText == null) {
            savedText = getText();
        }
        setEnabled(false);
        setText("\u2026");
    }

    // Brings the label back and enables the button again.
    public void revertAnimation() {
        if (savedText != null) {
            setText(savedText);
            savedText = null;
        }
        setEnabled(true);
    }

    public void stopAnimation() {
        revertAnimation();
    }
}
