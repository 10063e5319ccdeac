/*
 * Runs one of several share operations, chosen by functionId, against the shared
 * VoicesShareModule, unpacking each call's argument array itself. Operations 0 and 1 copy a local
 * file into the public Downloads or Pictures collection through MediaStore. The entry stays marked
 * pending during the copy and is deleted if the copy fails; below Android Q, operation 0 instead
 * copies the file directly under a de-duplicated name. Operation 2 builds conversation shortcuts
 * from JSON and publishes them, 3 builds and starts a share chooser, and 4 clears dynamic
 * shortcuts. Operation 5 processes the current activity's launch intent, then waits for the loader
 * thread and takes the module's pending share; any other id processes an Intent passed in
 * directly.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.graphics.drawable.IconCompat;

import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One invoke method serves every operation; the id fixed at construction decides which switch
 * branch each call runs.
 */
public final class ShareTaskFunction implements Function1 {

    /**
     * Values 0 to 5 select the explicit operations; any other value runs the default branch, which
     * handles an Intent.
     */
    public final int functionId;

    public final VoicesShareModule module;

    /**
     * The definition builder is ignored and the id is fixed at 4, the shortcut-clearing branch.
     */
    public ShareTaskFunction(ModuleDefinitionBuilder moduleDefinition, VoicesShareModule module) {
        this.functionId = 4;
        this.module = module;
    }

    public ShareTaskFunction(VoicesShareModule module, int functionId) {
        this.functionId = functionId;
        this.module = module;
    }

    /**
     * The definition builder is not stored; only the module and the id are kept.
     */
    public ShareTaskFunction(VoicesShareModule module, ModuleDefinitionBuilder moduleDefinition, int functionId) {
        this.functionId = functionId;
        this.module = module;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.functionId) {
                case 0: {
                    // Arguments are the file URI string, the display name and the MIME type. Only
                    // the URI's path component is used as a local file path, so a URI without a
                    // path or a missing file returns null.
                    Object[] objArr = (Object[]) obj;
                    VoicesShareModule voicesShareModule = this.module;
                    String fileUri = (String) objArr[0];
                    String sourceName = (String) objArr[1];
                    String sourceMime = (String) objArr[2];
                    String sourcePath = Uri.parse(fileUri).getPath();
                    if (sourcePath == null) {
                        return null;
                    }
                    File sourceFile = new File(sourcePath);
                    if (!sourceFile.exists()) {
                        return null;
                    }
                    // The normalized name is both the stored display name and the value returned
                    // on success.
                    String downloadName = VoicesShareModule.normalizeFileName(sourceName);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ContentValues values = new ContentValues();
                        values.put("_display_name", downloadName);
                        values.put("mime_type", sourceMime);
                        // is_pending set to 1 hides the new Downloads row from other apps until
                        // the copy finishes and the flag is cleared below.
                        values.put("is_pending", Integer.valueOf(1));
                        ContentResolver resolver = voicesShareModule.getReactContext().getContentResolver();
                        Uri insertedUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                        if (insertedUri != null) {
                            Object copied;
                            try {
                                Long copiedBytes;
                                // A null stream leaves copiedBytes null, which counts as a failed
                                // copy just as an exception does.
                                OutputStream output = resolver.openOutputStream(insertedUri);
                                if (output == null) {
                                    copiedBytes = null;
                                } else {
                                    try {
                                        FileInputStream input = new FileInputStream(sourceFile);
                                        try {
                                            // Copies with an 8192-byte buffer; on an error each
                                            // stream is closed before the throwable is rethrown to
                                            // the outer catch.
                                            copiedBytes = StreamCopier.copy(input, output, 8192);
                                        } catch (Throwable th) {
                                            CloseHelper.closeSuppressing(input, th);
                                            throw th;
                                        }
                                        input.close();
                                    } catch (Throwable th) {
                                        CloseHelper.closeSuppressing(output, th);
                                        throw th;
                                    }
                                    output.close();
                                }
                                // copied ends up as Boolean true on success, false for a null
                                // stream, or a Failure wrapping any throwable.
                                copied = copiedBytes != null;
                            } catch (Throwable th) {
                                copied = new Failure(th);
                            }
                            // A Failure is read as false, so exceptions and a null stream both
                            // take the delete path.
                            if ((Boolean) (copied instanceof Failure ? Boolean.FALSE : copied)) {
                                ContentValues values2 = new ContentValues();
                                values2.put("is_pending", Integer.valueOf(0));
                                // Clearing is_pending makes the finished entry visible.
                                resolver.update(insertedUri, values2, null, null);
                                return downloadName;
                            }
                            // Removes the pending row so that no partial download is left behind.
                            resolver.delete(insertedUri, null, null);
                            return null;
                        }
                        return null;
                    }

                    // The pre-Q path writes straight into the public Downloads directory; the
                    // result of mkdirs is ignored, so a missing directory only shows up as a copy
                    // failure.
                    File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    downloads.mkdirs();
                    File file = new File(downloads, downloadName);
                    Object target = file;
                    int i = 1;
                    // Append " (n)" before the extension until the name is free
                    while (file.exists()) {
                        // For report.pdf this tries report (1).pdf, then report (2).pdf and so on;
                        // for a name without a dot, such as notes, the suffix goes at the end,
                        // giving notes (1).
                        file = new File(downloads, StringUtils.substringBeforeLast(downloadName, '.', downloadName) + " (" + i + ")" + (StringUtils.containsChar(downloadName, '.') ? ".".concat(StringUtils.substringAfterLast(downloadName, '.', downloadName)) : ""));
                        target = file;
                        i++;
                    }
                    try {
                        FileCopier.copy(sourceFile, file, 6);
                    } catch (Throwable th2) {
                        // Any copy exception becomes a Failure, so the method returns null instead
                        // of throwing.
                        target = new Failure(th2);
                    }
                    File copiedFile = (File) (target instanceof Failure ? null : target);
                    if (copiedFile != null) {
                        // Returns the name actually written, which may carry a " (n)" suffix,
                        // unlike the Q path that returns the requested name.
                        return copiedFile.getName();
                    }
                    return null;
                }
                // Takes the same arguments as operation 0 but saves into a fixed subfolder of
                // Pictures. There is no pre-Q fallback, so older devices always get null.
                case 1: {
                    Object[] objArr = (Object[]) obj;
                    VoicesShareModule voicesShareModule = this.module;
                    String fileUri = (String) objArr[0];
                    String sourceName = (String) objArr[1];
                    String sourceMime = (String) objArr[2];
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        return null;
                    }
                    String sourcePath = Uri.parse(fileUri).getPath();
                    if (sourcePath == null) {
                        return null;
                    }
                    File source = new File(sourcePath);
                    if (!source.exists()) {
                        return null;
                    }
                    String imageName = VoicesShareModule.normalizeFileName(sourceName);
                    ContentValues values = new ContentValues();
                    values.put("_display_name", imageName);
                    values.put("mime_type", sourceMime);
                    values.put("relative_path", Environment.DIRECTORY_PICTURES + "/Voices");
                    values.put("is_pending", Integer.valueOf(1));
                    ContentResolver resolver = voicesShareModule.getReactContext().getContentResolver();
                    // From here the insert, copy, publish-or-delete sequence matches the Downloads
                    // branch, using the Images collection.
                    Uri insertedImage = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (insertedImage != null) {
                        Object copied;
                        try {
                            Long copiedBytes;
                            OutputStream output = resolver.openOutputStream(insertedImage);
                            if (output == null) {
                                copiedBytes = null;
                            } else {
                                try {
                                    FileInputStream input = new FileInputStream(source);
                                    try {
                                        copiedBytes = StreamCopier.copy(input, output, 8192);
                                    } catch (Throwable th) {
                                        CloseHelper.closeSuppressing(input, th);
                                        throw th;
                                    }
                                    input.close();
                                } catch (Throwable th) {
                                    CloseHelper.closeSuppressing(output, th);
                                    throw th;
                                }
                                output.close();
                            }
                            copied = copiedBytes != null;
                        } catch (Throwable th3) {
                            copied = new Failure(th3);
                        }
                        // Both a Failure and a null stream count as false; on that path the
                        // pending image row is deleted and null is returned.
                        if ((Boolean) (copied instanceof Failure ? Boolean.FALSE : copied)) {
                            ContentValues values3 = new ContentValues();
                            values3.put("is_pending", Integer.valueOf(0));
                            resolver.update(insertedImage, values3, null, null);
                            return imageName;
                        }
                        resolver.delete(insertedImage, null, null);
                        return null;
                    }
                    return null;
                }
                // The argument is a JSON array string of objects with id, title and link. At most
                // four shortcuts are built, and the result tells whether publishing completed
                // without throwing.
                case 2: {
                    Object[] objArr = (Object[]) obj;
                    String json = (String) objArr[0];
                    JSONArray array = new JSONArray(json);
                    VoicesShareModule voicesShareModule = this.module;
                    Context context = voicesShareModule.getReactContext();
                    int maxShortcuts;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        maxShortcuts = context.getSystemService(ShortcutManager.class).getMaxShortcutCountPerActivity();
                    } else {
                        // Below N_MR1 the limit defaults to 5, which the cap of 4 below then
                        // overrides.
                        maxShortcuts = 5;
                    }
                    int max = Math.min(maxShortcuts, 4);
                    // For example, a 10-item array with a system limit of 5 gives a cap of 4, so
                    // only indices 0 to 3 are read; later entries are ignored rather than
                    // rejected.
                    IndexRange range = MathUtils2.until(0, Math.min(array.length(), max));
                    ArrayList items = new ArrayList<>();
                    Iterator rangeIterator = range.iterator();
                    while (true) {
                        IndexRangeIterator iterator = (IndexRangeIterator) rangeIterator;
                        if (!iterator.hasNext) {
                            break;
                        }
                        int index = iterator.nextInt();
                        JSONObject item = array.optJSONObject(index);
                        ConversationShortcut shortcut = null;
                        // Non-object entries and entries with a blank id are skipped silently,
                        // which leaves gaps in rank because rank is the array index.
                        if (item != null) {
                            String id = item.optString("id");
                            if (!StringUtils.isBlank(id)) {
                                String title = item.optString("title");
                                if (StringUtils.isBlank(title)) {
                                    // A blank title falls back to a fixed default label, which is
                                    // also drawn into the icon.
                                    title = "Беседа";
                                }
                                // A single Caller keyed by the conversation id is attached to the
                                // shortcut.
                                Caller caller = new Caller();
                                caller.name = title;
                                caller.icon = null;
                                caller.uri = null;
                                caller.key = id;
                                caller.bot = false;
                                caller.important = false;
                                Caller[] callerArr = {caller};
                                ReactApplicationContext shortcutContext = voicesShareModule.getReactContext();
                                // The "conv:" prefix keeps these ids apart from other shortcut ids
                                // built from the same raw id.
                                String shortcutId = "conv:".concat(id);
                                shortcut = new ConversationShortcut();
                                shortcut.context = shortcutContext;
                                shortcut.id = shortcutId;
                                // The short label keeps the first 24 characters of the title, and
                                // the full title becomes the long label.
                                shortcut.shortLabel = StringUtils.take(24, title);
                                shortcut.longLabel = title;
                                // The icon wraps a bitmap that the module renders from the title.
                                Bitmap bitmap = VoicesShareModule.createTitleBitmap(voicesShareModule, title);
                                IconCompat icon = new IconCompat(5);
                                icon.mObj1 = bitmap;
                                shortcut.icon = icon;
                                // Tapping the shortcut opens the item's link, limited to this
                                // app's package; a missing link gives optString's empty string as
                                // the URI.
                                shortcut.intents = new Intent[]{new Intent(Intent.ACTION_VIEW, Uri.parse(item.optString("link"))).setPackage(voicesShareModule.getReactContext().getPackageName())};
                                shortcut.longLived = true;
                                shortcut.callers = callerArr;
                                // The shortcut is long-lived and tagged with a single share-target
                                // category.
                                Set categories = SetUtils.setOf("ru.lanrodex.SHARE_TARGET");
                                CompactSet categorySet = new CompactSet(0);
                                categorySet.addAll(categories);
                                shortcut.categories = categorySet;
                                shortcut.rank = index;
                                if (TextUtils.isEmpty(shortcut.shortLabel)) {
                                    Checks.fail("Shortcut must have a non-empty label");
                                    return null;
                                }
                                Intent[] intents = shortcut.intents;
                                if (intents == null || intents.length == 0) {
                                    Checks.fail("Shortcut must have an intent");
                                    return null;
                                }
                            }
                        }
                        if (shortcut != null) {
                            items.add(shortcut);
                        }
                    }
                    Object published;
                    try {
                        // Publishing errors are caught, so the call returns false instead of
                        // throwing; an empty list is still passed to publish.
                        published = ShortcutLoader.publish(voicesShareModule.getReactContext(), items);
                    } catch (Throwable th4) {
                        published = new Failure(th4);
                    }
                    return !(published instanceof Failure);
                }
                // The argument is a JSON object with an optional files array of uri and mime
                // entries and an optional text. The call returns true only if a chooser was
                // started, and false when there is nothing to share.
                case 3: {
                    Object[] objArr = (Object[]) obj;
                    VoicesShareModule voicesShareModule = this.module;
                    String jsonPayload = (String) objArr[0];
                    JSONObject payload = new JSONObject(jsonPayload);
                    JSONArray files = payload.optJSONArray("files");
                    if (files == null) {
                        files = new JSONArray();
                    }
                    String text;
                    // A JSON null or blank text counts as absent.
                    if (payload.isNull("text") || StringUtils.isBlank(text = payload.optString("text"))) {
                        text = null;
                    }
                    // File paths are turned into content URIs under this package-derived
                    // authority.
                    String authority = Texts.concat(voicesShareModule.getReactContext().getPackageName(), ".voices.share");
                    IndexRange range = MathUtils2.until(0, files.length());
                    ArrayList sourceItems = new ArrayList<>();
                    Iterator rangeIterator = range.iterator();
                    while (true) {
                        IndexRangeIterator iterator = (IndexRangeIterator) rangeIterator;
                        if (!iterator.hasNext) {
                            break;
                        }
                        JSONObject item = files.optJSONObject(iterator.nextInt());
                        String path;
                        Pair sourceItem;
                        // Entries that are not objects, or whose uri has no path, are dropped; the
                        // file's existence is not checked here.
                        if (item != null && (path = Uri.parse(item.optString("uri")).getPath()) != null) {
                            Uri contentUri = FileUris.forFile(voicesShareModule.getReactContext(), authority, new File(path));
                            String itemMime = item.optString("mime");
                            // A blank mime defaults to application/octet-stream.
                            if (StringUtils.isBlank(itemMime)) {
                                itemMime = "application/octet-stream";
                            }
                            sourceItem = new Pair<>(contentUri, itemMime);
                        } else {
                            sourceItem = null;
                        }
                        if (sourceItem != null) {
                            sourceItems.add(sourceItem);
                        }
                    }
                    if (!sourceItems.isEmpty() || text != null) {
                        ArrayList mimes = new ArrayList<>(CollectionSizes.sizeOrDefault(sourceItems, 10));
                        for (Pair pair : (ArrayList<Pair>) sourceItems) {
                            mimes.add((String) pair.getSecond());
                        }
                        // Duplicate MIME types are removed so the single-type check below can tell
                        // uniform selections from mixed ones.
                        List mimeTypes = ListOps.toList(ListOps.toSet(mimes));
                        Intent shareIntent;
                        // For example, 0 files with text gives ACTION_SEND with text/plain, one
                        // image/png file gives ACTION_SEND with that type and one stream, and
                        // image/png plus image/jpeg give ACTION_SEND_MULTIPLE with a type from
                        // commonMimeType.
                        switch (sourceItems.size()) {
                            case 0:
                                shareIntent = new Intent(Intent.ACTION_SEND).setType("text/plain");
                                break;
                            case 1:
                                shareIntent = new Intent(Intent.ACTION_SEND).setType((String) ListOps.first(mimeTypes)).putExtra(Intent.EXTRA_STREAM, (Parcelable) ((Pair) ListOps.first(sourceItems)).getFirst());
                                break;
                            default:
                                Intent multipleIntent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType(mimeTypes.size() == 1 ? (String) ListOps.first(mimeTypes) : VoicesShareModule.commonMimeType(voicesShareModule, mimeTypes));
                                ArrayList uris = new ArrayList<>(CollectionSizes.sizeOrDefault(sourceItems, 10));
                                for (Pair pair : (ArrayList<Pair>) sourceItems) {
                                    uris.add((Uri) pair.getFirst());
                                }
                                shareIntent = multipleIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(uris));
                                break;
                        }
                        if (text != null) {
                            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        }
                        if (!sourceItems.isEmpty()) {
                            // Listing every URI in ClipData lets FLAG_GRANT_READ_URI_PERMISSION
                            // give the receiving app read access to each stream.
                            ClipData clipData = ClipData.newUri(voicesShareModule.getReactContext().getContentResolver(), "voices", (Uri) ((Pair) ListOps.first(sourceItems)).getFirst());
                            for (Pair pair : (List<Pair>) ListOps.drop(sourceItems, 1)) {
                                clipData.addItem(new ClipData.Item((Uri) pair.getFirst()));
                            }
                            shareIntent.setClipData(clipData);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        // FLAG_ACTIVITY_NEW_TASK is needed when the chooser is started from the
                        // application context.
                        Intent chooser = Intent.createChooser(shareIntent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Object started;
                        try {
                            // Prefers the activity in front and falls back to the application
                            // context when there is none.
                            Context activity = voicesShareModule.getAppContext().getCurrentActivity();
                            (activity == null ? voicesShareModule.getReactContext() : activity).startActivity(chooser);
                            started = Unit.INSTANCE;
                        } catch (Throwable th5) {
                            started = new Failure(th5);
                        }
                        // Returns false if startActivity threw, for example when no app can handle
                        // the chooser.
                        return !(started instanceof Failure);
                    }
                    return false;
                }
                // Clears dynamic shortcuts on N_MR1 and later. Every throwable inside is
                // swallowed, so this branch always returns Unit.
                case 4: {
                    try {
                        ReactApplicationContext appContext = this.module.getReactContext();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                            appContext.getSystemService(ShortcutManager.class).removeAllDynamicShortcuts();
                        }
                        ShortcutLoader.getSaver(appContext);
                        Iterator listeners = ((ArrayList) ShortcutLoader.getListeners(appContext)).iterator();
                        // No registered listener can be of the expected type
                        if (listeners.hasNext()) {
                            if (listeners.next() == null) {
                                throw null;
                            }
                            throw new ClassCastException();
                        }
                    } catch (Throwable th6) {
                    }
                    return Unit.INSTANCE;
                }
                // Takes no argument. It first handles any share carried by the current activity's
                // launch intent, then waits for the loader thread before taking the pending share.
                case 5: {
                    VoicesShareModule voicesShareModule = this.module;
                    Activity activity = voicesShareModule.getAppContext().getCurrentActivity();
                    if (activity != null) {
                        Intent launchIntent = activity.getIntent();
                        if (launchIntent != null) {
                            Intent shareIntent = VoicesShareModule.resolveShareIntent(voicesShareModule, launchIntent, true);
                            if (shareIntent != null) {
                                VoicesShareModule.processShareIntent(voicesShareModule, shareIntent);
                            }
                        }
                    }
                    Thread thread = voicesShareModule.loaderThread;
                    if (thread != null) {
                        // The join is limited to 60000 ms; if the loader is still running after
                        // that, whatever pendingShare holds at that moment is returned.
                        thread.join(60000L);
                    }
                    String pending;
                    // Reading and clearing under the module lock means each pending share is
                    // handed out once; a second call returns null unless another share arrives.
                    synchronized (voicesShareModule.lock) {
                        pending = voicesShareModule.pendingShare;
                        voicesShareModule.pendingShare = null;
                    }
                    return pending;
                }
                default: {
                    // Unlike the other branches, the argument is the Intent itself rather than an
                    // array, and it goes through the same resolve-and-process path with the flag
                    // set to false.
                    Intent intent = (Intent) obj;
                    VoicesShareModule voicesShareModule = this.module;
                    Intent shareIntent = VoicesShareModule.resolveShareIntent(voicesShareModule, intent, false);
                    if (shareIntent != null) {
                        VoicesShareModule.processShareIntent(voicesShareModule, shareIntent);
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // Every throwable, checked ones included, leaves invoke unchanged and unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked because of erasure, so the original throwable is thrown as it is;
        // the declared return type only lets callers write throw.
        throw (T) thrown;
    }
}
