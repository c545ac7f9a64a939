// Stand-in for the PasscodeView library (not served by any registry): a digit keypad that checks a passcode or sets one (entered twice).
package com.hanks.passcodeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PasscodeView extends LinearLayout {

    public interface PasscodeViewListener {
        void onFail();

        void onSuccess(String number);
    }

    private final TextView title, dots;
    private final StringBuilder input = new StringBuilder();
    private int length = 4, type = 1;
    private String localPasscode = "", first;
    private PasscodeViewListener listener;

    public PasscodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        title = new TextView(context);
        dots = new TextView(context);
        dots.setTextSize(24);
        addView(title);
        addView(dots);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "Del"};
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            Button key = new Button(context);
            key.setText(keys[i]);
            key.setVisibility(keys[i].isEmpty() ? INVISIBLE : VISIBLE);
            key.setOnClickListener(v -> press(((Button) v).getText().toString()));
            row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        show();
    }

    public PasscodeView setPasscodeLength(int length) {
        this.length = length;
        show();
        return this;
    }

    public PasscodeView setLocalPasscode(String localPasscode) {
        this.localPasscode = localPasscode;
        return this;
    }

    public PasscodeView setListener(PasscodeViewListener listener) {
        this.listener = listener;
        return this;
    }

    public PasscodeView setPasscodeType(int type) {
        this.type = type;
        return this;
    }

    private void press(String key) {
        if (key.equals("Del")) {
            if (input.length() > 0) input.setLength(input.length() - 1);
        } else if (input.length() < length) {
            input.append(key);
        }
        if (input.length() == length) done();
        show();
    }

    private void done() {
        String number = input.toString();
        input.setLength(0);
        if (type == 0 && first == null) {
            first = number;
            return;
        }
        boolean same = number.equals(type == 0 ? first : localPasscode);
        first = null;
        if (listener == null) return;
        if (same) listener.onSuccess(number);
        else listener.onFail();
    }

    private void show() {
        title.setText(first == null ? "Enter passcode" : "Confirm passcode");
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) s.append(i < input.length() ? '\u25CF' : '\u25CB');
        dots.setText(s);
    }
}
