/*
 * Puts fields with lower order values first: comparing order 3 against 1 gives a negative
 * difference, so compare returns 1 and 3 sorts later.
 */
package d.f.d.autoregistry;

import com.app.core.model.FormField;

import java.util.Comparator;

// Sorts form fields by ascending order value
public class FieldOrderComparator implements Comparator<FormField> {
    public FieldOrderComparator(AutoRegistryDialog dialog) {
    }

    @Override
    public int compare(FormField formField, FormField t1) {
        float order = t1.getOrder() - formField.getOrder();
        return order < 0 ? 1 : order == 0 ? 0 : -1;
    }
}
