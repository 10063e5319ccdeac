/*
 * Describes the four properties of AnimatedVisibilityProps to a reflection-style ClassDescriptor
 * and reads or writes them by a numeric index. The static initializer gives each
 * PropertyDescriptor an index from 0 to 3 and the same accessor instance. __pika$PropertyGet and
 * __pika$PropertySet branch on that index and cast the target to AnimatedVisibilityProps. The
 * index in each descriptor must match the branch of the same number in both methods, or a name
 * would read or write the wrong field. Any other index goes to Errors.fail.
 */
package unnamed;

import com.facebook.react.bridge.Dynamic;

import expo.modules.ui.AnimatedVisibilityProps;
import expo.modules.ui.EnterTransitionRecord;
import expo.modules.ui.ExitTransitionRecord;

import java.util.List;
import java.util.Map;

public final class AnimatedVisibilityPropsAccessor implements PropertyAccessor {
    /**
     * Built once at class load; every property in it is served by the single accessor created in
     * the static block.
     */
    public static final ClassDescriptor descriptor;

    static {
        // one shared accessor serves all properties
        AnimatedVisibilityPropsAccessor accessor = new AnimatedVisibilityPropsAccessor();
        // The last integer of each PropertyDescriptor is the index later passed to the get and set
        // methods. The boolean given to genericTypeOf is true for both transition lists and false
        // for modifiers and its inner map.
        descriptor = new ClassDescriptor(
            AnimatedVisibilityProps.class,
            new ClassRef[] { new ClassRef(BooleanTypes.class, AnnotationTypes.instance) },
            new PropertyDescriptor[] {
                new PropertyDescriptor(
                    "visible",
                    Visibility.PUBLIC,
                    Annotations.none,
                    ReflectionTypes.booleanType,
                    0,
                    accessor
                ),
                new PropertyDescriptor(
                    "enterTransition",
                    Visibility.PUBLIC,
                    Annotations.none,
                    ReflectionTypes.genericTypeOf(List.class, true, ListFactory.of(new KTypeProjectionHolder[] {
                        ReflectionTypes.typeOf(EnterTransitionRecord.class, false, TransitionTypes.instance)
                    })),
                    1,
                    accessor
                ),
                new PropertyDescriptor(
                    "exitTransition",
                    Visibility.PUBLIC,
                    Annotations.none,
                    ReflectionTypes.genericTypeOf(List.class, true, ListFactory.of(new KTypeProjectionHolder[] {
                        ReflectionTypes.typeOf(ExitTransitionRecord.class, false, ExitTypes.instance)
                    })),
                    2,
                    accessor
                ),
                new PropertyDescriptor(
                    "modifiers",
                    Visibility.PUBLIC,
                    Annotations.none,
                    ReflectionTypes.genericTypeOf(List.class, false, ListFactory.of(new KTypeProjectionHolder[] {
                        ReflectionTypes.genericTypeOf(Map.class, false, ListFactory.of(new KTypeProjectionHolder[] {
                            ReflectionTypes.stringType,
                            ReflectionTypes.typeOf(Dynamic.class, false, null)
                        }))
                    })),
                    3,
                    accessor
                )
            },
            new FieldInfo[] {
                new FieldInfo(24),
                new FieldInfo(24),
                new FieldInfo(24),
                new FieldInfo(24),
                new FieldInfo(24),
                new FieldInfo(24),
                new FieldInfo(24),
                new FieldInfo(24)
            }
        );
    }

    @Override
    public final Object __pika$PropertyGet(Object instance, int index) {
        // Indexes 0 to 3 follow the descriptor order: visible, enterTransition, exitTransition,
        // modifiers.
        if (index == 0) {
            AnimatedVisibilityProps props = (AnimatedVisibilityProps) instance;
            return props.getVisible();
        } else if (index == 1) {
            AnimatedVisibilityProps props = (AnimatedVisibilityProps) instance;
            return props.getEnterTransition();
        } else if (index == 2) {
            AnimatedVisibilityProps props = (AnimatedVisibilityProps) instance;
            return props.getExitTransition();
        } else if (index == 3) {
            AnimatedVisibilityProps props = (AnimatedVisibilityProps) instance;
            return props.getModifiers();
        } else {
            // An index outside 0..3 is reported with its decimal text; null is returned only if
            // Errors.fail comes back without throwing.
            Errors.fail(String.valueOf(index));
            return null;
        }
    }

    @Override
    public final void __pika$PropertySet(Object instance, int index, Object value) {
        if (index == 0) {
            AnimatedVisibilityProps props = (AnimatedVisibilityProps) instance;
            // The cast makes a value of any other type throw ClassCastException before the field
            // changes.
            props.visible = (Boolean) value;
        } else if (index == 1) {
            AnimatedVisibilityProps props = (AnimatedVisibilityProps) instance;
            // The cast is unchecked, so list elements are not checked for type here.
            props.enterTransition = (List<EnterTransitionRecord>) value;
        } else if (index == 2) {
            AnimatedVisibilityProps props = (AnimatedVisibilityProps) instance;
            props.exitTransition = (List<ExitTransitionRecord>) value;
        } else if (index == 3) {
            AnimatedVisibilityProps props = (AnimatedVisibilityProps) instance;
            props.modifiers = (List<Map<String, Dynamic>>) value;
        } else {
            Errors.fail(String.valueOf(index));
        }
    }
}
