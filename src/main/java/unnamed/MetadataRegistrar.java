/*
 * Registers a three-level nested binding for TargetType at class load. Its write method throws in
 * every case: a NullPointerException for a null buffer, and otherwise a ClassCastException.
 */
package unnamed;

public final class MetadataRegistrar implements Codec {
    public static final MetadataRegistrar instance = new MetadataRegistrar();

    static {
        ModuleBuilder2.register(ClassBinder.bind(TargetType.class, ModuleBuilder2.wrap(ClassBinder.bind(TargetType.class,
                ModuleBuilder2.wrap(ClassBinder.bind(TargetType.class, new Resolver(1)), 2)), 3)));
    }

    @Override
    public final void write(Object buffer, Object targetInfo) {
        if (buffer == null) {
            TypeValue info = (TypeValue) targetInfo;
            throw null;
        }
        throw new ClassCastException();
    }
}
