package com.dortavik.nativeChat.model;

import android.content.DialogInterface;

/**
 * A dialog's positive button: its text, and what a click on it does.
 */
public abstract class ChatDialogButton implements DialogInterface.OnClickListener {
    public final String mBtnText;

    protected ChatDialogButton(String btnText) {
        mBtnText = btnText;
    }
}
