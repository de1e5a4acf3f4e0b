// Stand-in for OTPView of the OTPView library (com.arvind.otpview). The real library is not
// served by Maven Central, so this small class keeps only the members this app calls.
package com.arvind.otpview;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

public class OTPView extends EditText {

    public OTPView(Context context) {
        super(context);
    }

    public OTPView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OTPView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // The typed code.
    public String getOTP() {
        return getText().toString();
    }

    // True when the whole code is typed: digits only, as many as android:maxLength allows
    // (any number of digits, at least one, when no max length is set).
    public boolean hasValidOTP() {
        String otp = getOTP();
        if (otp.isEmpty() || !TextUtils.isDigitsOnly(otp)) {
            return false;
        }
        for (InputFilter filter : getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                return otp.length() == ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        return true;
    }
}
