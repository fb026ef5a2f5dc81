package common.util;

import android.widget.TextView;

/**
 * Text checks on views.
 */
public class StringHelper {

    public static boolean isEmpty(TextView view) {
        return view.getText() == null || view.getText().length() == 0;
    }
}
