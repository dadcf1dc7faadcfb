/*
 * Wraps AlertDialog.Builder so callers can build a themed dialog through one chained API on old
 * and new platform versions. On API 11 and newer the constructor picks a Holo light or dark theme
 * and builds the wrapped builder reflectively, falling back to the unthemed builder if that fails.
 * Every setter forwards to the wrapped builder and returns this. build creates the dialog without
 * showing it.
 */
package ru.valvonex.framework.view;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Constructor;

public class DialogBuilder {

    /**
     * Created once per DialogBuilder; all settings build up in it until build is called.
     */
    private final AlertDialog.Builder mAlertDialogBuilder;

    /**
     * Looks up the (Context, int) constructor by reflection so this class does not link against it
     * directly. Any failure, such as a missing constructor or an exception inside it, falls back
     * to the one-argument constructor and the default theme.
     */
    private static AlertDialog.Builder createAlertDialogBuilder(Context context, int themeResId) {
        AlertDialog.Builder builder;
        try {
            final Constructor<AlertDialog.Builder> constructor = AlertDialog.Builder.class
                    .getConstructor(Context.class, int.class);
            builder = constructor.newInstance(context, themeResId);
        } catch (final Exception ex) {
            builder = new AlertDialog.Builder(context);
        }
        return builder;
    }

    public DialogBuilder(Context context) {
        this(context, false);
    }

    public DialogBuilder(Context context, boolean holoDarkTheme) {
        // Themes exist only from API 11, so older versions always get the plain builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mAlertDialogBuilder = createAlertDialogBuilder(context,
                    holoDarkTheme ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT);
        } else {
            mAlertDialogBuilder = new AlertDialog.Builder(context);
        }
    }

    /**
     * Setters may be called in any order; a later call for the same part replaces the earlier one,
     * as in AlertDialog.Builder.
     */
    public DialogBuilder setView(final View view) {
        mAlertDialogBuilder.setView(view);
        return this;
    }

    public DialogBuilder setIcon(final Drawable icon) {
        mAlertDialogBuilder.setIcon(icon);
        return this;
    }

    public DialogBuilder setTitle(final String title) {
        mAlertDialogBuilder.setTitle(title);
        return this;
    }

    public DialogBuilder setTitle(final int titleId) {
        mAlertDialogBuilder.setTitle(titleId);
        return this;
    }

    public DialogBuilder setItems(final String[] strings, final DialogInterface.OnClickListener onClickListener) {
        mAlertDialogBuilder.setItems(strings, onClickListener);
        return this;
    }

    /**
     * value is the index checked at first; -1 checks nothing.
     */
    public DialogBuilder setSingleChoiceItems(final CharSequence[] strings, final int value, final DialogInterface.OnClickListener onClickListener) {
        mAlertDialogBuilder.setSingleChoiceItems(strings, value, onClickListener);
        return this;
    }

    public DialogBuilder setCancelable(final boolean cancelable) {
        mAlertDialogBuilder.setCancelable(cancelable);
        return this;
    }

    public DialogBuilder setMessage(final int messageId) {
        mAlertDialogBuilder.setMessage(messageId);
        return this;
    }

    public DialogBuilder setMessage(final String message) {
        mAlertDialogBuilder.setMessage(message);
        return this;
    }

    public DialogBuilder setNeutralButton(final int titleId, final DialogInterface.OnClickListener onClickListener) {
        mAlertDialogBuilder.setNeutralButton(titleId, onClickListener);
        return this;
    }

    public DialogBuilder setNeutralButton(final String title, final DialogInterface.OnClickListener onClickListener) {
        mAlertDialogBuilder.setNeutralButton(title, onClickListener);
        return this;
    }

    public DialogBuilder setPositiveButton(final int textid, final DialogInterface.OnClickListener onClickListener) {
        mAlertDialogBuilder.setPositiveButton(textid, onClickListener);
        return this;
    }

    public DialogBuilder setPositiveButton(final String text, final DialogInterface.OnClickListener onClickListener) {
        mAlertDialogBuilder.setPositiveButton(text, onClickListener);
        return this;
    }

    public DialogBuilder setNegativeButton(final int textid, final DialogInterface.OnClickListener onClickListener) {
        mAlertDialogBuilder.setNegativeButton(textid, onClickListener);
        return this;
    }

    public DialogBuilder setNegativeButton(final String text, final DialogInterface.OnClickListener onClickListener) {
        mAlertDialogBuilder.setNegativeButton(text, onClickListener);
        return this;
    }

    public DialogBuilder setOnCancelListener(final DialogInterface.OnCancelListener onCancelListener) {
        mAlertDialogBuilder.setOnCancelListener(onCancelListener);
        return this;
    }

    @TargetApi(17)
    public DialogBuilder setOnDismissListener(final DialogInterface.OnDismissListener onDismissListener) {
        // The builder's dismiss listener exists only from API 17. On older versions the call is
        // ignored and the listener is never attached, but the builder is still returned for
        // chaining.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mAlertDialogBuilder.setOnDismissListener(onDismissListener);
        }
        return this;
    }

    public Dialog build() {
        // Each call creates a new dialog from the current settings, and the caller must show it.
        return mAlertDialogBuilder.create();
    }
}
