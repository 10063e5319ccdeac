/*
 * Singleton y97 whose a() always throws: NullPointerException for a null first argument,
 * ClassCastException otherwise. Its static block runs an x9c chain at class load.
 */
package unnamed;

public final class SerializerRegistration implements y97 {

    public static final SerializerRegistration INSTANCE = new SerializerRegistration();

    static {
        x9c.i(x9c.d(vqc.class, x9c.h(x9c.d(vqc.class, new xpc(1)), 2)));
    }

    @Override
    public final void a(Object a, Object b) {
        if (a == null) {
            z97 input = (z97) b;

            throw new NullPointerException();
        }

        throw new ClassCastException();
    }
}
