/*
 * Codec whose encode never returns normally: a null first argument ends in a NullPointerException
 * through throw null, and anything else ends in a ClassCastException. The static block builds a
 * five-level nested SchemaType wrapper with indices 1 to 5 and discards it.
 */
package unnamed;

public final class ClassCastGuard implements Codec {
    public static final ClassCastGuard INSTANCE = new ClassCastGuard();

    static {
        ModuleBuilder2.build(ModuleBuilder2.wrap(SchemaType.class,
                ModuleBuilder2.withIndex(ModuleBuilder2.wrap(SchemaType.class, ModuleBuilder2.withIndex(ModuleBuilder2.wrap(SchemaType.class, ModuleBuilder2.withIndex(ModuleBuilder2.wrap(SchemaType.class, ModuleBuilder2.withIndex(ModuleBuilder2.wrap(SchemaType.class, new IndexedAdapter(1)), 2)), 3)), 4)), 5)));
    }

    @Override // unnamed.Codec
    public final void encode(Object obj, Object obj2) {
        if (obj == null) {
            TypeValue typeValue = (TypeValue) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
