package unnamed;

public final class TypeValueCodec implements Codec {
    public static final TypeValueCodec INSTANCE = new TypeValueCodec();

    // Only null gets past the type check; it still fails, anything else is rejected by the cast.
    @Override
    public final void encode(Object data, Object encoder) {
        if (data == null) {
            Encoder context = (Encoder) encoder;
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        // Installs the TypeValue.class binding once, when this class is first loaded.
        ModuleBuilder2.install(ModuleBuilder2.bind(TypeValue.class, new AuthClientRegistrar(1)));
    }
}
