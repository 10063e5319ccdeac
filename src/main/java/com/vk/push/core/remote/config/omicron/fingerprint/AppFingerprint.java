/*
 * Adds app-identity or session-count entries to a caller's map, as an OmicronFingerprint whose
 * behaviour is picked by the classId that one of two constructors sets. The Context form reports
 * the package name, build number and a fixed version string. The SafeFlow form reads two counters
 * from the SharedPreferences held in the wrapper's block field.
 */
package com.vk.push.core.remote.config.omicron.fingerprint;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;

import kotlinx.coroutines.flow.SafeFlow;

public final class AppFingerprint implements OmicronFingerprint {
    // 0: application package info, 1: session counters from preferences
    public final int classId;
    public final Object context;

    public AppFingerprint(SafeFlow context) {
        this.classId = 1;
        this.context = context;
    }

    public AppFingerprint(Context context) {
        this.classId = 0;
        // Keeps the application context rather than the caller's own context.
        this.context = context.getApplicationContext();
    }

    @Override // com.vk.push.core.remote.config.omicron.fingerprint.OmicronFingerprint
    public final void collect(HashMap hashMap) {
        switch (this.classId) {
            case 0:
                Context applicationContext = (Context) this.context;
                try {
                    PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
                    hashMap.put("app_id", applicationContext.getPackageName());
                    hashMap.put("app_build", Integer.valueOf(packageInfo.versionCode));
                    hashMap.put("app_version", "7.4.1");
                    return;
                } catch (PackageManager.NameNotFoundException e) {
                    // A lookup failure for the app's own package is rethrown as an unchecked
                    // IllegalStateException, so collect declares no checked exception.
                    throw new IllegalStateException(e);
                }
            // Any classId other than 0 lands here. Missing counters default to 0, so with empty
            // preferences both entries are 0.
            default:
                // A SafeFlow whose block holds anything other than SharedPreferences throws
                // ClassCastException here.
                SharedPreferences sharedPreferences = (SharedPreferences) ((SafeFlow) this.context).block;
                hashMap.put("current_session", Integer.valueOf(sharedPreferences.getInt("current_count", 0)));
                hashMap.put("total_sessions", Integer.valueOf(sharedPreferences.getInt("total_count", 0)));
                return;
        }
    }
}
