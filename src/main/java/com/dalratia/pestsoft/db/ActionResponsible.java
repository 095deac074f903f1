/*
 * Enum pairing the stored string codes "-1", "1" and "2" with string resources, so a code can be
 * looked up and shown as a localized label.
 */
package com.dalratia.pestsoft.db;

import android.content.res.Resources;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;

public enum ActionResponsible {
    ALL("-1", R.string.Alle),
    PEST_EXTERMINATOR("1", R.string.SchaedlingsBekaempferKurz),
    CUSTOMER("2", R.string.KundeKurz);

    private final int resId;

    public final String value;

    private ActionResponsible(final String value, final int resId) {
        this.value = value;
        this.resId = resId;
    }

    /**
     * Linear scan comparing codes; an unknown code or null returns null, e.g. get("2") gives
     * CUSTOMER and get("3") gives null.
     */
    public static ActionResponsible get(final String value) {
        for (final ActionResponsible actionResponsible : ActionResponsible.values()) {
            if (actionResponsible.value.equals(value)) {
                return actionResponsible;
            }
        }

        return null;
    }

    public String getName(final Resources resources) {
        return resources.getString(resId);
    }

    /**
     * Uses the application-wide context rather than passed Resources; getName lets callers supply
     * their own.
     */
    @Override
    public String toString() {
        return Application.getContext().getString(resId);
    }
}
