/*
 * Opens the owning dialog's date picker for one birthdate text view when that view is clicked; the
 * picked date is written back into the same view.
 */
package d.f.d.autoregistry;

import android.view.View;
import android.widget.TextView;

public class BirthdateClickListener implements View.OnClickListener {
    public final TextView birthdateField;
    public final AutoRegistryDialog owner;

    public BirthdateClickListener(AutoRegistryDialog owner, TextView birthdateField) {
        this.owner = owner;
        this.birthdateField = birthdateField;
    }

    @Override
    public void onClick(View v) {
        owner.showBirthdatePicker(birthdateField);
    }
}
