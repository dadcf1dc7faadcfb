package ru.valvonex.framework.view;

import android.content.Context;
import android.content.DialogInterface;

import ru.valvonex.framework.R;

/**
 * ProgressDialog whose default constructor applies the app's light dialog style instead of the
 * platform default.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public ProgressDialog(Context context) {
        super(context, R.style.AppThemeDialogLight);
    }

    /**
     * Creates and displays a progress dialog with the given theme.
     *
     * @param theme The theme of the ProgressDialog.
     * @param context The Context
     *      with which to associate the ProgressDialog.
     * @param title Text to display in the ProgressDialog's title (optional).
     * @param message Text to display in the body of the ProgressDialog.
     */
    public static ProgressDialog show(int theme, Context context, CharSequence title,
                                      CharSequence message) {
        return show(theme, context, title, message, false);
    }

    /**
     * Defaults to a determinate, non-cancelable dialog with no cancel listener.
     */
    public static ProgressDialog show(int theme, Context context, CharSequence title,
                                      CharSequence message, boolean indeterminate) {
        return show(theme, context, title, message, indeterminate, false, null);
    }

    public static ProgressDialog show(int theme, Context context, CharSequence title,
                                      CharSequence message, boolean indeterminate, boolean cancelable) {
        return show(theme, context, title, message, indeterminate, cancelable, null);
    }

    /**
     * Every overload ends here; the dialog is already shown on return, so this must run on the UI
     * thread with a context able to host windows.
     */
    public static ProgressDialog show(int theme, Context context, CharSequence title,
                                      CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(context, theme);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

}
