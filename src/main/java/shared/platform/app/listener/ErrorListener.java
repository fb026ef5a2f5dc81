/*
 * Takes no arguments; the picked country is read back through the dialog's getSelectedCountry.
 */
package shared.platform.app.listener;

/**
 * Told when a country has been picked in a CountryDialog.
 */
public interface ErrorListener {
    void onCountrySelected();
}
