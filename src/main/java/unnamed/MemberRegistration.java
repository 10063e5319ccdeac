/*
 * Singleton y97 whose a() always throws: NullPointerException when value is null,
 * ClassCastException otherwise. Its static block runs a nested x9c and g7a chain once at class
 * load.
 */
package unnamed;

public final class MemberRegistration implements y97 {

    public static final MemberRegistration INSTANCE = new MemberRegistration();

    @Override
    public final void a(Object value, Object context) {
        if(value == null) {
            z97 input = (z97) context;

            throw new NullPointerException();
        }

        throw new ClassCastException();
    }

    static {
        x9c.i(g7a.m(t7c.class, x9c.f(g7a.m(t7c.class, x9c.f(g7a.m(t7c.class, x9c.f(g7a.m(t7c.class, new s6c(1)), 2)), 3)), 4)));
    }
}
