/*
 * Callback contract that reports three consent flags as booleans.
 */
package d.f.d.autoregistry;

public interface ConsentListener {
    void onConsentChanged(boolean usersDataTreatment, boolean termsPeriodIntuito, boolean varioustermsPeriod);
}
