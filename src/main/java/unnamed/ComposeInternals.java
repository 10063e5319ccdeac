/*
 * Groups static helpers for composing a badge, for null-safe comparison and for Kotlin-style
 * runtime checks. a and b decode the changed and defaults bit masks into per-parameter slots, then
 * either emit their nodes through the composer or call Q. Both store an object holding their
 * arguments on the scope that r returns. i and l read and set accessibility on the reflective
 * field, getter, setter, method or constructor behind a callable. m throws an exception whose
 * stack trace k has trimmed so that it starts outside this class.
 */
package unnamed;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.util.Arrays;

/**
 * Abstract and made only of static members, so it is used through the class and never through an
 * instance.
 */
public abstract class ComposeInternals {

    /**
     * Two shared rp4 instances that differ only in the second constructor argument, 0 for a and 1
     * for b.
     */
    public static final rp4 a = new rp4(null, 0);

    public static final rp4 b = new rp4(null, 1);

    // Draws a badge; the size and the horizontal padding grow when there is content to show.
    public static final void a(au6 modifier, long containerColor, long contentColor, gb4 content, ju1 composer, int changed, int defaults) {
        // changed holds bit 0 plus a 3-bit slot per parameter: modifier 0xe, containerColor 0x70,
        // contentColor 0x380 and content 0x1c00. defaults has one bit per parameter in the same
        // order, and each set bit makes the code substitute a default value below.
        cd4 composerImpl = (cd4) composer;
        composerImpl.X(1428256508);
        int modifierDefault = defaults & 1;
        int dirty;
        au6 currentModifier;
        if (modifierDefault != 0) {
            // A defaulted modifier skips the f check and gets 6 in its slot; otherwise the slot is
            // 4 or 2 depending on f.
            dirty = changed | 6;
            currentModifier = modifier;
        } else {
            currentModifier = modifier;
            dirty = (composerImpl.f(modifier) ? 4 : 2) | changed;
        }
        int containerColorFlag;
        // The two color slots follow the same pattern with 32/16 and 256/128, except that a
        // defaulted color always takes the lower value and e is not called for it.
        if ((defaults & 2) == 0 && composerImpl.e(containerColor)) {
            containerColorFlag = 32;
        } else {
            containerColorFlag = 16;
        }
        int dirtyWithContainer = dirty | containerColorFlag;
        int contentColorFlag;
        if ((defaults & 4) == 0 && composerImpl.e(contentColor)) {
            contentColorFlag = 256;
        } else {
            contentColorFlag = 128;
        }
        int flags = dirtyWithContainer | contentColorFlag;
        int contentDefault = defaults & 8;
        gb4 currentContent;
        if (contentDefault != 0) {
            flags |= 0xc00;
            currentContent = content;
        } else if ((changed & 0xc00) == 0) {
            currentContent = content;
            flags |= composerImpl.h(content) ? 2048 : 1024;
        } else {
            currentContent = content;
        }
        // 0x493 keeps bit 0 and the low bit of each of the four slots. The value equals 1170 only
        // when bit 0 is clear and every slot holds its lower code, since 2 + 16 + 128 + 1024 =
        // 1170. Any higher code such as 4 or 32 makes the second argument true.
        if (composerImpl.N(flags & 1, (flags & 0x493) != 1170)) {
            composerImpl.S();
            au6 emptyModifier = xt6.x;
            // When bit 0 of changed is set and x returns false, the passed-in values are kept even
            // for defaulted parameters; only the slots of defaulted colors are cleared.
            if ((changed & 1) != 0 && !composerImpl.x()) {
                composerImpl.Q();
                if ((defaults & 2) != 0) {
                    flags &= ~0x70;
                }
                if ((defaults & 4) != 0) {
                    flags &= ~0x380;
                }
            } else {
                // Defaults are substituted here. The content color is derived from the resolved
                // container color, so a custom container color also changes the default content
                // color.
                if (modifierDefault != 0) {
                    currentModifier = emptyModifier;
                }
                if ((defaults & 2) != 0) {
                    containerColor = vp1.e(composerImpl, 1);
                    flags &= ~0x70;
                }
                if ((defaults & 4) != 0) {
                    contentColor = vp1.b(containerColor, composerImpl);
                    flags &= ~0x380;
                }
                if (contentDefault != 0) {
                    currentContent = null;
                }
            }
            composerImpl.q();
            float size;
            if (currentContent != null) {
                size = 16.0F;
            } else {
                size = 6.0F;
            }
            hk9 shape;
            // Both branches compute the shape the same way; they differ only in the key passed to
            // W, and each W is paired with its own p(false).
            if (currentContent != null) {
                composerImpl.W(-1051024814);
                shape = bl9.c(composerImpl, 6);
                composerImpl.p(false);
            } else {
                composerImpl.W(-1050967433);
                shape = bl9.c(composerImpl, 6);
                composerImpl.p(false);
            }
            au6 badgeModifier = q85.b(bq9.a(currentModifier, size, size), containerColor, shape).z(currentContent != null ? xdc.k(emptyModifier, 4.0F, 0.0F, 2) : emptyModifier);
            yl0 verticalAlignment = s73.w0;
            tz8 measurePolicy = sz8.a(lg4.e, verticalAlignment, composerImpl, 54);
            // This emit sequence is repeated for each of the three boxes in b. It reads the key
            // and local map, materializes the modifier, calls Z, then calls k with is5.d1 when S
            // is true and j0 otherwise. It then runs the setters, with c called between the key
            // and the modifier, and ends with a closing p(true).
            int compositeKey = Long.hashCode(composerImpl.T);
            go7 localMap = composerImpl.l();
            au6 materializedModifier = gld.d(composerImpl, badgeModifier);
            composerImpl.Z();
            if (composerImpl.S) {
                composerImpl.k(is5.d1);
            } else {
                composerImpl.j0();
            }
            wtd.d(composerImpl, measurePolicy, rt6.q0);
            wtd.d(composerImpl, localMap, rt6.Z);
            wtd.d(composerImpl, compositeKey, rt6.r0);
            wtd.c(composerImpl);
            wtd.d(composerImpl, materializedModifier, rt6.Y);
            if (currentContent != null) {
                composerImpl.W(1345815094);
                // flags >> 6 & 0xe moves the contentColor slot (bits 7 to 9) into the first slot,
                // where contentColor sits in this call; a changed color's 256 becomes 4. 0x180
                // sets bits in the third argument's slot.
                r8d.a(contentColor, x1b.a(composerImpl, 11), wkd.d(541712501, new u0(3, currentContent), composerImpl), composerImpl, flags >> 6 & 0xe | 0x180);
                composerImpl.p(false);
            } else {
                composerImpl.W(1346141834);
                composerImpl.p(false);
            }
            // Pairs with Z above; each W in this body is already closed by its own p(false).
            composerImpl.p(true);
        } else {
            composerImpl.Q();
        }
        // Runs on both paths, so the arguments are recorded even when the body was skipped.
        // Defaults are resolved only where they were substituted, and changed and defaults are
        // stored as originally given.
        fm8 scope = composerImpl.r();
        if (scope != null) {
            scope.d = new xf0(currentModifier, containerColor, contentColor, currentContent, changed, defaults);
        }
    }

    // Lays out the anchor and the badge in two tagged boxes inside one parent box.
    public static final void b(zs1 badge, au6 modifier, zs1 anchor, ju1 composer, int changed) {
        // 54 is passed as the flags to both anchor.f and badge.f.
        Integer contentFlags = 54;
        cd4 composerImpl = (cd4) composer;
        composerImpl.X(-1693825945);
        // Only modifier, in the second slot, is checked here; the badge and anchor slots (0xe and
        // 0x380) come from changed as given.
        int dirty = changed | (composerImpl.f(modifier) ? 32 : 16);
        // 0x93 keeps bit 0 and the low bits of the first three slots, and 146 = 0x80 | 0x10 | 0x2.
        // For example, changed 0x82 with f returning false gives dirty 0x92 = 146, which takes the
        // Q branch.
        if (composerImpl.N(dirty & 1, (dirty & 0x93) != 146)) {
            // When K returns iu1.a, zg.e is stored with g0 and used; otherwise the value K returns
            // is cast and used as the measure policy.
            Object remembered = composerImpl.K();
            if (remembered == iu1.a) {
                remembered = zg.e;
                composerImpl.g0(remembered);
            }
            vd6 measurePolicy = (vd6) remembered;
            int compositeKey = Long.hashCode(composerImpl.T);
            go7 localMap = composerImpl.l();
            au6 materializedModifier = gld.d(composerImpl, modifier);
            composerImpl.Z();
            boolean inserting = composerImpl.S;
            r63 nodeFactory = is5.d1;
            if (inserting) {
                composerImpl.k(nodeFactory);
            } else {
                composerImpl.j0();
            }
            ft1 policySetter = rt6.q0;
            wtd.d(composerImpl, measurePolicy, policySetter);
            ft1 localMapSetter = rt6.Z;
            wtd.d(composerImpl, localMap, localMapSetter);
            Integer boxedKey = compositeKey;
            ft1 keySetter = rt6.r0;
            wtd.d(composerImpl, boxedKey, keySetter);
            wtd.c(composerImpl);
            ft1 modifierSetter = rt6.Y;
            wtd.d(composerImpl, materializedModifier, modifierSetter);
            xt6 emptyModifier = xt6.x;
            // Each child box repeats the outer emit sequence with its own key, local map and
            // tagged modifier, reusing the node factory and setters captured above.
            au6 anchorModifier = icc.e(emptyModifier, "anchor");
            vd6 anchorPolicy = ks0.d(s73.q0, false);
            int anchorKey = Long.hashCode(composerImpl.T);
            go7 anchorLocalMap = composerImpl.l();
            au6 anchorMaterialized = gld.d(composerImpl, anchorModifier);
            composerImpl.Z();
            if (composerImpl.S) {
                composerImpl.k(nodeFactory);
            } else {
                composerImpl.j0();
            }
            wtd.d(composerImpl, anchorPolicy, policySetter);
            wtd.d(composerImpl, anchorLocalMap, localMapSetter);
            of0.q(anchorKey, composerImpl, keySetter, composerImpl);
            wtd.d(composerImpl, anchorMaterialized, modifierSetter);
            vs0 boxScope = vs0.a;
            anchor.f(boxScope, composerImpl, contentFlags);
            // Pairs with the anchor's Z, so the anchor is emitted and closed before the badge box
            // starts; the second p(true) below pairs with the outer Z.
            composerImpl.p(true);
            au6 badgeModifier = icc.e(emptyModifier, "badge");
            vd6 badgePolicy = ks0.d(s73.y, false);
            int badgeKey = Long.hashCode(composerImpl.T);
            go7 badgeLocalMap = composerImpl.l();
            au6 badgeMaterialized = gld.d(composerImpl, badgeModifier);
            composerImpl.Z();
            if (composerImpl.S) {
                composerImpl.k(nodeFactory);
            } else {
                composerImpl.j0();
            }
            wtd.d(composerImpl, badgePolicy, policySetter);
            wtd.d(composerImpl, badgeLocalMap, localMapSetter);
            of0.q(badgeKey, composerImpl, keySetter, composerImpl);
            wtd.d(composerImpl, badgeMaterialized, modifierSetter);
            badge.f(boxScope, composerImpl, contentFlags);
            composerImpl.p(true);
            composerImpl.p(true);
        } else {
            composerImpl.Q();
        }
        fm8 scope = composerImpl.r();
        if (scope != null) {
            // c6 receives the original arguments and changed, plus 3 as its last argument.
            scope.d = new c6(badge, modifier, anchor, changed, 3);
        }
    }

    /**
     * Uses float == rules, so NaN never matches and 0.0F matches -0.0F. A null boxed value gives
     * false instead of an unboxing NullPointerException.
     */
    public static boolean c(float value, Float boxed) {
        return boxed != null && value == boxed.floatValue();
    }

    /**
     * Same as c with the argument order swapped.
     */
    public static boolean d(Float boxed, float value) {
        return boxed != null && boxed.floatValue() == value;
    }

    /**
     * Two nulls are equal and a single null is unequal; otherwise the unboxed values are compared
     * with the same == rules as c.
     */
    public static boolean e(Float first, Float second) {
        if (first == null) {
            return second == null;
        }
        return second != null && first.floatValue() == second.floatValue();
    }

    /**
     * null equals only null; otherwise the first object's equals decides, so an asymmetric equals
     * can make f(x, y) differ from f(y, x).
     */
    public static boolean f(Object first, Object second) {
        if (first == null) {
            return second == null;
        }
        return first.equals(second);
    }

    /**
     * Three-way compare returning exactly -1, 0 or 1; for example g(3, 7) gives -1.
     */
    public static int g(int first, int second) {
        if (first < second) {
            return -1;
        }
        if (first == second) {
            return 0;
        }
        return 1;
    }

    /**
     * Compares directly instead of subtracting, so Long.MIN_VALUE against 1 still gives -1 rather
     * than an overflowed positive difference.
     */
    public static int h(long first, long second) {
        if (first < second) {
            return -1;
        }
        if (first == second) {
            return 0;
        }
        return 1;
    }

    // Returns false as soon as one reflective member behind the callable is not accessible.
    public static final boolean i(cj5 callable) {
        // rk5 is tested before ql5, so a callable matching both also gets the setter check. A
        // lookup that returns null counts as accessible.
        if (callable instanceof rk5) {
            ql5 property = (ql5) callable;
            AccessibleObject fieldObject = vbd.a(property);
            if (fieldObject != null ? !fieldObject.isAccessible() : false) {
                return false;
            }
            AccessibleObject getterObject = vbd.b(property.b());
            if (getterObject != null ? !getterObject.isAccessible() : false) {
                return false;
            }
            AccessibleObject setterObject = vbd.b(((rk5) callable).c());
            if (setterObject != null ? !setterObject.isAccessible() : false) {
                return false;
            }
        } else if (callable instanceof ql5) {
            ql5 property = (ql5) callable;
            AccessibleObject fieldObject = vbd.a(property);
            if (fieldObject != null ? !fieldObject.isAccessible() : false) {
                return false;
            }
            AccessibleObject getterObject = vbd.b(property.b());
            if (getterObject != null ? !getterObject.isAccessible() : false) {
                return false;
            }
        } else if (callable instanceof ul5) {
            AccessibleObject fieldObject = vbd.a(((ul5) callable).a());
            if (fieldObject != null ? !fieldObject.isAccessible() : false) {
                return false;
            }
            AccessibleObject methodObject = vbd.b((ck5) callable);
            if (methodObject != null ? !methodObject.isAccessible() : false) {
                return false;
            }
        } else if (callable instanceof wl5) {
            AccessibleObject fieldObject = vbd.a(((wl5) callable).a());
            if (fieldObject != null ? !fieldObject.isAccessible() : false) {
                return false;
            }
            AccessibleObject methodObject = vbd.b((ck5) callable);
            if (methodObject != null ? !methodObject.isAccessible() : false) {
                return false;
            }
        } else {
            // Any callable that is not one of the four property kinds and not a ck5 throws instead
            // of returning.
            if (!(callable instanceof ck5)) {
                throw new UnsupportedOperationException("Unknown callable: " + callable + " (" + String.valueOf(callable.getClass())
                        + ")");
            }
            ck5 function = (ck5) callable;
            AccessibleObject methodObject = vbd.b(function);
            if (methodObject != null ? !methodObject.isAccessible() : false) {
                return false;
            }
            // callable and function are the same object typed two ways. The member from t() is
            // checked only if it is an AccessibleObject, and the one from r() only if it is a
            // Constructor. A null x8b.a result or a null caller skips that check.
            fj5 callableImpl = x8b.a(callable);
            AccessibleObject constructorObject = null;
            u11 caller;
            Member member;
            if (callableImpl != null && (caller = callableImpl.t()) != null) {
                member = caller.b();
            } else {
                member = null;
            }
            AccessibleObject memberObject;
            if (member instanceof AccessibleObject) {
                memberObject = (AccessibleObject) member;
            } else {
                memberObject = null;
            }
            if (memberObject != null ? !memberObject.isAccessible() : false) {
                return false;
            }
            fj5 functionImpl = x8b.a(function);
            u11 functionCaller;
            Member functionMember;
            if (functionImpl != null && (functionCaller = functionImpl.r()) != null) {
                functionMember = functionCaller.b();
            } else {
                functionMember = null;
            }
            if (functionMember instanceof Constructor) {
                constructorObject = (Constructor) functionMember;
            }
            if (constructorObject != null ? !constructorObject.isAccessible() : false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Always throws; there is no other path.
     */
    public static void j() {
        throw new UnsupportedOperationException("This function has a reified type parameter and thus can only be inlined at compilation time, not called directly.");
    }

    // Drops every stack frame up to and including the last one of the given class.
    public static void k(RuntimeException exception, String className) {
        // Example: frames of classes [A, X, B, X, C] with className X leave lastIndex at 3, so the
        // copy starts at 4 and only C remains. With no match, lastIndex goes from -1 to 0 and the
        // whole trace is kept; an empty trace stays empty.
        StackTraceElement[] stackTrace = exception.getStackTrace();
        int length = stackTrace.length;
        int lastIndex = -1;
        for (int index = 0; index < length; index++) {
            if (className.equals(stackTrace[index].getClassName())) {
                lastIndex = index;
            }
        }
        lastIndex++;
        exception.setStackTrace(Arrays.copyOfRange(stackTrace, lastIndex, length));
    }

    /**
     * Every il5 that is not an rk5 is handled like a plain property, so its field and getter are
     * made accessible; an rk5 also gets its setter. Null members are skipped.
     */
    public static final void l(il5 property) {
        if (property instanceof rk5) {
            AccessibleObject fieldObject = vbd.a(property);
            if (fieldObject != null) {
                fieldObject.setAccessible(true);
            }
            AccessibleObject getterObject = vbd.b(property.b());
            if (getterObject != null) {
                getterObject.setAccessible(true);
            }
            AccessibleObject setterObject = vbd.b(((rk5) property).c());
            if (setterObject != null) {
                setterObject.setAccessible(true);
                return;
            }
        } else {
            AccessibleObject fieldObject = vbd.a(property);
            if (fieldObject != null) {
                fieldObject.setAccessible(true);
            }
            AccessibleObject getterObject = vbd.b(property.b());
            if (getterObject != null) {
                getterObject.setAccessible(true);
            }
        }
    }

    public static void m(String propertyName) {
        // Trimming with this class's name removes every frame up to the last one from this class,
        // including m itself, so the trace starts at m's caller.
        String message = ex5.l("lateinit property ", propertyName, " has not been initialized");
        p3b exception = new p3b(message);
        k(exception, ComposeInternals.class.getName());
        throw exception;
    }
}
