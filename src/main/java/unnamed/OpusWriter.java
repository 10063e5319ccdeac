/*
 * Repackages Opus audio held in an EBML byte array into an Ogg Opus byte stream. extractOpus walks
 * the elements in one flat loop, stepping into container elements. It collects an Opus header
 * payload, a channel count, a pre-skip and the audio packets, splitting laced blocks into frames.
 * It then writes a header page, a tags page and audio pages, each built by buildOggPage, which
 * checksums the page with crcTable. readEbmlVint decodes each element ID and size. When no
 * non-empty packet is found or a block uses the unsupported lacing type, a warning is logged and
 * null is returned.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class OpusWriter {

    // Container elements: parsing continues with their children
    public static final Set<Long> ignoredIds;

    static {
        Long[] ids = {
                408125543L, // Segment
                524531317L, // Cluster
                374648427L, // Tracks
                174L, // TrackEntry
                225L, // Audio
                160L, // BlockGroup
        };
        ignoredIds = ArrayUtils.toSet(ids);
    }

    public static byte[] extractOpus(byte[] ebmlData) {
        try {
            ArrayList<PacketSlice> packets = new ArrayList<>();

            int pos = 0;
            // Fallbacks used only when a header has to be built: one channel and 312 samples of
            // pre-skip, each replaced if its element is found.
            int channels = 1;
            int preSkip = 312;
            byte[] opusHead = null;

            while (pos < ebmlData.length) {
                // IDs keep their length-marker bit, so they compare directly with literals such as
                // those in ignoredIds.
                EbmlVint id = readEbmlVint(pos, true, ebmlData);
                if (id == null) {
                    break;
                }

                pos += id.length;
                // Sizes drop the marker bit; an all-ones size marks unknown length.
                EbmlVint size = readEbmlVint(pos, false, ebmlData);
                if (size == null) {
                    break;
                }
                boolean unknownSize = size.unknownSize;
                pos += size.length;
                // The payload end is clamped to the array, and an unknown size runs to the end of
                // the array; pos 10 with size 50 in a 40-byte array gives 40.
                int dataEnd = unknownSize ? ebmlData.length : (int)Math.min(pos + size.value, ebmlData.length);

                // These IDs are skipped with continue before pos moves to the element's end, so
                // the loop reads their payload as child elements instead of skipping it.
                if (ignoredIds.contains(id.value)) {
                    continue;
                }
                if (id.value == 25506) {
                    // This payload is kept whole and used later as the header packet, provided it
                    // starts with the magic text.
                    opusHead = ArrayUtils.copyOfRange(ebmlData, Math.min(pos, dataEnd), dataEnd);
                } else if (id.value == 159) {
                    // Takes the payload's first byte as the channel count, or 1 when the payload
                    // starts past the data.
                    channels = pos < ebmlData.length ? (ebmlData[pos] & 0xFF) : 1;
                } else if (id.value == 22186) {
                    // Reads the payload as a big-endian unsigned number of nanoseconds and
                    // converts it to samples at 48 kHz: 6,500,000 ns gives 312.
                    double preSkipNs = 0;
                    for (int i = Math.min(pos, dataEnd); i < dataEnd; i++) {
                        preSkipNs = preSkipNs * 256.0 + (ebmlData[i] & 0xFF);
                    }
                    preSkip = (int) Math.round(preSkipNs * 48_000 / 1_000_000_000);
                } else if (id.value == 163 || id.value == 161) {
                    // Starts with no frames, so a block whose header cannot be read adds nothing.
                    List blocks = EmptyList.INSTANCE;
                    // Skips the variable-length number at the start of the block; two more bytes
                    // follow before the flags byte at blockStart + 2, and data begins at
                    // blockStart + 3.
                    EbmlVint blockHead = readEbmlVint(pos, false, ebmlData);
                    if (blockHead != null) {
                        int blockStart = pos + blockHead.length;
                        int dataStart = 3 + blockStart;
                        int p = blockStart + 2;
                        if (p < ebmlData.length) {
                            int flags = ebmlData[p] & 0xFF;
                            // Bits 1 and 2 of the flags select the lacing: 0 is one frame, 1 has
                            // sizes coded as runs of 255, 2 has equal sizes, and 3 is unsupported.
                            int lacingType = (flags >> 1) & 0x03;
                            if (lacingType == 0) {
                                blocks = Lists.of(
                                        new PacketSlice(ebmlData, Math.min(dataStart, dataEnd), dataEnd));
                            } else {
                                // The byte at dataStart holds the frame count minus one, so lace
                                // sizes start one byte after it.
                                int i = blockStart + 4;
                                int laceCount = dataStart < dataEnd ? (ebmlData[dataStart] & 0xFF) : 0;
                                int frameCount = laceCount + 1;
                                ArrayList<Integer> frameSizes = new ArrayList<>();
                                if (lacingType == 1) {
                                    for (int f = 0; f < laceCount; f++) {
                                        int frameSize = 0;
                                        // Each size is the sum of the 255 bytes plus the first
                                        // byte below 255: 255, 255, 10 gives 520. Running out of
                                        // data stops the list early.
                                        while (i < dataEnd) {
                                            int v = ebmlData[i] & 0xFF;
                                            if (v != 255) {
                                                break;
                                            }
                                            i++;
                                            frameSize += v;
                                        }
                                        if (i >= dataEnd) {
                                            break;
                                        }
                                        frameSize += (ebmlData[i] & 0xFF);
                                        i++;
                                        frameSizes.add(frameSize);
                                    }
                                } else if (lacingType == 2) {
                                    // Each listed frame gets the remaining bytes divided by the
                                    // frame count; 300 bytes over 3 frames gives 100 each.
                                    int frameSize = (dataEnd - i) / frameCount;
                                    for (int f = 0; f < laceCount; f = ListUtils.addAndAdvance(frameSize, f, 1, frameSizes)) {
                                    }
                                } else {
                                    Logger2.warn("EBML-лейсинг не поддерживается");
                                    // A block with lacing type 3 aborts the whole extraction, not
                                    // just this block.
                                    return null;
                                }
                                // Slices are clamped to dataEnd, so oversized lace sizes cannot
                                // run past the element.
                                ArrayList<PacketSlice> frameList = new ArrayList<>();
                                for (Integer frameSize : frameSizes) {
                                    int frameStart = Math.min(i, dataEnd);
                                    i += frameSize;
                                    frameList.add(new PacketSlice(ebmlData, frameStart, Math.min(i, dataEnd)));
                                }
                                // The final frame has no listed size and takes whatever follows
                                // the listed frames, giving laceCount + 1 frames.
                                frameList.add(new PacketSlice(ebmlData, Math.min(i, dataEnd), dataEnd));
                                blocks = frameList;
                            }
                        }
                    }
                    for (PacketSlice block : (List<PacketSlice>) blocks) {
                        // Empty frames are dropped, so each packet has at least the TOC byte read
                        // below.
                        if (block.size() > 0) {
                            packets.add(block);
                        }
                    }
                }

                // An unknown-size element that is not a container extends to the end of the data,
                // so nothing after it is parsed.
                if (unknownSize) {
                    break;
                }
                pos = dataEnd;
            }
            if (packets.isEmpty()) {
                Logger2.warn("В записи нет звука");
                return null;
            }
            boolean hasOpusHeader = false;
            // A found payload is used only if it is at least 19 bytes long and its first 8 bytes
            // read as the magic text; otherwise a header is built.
            if (opusHead != null && opusHead.length >= 19) {
                String header = new String(opusHead, 0, 8, TextCharsets.UTF_8);
                hasOpusHeader = header.equals("OpusHead");
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream(
                    ebmlData.length + ebmlData.length / 8 + 1024);
            if (!hasOpusHeader) {
                // Builds a 19-byte header with the magic in bytes 0-7, version 1, the channel
                // count, pre-skip in little-endian bytes 10-11 and 48000 as the rate in bytes
                // 12-15; bytes 16-18 stay zero.
                byte[] opusHeader = new byte[19];
                byte[] magic = "OpusHead".getBytes(TextCharsets.UTF_8);
                ArrayUtils.copyInto(magic, 0, 0, opusHeader, 0, 12);
                opusHeader[8] = 1;
                opusHeader[9] = (byte)channels;
                opusHeader[10] = (byte)(preSkip & 0xFF);
                opusHeader[11] = (byte)((preSkip >> 8) & 0xFF);
                writeLittleEndian(opusHeader, 12, 48_000);
                opusHead = opusHeader;
            }
            // The header goes alone on page 0 with flag 2, which in Ogg marks the first page of
            // the stream.
            stream.write(buildOggPage(Lists.of(new PacketSlice(opusHead, 0, opusHead.length)), 0, 0, 2));

            byte[] vendorStr = "voices".getBytes(TextCharsets.UTF_8);
            // The 16 extra bytes hold the 8-byte magic, the 4-byte vendor length and 4 bytes after
            // the vendor string that stay zero.
            byte[] vendorHeader = new byte[vendorStr.length + 16];
            byte[] vendorMagic = "OpusTags".getBytes(TextCharsets.UTF_8);
            ArrayUtils.copyInto(vendorMagic, 0, 0, vendorHeader, 0, 12);
            writeLittleEndian(vendorHeader, 8, vendorStr.length);
            ArrayUtils.copyInto(vendorStr, 12, 0, vendorHeader, 0, 12);
            // The tags packet goes alone on page 1 with no flags and granule 0.
            stream.write(buildOggPage(Lists.of(new PacketSlice(vendorHeader, 0, vendorHeader.length)), 0, 1, 0));

            ArrayList<PacketSlice> buffer = new ArrayList<>();
            // The last packet triggers the final page, and pages are numbered from 2 after the two
            // header pages.
            int flushIndex = packets.size() - 1;
            int frameIndex = 0;
            int bufferSize = 0;
            int segmentCount = 0;
            long granulePos = 0;
            long pageIndex = 2;
            for (Object packet : packets) {
                int index = frameIndex++;
                PacketSlice slice = (PacketSlice)packet;
                // Matches the segment count buildOggPage will produce: 600 bytes take 3 (255, 255,
                // 90), and 510 also take 3 because a trailing 0 is needed.
                int segmentBase = (slice.size() / 255) + 1;
                // Flushes before adding when the page would exceed 255 segments or 4096 payload
                // bytes; the flushed page's granule covers only the packets already on it.
                if (!buffer.isEmpty() && (segmentCount + segmentBase > 255 || slice.size() + bufferSize > 4096)) {
                    stream.write(buildOggPage(buffer, granulePos, pageIndex++, 0));
                    buffer.clear();
                    bufferSize = 0;
                    segmentCount = 0;
                }
                buffer.add(slice);
                bufferSize += slice.size();
                segmentCount += segmentBase;
                long packetSamples;
                if (slice.size() == 0) {
                    packetSamples = 0;
                } else {
                    // The first byte is the Opus TOC: its top 5 bits pick the frame duration and
                    // its low 2 bits the frame count.
                    int toc = slice.data[slice.offset] & 0xFF;
                    int mode = toc >> 3;
                    // Configurations 0-11 cycle 10, 20, 40, 60 ms; 12-15 cycle 10, 20 ms; 16-31
                    // cycle 2.5, 5, 10, 20 ms. TOC 0x78 is configuration 15, which gives 20 ms.
                    double frameMs = mode < 12 ? new double[]{10.0, 20.0, 40.0, 60.0}[mode % 4] : mode < 16 ? new double[]{10.0, 20.0}[mode % 2] : new double[]{2.5, 5.0, 10.0, 20.0}[mode % 4];
                    int code = toc & 3;
                    // Code 0 is one frame, codes 1 and 2 are two, and code 3 reads the count from
                    // the low 6 bits of the next byte.
                    int frameCount = switch (code) {
                        case 0 -> 1;
                        case 3 -> slice.size() > 1 ? (slice.data[slice.offset + 1] & 63) : 0;
                        default -> 2;
                    };
                    // At 48 samples per millisecond, one 20 ms frame gives 960 samples.
                    packetSamples = (long) (frameCount * frameMs * 48);
                }
                granulePos += packetSamples;
                // The final page carries flag 4, which marks the end of the stream in Ogg, and the
                // granule of all packets.
                if (index == flushIndex) {
                    stream.write(buildOggPage(buffer, granulePos, pageIndex++, 4));
                }
            }
            byte[] result = stream.toByteArray();
            return result;
        } catch (IOException e) {
            // ByteArrayOutputStream.write is declared with IOException; it is rethrown unchecked
            // rather than declared.
            throw sneakyThrow(e);
        }
    }

    /**
     * Lays out one Ogg page: the 27-byte header, one lacing byte per segment, then the packet
     * bytes concatenated. Callers keep the segment count at or below 255, since it is stored in
     * one byte.
     */
    public static byte[] buildOggPage(List<PacketSlice> packets, long granulePos, long pageSeq, int flags) {
        ArrayList<Integer> segmentSizes = new ArrayList<>();
        Iterator<PacketSlice> it = packets.iterator();
        while (it.hasNext()) {
            PacketSlice packet = it.next();
            int remaining = packet.size();
            // A packet's length is coded as 255s plus a final value below 255, so a length that is
            // a multiple of 255 ends with a 0 segment.
            while (remaining >= 255) {
                segmentSizes.add(255);
                remaining -= 255;
            }
            segmentSizes.add(remaining);
        }
        int n = 0;
        Iterator<PacketSlice> it2 = packets.iterator();
        while (it2.hasNext()) {
            PacketSlice packet = it2.next();
            n += packet.size();
        }
        byte[] page = new byte[27 + segmentSizes.size() + n];
        // Capture pattern; byte 4 stays zero as the version.
        page[0] = 79;
        page[1] = 103;
        page[2] = 103;
        page[3] = 83;
        page[5] = (byte)flags;
        // The 64-bit granule is written as low then high 32-bit halves, each little-endian.
        writeLittleEndian(page, 6, granulePos & 4294967295L);
        writeLittleEndian(page, 10, granulePos >>> 32);
        // The stream serial number is a fixed constant; the page sequence follows it.
        writeLittleEndian(page, 14, 1987012963L);
        writeLittleEndian(page, 18, pageSeq);
        page[26] = (byte)segmentSizes.size();
        int segmentIndex = 0;
        for (Object segment : segmentSizes) {
            int i = segmentIndex;
            segmentIndex++;
            page[27 + i + 0] = (byte)((Number)segment).intValue();
        }
        int writePos = 27 + segmentSizes.size();
        Iterator<PacketSlice> it3 = packets.iterator();
        while (it3.hasNext()) {
            PacketSlice packet = it3.next();
            System.arraycopy(packet.data, packet.offset, page, writePos, packet.size());
            writePos += packet.size();
        }
        // The CRC runs over the whole page while bytes 22-25 are still zero and is then written
        // into them; changing any byte after this breaks the checksum.
        long crc = 0;
        int i2 = 0;
        while (i2 < page.length) {
            byte b = page[i2];
            crc = (crc << 8) ^
                    crcTable[(int)((b & 255) ^ (crc >>> 24)) & 255];
            crc &= 4294967295L;
            i2++;
        }
        writeLittleEndian(page, 22, crc);
        return page;
    }

    /**
     * Writes the low 32 bits of v, least significant byte first; higher bits are dropped.
     */
    public static void writeLittleEndian(byte[] b, int i, long v) {
        b[i] = (byte)(v & 255);
        b[i + 1] = (byte)((v >> 8) & 255);
        b[i + 2] = (byte)((v >> 16) & 255);
        b[i + 3] = (byte)((v >> 24) & 255);
    }

    /**
     * Lookup table for a non-reflected 32-bit CRC; the loop in buildOggPage starts from 0 and
     * applies no final XOR.
     */
    public static final long[] crcTable = new long[256];

    static {
        for (int i = 0; i < 256; i++) {
            // Each entry starts with the index in the top byte and is shifted left eight times,
            // XORing in the polynomial whenever the top bit was set, then masked back to 32 bits.
            long r = (long) i << 24;
            for (int j = 0; j < 8; j++) {
                long shifted = r << 1;
                if ((2147483648L & r) != 0) {
                    r = shifted ^ 79764919;
                } else {
                    r = shifted;
                }
                r &= 4294967295L;
            }
            crcTable[i] = r;
        }
    }

    /**
     * Decodes an EBML variable-length integer at pos. Returns null when pos is past the end, the
     * first byte is zero, or the number would run past the data.
     */
    public static EbmlVint readEbmlVint(int pos, boolean keepFlag, byte[] ebmlData) {
        boolean unknown;
        if (pos >= ebmlData.length) {
            return null;
        }
        int b = ebmlData[pos] & 0xFF;
        if (b == 0) {
            return null;
        }
        int length = 1;
        // The length is one more than the count of leading zero bits in the first byte: 0x42 has
        // one, giving length 2, and 0x81 gives length 1.
        while ((((1 << (7 - (length - 1)))) & b) == 0) {
            length++;
        }
        if ((pos + length) <= ebmlData.length) {
            // keepFlag leaves the marker bit in the value, as for IDs; otherwise the bit is masked
            // out, so size byte 0x81 reads as 1.
            long mask = keepFlag ? b : b & (0xFF >> length);
            // Unknown size means every value bit is 1, as in the single byte 0xFF; it is reported
            // only when keepFlag is false.
            unknown = (b & (0xFF >> length)) == (0xFF >> length);
            for (int i = 1; i < length; i++) {
                int ib = ebmlData[pos + i] & 0xFF;
                mask = (mask * 256) + ib;
                if (ib != 255) {
                    unknown = false;
                }
            }
            return new EbmlVint(length, mask, !keepFlag && unknown);
        }
        return null;
    }

    /**
     * The unchecked cast to T lets a checked exception leave without a throws clause; the
     * RuntimeException return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
