/*
 * Lists local states, each with the string code held in storage and a string resource for its
 * label; get turns a stored code back into its state.
 */
package com.dalratia.pestsoft.db;

import android.content.res.Resources;

import com.dalratia.pestsoft.R;

public enum LocalState {
    NORMAL("0", 0),
    OUTGOING("1", R.string.Postausgang),
    SENT("2", R.string.AbgeschlosseneAuftraege),
    ERRORSENT("3", R.string.Fehler);


    // -- Constructor


    public final String value;
    public final int resId;

    LocalState(String value, int resId) {
        this.value = value;
        this.resId = resId;
    }



    // -- Helper


    public static LocalState get(String value) {
        // Linear scan over the four constants; the first with an equal code wins.
        for (LocalState state : LocalState.values()) {
            if (state.value.equals(value)) {
                return state;
            }
        }

        // Unknown codes and a null argument both end here, since equals(null) is false.
        return null;
    }

    public String getName(Resources resources) {
        return resources.getString(resId);
    }
}
