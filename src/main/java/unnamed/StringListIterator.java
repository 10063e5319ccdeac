/*
 * Read-only String view over a raw ListIterator. Navigation and index calls go to delegate, while
 * remove, add and set always throw UnsupportedOperationException.
 */
package unnamed;

import java.util.ListIterator;

public final class StringListIterator implements ListIterator<String> {
    /**
     * No constructor assigns this, so it must be set before any call.
     */
    public ListIterator delegate;

    @Override
    public final boolean hasNext() {
        return this.delegate.hasNext();
    }

    @Override
    public final boolean hasPrevious() {
        return this.delegate.hasPrevious();
    }

    @Override
    public final int nextIndex() {
        return this.delegate.nextIndex();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void add(String str) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int previousIndex() {
        return this.delegate.previousIndex();
    }

    @Override
    public final void set(String str) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String next() {
        // An element that is not a String makes this cast throw ClassCastException.
        return (String) this.delegate.next();
    }

    @Override
    public final String previous() {
        return (String) this.delegate.previous();
    }
}
