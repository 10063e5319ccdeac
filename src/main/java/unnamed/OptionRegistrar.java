/*
 * Exposes a single Codec instance, and its static initializer registers Option with a
 * ModuleBuilder.
 */
package unnamed;

public final class OptionRegistrar implements Codec {

  public static final OptionRegistrar INSTANCE = new OptionRegistrar();

  static {
    // Chains four attach calls for Option, each carrying the previous bind with slot 2, 3 and 4
    // after the initial payload of 1. Only the last bind in the chain is registered.
    IntPayload2 payload = new IntPayload2(1);


    DelayedBind delayedBind1 = ModuleBuilder.attach(Option.class, payload);

    DelayedBind delayedBind2 = ModuleBuilder.attach(Option.class,
      ModuleBuilder.withSlot(delayedBind1, 2));

    DelayedBind delayedBind3 = ModuleBuilder.attach(Option.class,
      ModuleBuilder.withSlot(delayedBind2, 3));

    DelayedBind delayedBind4 = ModuleBuilder.attach(Option.class,
      ModuleBuilder.withSlot(delayedBind3, 4));

    ModuleBuilder.register(delayedBind4);
  }

  @Override
  public final void encode(Object genericEncoder, Object valueContainer) {
    if (genericEncoder == null) {
      TypeValue value = (TypeValue) valueContainer;
      throw null;
    }
    throw new ClassCastException();
  }
}
