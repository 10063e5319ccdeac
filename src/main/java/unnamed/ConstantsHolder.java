/*
 * Holds one string constant, label, set once from TextProvider.value() when the class initialises.
 */
package unnamed;

public abstract class ConstantsHolder {
    public static final String label = TextProvider.value();
}
