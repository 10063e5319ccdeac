/*
 * A Codec singleton whose class initialization builds a nested descriptor chain, and whose encode
 * method rejects every input by throwing instead of returning.
 */
package unnamed;

public final class ClassRegistry implements Codec {
    public static final ClassRegistry instance = new ClassRegistry();

    static {
        // Runs once at class load, after instance is assigned; it wraps IntPayload(1) in five
        // property layers, tags the outer four 2 through 5, and discards the built result.
        Descriptors.build(PropertyMaps.withProperty(SerializableRecord.class,
                Descriptors.withTag(PropertyMaps.withProperty(SerializableRecord.class,
                        Descriptors.withTag(PropertyMaps.withProperty(SerializableRecord.class,
                                Descriptors.withTag(PropertyMaps.withProperty(SerializableRecord.class,
                                        Descriptors.withTag(PropertyMaps.withProperty(SerializableRecord.class,
                                                new IntPayload(1)), 2)), 3)), 4)), 5)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // A null value casts context to TypeValue, so any other context type gives
        // ClassCastException; otherwise throw null raises NullPointerException.
        if (value == null) {
            TypeValue typeValue = (TypeValue) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
