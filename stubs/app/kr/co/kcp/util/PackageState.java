// Stand-in for the payment provider's package helper (not served by any registry): it asks the
// PackageManager whether a package is installed.
package kr.co.kcp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PackageState {

    private final Context context;

    public PackageState(Context context) {
        this.context = context;
    }

    // Installed by the user (system apps do not count).
    public boolean getPackageDownloadInstallState(String packageName) {
        ApplicationInfo info = find(packageName);
        return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }

    // Installed at all.
    public boolean getPackageAllInstallState(String packageName) {
        return find(packageName) != null;
    }

    private ApplicationInfo find(String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
