/*
 * Protobuf-style message holding a repeated ItemMessage field 1 and an optional int field 2,
 * stored in count_, whose presence is recorded in bit 0 of bitField0. The parsing constructor
 * reads tags until tag 0 and keeps unrecognized tags as unknownFields. On success or failure it
 * freezes items into an unmodifiable list before finishing. getSerializedSize and isInitialized
 * cache their results in the memoized fields, and writeTo emits items, then count_ if present,
 * then the unknown fields.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ItemListMessage extends AbstractProtoMessage {
    public static final ii5 DESCRIPTOR = new ii5(26);
    /**
     * The no-argument constructor leaves items null, so the static block gives this shared
     * instance an empty list, which lets size, write and initialization checks loop over it.
     */
    public static final ItemListMessage DEFAULT_INSTANCE = new ItemListMessage();
    /**
     * -1 means not yet computed, 0 means false and 1 means true, as set by isInitialized.
     */
    public byte memoizedIsInitialized = -1;
    /**
     * Stays -1 until the first getSerializedSize call stores the total, which later calls then
     * return directly.
     */
    public int memoizedSize = -1;
    public jy0 unknownFields;
    public List<ItemMessage> items;
    public int count_;
    /**
     * Bit 0 is set only when field 2 was read, and it decides whether count_ is counted and
     * written.
     */
    public int bitField0;

    static {
        DEFAULT_INSTANCE.items = Collections.emptyList();
        DEFAULT_INSTANCE.count_ = -1;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }

    public ItemListMessage(MessageBuilder messageBuilder) {
        this.unknownFields = messageBuilder.unknownFields;
    }

    public ItemListMessage() {
        this.unknownFields = jy0.x;
    }

    public ItemListMessage(no codedInputStream, um3 extensionRegistryLite) {
        try {
            this.items = Collections.emptyList();
            this.count_ = -1;
            UnknownFieldBuilder unknownFieldBuilder = new UnknownFieldBuilder();
            ss0 output = ss0.K(unknownFieldBuilder, 1);
            boolean done = false;
            // The first item swaps the shared empty list for a fresh ArrayList, so messages
            // without items keep Collections.emptyList.
            boolean itemsMutable = false;
            while (!done) {
                try {
                    try {
                        // The stream methods declare no checked exceptions; this keeps the catches below valid.
                        if (false) {
                            throw (ac5) null;
                        }
                        int tag = codedInputStream.n();
                        if (tag != 0) {
                            // Under the protobuf tag layout (field << 3 | wire type), tag 10 is
                            // field 1 length-delimited and tag 16 is field 2 varint, matching the
                            // field numbers used in writeTo.
                            if (tag == 10) {
                                if (!itemsMutable) {
                                    this.items = new ArrayList<>();
                                    itemsMutable = true;
                                }
                                this.items.add((ItemMessage) codedInputStream.g(ItemMessage.PARSER, extensionRegistryLite));
                            } else if (tag != 16) {
                                // A false result from q ends parsing early, just as tag 0 does.
                                done = !codedInputStream.q(tag, output);
                            } else {
                                // Presence is marked before the value is read, so bit 0 is already
                                // set even if the read fails.
                                this.bitField0 |= 1;
                                this.count_ = codedInputStream.k();
                            }
                        } else {
                            done = true;
                        }
                    } catch (ac5 e) {
                        // The partly parsed message is stored in the exception's x field before it
                        // is rethrown.
                        e.x = this;
                        throw e;
                    } catch (IOException e) {
                        // A stream IOException is replaced by an ac5 that carries the same message
                        // and the partial message.
                        ac5 invalidMessageException = new ac5(e.getMessage());
                        invalidMessageException.x = this;
                        throw invalidMessageException;
                    }
                } catch (Throwable th) {
                    // Even on failure, items is frozen and unknownFields is built, so the message
                    // attached to the exception has a consistent state before the original
                    // throwable is rethrown.
                    if (itemsMutable) {
                        this.items = Collections.unmodifiableList(this.items);
                    }
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        output.Z();
                    } catch (IOException unused) {
                    } finally {
                        this.unknownFields = unknownFieldBuilder.build();
                    }
                    throw th;
                }
            }
            if (itemsMutable) {
                this.items = Collections.unmodifiableList(this.items);
            }
            try {
                if (false) {
                    throw (IOException) null;
                }
                output.Z();
            } catch (IOException unused2) {
            } finally {
                this.unknownFields = unknownFieldBuilder.build();
            }
        } catch (Throwable th) {
            // The constructor declares no checked exceptions, so parse errors leave through this
            // undeclared rethrow unchanged.
            throw rethrowUnchecked(th);
        }
    }

    public static MessageBuilder toBuilder(ItemListMessage itemListMessage) {
        // A new builder is merged from the message, so later edits to the builder leave the
        // message untouched.
        MessageBuilder builder = MessageBuilder.create();
        builder.mergeFrom(itemListMessage);
        return builder;
    }

    @Override
    public final int getSerializedSize() {
        int size;
        int memoized = this.memoizedSize;
        if (memoized != -1) {
            return memoized;
        }
        int itemsSize = 0;
        // Each item adds the size of its tagged field-1 entry, and an empty list contributes 0.
        for (int i = 0; i < this.items.size(); i++) {
            itemsSize += ss0.q(1, this.items.get(i));
        }
        if ((this.bitField0 & 1) == 1) {
            size = itemsSize + ss0.o(2, this.count_);
        } else {
            size = itemsSize;
        }
        // Unknown field bytes are added last, so the cached total covers everything writeTo emits.
        int totalSize = this.unknownFields.size() + size;
        this.memoizedSize = totalSize;
        return totalSize;
    }

    @Override
    public final md4 getDefaultInstanceForType() {
        return MessageBuilder.create();
    }

    @Override
    public final md4 newBuilderForType() {
        return toBuilder(this);
    }

    @Override
    public final void writeTo(ss0 codedOutputStream) {
        // Runs the size computation first so sizes are cached before writing; the returned value
        // itself is not used here.
        getSerializedSize();
        for (int i = 0; i < this.items.size(); i++) {
            codedOutputStream.j0(1, this.items.get(i));
        }
        if ((this.bitField0 & 1) == 1) {
            codedOutputStream.h0(2, this.count_);
        }
        // Unknown fields are written after the known ones, so unrecognized data survives a parse
        // and write round trip.
        codedOutputStream.m0(this.unknownFields);
    }

    @Override
    public final boolean isInitialized() {
        byte b = this.memoizedIsInitialized;
        if (b == 1) {
            return true;
        }
        if (b == 0) {
            return false;
        }
        // An empty item list counts as initialized; the first uninitialized item caches false and
        // stops the scan.
        for (int i = 0; i < this.items.size(); i++) {
            if (!this.items.get(i).isInitialized()) {
                this.memoizedIsInitialized = (byte) 0;
                return false;
            }
        }
        this.memoizedIsInitialized = (byte) 1;
        return true;
    }
}
