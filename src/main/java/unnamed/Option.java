/*
 * Annotation with a required int value and a kind that defaults to OptionKind.DEFAULT.
 */
package unnamed;

public @interface Option {

    int value();

    OptionKind kind() default OptionKind.DEFAULT;

}
