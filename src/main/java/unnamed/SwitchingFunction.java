/*
 * A single Function1 that carries a kind code and a target and, on invoke, runs the branch chosen
 * by kind against that target. The branches cover appending to a sink, setting a flag, filtering
 * reflected methods, looking up parameter types, failing a waiting resumer, applying a matrix and
 * erasing a type parameter to its bound. Others are module calls that post work to a main handler,
 * toggle a secure flag or encrypt a file. kind is final, so an instance always takes the same
 * branch, and any Throwable leaves invoke unwrapped through sneakyThrow.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Objects;

import javax.crypto.Cipher;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import ru.lanrodex.textmenu.TextMenuItemRecord;

public final class SwitchingFunction implements Function1 {
    /**
     * Values 0 to 11 have their own cases; every other value falls through to the menu branch in
     * default.
     */
    public final int kind;
    public Object target;

    /**
     * Always uses kind 1 and keeps only state; context, type and attributes are ignored.
     */
    public SwitchingFunction(CapturedState state, CallContext context, SimpleTypeRef type, ErasureAttributes attributes) {
        kind = 1;
        this.target = state;
    }

    public SwitchingFunction(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    /**
     * Uses kind 3 and leaves target null, so case 3 only returns Unit.
     */
    public SwitchingFunction() {
        kind = 3;
    }

    @Override
    public final Object invoke(Object arg) {
        try {
            switch (kind) {
                case 0:
                    ItemSink sink = (ItemSink) target;
                    // A null argument fails here, before anything is added to the sink.
                    Objects.requireNonNull(arg);
                    sink.add(arg);
                    return Unit.INSTANCE;
                case 1:
                    CapturedState state = (CapturedState) target;
                    // The argument is only checked for null, and this branch returns null rather
                    // than Unit.
                    Objects.requireNonNull((CallbackInput) arg);
                    StateActions.handle(state);
                    return null;
                case 2:
                    ClassClassifier classClassifier = (ClassClassifier) target;
                    Method method = (Method) arg;
                    // Ordinary methods give true and synthetic methods give false. On an enum
                    // class, values() with no parameters and valueOf(String) also give false,
                    // while valueOf(int) still gives true.
                    return !method.isSynthetic() && !(classClassifier.jClass.isEnum() && (ComposeInternals.areObjectsEqual(method.getName(), "values") ? method.getParameterTypes().length == 0 : ComposeInternals.areObjectsEqual(method.getName(), "valueOf") ? Arrays.equals(method.getParameterTypes(), new Class[]{String.class}) : false));
                case 3:
                    boolean booleanValue = ((Boolean) arg).booleanValue();
                    BooleanHolder holder = (BooleanHolder) target;
                    if (holder != null) {
                        holder.value = booleanValue;
                    }
                    return Unit.INSTANCE;
                case 4:
                    IndexedParameter parameter = (IndexedParameter) target;
                    // The stored index is looked up in the argument's own parameter list, so an
                    // index beyond that list throws.
                    TypeRef type = ((IndexedParameter) ((ParameterOwner) arg).getParameters().get(parameter.index)).getType();
                    Objects.requireNonNull(type);
                    return type;
                case 5:
                    Throwable th = (Throwable) arg;
                    ResumeSlot slot = (ResumeSlot) target;
                    // The waiter is failed with th at most once. The slot is cleared afterwards,
                    // so a second call finds null and does nothing.
                    ya1 waiter = slot.waiter;
                    if (waiter != null) {
                        waiter.p(th);
                    }
                    slot.waiter = null;
                    return Unit.INSTANCE;
                case 6:
                    float[] values = ((MatrixHolder) arg).values;
                    UiNode node = (UiNode) target;
                    // The matrix is applied only while the node is attached; otherwise this branch
                    // does nothing.
                    if (node.isAttached()) {
                        NodeOwners.ownerOf(node).applyMatrix(node, values);
                    }
                    return Unit.INSTANCE;
                case 7:
                    BoundEraser eraser = (BoundEraser) target;
                    ErasureRequest request = (ErasureRequest) arg;
                    TypeRef erased = null;
                    TypeParameterRef typeParameter = request.parameter;
                    ErasureAttributes attributes = request.attributes;
                    Set visited = attributes.visited;
                    // Cycle guard: a parameter already in the visited set erases to the fallback
                    // instead of recursing again.
                    if (visited != null && visited.contains(typeParameter.getOriginal())) {
                        return eraser.erasedFallback(attributes);
                    }
                    SimpleTypeRef defaultType = typeParameter.getDefaultType();
                    Objects.requireNonNull(defaultType);
                    LinkedHashSet parameters = new LinkedHashSet();
                    // Gathers the type parameters reachable from the default type into an ordered
                    // set.
                    TypeParameterCollector.collect(defaultType, defaultType, parameters, visited);
                    int capacity = bb6.a(cp1.d(parameters, 10));
                    // Capacity comes from bb6.a applied to cp1.d over that set, with a floor of
                    // 16.
                    LinkedHashMap substitutions = new LinkedHashMap(capacity < 16 ? 16 : capacity);
                    for (TypeParameterRef bound : (LinkedHashSet<TypeParameterRef>) parameters) {
                        ProjectionRef projection;
                        // Visited parameters get a forVisited projection, and the rest are erased
                        // recursively with the current parameter added to visited. A chain T -> U
                        // -> T therefore stops at the second T.
                        if (visited != null && visited.contains(bound)) {
                            projection = Projections.forVisited(bound, attributes);
                        } else {
                            projection = ProjectionComputer.compute(bound, attributes, eraser,
                                    eraser.eraseParameter(bound, ErasureAttributes.copy(attributes, null, false, visited != null ? SetOps.plus(visited, typeParameter) : SetOps.of(typeParameter), null, 47)));
                        }
                        substitutions.put(bound.getKey(), projection);
                    }
                    KeyedMapping mapping = new KeyedMapping(1, substitutions);
                    Substitutor substitutor = new Substitutor(mapping);
                    List upperBounds = typeParameter.getUpperBounds();
                    Objects.requireNonNull(upperBounds);
                    // Upper bounds are rewritten through the substitution map, and the rewritten
                    // set decides the result.
                    BoundSet bounds = eraser.substituteBounds(substitutor, upperBounds, attributes);
                    // No bound gives the fallback and exactly one gives that bound. More than one
                    // logs an error, and erased stays null.
                    if (bounds.items.isEmpty()) {
                        erased = eraser.erasedFallback(attributes);
                    } else if (bounds.items.count == 1) {
                        erased = (TypeRef) ListOps.first(bounds);
                    } else {
                        Logger2.error("Should only be one computed upper bound if no need to intersect all bounds");
                    }
                    return erased;
                case 8:
                    // Returns the stored type whatever the argument is, after only a null check on
                    // it.
                    TypeRef fixedType = (TypeRef) target;
                    Objects.requireNonNull((SourceElement) arg);
                    return fixedType;
                case 9:
                    Object[] messageArgs = (Object[]) arg;
                    Objects.requireNonNull(messageArgs);
                    // Only the first argument is read. The message runs later on mainHandler
                    // inside a TaggedRunnable, so invoke returns Unit before it runs.
                    String message = (String) messageArgs[0];
                    VideoCompressModule videoCompressModule = (VideoCompressModule) target;
                    videoCompressModule.mainHandler.post(new TaggedRunnable(18, videoCompressModule, message));
                    return Unit.INSTANCE;
                case 10:
                    Object[] encryptArgs = (Object[]) arg;
                    Objects.requireNonNull(encryptArgs);
                    // The arguments are a source path or content URI, the blob's output folder,
                    // the blob file name, the caller's key for the blob, and the path of the main
                    // cipher file.
                    String sourceUri = (String) encryptArgs[0];
                    String outDirPath = (String) encryptArgs[1];
                    String blobName = (String) encryptArgs[2];
                    byte[] blobKey = (byte[]) encryptArgs[3];
                    String outPath = (String) encryptArgs[4];
                    SecureRandom secureRandom = FileCrypto.random;
                    // The current activity may be null, in which case a content URI cannot be
                    // opened and fails below.
                    Context context = ((OlmModule) target).getAppContext().activityProvider.getCurrentActivity();
                    Objects.requireNonNull(sourceUri);
                    Objects.requireNonNull(outDirPath);
                    Objects.requireNonNull(blobName);
                    Objects.requireNonNull(blobKey);
                    Objects.requireNonNull(outPath);
                    // Each call draws a fresh 32-byte key and 12-byte IV for the main file, and a
                    // separate 12-byte IV for the blob, from the shared SecureRandom.
                    byte[] key = new byte[32];
                    SecureRandom secureRandom2 = FileCrypto.random;
                    secureRandom2.nextBytes(key);
                    byte[] iv = new byte[12];
                    secureRandom2.nextBytes(iv);
                    byte[] outerIv = new byte[12];
                    secureRandom2.nextBytes(outerIv);
                    // Mode 1 is Cipher.ENCRYPT_MODE. The same plaintext goes through both ciphers,
                    // one under the fresh key and one under the caller's blobKey.
                    Cipher cipher = FileCrypto.createCipher(1, key, iv);
                    Cipher outerCipher = FileCrypto.createCipher(1, blobKey, outerIv);
                    // The SHA-256 digest covers the plaintext, not either ciphertext.
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    File outDir = FileCrypto.resolveFile(outDirPath);
                    outDir.mkdirs();
                    // The blob is written to a .tmp file and moved to its real name only after
                    // everything succeeds.
                    File blobTmp = new File(outDir, blobName + ".tmp");
                    File outFile = FileCrypto.resolveFile(outPath);
                    File outParent = outFile.getParentFile();
                    if (outParent != null) {
                        outParent.mkdirs();
                    }
                    InputStream inputStream;
                    try {
                        // content: URIs are opened through the activity's ContentResolver; any
                        // other source is resolved as a file path.
                        if (StringChecks.startsWith(sourceUri, "content:", false)) {
                            ContentResolver contentResolver = context != null ? context.getContentResolver() : null;
                            InputStream opened = contentResolver != null ? contentResolver.openInputStream(Uri.parse(sourceUri)) : null;
                            if (opened != null) {
                                inputStream = opened;
                            } else {
                                throw new IllegalStateException("не открыть ".concat(sourceUri));
                            }
                        } else {
                            inputStream = new FileInputStream(FileCrypto.resolveFile(sourceUri));
                        }
                    } catch (Throwable th2) {
                        // If opening fails, both output paths are deleted before the error
                        // propagates.
                        blobTmp.delete();
                        outFile.delete();
                        throw th2;
                    }
                    long inputSize = 0;
                    try {
                        try {
                            FileOutputStream cipherFileOut = new FileOutputStream(outFile);
                            BufferedOutputStream cipherOut = new BufferedOutputStream(cipherFileOut, 65536);
                            try {
                                FileOutputStream fileOutputStream = new FileOutputStream(blobTmp);
                                BufferedOutputStream blobOut = new BufferedOutputStream(fileOutputStream, 65536);
                                try {
                                    // The outer IV is written at the head of the blob, because it
                                    // is not among the returned values.
                                    blobOut.write(outerIv);
                                    byte[] buf = new byte[65536];
                                    while (true) {
                                        // Reads 64 KiB at a time until a negative count.
                                        // Zero-length reads are skipped, and each chunk updates
                                        // the size, the digest and both ciphers. For example, a
                                        // 100,000-byte file reads 65,536 then 34,464 bytes, so
                                        // size ends at 100,000.
                                        int read = inputStream.read(buf);
                                        if (read < 0) {
                                            break;
                                        }
                                        if (read != 0) {
                                            inputSize += read;
                                            digest.update(buf, 0, read);
                                            FileCrypto.writeChunk(cipherOut, cipher.update(buf, 0, read));
                                            FileCrypto.writeChunk(blobOut, outerCipher.update(buf, 0, read));
                                        }
                                    }
                                    // doFinal emits whatever each cipher still holds; the outputs
                                    // are incomplete until it runs.
                                    FileCrypto.writeChunk(cipherOut, cipher.doFinal());
                                    FileCrypto.writeChunk(blobOut, outerCipher.doFinal());
                                } catch (Throwable th3) {
                                    // On failure each stream is passed to SafeClose.closeFinally
                                    // before the error is rethrown. Streams close in the order
                                    // blob, cipher file, then input.
                                    SafeClose.closeFinally(blobOut, th3);
                                    throw th3;
                                }
                                blobOut.close();
                            } catch (Throwable th4) {
                                SafeClose.closeFinally(cipherOut, th4);
                                throw th4;
                            }
                            cipherOut.close();
                        } catch (Throwable th5) {
                            SafeClose.closeFinally(inputStream, th5);
                            throw th5;
                        }
                        inputStream.close();
                        // The temp blob moves to its final name only after all three streams are
                        // closed.
                        FileCrypto.moveFile(blobTmp, new File(outDir, blobName));
                    } catch (Throwable th6) {
                        // Any failure from opening the outputs through the move removes both the
                        // temp blob and the cipher file.
                        blobTmp.delete();
                        outFile.delete();
                        throw th6;
                    }
                    // Flag 2 is Base64.NO_WRAP, so the key, IV and digest each come out as a
                    // single-line string.
                    String encodedKey = Base64.encodeToString(key, 2);
                    Pair pair = new Pair("key", encodedKey);
                    String encodedIv = Base64.encodeToString(iv, 2);
                    Pair pair2 = new Pair("iv", encodedIv);
                    byte[] digestBytes = digest.digest();
                    Objects.requireNonNull(digestBytes);
                    String encodedDigest = Base64.encodeToString(digestBytes, 2);
                    Pair pair3 = new Pair("sha256", encodedDigest);
                    // size is the plaintext byte count and cipherSize is the length of the written
                    // cipher file, both stored as Double.
                    Double sizeValue = (double) inputSize;
                    Pair pair4 = new Pair("size", sizeValue);
                    Double cipherSize = (double) outFile.length();
                    return MapUtils.mapOf(pair, pair2, pair3, pair4, new Pair("cipherSize", cipherSize));
                case 11:
                    Object[] secureArgs = (Object[]) arg;
                    Objects.requireNonNull(secureArgs);
                    boolean secureEnabled = ((Boolean) secureArgs[0]).booleanValue();
                    SecureWindowModule secureWindowModule = (SecureWindowModule) target;
                    // The flag is stored before applySecureFlag runs, so it sees the new value;
                    // its return becomes the result.
                    secureWindowModule.secureEnabled = secureEnabled;
                    return SecureWindowModule.applySecureFlag(secureWindowModule);
                default:
                    Object[] menuArgs = (Object[]) arg;
                    Objects.requireNonNull(menuArgs);
                    // The first argument is any Number truncated to int. The second is a list of
                    // records, and null is replaced by fa3.x.
                    int intValue = ((Number) menuArgs[0]).intValue();
                    List<TextMenuItemRecord> list = (List) menuArgs[1];
                    Iterable iterable = (Iterable) (list == null ? fa3.x : list);
                    ArrayList arrayList = new ArrayList(cp1.d(iterable, 10));
                    // Each record becomes a MenuEntry of its key and title, in list order.
                    for (TextMenuItemRecord textMenuItemRecord : (Iterable<TextMenuItemRecord>) iterable) {
                        arrayList.add(new MenuEntry(textMenuItemRecord.getKey(), textMenuItemRecord.getTitle()));
                    }
                    TextMenuModule textMenuModule = (TextMenuModule) target;
                    // The menu task runs later on mainHandler, and invoke returns Unit at once.
                    textMenuModule.mainHandler.post(new ShowMenuTask(arrayList, intValue, textMenuModule));
                    return Unit.INSTANCE;
            }
        } catch (Throwable error) {
            // Errors from every branch reach the caller unwrapped, checked exceptions from the
            // cipher and stream calls included.
            throw sneakyThrow(error);
        }
    }

    // Rethrows checked exceptions without declaring them on invoke.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
