/*
 * Converts PCM sample buffers between encodings. With mode 0 each listed input encoding becomes
 * 4-byte floats; with any other mode it becomes 2-byte samples written low byte first. configure
 * validates the requested format and reports the output format, or PASSTHROUGH when the input
 * already has the target encoding. convertSamples reads from the input's position to its limit
 * using absolute gets and fills a buffer from allocate. It then marks the input fully consumed and
 * flips the output for reading. Encodings the active mode does not handle end in Checks.fail.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class FormatConverter extends Converter {

    /**
     * The only mode value with its own branch; every other value selects the 2-byte path in both
     * convertSamples and configure.
     */
    private static final int MODE_TO_FLOAT = 0;

    public final int mode;

    public FormatConverter(int mode) {
        this.mode = mode;
    }

    @Override
    public final void convertSamples(ByteBuffer input) {
        switch (mode) {
            case MODE_TO_FLOAT: {
                // pos is a local cursor used with absolute reads, so the input's own position
                // stays put until the loop ends and is then set to the limit.
                int pos = input.position();
                int limit = input.limit();
                int size = limit - pos;
                ByteBuffer output;
                switch (inputFormat.encoding) {
                    case 2: // 16-bit
                        // Each 2-byte sample becomes a 4-byte float, doubling the size: 100 input
                        // bytes hold 50 samples and need 200 output bytes.
                        output = allocate(size * 2);
                        while (pos < limit) {
                            int value = input.getShort(pos);
                            pos += Short.BYTES;
                            // Shifting left by 16 moves the sample into the top bits of an int, so
                            // putScaledFloat's divide by Integer.MAX_VALUE lands near [-1, 1];
                            // 16384 becomes 1073741824, about 0.5.
                            putScaledFloat(value << 16, output);
                        }
                        break;
                    case 3: // 8-bit unsigned
                        output = allocate(size * 4);
                        while (pos < limit) {
                            int value = Byte.toUnsignedInt(input.get(pos));
                            pos += Byte.BYTES;
                            // Subtracting 128 recentres the unsigned byte on zero before shifting
                            // it into the top byte: 255 gives 127 << 24 = 2130706432, about 0.992,
                            // and 0 gives -128 << 24, about -1.0.
                            putScaledFloat((value - 128) << 24, output);
                        }
                        break;
                    case 21: // 24-bit
                        // Three bytes per sample become four, so 300 bytes (100 samples) need 400;
                        // the integer division assumes the span is a whole number of samples.
                        output = allocate(size / 3 * 4);
                        while (pos < limit) {
                            // The three sample bytes go to ByteInts.pack from the highest address
                            // down, with a zero byte last; the reversed-order case below passes
                            // them lowest address first.
                            int value = ByteInts.pack(
                                    input.get(pos + 2),
                                    input.get(pos + 1),
                                    input.get(pos),
                                    (byte) 0);
                            pos += 3;
                            putScaledFloat(value, output);
                        }
                        break;
                    case 22: // 32-bit
                        // Four bytes in, four bytes out, so the size is unchanged.
                        output = allocate(size);
                        while (pos < limit) {
                            int value = input.getInt(pos);
                            pos += Integer.BYTES;
                            putScaledFloat(value, output);
                        }
                        break;
                    case 268435456: // 16-bit, reversed byte order
                        output = allocate(size * 2);
                        while (pos < limit) {
                            // Swapping the two bytes turns the other byte order into the one
                            // getShort reads, after which the sample is scaled exactly as in the
                            // 16-bit case.
                            int value = Short.reverseBytes(input.getShort(pos));
                            pos += Short.BYTES;
                            putScaledFloat(value << 16, output);
                        }
                        break;
                    case 1342177280: // 24-bit, reversed byte order
                        output = allocate(size / 3 * 4);
                        while (pos < limit) {
                            int value = ByteInts.pack(
                                    input.get(pos),
                                    input.get(pos + 1),
                                    input.get(pos + 2),
                                    (byte) 0);
                            pos += 3;
                            putScaledFloat(value, output);
                        }
                        break;
                    case 1610612736: // 32-bit, reversed byte order
                        output = allocate(size);
                        while (pos < limit) {
                            int value = Integer.reverseBytes(input.getInt(pos));
                            pos += Integer.BYTES;
                            putScaledFloat(value, output);
                        }
                        break;
                    case 1879048192: // double
                        // Each 8-byte double becomes a 4-byte float, halving the size.
                        output = allocate(size / 2);
                        while (pos < limit) {
                            double value = input.getDouble(pos);
                            pos += Double.BYTES;
                            // Doubles are narrowed directly without rescaling, so values outside
                            // [-1, 1] pass through as they are.
                            output.putFloat((float) value);
                        }
                        break;
                    case 1895825408: // float, reversed byte order
                        output = allocate(size);
                        while (pos < limit) {
                            // The int is byte-swapped before its bits are read as a float; the
                            // value is copied without scaling.
                            output.putFloat(Float.intBitsToFloat(Integer.reverseBytes(input.getInt(pos))));
                            pos += Float.BYTES;
                        }
                        break;
                    case 1912602624: // double, reversed byte order
                        output = allocate(size / 2);
                        while (pos < limit) {
                            double value = Double.longBitsToDouble(Long.reverseBytes(input.getLong(pos)));
                            pos += Double.BYTES;
                            output.putFloat((float) value);
                        }
                        break;
                    // Any other encoding, including encoding 4, which configure maps to
                    // PASSTHROUGH in this mode, returns here without moving the input's position.
                    default:
                        Checks.fail();
                        return;
                }
                ((Buffer) input).position(input.limit());
                ((Buffer) output).flip();
                break;
            }
            default: {
                // First computes the output size from the input span, then fills the buffer in a
                // second switch over the same encodings.
                int pos = input.position();
                int limit = input.limit();
                int size = limit - pos;
                switch (inputFormat.encoding) {
                    case 3:
                        // Each unsigned byte becomes a 2-byte sample.
                        size *= 2;
                        break;
                    case 4:
                    case 22:
                    case 1610612736:
                    case 1895825408:
                        // Four-byte samples (float and both 32-bit forms) shrink to two bytes: 400
                        // input bytes become 200.
                        size /= 2;
                        break;
                    case 21:
                    case 1342177280:
                        // Three bytes per sample become two, so 300 bytes become 200.
                        size = size / 3 * 2;
                        break;
                    // Input and output both use 2 bytes per sample, so only the byte order
                    // changes.
                    case 268435456:
                        break;
                    case 1879048192:
                    case 1912602624:
                        // Eight-byte doubles shrink to two bytes, a quarter of the size.
                        size /= 4;
                        break;
                    default:
                        Checks.fail();
                        return;
                }
                ByteBuffer output = allocate(size);
                switch (inputFormat.encoding) {
                    case 3: // 8-bit unsigned
                        while (pos < limit) {
                            // A zero low byte is followed by the recentred value as the high byte:
                            // input 200 writes 0 then 72, which reads as 72 << 8 = 18432.
                            output.put((byte) 0);
                            int value = Byte.toUnsignedInt(input.get(pos));
                            pos += Byte.BYTES;
                            output.put((byte) (value - 128));
                        }
                        break;
                    case 4: // float
                        while (pos < limit) {
                            float value = input.getFloat(pos);
                            pos += Float.BYTES;
                            // The float is clamped to [-1, 1] and multiplied by Short.MAX_VALUE
                            // before the narrowing cast, so 2.0 gives 32767 and 0.5 gives 16383
                            // (16383.5 truncated).
                            short scaled = (short) (Constants.clamp(value, -1.0f, 1.0f) * Short.MAX_VALUE);
                            // Written low byte first, then high byte.
                            output.put((byte) (scaled & 0xFF));
                            output.put((byte) ((scaled >> Byte.SIZE) & 0xFF));
                        }
                        break;
                    case 21: // 24-bit
                        while (pos < limit) {
                            // The first byte of each 3-byte sample is dropped and the next two are
                            // copied in order.
                            output.put(input.get(pos + 1));
                            output.put(input.get(pos + 2));
                            pos += 3;
                        }
                        break;
                    case 22: // 32-bit
                        while (pos < limit) {
                            // Only bytes 2 and 3 of each 4-byte sample are kept, in order.
                            output.put(input.get(pos + 2));
                            output.put(input.get(pos + 3));
                            pos += Integer.BYTES;
                        }
                        break;
                    case 268435456: // 16-bit, reversed byte order
                        while (pos < limit) {
                            // The two bytes of each sample are written in swapped order.
                            output.put(input.get(pos + 1));
                            output.put(input.get(pos));
                            pos += Short.BYTES;
                        }
                        break;
                    case 1342177280: // 24-bit, reversed byte order
                        while (pos < limit) {
                            // Copies the middle byte, then the first, and drops the third.
                            output.put(input.get(pos + 1));
                            output.put(input.get(pos));
                            pos += 3;
                        }
                        break;
                    case 1610612736: // 32-bit, reversed byte order
                        while (pos < limit) {
                            // Copies byte 1 then byte 0 of each 4-byte sample, dropping bytes 2
                            // and 3.
                            output.put(input.get(pos + 1));
                            output.put(input.get(pos));
                            pos += Integer.BYTES;
                        }
                        break;
                    case 1879048192: // double
                        while (pos < limit) {
                            double value = input.getDouble(pos);
                            pos += Double.BYTES;
                            // Same clamp and scaling as the float case, done in double precision.
                            short scaled = (short) (Math.max(-1.0, Math.min(value, 1.0)) * Short.MAX_VALUE);
                            output.put((byte) (scaled & 0xFF));
                            output.put((byte) ((scaled >> Byte.SIZE) & 0xFF));
                        }
                        break;
                    case 1895825408: // float, reversed byte order
                        while (pos < limit) {
                            int value = Integer.reverseBytes(input.getInt(pos));
                            pos += Integer.BYTES;
                            // Byte-swaps the int, reads it as a float, then clamps and scales it
                            // as in the float case.
                            short scaled = (short) (Constants.clamp(Float.intBitsToFloat(value), -1.0f, 1.0f) * Short.MAX_VALUE);
                            output.put((byte) (scaled & 0xFF));
                            output.put((byte) ((scaled >> Byte.SIZE) & 0xFF));
                        }
                        break;
                    case 1912602624: // double, reversed byte order
                        while (pos < limit) {
                            double value = Double.longBitsToDouble(Long.reverseBytes(input.getLong(pos)));
                            pos += Double.BYTES;
                            short scaled = (short) (Math.max(-1.0, Math.min(value, 1.0)) * Short.MAX_VALUE);
                            output.put((byte) (scaled & 0xFF));
                            output.put((byte) ((scaled >> Byte.SIZE) & 0xFF));
                        }
                        break;
                    default:
                        Checks.fail();
                        return;
                }
                ((Buffer) input).position(input.limit());
                ((Buffer) output).flip();
                break;
            }
        }
    }

    /**
     * Both modes throw FormatException for encodings rejected by Constants.isValidEncoding and
     * keep the requested sample rate and channel count. They return PASSTHROUGH when the input
     * already has the mode's target encoding: 4 for mode 0, 2 otherwise.
     */
    @Override
    public final AudioFormat configure(AudioFormat requestedFormat) throws FormatException {
        switch (mode) {
            case MODE_TO_FLOAT: {
                if (!Constants.isValidEncoding(requestedFormat.encoding)) {
                    throw new FormatException(requestedFormat);
                }
                AudioFormat outputFormat = requestedFormat.encoding != 4
                        ? new AudioFormat(
                        requestedFormat.sampleRate,
                        requestedFormat.channels,
                        4)
                        : AudioFormat.PASSTHROUGH;
                return outputFormat;
            }
            default: {
                if (!Constants.isValidEncoding(requestedFormat.encoding)) {
                    throw new FormatException(requestedFormat);
                }
                AudioFormat outputFormat = requestedFormat.encoding != 2
                        ? new AudioFormat(
                        requestedFormat.sampleRate,
                        requestedFormat.channels,
                        2)
                        : AudioFormat.PASSTHROUGH;
                return outputFormat;
            }
        }
    }

    /**
     * Divides by Integer.MAX_VALUE in double precision and stores the float's raw bits with
     * putInt, so the output buffer's byte order decides how they land; a NaN result is written as
     * zero bits.
     */
    public static void putScaledFloat(int value, ByteBuffer buffer) {
        float scaled = (float) (value * (1.0 / Integer.MAX_VALUE));
        buffer.putInt(Float.isNaN(scaled) ? 0 : Float.floatToIntBits(scaled));
    }

}
