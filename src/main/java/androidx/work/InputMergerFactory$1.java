/*
 * Bundles several unrelated callback and factory interfaces into one class whose methods keep no
 * state of their own. A static check reports whether a package's single signature equals an entry
 * of zzi.zza. The factory method builds a FrameworkSQLiteOpenHelper from fields of the builder it
 * receives. The remaining methods either do nothing or return fixed values: a schema version, a
 * push scheme and host with no port, and a menu answer.
 */
package androidx.work;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Log;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter$Callback;
import androidx.profileinstaller.ProfileInstaller$DiagnosticsCallback;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper$Factory;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;

import com.google.android.datatransport.runtime.scheduling.persistence.SchemaManager;
import com.google.android.gms.common.zzd;
import com.google.android.gms.common.zzg;
import com.google.android.gms.common.zzi;
import com.vk.push.common.HostInfoProvider;

import java.io.Serializable;
import java.util.List;

public final class InputMergerFactory$1 implements MenuPresenter$Callback, ProfileInstaller$DiagnosticsCallback, SupportSQLiteOpenHelper$Factory, com.google.android.datatransport.runtime.dagger.internal.Factory, HostInfoProvider {
    public static InputMergerFactory$1 instance;

    public static boolean isGoogleSignedPackage(PackageInfo packageInfo) {
        // A null PackageInfo or a null signatures array counts as no match and returns false
        // without logging.
        if (packageInfo == null || packageInfo.signatures == null) {
            return false;
        }
        zzd[] knownCertificates = zzi.zza;
        Signature[] signatures = packageInfo.signatures;
        zzd matchedCertificate = null;
        if (signatures != null) {
            // Only a package with exactly one signature is compared. Any other length, including
            // an empty array, logs the warning and leaves no match.
            if (signatures.length == 1) {
                zzg packageCertificate = new zzg(packageInfo.signatures[0].toByteArray());
                for (int i = 0; i < knownCertificates.length; i++) {
                    // Comparison uses zzd.equals against the wrapped signature bytes. The loop
                    // stops at the first equal entry.
                    if (knownCertificates[i].equals(packageCertificate)) {
                        matchedCertificate = knownCertificates[i];
                        break;
                    }
                }
            } else {
                Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
            }
        }
        if (matchedCertificate != null) {
            return true;
        }
        return false;
    }

    @Override // androidx.profileinstaller.ProfileInstaller$DiagnosticsCallback
    public void onDiagnosticReceived() {
    }

    @Override // androidx.sqlite.db.SupportSQLiteOpenHelper.Factory
    public SupportSQLiteOpenHelper create(OneTimeWorkRequest$Builder builder) {
        // The builder's fields are reused by position. mId becomes the Context, mWorkSpec the
        // database name, mTags the open-helper callback, and mBackoffCriteriaSet the no-backup
        // flag. A field of another type makes the cast throw ClassCastException.
        boolean useNoBackupDirectory = builder.mBackoffCriteriaSet;
        String name = (String) builder.mWorkSpec;
        return new FrameworkSQLiteOpenHelper((Context) builder.mId, name, (RoomOpenHelper) builder.mTags, useNoBackupDirectory);
    }

    @Override // androidx.appcompat.view.menu.MenuPresenter$Callback
    public void onCloseMenu(MenuBuilder menuBuilder, boolean closeAll) {
    }

    @Override // com.google.android.datatransport.runtime.dagger.internal.Factory
    public Object get() {
        // Reading the field loads SchemaManager before the schema version is returned.
        List migrations = SchemaManager.INCREMENTAL_MIGRATIONS;
        // The constant is autoboxed to an Integer and returned as Object.
        return 4;
    }

    @Override // com.vk.push.common.HostInfoProvider
    public String getHost() {
        return "vkpns.rustore.ru";
    }

    @Override // com.vk.push.common.HostInfoProvider
    public Integer getPort() {
        // A null port means this provider supplies no explicit port number.
        return null;
    }

    @Override // com.vk.push.common.HostInfoProvider
    public String getScheme() {
        return "https";
    }

    @Override // androidx.appcompat.view.menu.MenuPresenter$Callback
    public boolean onOpenSubMenu(MenuBuilder menuBuilder) {
        // Returning false tells the menu system that this callback did not handle the submenu.
        return false;
    }

    /**
     * Profile-installer results and their data are ignored, like the diagnostics above.
     */
    @Override // androidx.profileinstaller.ProfileInstaller$DiagnosticsCallback
    public void onResultReceived(int code, Serializable data) {
    }
}
