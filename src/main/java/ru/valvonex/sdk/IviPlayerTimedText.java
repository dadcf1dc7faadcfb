/*
 * Immutable description of a timed-text track: a language code, a language name and a description,
 * each of which may be null. NONE is a shared value whose code is null and whose name and
 * description are the localized none string. toString returns the language name, so the track
 * label is what a list or adapter displays.
 */
package ru.valvonex.sdk;

import android.support.annotation.Nullable;

import com.zendevia.asyncmvp.core.Presenter;

public final class IviPlayerTimedText {

    public static final IviPlayerTimedText NONE;


    static {
        // This runs when the class loads, so the Presenter must already have an application
        // context before anything touches this class.
        final String none = Presenter.getInst().getApplicationContext().getString(R.string.none_value);
        NONE = new IviPlayerTimedText(null, none, none);
    }

    @Nullable
    public final String LangCode;

    @Nullable
    public final String Lang;
    @Nullable
    public final String Description;

    IviPlayerTimedText(@Nullable String langCode, @Nullable String lang, @Nullable String description) {
        LangCode = langCode;
        Lang = lang;
        Description = description;
    }

    @Override
    public String toString() {
        // May be null for tracks created without a language name.
        return Lang;
    }
}
