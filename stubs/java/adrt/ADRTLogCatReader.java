// Stand-in for the log bridge of the on-device IDE that the app was written in. That host
// isn't here, so it does nothing and lets onCreate go on.
package adrt;

import android.content.Context;

public class ADRTLogCatReader {

    public static void onContext(Context context, String ide) {}
}
