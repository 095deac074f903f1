/*
 * Enum pairing the stored string codes "1", "2" and "3" with string resources, resolved by code or
 * turned into a localized name.
 */
package com.dalratia.pestsoft.db;

import android.content.res.Resources;

import com.dalratia.pestsoft.R;

public enum ActionState {
    OPEN("1", R.string.Offen),
    CLOSED("2", R.string.Abgeschlossen),
    IN_PROGRESS("3", R.string.InBearbeitung);

    private final int resId;

    public final String value;

    private ActionState(final String value, final int resId) {
        this.value = value;
        this.resId = resId;
    }

    /**
     * Returns null for any code outside the three, including null; e.g. get("3") gives
     * IN_PROGRESS.
     */
    public static ActionState get(final String value) {
        for (final ActionState actionState : ActionState.values()) {
            if (actionState.value.equals(value)) {
                return actionState;
            }
        }

        return null;
    }

    /**
     * Unlike ActionResponsible there is no toString override, so printing a constant yields its
     * enum name, not the label.
     */
    public String getName(final Resources resources) {
        return resources.getString(resId);
    }
}
