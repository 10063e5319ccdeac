/*
 * Content observer for one media type that answers each change notification by launching a
 * MediaChangeTask in the held coroutine scope. Both onChange overloads end in the same launch, and
 * neither the URI nor the selfChange flag is read.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import expo.modules.medialibrary.next.objects.wrappers.MediaType;

public final class MediaObserver extends ContentObserver {
    public long lastChangeTime;
    public final MediaType mediaType;
    public final CoordinatorGroupSpec spec;
    public final CoroutineScopeHolder scope;
    public final ContentResolver contentResolver;

    public MediaObserver(Handler handler, MediaType mediaType, CoordinatorGroupSpec coordinatorGroupSpec, CoroutineScopeHolder coroutineScopeHolder, ContentResolver contentResolver) {
        // The handler decides which thread receives the onChange callbacks.
        super(handler);
        this.mediaType = mediaType;
        this.spec = coordinatorGroupSpec;
        this.scope = coroutineScopeHolder;
        this.contentResolver = contentResolver;
    }

    @Override
    public final void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        // Each notification starts its own task, so a burst of changes launches one task per
        // notification.
        MediaChangeTask task = new MediaChangeTask(this, null, 2);
        CoroutineLauncher.launch(this.scope, null, null, task, 3);
    }
}
