/*
 * Copies the country map into a list sorted by name and fills the dialog's items and the codes
 * list in the same order, so a clicked position maps straight to a country code.
 */
package shared.platform.app.country;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import app.StringIds;
import common.util.AppUtils;
import shared.platform.app.listener.ErrorListener;

/**
 * Lets the user pick the country of its account from the world's countries (code to name), sorted
 * by name. Picking one tells the listener.
 */
public class CountryDialog {
    public ErrorListener listener;
    public final AlertDialog dialog;
    /**
     * Parallel to the names array: position i holds the code of the i-th sorted name.
     */
    private final ArrayList<String> codes = new ArrayList<>();
    /**
     * Null until the user picks a country.
     */
    private String selectedCountry;

    public CountryDialog(Context context, Map<String, String> countries) {
        ArrayList<Map.Entry<String, String>> entries = new ArrayList<>(countries.entrySet());
        // The sort is stable, so equal names keep the map's iteration order.
        Collections.sort(entries, (a, b) -> a.getValue().compareTo(b.getValue()));
        String[] names = new String[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            codes.add(entries.get(i).getKey());
            names[i] = entries.get(i).getValue();
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(AppUtils.translate(StringIds.TR_SELECCIONA_PAIS))
                .setSingleChoiceItems(names, -1, (d, which) -> {
                    // Set before the listener is told, so the listener can read it through
                    // getSelectedCountry.
                    selectedCountry = codes.get(which);
                    if (listener != null) {
                        listener.onCountrySelected();
                    }
                })
                .setCancelable(false)
                .create();
    }

    public String getSelectedCountry() {
        return selectedCountry;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
