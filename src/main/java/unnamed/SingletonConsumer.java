/*
 * Provides one shared codec instance whose static initializer binds BoundType through a
 * BindingFactory and registers that binding with ModuleBuilder2 when the class loads.
 */
package unnamed;

public final class SingletonConsumer implements Codec {

    public static final SingletonConsumer INSTANCE = new SingletonConsumer();

    static {
        ClassBinder binding = ClassBinder.of(BoundType.class, new BindingFactory(1));
        ModuleBuilder2.register(binding);
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        if (obj == null) {
            TypeValue value = (TypeValue) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
