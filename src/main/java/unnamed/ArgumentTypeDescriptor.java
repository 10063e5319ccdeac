/*
 * Describes a type token together with a callback and renders it as text. The text is the raw
 * class, then an angle-bracketed argument list when there are arguments, then "?" when the token
 * is nullable. For a ParameterizedTypeHolder, toString builds one child descriptor per argument,
 * and each child points back at this descriptor and its index through TypeArgumentLookup. Simple
 * and void tokens have no arguments. Any other kind of token reaches s1b.b(), and the method
 * returns null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

public final class ArgumentTypeDescriptor {
    public final KTypeHolder token;
    public final qa4 callback;
    public TypeCache cache;

    public ArgumentTypeDescriptor(KTypeHolder token, qa4 callback) {
        Objects.requireNonNull(token);
        Objects.requireNonNull(callback);
        this.token = token;
        this.callback = callback;
    }

    @Override
    public final String toString() {
        KTypeHolder token = this.token;
        boolean voidToken1 = token instanceof SimpleTypeHolder;
        VoidTypeHolder voidToken = VoidTypeHolder.INSTANCE;
        // fa3.x serves as the empty argument list for simple and void tokens.
        Object list = fa3.x;
        Object arguments;
        if (!voidToken1) {
            if (token instanceof ParameterizedTypeHolder) {
                ParameterizedTypeHolder parameterizedTypeToken = (ParameterizedTypeHolder) token;
                Iterable argTokens = parameterizedTypeToken.arguments;
                ArrayList descriptors = new ArrayList<>(cp1.d(argTokens, 10));
                arguments = descriptors;
                int i = 0;
                for (Object item : argTokens) {
                    int n = i + 1;
                    // i starts at zero and only grows, so this branch is reached only if the
                    // counter overflows past Integer.MAX_VALUE.
                    if (i < 0) {
                        cp1.o();
                        throw null;
                    }
                    KTypeHolder argToken = (KTypeHolder) item;
                    descriptors.add(new ArgumentTypeDescriptor(argToken, new TypeArgumentLookup(this, i, 2)));
                    i = n;
                }
            } else {
                if (!nb5.f(token, voidToken)) {
                    s1b.b();
                    return null;
                }
                arguments = list;
            }
        } else {
            arguments = list;
        }
        boolean z = voidToken1;
        String name;
        // The child descriptors are built a second time here for formatting; the first pass only
        // decides whether any arguments exist.
        if (!((Collection) arguments).isEmpty()) {
            if (!z) {
                if (token instanceof ParameterizedTypeHolder) {
                    ParameterizedTypeHolder parameterizedTypeToken2 = (ParameterizedTypeHolder) token;
                    Iterable argTokens2 = parameterizedTypeToken2.arguments;
                    ArrayList descriptors2 = new ArrayList<>(cp1.d(argTokens2, 10));
                    list = descriptors2;
                    int i2 = 0;
                    for (Object item2 : argTokens2) {
                        int n = i2 + 1;
                        if (i2 < 0) {
                            cp1.o();
                            throw null;
                        }
                        KTypeHolder argToken2 = (KTypeHolder) item2;
                        descriptors2.add(new ArgumentTypeDescriptor(argToken2, new TypeArgumentLookup(this, i2, 2)));
                        i2 = n;
                    }
                } else {
                    if (!nb5.f(token, voidToken)) {
                        s1b.b();
                        return null;
                    }
                }
            }
            Iterable it = (Iterable) list;
            TypeArgFormatter typeArgFormatter = new TypeArgFormatter(15);
            // The children, formatted by TypeArgFormatter, are joined with ", " between "<" and
            // ">". With no arguments the suffix is empty, so a nullable simple token prints as its
            // raw class followed by "?".
            name = bp1.O(it, ", ", "<", ">", typeArgFormatter, 24);
        } else {
            name = "";
        }
        return token.getRawClass() + name + (token.isNullable() ? "?" : "");
    }
}
