package cn.nortedex.user.util;

import android.content.Context;

/**
 * Resource ids looked up by name.
 */
public class CPResourceUtil {

    /**
     * The id of the mipmap with this name, or 0 if there is none.
     */
    public static int getMipmapId(Context context, String name) {
        // A null name short-circuits to 0, the same result as an unknown name.
        return name == null ? 0 : context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }
}
