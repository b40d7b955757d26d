package com.zenrazo.Utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lets a number through only with at most the given digits before and after the decimal point,
 * e.g. (3, 2) accepts "180.55" and rejects "1800" or "18.555".
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final Pattern mPattern;

    public DecimalDigitsInputFilter(int digitsBeforeDot, int digitsAfterDot) {
        mPattern = Pattern.compile("[0-9]{0," + digitsBeforeDot + "}(\\.[0-9]{0," + digitsAfterDot + "})?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        Matcher matcher = mPattern.matcher(result);
        // An empty string keeps the edit out; null takes it as typed.
        return matcher.matches() ? null : "";
    }
}
