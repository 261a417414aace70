/*
 * A process-wide singleton that FloatWindowManager asks before each show whether overlay windows
 * may be drawn.
 */
package floatwindow.float_lib.permission;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗权限（显示在其他应用上层）的检查
 */
public class FloatWindowChecker {
    private static FloatWindowChecker instance = null;

    private FloatWindowChecker() {
    }

    public static synchronized FloatWindowChecker getInstance() {
        if (instance == null) {
            instance = new FloatWindowChecker();
        }
        return instance;
    }

    /** 应用能不能显示悬浮窗；Android 6.0 以前安装时就有这个权限 */
    public boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // From API 23 this reads the user's current setting, which can change between calls, so it
        // is read each time.
        return Settings.canDrawOverlays(context);
    }
}
