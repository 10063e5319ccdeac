/*
 * Runs one of three PDF operations on arguments passed as an Object array, sharing open documents
 * through the store's documents map keyed by a random id. Opening builds a PdfRenderer and
 * registers it with its own cache folder. Rendering draws one page into a cached JPEG and reports
 * its URI and size. Closing removes the id and releases everything. Rendering and closing lock the
 * same OpenDocument, so a document cannot close while a page is being drawn.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PdfDocumentAction implements Function1 {
    // 0 closes a document, 1 opens one, any other value renders a page.
    public final int kind;
    public final PdfDocumentStore store;

    /**
     * The scope argument is not stored, and this constructor builds a closing action.
     */
    public PdfDocumentAction(PdfDocumentStore store, ModuleScope scope) {
        kind = 0;
        this.store = store;
    }

    @Override
    public final Object invoke(Object argument) {
        try {
            switch (kind) {
                case 0: {
                    Object[] args = (Object[]) argument;
                    String id = (String) args[0];
                    // Removing the id before taking the lock makes a render that is waiting on the
                    // lock fail its recheck instead of using closed resources.
                    OpenDocument document = (OpenDocument) this.store.documents.remove(id);
                    if (document != null) {
                        synchronized (document) {
                            // Close failures are ignored, so the descriptor and the cache folder
                            // are still released.
                            try {
                                document.renderer.close();
                            } catch (Throwable ignored) {
                            }
                            try {
                                document.descriptor.close();
                            } catch (Throwable ignored) {
                            }
                            FileUtils.deleteRecursively(document.cacheDir);
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    Object[] args = (Object[]) argument;
                    String source = (String) args[0];
                    PdfDocumentStore store = this.store;
                    ParcelFileDescriptor descriptor = PdfDocumentStore.openDescriptor(store, source);
                    PdfRenderer renderer;
                    try {
                        // On either failure the descriptor is closed before the PdfException is
                        // thrown, so it does not stay open.
                        renderer = new PdfRenderer(descriptor);
                    } catch (SecurityException e) {
                        descriptor.close();
                        throw new PdfException("\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442 \u0437\u0430\u0449\u0438\u0449\u0451\u043d \u043f\u0430\u0440\u043e\u043b\u0435\u043c \u2014 \u043e\u0442\u043a\u0440\u043e\u0439\u0442\u0435 \u0435\u0433\u043e \u0432 \u0434\u0440\u0443\u0433\u043e\u043c \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0438",
                                null);
                    } catch (IOException e) {
                        descriptor.close();
                        throw new PdfException("\u042d\u0442\u043e \u043d\u0435 PDF \u0438\u043b\u0438 \u0444\u0430\u0439\u043b \u043f\u043e\u0432\u0440\u0435\u0436\u0434\u0451\u043d",
                                null);
                    }
                    // An empty document is rejected with both handles closed, so every registered
                    // document has at least one page to render.
                    if (renderer.getPageCount() == 0) {
                        renderer.close();
                        descriptor.close();
                        throw new PdfException("\u0412 \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0435 \u043d\u0435\u0442 \u0441\u0442\u0440\u0430\u043d\u0438\u0446",
                                null);
                    }
                    Pair[] pairs = new Pair[2];
                    String id = StringUtils.randomId();
                    // Each document gets its own cache folder, named by its id, under the store's
                    // cache directory.
                    File directory = new File(PdfDocumentStore.cacheDirectory(store), id);
                    directory.mkdirs();
                    store.documents.put(id, new OpenDocument(descriptor, renderer, directory));
                    pairs[0] = new Pair<>("id", id);
                    pairs[1] = new Pair<>("pages", renderer.getPageCount());
                    // Returns the new id and the page count, and the page count bounds the page
                    // indexes that rendering accepts later.
                    return MapUtils.mapOf(pairs);
                }
                default: {
                    Object[] args = (Object[]) argument;
                    // Arguments arrive as the id, the zero-based page index, the maximum width and
                    // the maximum height.
                    int maxHeight = ((Number) args[3]).intValue();
                    int maxWidth = ((Number) args[2]).intValue();
                    int pageIndex = ((Number) args[1]).intValue();
                    String id = (String) args[0];
                    OpenDocument document = (OpenDocument) this.store.documents.get(id);
                    if (document == null) {
                        throw new PdfException("\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442 \u0443\u0436\u0435 \u0437\u0430\u043a\u0440\u044b\u0442",
                                null);
                    }
                    synchronized (document) {
                        // A close may remove the id between the lookup above and taking the lock,
                        // so the map is checked again inside the lock.
                        if (this.store.documents.get(id) == null) {
                            throw new PdfException("\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442 \u0443\u0436\u0435 \u0437\u0430\u043a\u0440\u044b\u0442",
                                    null);
                        }
                        // Page indexes are zero-based, but the number in the error message is
                        // one-based, so index 4 reports 5.
                        if (pageIndex < 0 || pageIndex >= document.renderer.getPageCount()) {
                            throw new PdfException("\u041d\u0435\u0442 \u0441\u0442\u0440\u0430\u043d\u0438\u0446\u044b "
                                    + (pageIndex + 1), null);
                        }
                        PdfRenderer.Page page = document.renderer.openPage(pageIndex);
                        Map map;
                        try {
                            // Fits the page into the requested box, capped at about twelve million pixels.
                            double scale = Math.min(Math.min((double) maxWidth / page.getWidth(),
                                    (double) maxHeight / page.getHeight()),
                                    Math.sqrt(1.2E07 / ((double) page.getWidth() * page.getHeight())));
                            // A 612 by 792 page in a 1080 by 1920 box uses the width ratio 1.765
                            // and gives 1080 by 1398. In a 10000 by 10000 box the pixel cap of
                            // 4.976 wins, giving 3045 by 3941. The floor of 1 keeps a zero-sized
                            // box from asking for an empty bitmap.
                            int width = Math.max(1, MathUtils.roundToInt(page.getWidth() * scale));
                            int height = Math.max(1, MathUtils.roundToInt(page.getHeight() * scale));
                            // The cache name holds only the page index and the width, as in
                            // 3-1080.jpg, so an existing file for that page and width is reused
                            // without rendering again.
                            File file = new File(document.cacheDir, pageIndex + "-" + width + ".jpg");
                            if (!file.exists()) {
                                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                try {
                                    // Filling with opaque white first gives pages without a
                                    // background a white ground, since JPEG stores no alpha.
                                    bitmap.eraseColor(-1);
                                    page.render(bitmap, null, null, 1);
                                    // Writing to a .part file and then renaming it keeps a
                                    // half-written image from ever sitting under the final name,
                                    // which the exists check would treat as finished.
                                    File partFile = new File(file.getPath() + ".part");
                                    FileOutputStream stream = new FileOutputStream(partFile);
                                    try {
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                                    } catch (Throwable e) {
                                        StreamUtils.closeFinally(stream, e);
                                        throw e;
                                    }
                                    stream.close();
                                    if (!partFile.renameTo(file)) {
                                        partFile.delete();
                                        throw new PdfException("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0441\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u0441\u0442\u0440\u0430\u043d\u0438\u0446\u0443",
                                                null);
                                    }
                                } finally {
                                    bitmap.recycle();
                                }
                            }
                            Pair[] pairs = new Pair[3];
                            pairs[0] = new Pair<>("uri", Uri.fromFile(file).toString());
                            pairs[1] = new Pair<>("width", width);
                            pairs[2] = new Pair<>("height", height);
                            map = MapUtils.mapOf(pairs);
                        } catch (Throwable e) {
                            // The page is closed on this failure path and on the success path
                            // below, since PdfRenderer allows only one open page at a time.
                            ResourceUtils.closeFinally(page, e);
                            throw e;
                        }
                        ResourceUtils.closeFinally(page, null);
                        return map;
                    }
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions, such as an IOException from closing a descriptor, leave this
            // method as they are rather than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    public PdfDocumentAction(PdfDocumentStore store, int kind) {
        this.kind = kind;
        this.store = store;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
