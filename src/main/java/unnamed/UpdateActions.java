/*
 * A Function1 whose actionIndex picks one update action of VoicesUpdateModule. Actions taking an
 * argument read it from element 0 of an Object[]. Cases 0 and 1 persist a rejected update and the
 * update channel in shared preferences. Case 2 deletes a downloaded file and its ".dm" companion.
 * Cases 3 and 5 report whether installing packages is possible, case 4 builds an info map, and the
 * default opens a settings screen. Any throwable, checked or not, leaves invoke unchanged through
 * rethrow.
 */
package unnamed;

import android.provider.Settings;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.util.List;
import java.util.Set;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class UpdateActions implements Function1 {
    /**
     * Values 0 to 5 select a case; any other value runs the settings action.
     */
    public final int actionIndex;
    public final VoicesUpdateModule updater;

    public UpdateActions(VoicesUpdateModule updater, int actionIndex) {
        this.actionIndex = actionIndex;
        this.updater = updater;
    }

    @Override
    public final Object invoke(Object object) {
        VoicesUpdateModule updater = this.updater;
        try {
            switch (this.actionIndex) {
                case 0: {
                    String fileName = (String) ((Object[]) object)[0];
                    InstallLogger logger = VoicesUpdateModule.FILE_NAME_PATTERN;
                    // getPackageInfo can throw a checked exception; the outer catch passes it on
                    // unchanged.
                    long versionCode = PackageUtils.getVersionCode(
                        updater.getReactContext().getPackageManager().getPackageInfo(
                            updater.getReactContext().getPackageName(), 0));
                    
                    // The file name is appended to the rejected list for this version code, and
                    // only the last ten entries are kept. With ten stored names, adding one drops
                    // the first.
                    Set newReject = ListOps.toSet(ListOps.takeLast(10, ListOps.toList(
                        CollectionOps.plus(VoicesUpdateModule.getRejectedUpdates(updater, versionCode), fileName))));
                    
                    SharedPreferences.Editor editor = updater.getPreferences().edit();
                    editor.putStringSet("updateRejected", newReject);
                    editor.putLong("updateRejectedFor", versionCode);
                    editor.apply();
                    
                    return Unit.INSTANCE;
                }
                case 1: {
                    String channel = (String) ((Object[]) object)[0];
                    InstallLogger logger = VoicesUpdateModule.FILE_NAME_PATTERN;
                    
                    SharedPreferences.Editor editor = updater.getPreferences().edit();
                    // Any value other than "beta" is stored as "latest"; for example, "alpha"
                    // becomes "latest".
                    String newChannel = ComposeInternals.areObjectsEqual(channel, "beta") ? "beta" : "latest";
                    editor.putString("updateChannel", newChannel);
                    editor.apply();
                    
                    return Unit.INSTANCE;
                }
                case 2: {
                    String path = (String) ((Object[]) object)[0];
                    InstallLogger logger = VoicesUpdateModule.FILE_NAME_PATTERN;
                    
                    // Canonical paths resolve ".." and links. A file is deleted only when its
                    // resolved parent is exactly the cache's "updates" directory: "updates/../x"
                    // resolves outside and is left alone.
                    File updatesDir = new File(updater.getReactContext().getCacheDir(), "updates");
                    File canonicalUpdatesDir = updatesDir.getCanonicalFile();
                    File canonicalTarget = new File(path).getCanonicalFile();
                    
                    if (ComposeInternals.areObjectsEqual(canonicalTarget.getParentFile(), canonicalUpdatesDir)) {
                        canonicalTarget.delete();
                        // The sibling named after the file plus ".dm" is deleted too. Neither
                        // delete result is checked.
                        String metaName = FileUtils.getFileName(canonicalTarget) + ".dm";
                        File meta = new File(canonicalUpdatesDir, metaName);
                        meta.delete();
                    }
                    
                    return Unit.INSTANCE;
                }
                case 3: {
                    InstallLogger logger = VoicesUpdateModule.FILE_NAME_PATTERN;
                    Context context = updater.getReactContext();
                    int flags = context.getApplicationInfo().flags;
                    
                    boolean canInstall = false;
                    // If bit 0x2 of the application flags is set, the check is skipped and false
                    // is returned.
                    if ((flags & 0x2) == 0) {
                        Object result;
                        try {
                            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0x1000);
                            result = info.requestedPermissions;
                        } catch (Throwable t) {
                            result = new Failure(t);
                        }
                        
                        String[] permissions = result instanceof Failure ? null : (String[]) result;
                        if (permissions != null && ArrayUtils.contains("android.permission.REQUEST_INSTALL_PACKAGES", permissions)) {
                            canInstall = true;
                        }
                    }
                    
                    return canInstall;
                }
                case 4: {
                    InstallLogger logger = VoicesUpdateModule.FILE_NAME_PATTERN;
                    PackageInfo packageInfo = updater.getReactContext().getPackageManager().getPackageInfo(
                        updater.getReactContext().getPackageName(), 0);
                    long versionCode = PackageUtils.getVersionCode(packageInfo);
                    
                    String packageName = updater.getReactContext().getPackageName();
                    Pair packagePair = new Pair("packageName", packageName);
                    
                    String versionName = packageInfo.versionName;
                    if (versionName == null) {
                        versionName = "0.0.0";
                    }
                    Pair versionPair = new Pair("versionName", versionName);
                    
                    // The version code is boxed as a Double, so 42 becomes 42.0.
                    Pair versionCodePair = new Pair("versionCode", Double.valueOf((double) versionCode));
                    
                    String installId = updater.getPreferences().getString("installId", null);
                    // The first call generates and stores an id, and later calls reuse the stored
                    // one.
                    if (installId == null) {
                        installId = StringUtils2.generateId();
                        SharedPreferences.Editor editor = updater.getPreferences().edit();
                        editor.putString("installId", installId);
                        editor.apply();
                    }
                    Pair installIdPair = new Pair("installId", installId);
                    
                    // A missing channel defaults to "latest", and any value other than "beta" is
                    // reported as "latest".
                    String channel = updater.getPreferences().getString("updateChannel", "latest");
                    String channelValue = ComposeInternals.areObjectsEqual(channel, "beta") ? "beta" : "latest";
                    Pair channelPair = new Pair("channel", channelValue);
                    
                    List rejected = ListOps.toList(VoicesUpdateModule.getRejectedUpdates(updater, versionCode));
                    Pair rejectedPair = new Pair("rejected", rejected);
                    
                    // Returns a six-entry map keyed packageName, versionName, versionCode,
                    // installId, channel and rejected.
                    return MapUtils.mapOf(new Pair[]{
                        packagePair, versionPair, versionCodePair, installIdPair, channelPair, rejectedPair
                    });
                }
                case 5: {
                    InstallLogger logger = VoicesUpdateModule.FILE_NAME_PATTERN;
                    Context context = updater.getReactContext();
                    int flags = context.getApplicationInfo().flags;
                    
                    boolean canInstall = false;
                    if ((flags & 0x2) == 0) {
                        Object result;
                        try {
                            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0x1000);
                            result = info.requestedPermissions;
                        } catch (Throwable t) {
                            result = new Failure(t);
                        }
                        
                        String[] permissions = result instanceof Failure ? null : (String[]) result;
                        
                        if (permissions != null && ArrayUtils.contains("android.permission.REQUEST_INSTALL_PACKAGES", permissions)) {
                            canInstall = true;
                            // Unlike case 3, on API 26 and above a declared permission is not
                            // enough: the result also depends on canRequestPackageInstalls.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                canInstall = context.getPackageManager().canRequestPackageInstalls();
                            }
                        }
                    }
                    
                    return canInstall;
                }
                default: {
                    InstallLogger logger = VoicesUpdateModule.FILE_NAME_PATTERN;
                    Context context = updater.getReactContext();
                    Intent intent;
                    
                    // API 26 and above open the per-app unknown-sources screen with a "package:"
                    // URI; older versions open the general security settings.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Uri uri = Uri.parse("package:" + context.getPackageName());
                        intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
                    } else {
                        intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                    }
                    
                    try {
                        // A failure to start the activity is swallowed, and Unit is still
                        // returned.
                        context.startActivity(intent.addFlags(0x10000000));
                    } catch (Throwable ignored) {
                    }
                    
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable ex) {
            // The original throwable propagates as itself, not wrapped, so a caller sees for
            // example the package manager's exception directly.
            throw rethrow(ex);
        }
    }

    /**
     * T is erased, so the cast performs no check and any throwable escapes. The RuntimeException
     * return type only lets "throw rethrow(ex)" compile as a statement that ends the method.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
