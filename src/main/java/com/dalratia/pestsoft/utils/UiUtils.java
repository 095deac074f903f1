/*
 * Shared UI helpers for coloured snackbars, a dismissable info dialog, tinting of a text view's
 * compound drawables, an input filter that allows only a fixed character set, and theme handling.
 * setTheme stores a theme index and the matching colour resource ids through PrefUtils. getThemeId
 * and getThemeNoActionBarId read that index back and turn it into a style resource, so setTheme
 * must run before the getters can reflect a new choice.
 */
package com.dalratia.pestsoft.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.R;

public class UiUtils {

    /**
     * Small theme indexes written by setTheme; the getters map them to style resources and fall
     * back to the blue style for any value that is neither an index nor a known style id.
     */
    public static final int BLUE_THEME = 0;
    public static final int BLACK_THEME = 1;
    public static final int GREY_THEME = 2;
    public static final int LIGHT_THEME = 3;

    /**
     * Turns each literal backslash-n pair into a real newline. The regex matches a backslash
     * followed by n, and in the replacement the backslash escapes the newline so that it is
     * inserted as is.
     */
    public static String replaceLineBreak(String s) {
        return s.replaceAll("\\\\n", "\\\n");
    }

    /**
     * Shows an error that stays until the user taps OK, with red action and message text, and lets
     * the message wrap to as many as five lines.
     */
    public static void showErrorSnackbar(View view, String message) {
        final Snackbar snackBar;
        snackBar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
        snackBar.setAction(R.string.OK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackBar.dismiss();
            }
        });

        snackBar.setActionTextColor(Color.RED);
        // The message TextView is reached through the design library's snackbar_text id so that
        // its colour and line limit can be changed before the snackbar is shown.
        TextView textView = (TextView) snackBar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.RED);
        textView.setMaxLines(5);
        snackBar.show();
    }

    /**
     * Shows a green message that disappears by itself after the long duration and has no action
     * button.
     */
    public static void showSuccessSnackbar(View view, String message) {
        final Snackbar snackBar;
        snackBar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        TextView textView = (TextView) snackBar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.GREEN);
        snackBar.show();
    }

    public static void showInfoDialog(Context context, String titleText, String messageText) {
        // Applies the same backslash-n to newline conversion as replaceLineBreak, so escaped
        // breaks in the message show as line breaks; a null message throws here before the dialog
        // is built.
        messageText = messageText.replaceAll("\\\\n", "\\\n");
        new MaterialDialog.Builder(context)
                .title(titleText)
                .content(messageText)
                .positiveText(R.string.OK)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Tints every non-null compound drawable with the colour resource colorId. SRC_IN keeps each
     * drawable's shape and replaces its colours. A null text view or context turns the call into a
     * no-op.
     */
    public static void setTextViewDrawableColor(TextView textView, int colorId, Context context) {

        if (textView != null) {
            for (Drawable drawable : textView.getCompoundDrawables()) {
                if (drawable != null) {
                    if (context != null) {
                        drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, colorId), PorterDuff.Mode.SRC_IN));
                    }
                }
            }
        }
    }

    /**
     * Returns a filter that accepts only characters contained in the R.string.digits resource and
     * reports the first rejected character as an error on the given layout.
     */
    public static InputFilter getInputFilter(final Context context, final TextInputLayout textInputLayout) {
        return new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only the inserted range source[start, end) is checked; dest and the replaced
                // range are ignored, so text already in the field is never checked again.
                for (int i = start; i < end; i++) {
                    if (!context.getString(R.string.digits).contains("" + source.charAt(i))) {
                        textInputLayout.setErrorEnabled(true);
                        textInputLayout.setError(context.getString(R.string.ZeichenNichtErlaubt, source.charAt(i)));
                        // Keeps the inserted characters before the first bad one and drops it and
                        // everything after it. If digits holds only the ten numerals, pasting
                        // "12a3" leaves "12" and shows the error naming 'a'.
                        return source.subSequence(start, i);
                    }
                }
                // Returning null tells the framework to accept the input unchanged. A fully valid
                // insertion, including a deletion whose source is empty, clears the error.
                textInputLayout.setErrorEnabled(false);
                return null;
            }
        };
    }

    /**
     * The saved value may hold either of two forms. A style resource id passes through the checks
     * below unchanged, and an index from setTheme is mapped by the switch. Any other value falls
     * back to BlueTheme; for example, a stored 2 yields R.style.GreyTheme.
     */
    public static int getThemeId() {
        int themeId = PrefUtils.getThemeId();

        // the stored value may also be a style resource id
        if (themeId == R.style.BlackTheme) {
            return R.style.BlackTheme;
        }
        if (themeId == R.style.BlueTheme) {
            return R.style.BlueTheme;
        }
        if (themeId == R.style.GreyTheme) {
            return R.style.GreyTheme;
        }
        if (themeId == R.style.LightTheme) {
            return R.style.LightTheme;
        }

        // The style-id checks run first, so only values that are not one of the four styles reach
        // this index mapping.
        switch (themeId) {
            case BLUE_THEME:
                return R.style.BlueTheme;
            case BLACK_THEME:
                return R.style.BlackTheme;
            case GREY_THEME:
                return R.style.GreyTheme;
            case LIGHT_THEME:
                return R.style.LightTheme;
            default:
                return R.style.BlueTheme;
        }
    }

    /**
     * Resolves the no-action-bar preference the same way getThemeId resolves the theme preference,
     * mapping to the _NoActionBar styles with BlueTheme_NoActionBar as the fallback.
     */
    public static int getThemeNoActionBarId() {
        int themeNoActionBarId = PrefUtils.getThemeNoActionBarId();

        // the stored value may also be a style resource id
        if (themeNoActionBarId == R.style.BlackTheme_NoActionBar) {
            return R.style.BlackTheme_NoActionBar;
        }
        if (themeNoActionBarId == R.style.BlueTheme_NoActionBar) {
            return R.style.BlueTheme_NoActionBar;
        }
        if (themeNoActionBarId == R.style.GreyTheme_NoActionBar) {
            return R.style.GreyTheme_NoActionBar;
        }
        if (themeNoActionBarId == R.style.LightTheme_NoActionBar) {
            return R.style.LightTheme_NoActionBar;
        }

        switch (themeNoActionBarId) {
            case BLUE_THEME:
                return R.style.BlueTheme_NoActionBar;
            case BLACK_THEME:
                return R.style.BlackTheme_NoActionBar;
            case GREY_THEME:
                return R.style.GreyTheme_NoActionBar;
            case LIGHT_THEME:
                return R.style.LightTheme_NoActionBar;
            default:
                return R.style.BlueTheme_NoActionBar;
        }
    }

    /**
     * Persists a theme choice. Both theme preferences receive the index itself, not a style id,
     * and the colour preferences receive colour resource ids for that theme. For example,
     * setTheme(GREY_THEME) stores 2, which getThemeId later turns into R.style.GreyTheme.
     */
    public static void setTheme(int themeId) {
        switch (themeId) {
            case BLUE_THEME:
                PrefUtils.setThemeId(BLUE_THEME);
                // The same index goes to the no-action-bar preference, and getThemeNoActionBarId
                // maps it to the matching _NoActionBar style.
                PrefUtils.setThemeNoActionBarId(BLUE_THEME);
                PrefUtils.setThemePrimaryColorId(R.color.ThemeBluePrimary);
                PrefUtils.setThemePrimaryDisabledColorId(R.color.ThemeBluePrimaryDisabled);
                PrefUtils.setThemeSecondaryColorId(R.color.ThemeBlueSecondary);
                PrefUtils.setThemeSecondaryDisabledColorId(R.color.ThemeBluePrimaryDisabled);
                PrefUtils.setThemeTextColorOnPrimaryId(R.color.ThemeBlueTextOnPrimary);
                PrefUtils.setThemeTextColorOnPrimaryDisabledId(R.color.ThemeBlueTextOnPrimaryDisabled);
                PrefUtils.setThemeTextColorOnSecondaryId(R.color.ThemeBlueTextOnSecondary);
                PrefUtils.setThemeTextColorOnSecondaryDisabledId(R.color.ThemeBlueTextOnSecondaryDisabled);
                PrefUtils.setThemeTextColorOnLightId(R.color.ThemeBlueTextOnLight);
                PrefUtils.setThemeTextColorOnLightDisabledId(R.color.ThemeBlueTextOnLightDisabled);
                PrefUtils.setThemeDialogBackgroundColorId(R.color.ThemeBlueDialogBackground);
                PrefUtils.setThemeDividerColorId(R.color.ThemeBlueColorDivider);
                PrefUtils.setThemeSwitchBackgroundColorId(R.color.ThemeBlueSwitchBackground);
                break;
            case BLACK_THEME:
                PrefUtils.setThemeId(BLACK_THEME);
                PrefUtils.setThemeNoActionBarId(BLACK_THEME);
                PrefUtils.setThemePrimaryColorId(R.color.ThemeBlackPrimary);
                PrefUtils.setThemePrimaryDisabledColorId(R.color.ThemeBlackPrimaryDisabled);
                PrefUtils.setThemeSecondaryColorId(R.color.ThemeBlackSecondary);
                PrefUtils.setThemeSecondaryDisabledColorId(R.color.ThemeBlackSecondaryDisabled);
                PrefUtils.setThemeTextColorOnPrimaryId(R.color.ThemeBlackTextOnPrimary);
                PrefUtils.setThemeTextColorOnPrimaryDisabledId(R.color.ThemeBlackTextOnPrimaryDisabled);
                PrefUtils.setThemeTextColorOnSecondaryId(R.color.ThemeBlackTextOnSecondary);
                PrefUtils.setThemeTextColorOnSecondaryDisabledId(R.color.ThemeBlackTextOnSecondaryDisabled);
                PrefUtils.setThemeTextColorOnLightId(R.color.ThemeBlackTextOnLight);
                PrefUtils.setThemeTextColorOnLightDisabledId(R.color.ThemeBlackTextOnLightDisabled);
                PrefUtils.setThemeDialogBackgroundColorId(R.color.ThemeBlackDialogBackground);
                PrefUtils.setThemeDividerColorId(R.color.ThemeBlackColorDivider);
                PrefUtils.setThemeSwitchBackgroundColorId(R.color.ThemeBlackSwitchBackground);
                break;
            case GREY_THEME:
                PrefUtils.setThemeId(GREY_THEME);
                PrefUtils.setThemeNoActionBarId(GREY_THEME);
                PrefUtils.setThemePrimaryColorId(R.color.ThemeGreyPrimary);
                PrefUtils.setThemePrimaryDisabledColorId(R.color.ThemeGreyPrimaryDisabled);
                PrefUtils.setThemeSecondaryColorId(R.color.ThemeGreySecondary);
                PrefUtils.setThemeSecondaryDisabledColorId(R.color.ThemeGreySecondaryDisabled);
                PrefUtils.setThemeTextColorOnPrimaryId(R.color.ThemeGreyTextOnPrimary);
                PrefUtils.setThemeTextColorOnPrimaryDisabledId(R.color.ThemeGreyTextOnPrimaryDisabled);
                PrefUtils.setThemeTextColorOnSecondaryId(R.color.ThemeGreyTextOnSecondary);
                PrefUtils.setThemeTextColorOnSecondaryDisabledId(R.color.ThemeGreyTextOnSecondaryDisabled);
                PrefUtils.setThemeTextColorOnLightId(R.color.ThemeGreyTextOnLight);
                PrefUtils.setThemeTextColorOnLightDisabledId(R.color.ThemeGreyTextOnLightDisabled);
                PrefUtils.setThemeDialogBackgroundColorId(R.color.ThemeGreyDialogBackground);
                PrefUtils.setThemeDividerColorId(R.color.ThemeGreyColorDivider);
                PrefUtils.setThemeSwitchBackgroundColorId(R.color.ThemeGreySwitchBackground);
                break;
            case LIGHT_THEME:
                PrefUtils.setThemeId(LIGHT_THEME);
                PrefUtils.setThemeNoActionBarId(LIGHT_THEME);
                PrefUtils.setThemePrimaryColorId(R.color.ThemeLightPrimary);
                PrefUtils.setThemePrimaryDisabledColorId(R.color.ThemeLightPrimaryDisabled);
                PrefUtils.setThemeSecondaryColorId(R.color.ThemeLightSecondary);
                PrefUtils.setThemeSecondaryDisabledColorId(R.color.ThemeLightSecondaryDisabled);
                PrefUtils.setThemeTextColorOnPrimaryId(R.color.ThemeLightTextOnPrimary);
                PrefUtils.setThemeTextColorOnPrimaryDisabledId(R.color.ThemeLightTextOnPrimaryDisabled);
                PrefUtils.setThemeTextColorOnSecondaryId(R.color.ThemeLightTextOnSecondary);
                PrefUtils.setThemeTextColorOnSecondaryDisabledId(R.color.ThemeLightTextOnSecondaryDisabled);
                PrefUtils.setThemeTextColorOnLightId(R.color.ThemeLightTextOnLight);
                PrefUtils.setThemeTextColorOnLightDisabledId(R.color.ThemeLightTextOnLightDisabled);
                PrefUtils.setThemeDialogBackgroundColorId(R.color.ThemeLightDialogBackground);
                PrefUtils.setThemeDividerColorId(R.color.ThemeLightColorDivider);
                PrefUtils.setThemeSwitchBackgroundColorId(R.color.ThemeLightSwitchBackground);
                break;
            // An unknown index writes nothing, so the previously stored theme and colours stay in
            // effect.
            default:
                break;
        }
    }
}
