/*
 * Static helpers with no shared state. They map small integer stage and state codes to flags or
 * names and release objects by runtime type: AutoCloseable, ExecutorService, TypedArray,
 * MediaMetadataRetriever and MediaDrm are each handled differently. The rest combine hashes, build
 * strings, run checks and wrap arguments into request objects for ResourceFactory or FlowCompat.
 * The two release helpers follow the same checks in the same order. closeCursor turns any
 * throwable into an undeclared rethrow through rethrowUnchecked, while closeResource declares
 * Exception and lets it propagate.
 */
package unnamed;

import android.content.res.TypedArray;
import android.database.Cursor;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class CommonUtils {
    /**
     * Stages 1 and 2 are non-terminal and 3 and 4 are terminal, so isTerminalStage(3) returns true
     * and isTerminalStage(2) returns false.
     */
    public static boolean isTerminalStage(int i) {
        if (i == 1 || i == 2) {
            return false;
        }
        if (i == 3 || i == 4) {
            return true;
        }
        // Any other stage is invalid.
        throw null;
    }

    public static void closeCursor(Cursor cursor) {
        try {
            // AutoCloseable is checked first, so an object that also matches a later type is
            // closed and never shut down or recycled.
            if (cursor instanceof AutoCloseable) {
                cursor.close();
                return;
            }
            if (cursor instanceof ExecutorService) {
                ExecutorService executorService = (ExecutorService) cursor;
                // The common pool is left running, because shutdown requests on it have no effect
                // and waiting for it to terminate would block forever.
                if (executorService == ForkJoinPool.commonPool()) {
                    return;
                }
                boolean terminated = executorService.isTerminated();
                if (!terminated) {
                    executorService.shutdown();
                    boolean interrupted = false;
                    // Waits in one-day slices until the executor reports termination, so the loop
                    // only ends once all tasks have finished.
                    while (!terminated) {
                        try {
                            terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                        } catch (InterruptedException unused) {
                            // Only the first interrupt escalates to shutdownNow; later interrupts
                            // are swallowed and the wait continues.
                            if (!interrupted) {
                                executorService.shutdownNow();
                                interrupted = true;
                            }
                        }
                    }
                    if (interrupted) {
                        // Restores the interrupt flag that the catch cleared, so code above this
                        // call can still see that an interrupt happened.
                        Thread.currentThread().interrupt();
                        return;
                    }
                    return;
                }
                return;
            }
            if (cursor instanceof TypedArray) {
                ((TypedArray) cursor).recycle();
                return;
            }
            if (cursor instanceof MediaMetadataRetriever) {
                ((MediaMetadataRetriever) cursor).release();
            } else if ((Object) cursor instanceof MediaDrm) {
                ((MediaDrm) (Object) cursor).release();
            } else {
                ua8.l();
            }
        } catch (Throwable th) {
            // closeCursor declares no checked exceptions, so an IOException from close() leaves
            // through this undeclared rethrow, unchanged and unwrapped.
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Packs the name and signature into one KeyRequest, and the factory decides which handle comes
     * back.
     */
    public static KeyHandle obtainKey(String name, String signature, ResourceFactory resourceFactory) {
        return resourceFactory.resolveKey(new KeyRequest(name, signature));
    }

    /**
     * Codes 1 to 6 map to fetch stage names in order, for example 3 gives "DATA_CACHE"; any other
     * code returns the four-character string "null", not a null reference.
     */
    public static String getFetchStageName(int i) {
        if (i == 1) {
            return "INITIALIZE";
        }
        if (i == 2) {
            return "RESOURCE_CACHE";
        }
        if (i == 3) {
            return "DATA_CACHE";
        }
        if (i == 4) {
            return "SOURCE";
        }
        if (i == 5) {
            return "ENCODE";
        }
        if (i == 6) {
            return "FINISHED";
        }
        return "null";
    }

    /**
     * Computes (c - a*b) / d, for example a=2, b=3, c=10, d=2 gives (10 - 6) / 2 = 2; under float
     * rules d = 0 yields an infinity or NaN instead of an exception.
     */
    public static float solveLinear(float a, float b, float c, float d) {
        return (c - (a * b)) / d;
    }

    /**
     * Codes 1 to 4 map to lifecycle names; anything else, including 0, returns the string "null".
     */
    public static String getLifecycleName(int i) {
        if (i == 1) {
            return "IDLE";
        }
        if (i == 2) {
            return "RUNNING";
        }
        if (i == 3) {
            return "INITIALIZING";
        }
        if (i == 4) {
            return "FINISHING";
        }
        return "null";
    }

    public static int hashCombine(int value, int offset, int multiplier) {
        // Integer.hashCode returns the value itself, so this is (value + offset) * multiplier, for
        // example (5 + 1) * 31 = 186; overflow wraps silently under int arithmetic.
        return (Integer.hashCode(value) + offset) * multiplier;
    }

    public static int hashCombineObject(HashableValue hashableValue, int offset, int multiplier) {
        // Same formula as hashCombine, but starting from the object's own hashCode.
        return (hashableValue.hashCode() + offset) * multiplier;
    }

    /**
     * Codes 1 to 9 map to playback state names; out-of-range codes return the string "null".
     */
    public static String getPlaybackStateName(int i) {
        switch (i) {
            case 1:
                return "CONFIGURED";
            case 2:
                return "STARTED";
            case 3:
                return "PAUSED";
            case 4:
                return "STOPPING";
            case 5:
                return "PENDING_START";
            case 6:
                return "PENDING_START_PAUSED";
            case 7:
                return "PENDING_RELEASE";
            case 8:
                return "ERROR";
            case 9:
                return "RELEASED";
            default:
                return "null";
        }
    }

    /**
     * Bundles the class, name, signature and flags into one TypedRequest for the factory to
     * resolve.
     */
    public static TypedHandle obtainTyped(Class cls, String name, String signature, int flags, ResourceFactory resourceFactory) {
        return resourceFactory.resolveTyped(new TypedRequest(cls, name, signature, flags));
    }

    /**
     * Both flow builders add a fixed trailing code, 6 here and 9 in createFlow, after the caller's
     * arguments and pass the request to FlowCompat.create.
     */
    public static FlowHandle createFlowFrom(FlowSourceC flowSourceC, int i) {
        return FlowCompat.create(new FlowFactory(flowSourceC, i, 6));
    }

    public static FlowHandle createFlow(FlowSourceA sourceA, FlowSourceB sourceB, int i) {
        return FlowCompat.create(new FlowRequest(sourceA, sourceB, i, 9));
    }

    public static double multiplyAddDouble(double a, double b, double c, double d) {
        // Evaluated left to right as ((a*b)*c) + d, for example 2, 3, 4, 1 gives 25.
        return a * b * c + d;
    }

    public static m7a addAndReturn(ArrayList arrayList, m7a current) {
        // The list keeps the passed instance, and the caller gets back a new, separate instance
        // for further use.
        arrayList.add(current);
        return new m7a();
    }

    public static String concatLong(long j, String str) {
        // Appends the number after the prefix, for example concatLong(42, "id=") gives "id=42".
        return new StringBuilder(str).append(j).toString();
    }

    public static String concatFile(File file, String str) {
        // Appends the file's string form after the prefix; a null file appends "null".
        return new StringBuilder(str).append(file).toString();
    }

    public static String concatStrings(String first, String second, String third) {
        // String concatenation turns a null part into "null" instead of throwing.
        return first + second + third;
    }

    public static String appendAndGet(StringBuilder sb, String str, char c) {
        // Mutates the caller's builder and returns a snapshot of its whole contents, not just the
        // appended part.
        sb.append(str);
        sb.append(c);
        return sb.toString();
    }

    public static void validateAll(int a, int b, int c, int d, int e) {
        // Each argument is checked on its own, in argument order a to e.
        RangeChecks.check(a);
        RangeChecks.check(b);
        RangeChecks.check(c);
        RangeChecks.check(d);
        RangeChecks.check(e);
    }

    public static void invokeAndSet(int i, ValueSetter valueSetter, Holder holder, boolean z) {
        // The boxed value is handed to the setter before end is called, so the holder already has
        // it when end runs with z.
        valueSetter.invoke(holder, Integer.valueOf(i));
        holder.end(z);
    }

    public static void addSources(m7a target, SourceA sourceA, SourceB sourceB, SourceC sourceC, SourceD sourceD) {
        // The target receives two additions: sourceA as it is, then sourceB, sourceC and sourceD
        // merged into a single entry.
        target.a(sourceA);
        target.a(SourceMerger.merge(sourceB, sourceC, sourceD));
    }

    public static void failIfNonNull(Object obj) {
        if (obj != null) {
            // A null argument passes silently; only a non-null one reaches s1b.n().
            s1b.n();
        }
    }

    public static void appendFloats(StringBuilder sb, float first, String separator, float second, String suffix) {
        // Writes the parts with no extra spacing, for example 1.5f, ",", 2.0f, ")" adds
        // "1.5,2.0)".
        sb.append(first);
        sb.append(separator);
        sb.append(second);
        sb.append(suffix);
    }

    public static void appendStrings(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        // T is inferred at each call site as an unchecked type, so a checked throwable passes the
        // compiler, and this method never returns normally.
        throw (T) th;
    }

    /**
     * Follows the same checks and order as closeCursor, but takes any Object and lets a checked
     * Exception from close() propagate through the throws clause.
     */
    public static void closeResource(Object obj) throws Exception {
        if (obj instanceof AutoCloseable) {
            ((AutoCloseable) obj).close();
            return;
        }
        if (obj instanceof ExecutorService) {
            ExecutorService executorService = (ExecutorService) obj;
            // Shutdown requests on the common pool have no effect, so it is skipped.
            if (executorService == ForkJoinPool.commonPool()) {
                return;
            }
            boolean terminated = executorService.isTerminated();
            if (!terminated) {
                executorService.shutdown();
                boolean interrupted = false;
                while (!terminated) {
                    try {
                        terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                    } catch (InterruptedException unused) {
                        // After the first interrupt, running tasks are cancelled once with
                        // shutdownNow, and waiting continues until termination.
                        if (!interrupted) {
                            executorService.shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                if (interrupted) {
                    // Re-asserts the interrupt that the catch consumed, so the caller can still
                    // observe it.
                    Thread.currentThread().interrupt();
                    return;
                }
                return;
            }
            return;
        }
        if (obj instanceof TypedArray) {
            ((TypedArray) obj).recycle();
            return;
        }
        if (obj instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) obj).release();
        } else if (obj instanceof MediaDrm) {
            ((MediaDrm) obj).release();
        } else {
            ua8.l();
        }
    }
}
