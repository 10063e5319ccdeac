/*
 * Abstract ai0 base adding release and seekTo(positionUs), built with ai0(0, false).
 */
package unnamed;

public abstract class SeekableSource extends ai0 {

    public abstract void release();

    public abstract void seekTo(long positionUs);

    protected SeekableSource() {
        super(0, false);
    }
}
