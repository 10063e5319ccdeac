/*
 * Holds a default stroke width and default insets, both fixed in the static initializer, and
 * builds a set of resolved metrics lazily for each LayoutContext2, caching it on that context.
 */
package unnamed;

public abstract class DefaultSizes {

  public static final float defaultStroke;

  public static final EdgeInsets defaultInsets;

  static {
    new OptionFlags(true, false, false, false, 30);
    defaultStroke = 3.0f;
    PaddingFactory.symmetric(12.0f, 2.0f);
    PaddingFactory.withDefaults(12.0f, 0.0f, 4.0f, 0.0f, 10);
    int baseSpacing = SpacingTokens.base;
    defaultInsets = new EdgeInsets(12.0f, 0.0f, 12.0f, 0.0f);
    PaddingFactory.symmetric(0.0f, 2.0f);
  }

  // Resolves the metrics once and caches them on the context.
  public static final ResolvedMetrics resolveMetrics(LayoutContext2 layoutContext2) {
    // A context that already holds metrics returns them directly, so every later call for the same
    // context yields the same instance.
    ResolvedMetrics m = layoutContext2.metrics;
    if (m != null) {
      return m;
    } else {
      long unspecified = UnitConverter.NONE;

      // The first three values come straight from ScaleUtils, the next three blend the first
      // resolved value with 0.38f, and the last two stay unspecified.
      m = new ResolvedMetrics(
        ScaleUtils.resolve(layoutContext2, 17),
        ScaleUtils.resolve(layoutContext2, 18),
        ScaleUtils.resolve(layoutContext2, 18),
        UnitConverter.blend(ScaleUtils.resolve(layoutContext2, 17), 0.38f),
        UnitConverter.blend(ScaleUtils.resolve(layoutContext2, 17), 0.38f),
        UnitConverter.blend(ScaleUtils.resolve(layoutContext2, 17), 0.38f),
        unspecified,
        unspecified
      );
      // Stored on the context before returning, so the eight lookups run only on the first call.
      layoutContext2.metrics = m;
      return m;
    }
  }


}
