/*
 * Exposes a single Codec instance, and its static initializer registers SerializableRecord with a
 * ModuleBuilder.
 */
package unnamed;

public final class SerializableRecordRegistrar implements Codec {

  public static final SerializableRecordRegistrar INSTANCE = new SerializableRecordRegistrar();

  static {
    // Builds ten binds of SerializableRecord in a chain: the first binds the payload 1, and each
    // later one wraps the previous bind with indices 2 through 10. Each step depends on the one
    // before it, so the order cannot change without changing the indices attached.
    IntPayload payload = new IntPayload(1);

    ModuleBuilder bindableItem0 = ClassBinder.bind(SerializableRecord.class, payload);
    ModuleBuilder bindableItem1 = ClassBinder.bind(SerializableRecord.class, ModuleBuilder.withIndex(bindableItem0, 2));
    ModuleBuilder bindableItem2 = ClassBinder.bind(SerializableRecord.class, ModuleBuilder.withIndex(bindableItem1, 3));
    ModuleBuilder bindableItem3 = ClassBinder.bind(SerializableRecord.class, ModuleBuilder.withIndex(bindableItem2, 4));
    ModuleBuilder bindableItem4 = ClassBinder.bind(SerializableRecord.class, ModuleBuilder.withIndex(bindableItem3, 5));
    ModuleBuilder bindableItem5 = ClassBinder.bind(SerializableRecord.class, ModuleBuilder.withIndex(bindableItem4, 6));
    ModuleBuilder bindableItem6 = ClassBinder.bind(SerializableRecord.class, ModuleBuilder.withIndex(bindableItem5, 7));
    ModuleBuilder bindableItem7 = ClassBinder.bind(SerializableRecord.class, ModuleBuilder.withIndex(bindableItem6, 8));
    ModuleBuilder bindableItem8 = ClassBinder.bind(SerializableRecord.class, ModuleBuilder.withIndex(bindableItem7, 9));
    ModuleBuilder bindableItem9 = ClassBinder.bind(SerializableRecord.class, ModuleBuilder.withIndex(bindableItem8, 10));

    // Only the tenth bind is registered; the earlier ones reach the registry solely through the
    // chain it carries.
    ModuleBuilder.register(bindableItem9);
  }

  @Override
  public final void encode(Object object, Object valueWrapper) {
    if (object == null) {
      TypeValue value = (TypeValue) valueWrapper;
      throw null;
    }
    throw new ClassCastException();
  }

}
