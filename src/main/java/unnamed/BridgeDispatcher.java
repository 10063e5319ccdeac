/*
 * Dispatches many unrelated native-bridge operations through one Function1 type, where the id
 * given at construction picks the branch that invoke runs. The branches sync a video view's
 * controller flag, read and write AES-GCM files that carry their nonce as a 12-byte prefix,
 * re-encrypt attachments with a SHA-256 check, stream HTTP PUT uploads of a file range and GET
 * downloads to disk, and forward account, session and key calls to OlmNative. File writes go to a
 * ".tmp" sibling first and move into place only after success, and the temp file is deleted on
 * failure. Every throwable from any branch is rethrown unchanged through sneakyThrow.
 */
package unnamed;

import android.net.Uri;

import expo.modules.video.VideoView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.AEADBadTagException;

import kotlin.Pair;
import kotlin.Unit;

import ru.lanrodex.olm.OlmNative;

public final class BridgeDispatcher implements kotlin.jvm.functions.Function1 {
    /**
     * Branch selector. Ids 0 to 28 have their own case, and any other value falls to the default
     * branch, which returns the push token.
     */
    public final int id;
    public BridgeDispatcher(int id) { super(); this.id = id; }
    /**
     * For id 0 the argument is a View cast to VideoView. Every other branch casts it to Object[]
     * and reads positional arguments, so a wrong count or type surfaces as a cast or index
     * exception that the outer catch rethrows.
     */
    @Override public Object invoke(Object args) {
        try {
        switch (id) {
            case 0: {
                VideoView it = (VideoView) ((android.view.View) args);
                // Writes only when the two flags differ, so repeated calls leave an already-synced
                // player view untouched.
                if (it.getPlayerView().getUseController() != it.getUseNativeControls()) {
            it.getPlayerView().setUseController(it.getUseNativeControls());
        }
        return Unit.INSTANCE;
            }
            case 1: {
                Object[] a = (Object[]) args;
                // Always throws, and the outer catch passes the exception through unchanged.
                throw new NotSupportedException("Method `stopPictureInPicture` is not supported on Android", null);
            }
            case 2: {
                Object[] a = (Object[]) args;
                // Argument order is key, nonce, ciphertext, the same order case 3 uses when it
                // decrypts stored files.
                return OlmNative.aesGcmDecrypt((byte[]) a[0], (byte[]) a[1], (byte[]) a[2]);
            }
            case 3: {
                Object[] a = (Object[]) args;
                String dir = (String) a[0];
        byte[] key = (byte[]) a[1];
        // A "file:" URI is reduced to its path component, and a plain path passes through as
        // given. If getPath yields null, the original string is kept.
        if (dir.startsWith("file:")) {
            Uri parsed = Uri.parse(dir);
            String path = parsed.getPath();
            if (path != null) dir = path;
        }
        // listFiles returns null when the directory is missing or unreadable. That case becomes an
        // empty array, so the result holds two empty lists.
        File[] files = new File(dir).listFiles(FileFilters.FILTER);
        if (files == null) files = new File[0];
        List names = new ArrayList(files.length);
        List texts = new ArrayList(files.length);
        // Each file adds exactly one name and one text, so the two lists stay index-aligned. The
        // text is null when reading, decrypting or decoding that file throws.
        for (File file : files) {
            names.add(file.getName());
            String text = null;
            try {
                // Stored layout: 12-byte nonce followed by the AES-GCM ciphertext.
                byte[] all = FileUtils.readAllBytes(file);
                // For a 40-byte file, bytes 0–11 become the nonce and bytes 12–39 the 28-byte
                // ciphertext passed to aesGcmDecrypt.
                byte[] plain = OlmNative.aesGcmDecrypt(key, ArrayUtils.copyOfRange(all, 0, 12), ArrayUtils.copyOfRange(all, 12, all.length));
                text = new String(plain, Charsets.UTF_8);
            } catch (Throwable ignored) {
            }
            texts.add(text);
        }
        return MapUtils.mapOf(new Pair<>("names", names), new Pair<>("texts", texts));
            }
            case 4: {
                Object[] a = (Object[]) args;
                String dir = (String) a[0];
        String name = (String) a[1];
        byte[] key = (byte[]) a[2];
        String value = (String) a[3];
        if (dir.startsWith("file:")) {
            Uri parsed = Uri.parse(dir);
            String path = parsed.getPath();
            if (path != null) dir = path;
        }
        File dirFile = new File(dir);
        // The result of mkdirs is ignored. If the directory can't be created, opening the temp
        // stream below throws instead.
        dirFile.mkdirs();
        // A fresh 12-byte nonce is drawn for every write and stored in front of the ciphertext,
        // which is the layout case 3 splits apart.
        byte[] nonce = OlmNative.randomBytes(12);
        byte[] plaintext = value.getBytes(Charsets.UTF_8);
        byte[] ciphertext = OlmNative.aesGcmEncrypt(key, nonce, plaintext);
        // Arrays.copyOf pads the nonce with zeros up to the full length, and arraycopy fills the
        // rest. For example, a 12-byte nonce and 30-byte ciphertext give a 42-byte blob with the
        // ciphertext at offsets 12–41.
        byte[] blob = Arrays.copyOf(nonce, nonce.length + ciphertext.length);
        System.arraycopy(ciphertext, 0, blob, nonce.length, ciphertext.length);
        // The blob goes to "name.tmp" first, so the target file is replaced only after the full
        // write has closed.
        File tmp = new File(dirFile, Log2.concat(name, ".tmp"));
        try (FileOutputStream fos = new FileOutputStream(tmp)) {
            fos.write(blob);
        }
        // When renameTo fails, the temp file is copied over the target and then removed.
        if (!tmp.renameTo(new File(dirFile, name))) {
            FileUtils.copyFile(tmp, new File(dirFile, name), 4);
            tmp.delete();
        }
        return Unit.INSTANCE;
            }
            case 5: {
                Object[] a = (Object[]) args;
                // a[0] is the encrypted source path and a[1] the destination directory. key and iv
                // decrypt the source, hash is the expected SHA-256 of the plaintext, name is the
                // output file name, and caKey encrypts the output.
                String mac = (String) a[0];String atts = (String) a[1];byte[] key = (byte[]) a[2];byte[] iv = (byte[]) a[3];byte[] hash = (byte[]) a[4];String name = (String) a[5];byte[] caKey = (byte[]) a[6];
        // Decrypts the source, checks its SHA-256 and re-encrypts it under caKey with a fresh IV.
        javax.crypto.Cipher decipher = SecretFiles.createCipher(2, key, iv);
        // The new 12-byte IV is written at the head of the output, giving the same IV-prefixed
        // layout that case 6 reads back.
        byte[] caIv = new byte[12];
        SecretFiles.random.nextBytes(caIv);
        javax.crypto.Cipher encipher = SecretFiles.createCipher(1, caKey, caIv);
        // The digest covers the decrypted plaintext, so hash is checked against content rather
        // than against either ciphertext.
        java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
        File dstDir = SecretFiles.resolveFile(atts);
        dstDir.mkdirs();
        File tmp = new File(dstDir, name + ".tmp");
        try {
            try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(SecretFiles.resolveFile(mac)), 65536)) {
                try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tmp), 65536)) {
                    out.write(caIv);
                    byte[] buffer = new byte[65536];
                    while (true) {
                        int read = in.read(buffer);
                        if (read < 0) break;
                        // A zero-byte read carries no data and is skipped rather than passed to
                        // the cipher.
                        if (read == 0) continue;
                        byte[] plain = decipher.update(buffer, 0, read);
                        // A GCM decipher may withhold plaintext until doFinal has verified the
                        // tag. Empty chunks are therefore skipped, and most or all of the data may
                        // only arrive in tail.
                        if (plain == null || plain.length == 0) continue;
                        digest.update(plain);
                        SecretFiles.writeBytes(out, encipher.update(plain));
                    }
                    // doFinal checks the source's authentication tag and throws
                    // AEADBadTagException on mismatch, which is handled below.
                    byte[] tail = decipher.doFinal();
                    if (tail != null && tail.length != 0) {
                        digest.update(tail);
                        SecretFiles.writeBytes(out, encipher.update(tail));
                    }
                    // The final encipher step emits any remaining bytes plus the new GCM tag.
                    SecretFiles.writeBytes(out, encipher.doFinal());
                }
            }
            byte[] computed = digest.digest();
            // A constant-time comparison. On a mismatch the re-encrypted temp file is discarded
            // and false is returned.
            if (!java.security.MessageDigest.isEqual(computed, hash)) {
                tmp.delete();
                return false;
            }
            // The output name is created only after both the tag and the hash have passed.
            SecretFiles.moveFile(tmp, new File(dstDir, name));
            return true;
        } catch (AEADBadTagException e) {
            tmp.delete();
            SecretLog.log("secret: attachment tag mismatch");
            return null;
        } catch (Throwable throwable) {
            tmp.delete();
            throw throwable;
        }
            }
            case 6: {
                Object[] a = (Object[]) args;
                String encrypted = (String) a[0];String name = (String) a[1];byte[] key = (byte[]) a[2];String entry = (String) a[3];
        File srcDir = SecretFiles.resolveFile(encrypted);
        File src = new File(srcDir, name);
        // A missing source returns false before any directory or temp file is created.
        if (!src.exists()) return false;
        File dst = SecretFiles.resolveFile(entry);
        File parent = dst.getParentFile();
        if (parent != null) parent.mkdirs();
        File tmp = new File(dst.getParentFile(), Log2.concat(dst.getName(), ".tmp"));
        try {
            try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(src), 65536)) {
                // The stored file starts with its 12-byte IV.
                byte[] iv = new byte[12];
                int filled = 0;
                // read may return fewer bytes than requested, so the loop keeps reading until all
                // 12 IV bytes are in. End of stream before that throws.
                while (filled < 12) {
                    int read = in.read(iv, filled, 12 - filled);
                    if (read < 0) throw new IllegalStateException("secret: stored file truncated");
                    filled += read;
                }
                javax.crypto.Cipher decipher = SecretFiles.createCipher(2, key, iv);
                try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tmp), 65536)) {
                    byte[] buffer = new byte[65536];
                    while (true) {
                        int read = in.read(buffer);
                        if (read < 0) break;
                        if (read == 0) continue;
                        SecretFiles.writeBytes(out, decipher.update(buffer, 0, read));
                    }
                    // doFinal verifies the tag. A mismatch throws, and the catch below deletes the
                    // temp file, so dst keeps its old content.
                    SecretFiles.writeBytes(out, decipher.doFinal());
                }
            }
            // The destination is replaced only after full decryption and tag verification.
            SecretFiles.moveFile(tmp, dst);
            return true;
        } catch (Throwable throwable) {
            tmp.delete();
            throw throwable;
        }
            }
            case 7: {
                Object[] a = (Object[]) args;
                return OlmNative.sha256((byte[]) a[0]);
            }
            case 8: {
                Object[] a = (Object[]) args;
                // offset and length are read through doubleValue and cast to long, so fractional
                // values are truncated toward zero.
                String url = (String) a[0];Map<String, Object> headersObj = (Map<String, Object>) a[1];String path = (String) a[2];long offset = (long) ((Number) a[3]).doubleValue();long length = (long) ((Number) a[4]).doubleValue();
        // Only string-valued headers are sent.
        List<Pair<String, String>> headerPairs = new ArrayList<>();
        for (Map.Entry<String, Object> header : headersObj.entrySet()) {
            String headerName = header.getKey();
            Object headerValue = header.getValue();
            if (headerValue instanceof String) headerPairs.add(new Pair<>(headerName, (String) headerValue));
        }
        // Header names come from map keys, so each name appears at most once in the resulting map.
        Map<String, String> headers = MapUtils.toMap(headerPairs);
        java.net.HttpURLConnection connection = SecretFiles.openConnection(url, "PUT", headers);
        try {
            connection.setDoOutput(true);
            // Fixed-length streaming requires exactly length bytes to be written. The loop below
            // writes exactly that many or throws first.
            connection.setFixedLengthStreamingMode(length);
            try (RandomAccessFile source = new RandomAccessFile(SecretFiles.resolveFile(path), "r")) {
                source.seek(offset);
                try (OutputStream out = connection.getOutputStream()) {
                    byte[] buffer = new byte[65536];
                    long remaining = length;
                    while (remaining > 0) {
                        // Each read is capped at the remaining count. For length 150000 the reads
                        // request 65536, 65536 and then 18928 bytes.
                        int read = source.read(buffer, 0, (int) Math.min(65536L, remaining));
                        // The file ended before offset + length bytes could be read.
                        if (read < 0) throw new IllegalStateException("secret: upload file truncated");
                        out.write(buffer, 0, read);
                        remaining -= read;
                    }
                }
            }
            // Reading the response code completes the request and waits for the server's status.
            int status = connection.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            if (ok) {
                // On success the response body is read fully and discarded, and the result reports
                // an empty body.
                try (InputStream input = connection.getInputStream()) {
                    StreamUtils.readBytes(input);
                }
            }
            // For non-2xx statuses the body returned comes from readErrorBody.
            return ok ? MapUtils.mapOf(new Pair<>("status", status), new Pair<>("body", "")) : MapUtils.mapOf(new Pair<>("status", status), new Pair<>("body", SecretFiles.readErrorBody(connection)));
        } finally {
            // The connection is disconnected on every path, including exceptions thrown while
            // writing.
            connection.disconnect();
        }
            }
            case 9: {
                Object[] a = (Object[]) args;
                String url = (String) a[0];Map<String, Object> headersObj = (Map<String, Object>) a[1];String path = (String) a[2];
        // Only string-valued headers are sent.
        List<Pair<String, String>> headerPairs = new ArrayList<>();
        for (Map.Entry<String, Object> header : headersObj.entrySet()) {
            String headerName = header.getKey();
            Object headerValue = header.getValue();
            if (headerValue instanceof String) headerPairs.add(new Pair<>(headerName, (String) headerValue));
        }
        Map<String, String> headers = MapUtils.toMap(headerPairs);
        java.net.HttpURLConnection connection = SecretFiles.openConnection(url, "GET", headers);
        File destination = SecretFiles.resolveFile(path);
        File parent = destination.getParentFile();
        // The parent directory is created before the request is sent, even though a failed status
        // won't write the file.
        if (parent != null) parent.mkdirs();
        try {
            int status = connection.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            // A non-2xx status returns before the destination is opened, so any existing file
            // there is left as it was.
            if (!ok) return MapUtils.mapOf(new Pair<>("status", status), new Pair<>("body", SecretFiles.readErrorBody(connection)));
            try (InputStream input = connection.getInputStream();
                 FileOutputStream out = new FileOutputStream(destination)) {
                StreamUtils.copy(input, out, 65536);
            } catch (Throwable throwable) {
                // A partially written download is deleted before the exception propagates.
                destination.delete();
                throw throwable;
            }
            return MapUtils.mapOf(new Pair<>("status", status), new Pair<>("body", ""));
        } finally {
            connection.disconnect();
        }
            }
            case 10: {
                Object[] a = (Object[]) args;
                // Argument order is key, nonce, plaintext, as in case 4's call.
                return OlmNative.aesGcmEncrypt((byte[]) a[0], (byte[]) a[1], (byte[]) a[2]);
            }
            case 11: {
                Object[] a = (Object[]) args;
                // Accounts are addressed by the int handle in a[0], converted from whatever Number
                // the caller passed.
                return OlmNative.accountEd25519Key(((Number) a[0]).intValue());
            }
            case 12: {
                Object[] a = (Object[]) args;
                return OlmNative.accountGenerateOneTimeKey(((Number) a[0]).intValue());
            }
            case 13: {
                Object[] a = (Object[]) args;
                return OlmNative.accountCreateOutboundSession(((Number) a[0]).intValue(), (String) a[1], (String) a[2]);
            }
            case 14: {
                Object[] a = (Object[]) args;
                // Arguments in order: account handle, a string, an int from a Number, and a second
                // string.
                return OlmNative.accountCreateInboundSession(((Number) a[0]).intValue(), (String) a[1], ((Number) a[2]).intValue(), (String) a[3]);
            }
            case 15: {
                Object[] a = (Object[]) args;
                // The native call's result isn't used, and Unit is returned to the Kotlin caller.
                OlmNative.accountFree(((Number) a[0]).intValue());
                return Unit.INSTANCE;
            }
            case 16: {
                Object[] a = (Object[]) args;
                return OlmNative.sessionFromPickle((String) a[0], (byte[]) a[1]);
            }
            case 17: {
                Object[] a = (Object[]) args;
                // The session handle and key bytes are passed through, and the pickled result is
                // returned.
                return OlmNative.sessionPickle(((Number) a[0]).intValue(), (byte[]) a[1]);
            }
            case 18: {
                Object[] a = (Object[]) args;
                return OlmNative.sessionId(((Number) a[0]).intValue());
            }
            case 19: {
                Object[] a = (Object[]) args;
                return OlmNative.sessionEncrypt(((Number) a[0]).intValue(), (byte[]) a[1]);
            }
            case 20: {
                Object[] a = (Object[]) args;
                // The first two arguments are converted from Number to int, and the third is
                // passed as a String.
                return OlmNative.sessionDecrypt(((Number) a[0]).intValue(), ((Number) a[1]).intValue(), (String) a[2]);
            }
            case 21: {
                Object[] a = (Object[]) args;
                return OlmNative.accountFromPickle((String) a[0], (byte[]) a[1]);
            }
            case 22: {
                Object[] a = (Object[]) args;
                OlmNative.sessionFree(((Number) a[0]).intValue());
                return Unit.INSTANCE;
            }
            case 23: {
                Object[] a = (Object[]) args;
                // The count in a[0] is truncated to int before the native call.
                return OlmNative.randomBytes(((Number) a[0]).intValue());
            }
            case 24: {
                Object[] a = (Object[]) args;
                return OlmNative.p256Derive((byte[]) a[0], (byte[]) a[1], (byte[]) a[2], (byte[]) a[3]);
            }
            case 25: {
                Object[] a = (Object[]) args;
                return OlmNative.accountPickle(((Number) a[0]).intValue(), (byte[]) a[1]);
            }
            case 26: {
                Object[] a = (Object[]) args;
                return OlmNative.accountCurve25519Key(((Number) a[0]).intValue());
            }
            case 27: {
                Object[] a = (Object[]) args;
                // Takes no arguments, and the cast array goes unread.
                return OlmNative.accountNew();
            }
            case 28: {
                Object[] a = (Object[]) args;
                return OlmNative.p256Generate();
            }
            default: {
                Object[] a = (Object[]) args;
                // Reached for any id without its own case.
                return PushManager.INSTANCE.getToken();
            }
        }
        } catch (Throwable throwable) {
            // sneakyThrow never returns normally. The throw keyword only lets this line compile as
            // a statement.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions unchanged, as Kotlin callers expect.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is, checked
        // or not.
        throw (T) throwable;
    }
}
