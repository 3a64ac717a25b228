package com.global.sdk.ui.dialog;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the SDK dialogs that are showing (BaseDialog adds itself on show and removes itself on
 * dismiss), so finishAllDialog can close every one of them, e.g. after a payment moved on.
 */
public class DialogStackManager {
    private static DialogStackManager mInstance;
    private final List<Dialog> mDialogs = new ArrayList<>();

    private DialogStackManager() {
    }

    public static synchronized DialogStackManager getInstance() {
        if (mInstance == null) {
            mInstance = new DialogStackManager();
        }
        return mInstance;
    }

    public synchronized void addDialog(Dialog dialog) {
        // A dialog shown twice is kept only once, so one dismiss fully removes it.
        if (!mDialogs.contains(dialog)) {
            mDialogs.add(dialog);
        }
    }

    public synchronized void removeDialog(Dialog dialog) {
        mDialogs.remove(dialog);
    }

    /**
     * Dismisses the dialogs newest first; each dismiss removes it from the stack.
     */
    public void finishAllDialog() {
        List<Dialog> dialogs;
        // The list is copied and cleared under the lock, and the dialogs are dismissed outside it.
        // Each dismiss calls removeDialog, which would otherwise change the list while it is being
        // walked.
        synchronized (this) {
            dialogs = new ArrayList<>(mDialogs);
            mDialogs.clear();
        }
        // The last dialog added closes first, so the top dialog goes before the ones under it.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
