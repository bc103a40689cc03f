package com.galvidex.mango.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that takes the back key while the keyboard is up and tells its listener, instead of
 * letting the key only close the keyboard.
 */
public class BackStealerEditText extends EditText {

    public interface BackKeyStealedListener {
        void onBackKeyStealed();
    }

    private BackKeyStealedListener backKeyStealedListener;

    public BackStealerEditText(Context context) {
        super(context);
    }

    public BackStealerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackStealerEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnBackKeyStealedListener(BackKeyStealedListener listener) {
        backKeyStealedListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backKeyStealedListener != null) {
            backKeyStealedListener.onBackKeyStealed();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
