/*
 * Each public check trims the field's text, tests one rule and passes the verdict to showResult,
 * which updates the layout's error and returns that same boolean. Callers get the verdict and the
 * on-screen error together.
 */
package com.welralor.gmapp.support;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.Patterns;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * Form checks in the way of ResultsFragment.validateField: the text is trimmed; on failure the
 * error is shown under the field and focus moves to it, on success the error is cleared and
 * disabled.
 */
public class InputValidator {

    /**
     * Used only by focusView: when it is an Activity, the soft keyboard is also forced visible.
     */
    private Context context;

    public InputValidator(Context context) {
        this.context = context;
    }

    public boolean validateNotEmpty(TextInputLayout layout, EditText field, String error) {
        String text = field.getText().toString().trim();
        // Whitespace-only input trims to "" and fails, since StringUtils.isEmpty counts spaces as
        // text.
        return showResult(!StringUtils.isEmpty(text), layout, field, error);
    }

    /**
     * Exactly 10 digits.
     */
    public boolean validatePhone(TextInputLayout layout, EditText field, String error) {
        String text = field.getText().toString().trim();
        // The whole trimmed text must match, so " 0123456789 " passes while "+123456789" or eleven
        // digits fail.
        return showResult(text.matches("\\d{10}"), layout, field, error);
    }

    public boolean validateEmail(TextInputLayout layout, EditText field, String error) {
        String text = field.getText().toString().trim();
        return showResult(Patterns.EMAIL_ADDRESS.matcher(text).matches(), layout, field, error);
    }

    /**
     * At least 6 characters.
     */
    public boolean validatePassword(TextInputLayout layout, EditText field, String error) {
        String text = field.getText().toString().trim();
        // The length counts the trimmed text, so "  abcde " has 5 characters and fails.
        return showResult(text.length() >= 6, layout, field, error);
    }

    private boolean showResult(boolean valid, TextInputLayout layout, EditText field, String error) {
        if (!valid) {
            layout.setErrorEnabled(true);
            layout.setError(error);
            focusView(field);
            return false;
        } else {
            layout.setError(null);
            layout.setErrorEnabled(false);
            return true;
        }
    }

    private void focusView(EditText field) {
        // requestFocus returns false when the field cannot take focus, and then the keyboard mode
        // is left alone.
        if (field.requestFocus() && context instanceof Activity) {
            ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
