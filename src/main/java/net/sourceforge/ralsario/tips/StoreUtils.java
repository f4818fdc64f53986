/*
 * Records shown tip ids as boolean flags in the private preferences file "showtips", keyed by "id"
 * plus the number; for example, id 3 becomes "id3".
 */
package net.sourceforge.ralsario.tips;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreUtils {

    private Context context;

    public StoreUtils(Context context) {
        this.context = context;
    }

    public boolean hasShown(int id) {
        SharedPreferences pref = context.getSharedPreferences("showtips", Context.MODE_PRIVATE);
        // An id that was never stored reads as false.
        return pref.getBoolean("id" + id, false);
    }

    public void storeShownId(int id) {
        SharedPreferences pref = context.getSharedPreferences("showtips", Context.MODE_PRIVATE);
        // apply writes in the background.
        pref.edit().putBoolean("id" + id, true).apply();
    }

}
