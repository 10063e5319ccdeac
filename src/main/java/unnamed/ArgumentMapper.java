/*
 * Function whose behaviour is picked by kind: kind 0 turns a String key into "key=" plus that
 * key's entry in the map held in value; any other kind passes value and the argument to
 * SharedObjectRegistry.c.
 */
package unnamed;

import io.github.expo.modules.v2.sharedobjects.SharedObjectRegistry;

import java.util.Map;
import java.util.function.Function;

public final class ArgumentMapper implements Function {
    public final int kind;
    public final Object value;

    public ArgumentMapper(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                return Log2.startBuilder((String) obj, "=").append((String) ((Map) this.value).get((String) obj)).toString();
            default:
                return SharedObjectRegistry.c((RegistryHandle) this.value, obj);
        }
    }
}
