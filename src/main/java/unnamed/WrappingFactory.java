/*
 * A u53 factory whose a() builds a new cw3 from wrappedId on every call. Two factories with the
 * same wrappedId are equal and hash to that id.
 */
package unnamed;

public final class WrappingFactory implements u53 {

    public final int wrappedId;

    public WrappingFactory(int wrappedId) {
        this.wrappedId = wrappedId;
    }

    @Override
    public final gbb a(fza context) {
        return new cw3(wrappedId);
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof WrappingFactory) && ((WrappingFactory) obj).wrappedId == wrappedId;
    }

    @Override
    public final int hashCode() {
        return wrappedId;
    }
}
