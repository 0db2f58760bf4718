package replacements.ads;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for an ad network (ads are not rebuilt here): shows a plain notice where the free
 * package would show a commercial.
 */
public final class CommercialStandIn {

    private CommercialStandIn() {
    }

    public static void show(Context context) {
        Toast.makeText(context, "Advertisement", Toast.LENGTH_SHORT).show();
    }
}
