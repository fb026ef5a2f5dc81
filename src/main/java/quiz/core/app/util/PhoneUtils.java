package quiz.core.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Phone actions.
 */
public class PhoneUtils {

    public static void call(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
    }
}
