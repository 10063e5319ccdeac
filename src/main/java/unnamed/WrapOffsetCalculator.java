package unnamed;

public final class WrapOffsetCalculator implements zv7 {
    public final int offset;

    public WrapOffsetCalculator(int offset) {
        this.offset = offset;
    }

    // Centred horizontally; placed above the bounds, or below them when there is no room above.
    @Override
    public final long f(long anchor, long size, j95 layout, qr5 context) {
        int start = layout.a;
        // size holds width in its high 32 bits and height in its low 32. For example, width 200
        // with popup width 80 gives centerX 60.
        int centerX = (layout.d() - (int) (size >> 32)) / 2;
        int left = start + centerX;
        int top = (layout.b - (int) (size & 0xffffffffL)) - offset;

        // The result packs left into the high 32 bits and y into the low 32.
        return (top < 0 ? layout.d + offset : top) & 0xffffffffL | ((long) left << 32L);
    }
}
