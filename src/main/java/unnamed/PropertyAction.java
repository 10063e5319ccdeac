/*
 * One-argument function that applies a stored string to its argument in a way chosen by kind. Kind
 * 10 treats the argument as a directory File and returns it paired with the canonical file for the
 * stored relative path. Every other kind casts the argument to Node, writes the string through
 * NodeProps or a direct put, and returns Unit. Any throwable, including a ClassCastException from
 * a wrong argument type, leaves invoke unchanged and undeclared.
 */
package unnamed;

import java.io.File;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PropertyAction implements Function1 {
    /**
     * Selects the branch in invoke; any value outside 0 to 18, including negatives, takes the
     * default branch.
     */
    public final int kind;
    public final String value;

    public PropertyAction(String value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke(Object p1) {
        try {
            switch (this.kind) {
                case 0:
                    NodeProps.setText((Node) p1, this.value);
                    return Unit.INSTANCE;
                case 1:
                    Node node = (Node) p1;
                    // The mode is set before the text, and the default branch repeats this same
                    // pair of writes.
                    NodeProps.setMode(node, 1);
                    NodeProps.setText(node, this.value);
                    return Unit.INSTANCE;
                case 2:
                    NodeProps.setDescription((Node) p1, this.value);
                    return Unit.INSTANCE;
                case 3:
                    Node node2 = (Node) p1;
                    NodeProps.setText(node2, this.value);
                    // Progress is reset to 0 after the text is written.
                    NodeProps.setProgress(node2, 0.0f);
                    return Unit.INSTANCE;
                case 4:
                    Node node3 = (Node) p1;
                    // A value for which isNullOrEmpty is true leaves the node untouched; kind 14
                    // writes the same key without this check.
                    if (!StringUtils.isNullOrEmpty(this.value)) {
                        PropertyRef[] propertyRefs = NodeProps.propertyRefs;
                        node3.put(PropertyKeys.KEY, this.value);
                    }
                    return Unit.INSTANCE;
                case 5:
                    Node node4 = (Node) p1;
                    NodeProps.setMode(node4, 0);
                    NodeProps.setDescription(node4, this.value);
                    return Unit.INSTANCE;
                case 6:
                    Node node5 = (Node) p1;
                    NodeProps.setMode(node5, 0);
                    NodeProps.setDescription(node5, this.value);
                    return Unit.INSTANCE;
                case 7:
                    Node node6 = (Node) p1;
                    // Kinds 7 and 8 both store the string wrapped as a StringValue and then set
                    // kind 0.
                    NodeProps.setValue(node6, new StringValue(this.value));
                    NodeProps.setKind(node6, 0);
                    return Unit.INSTANCE;
                case 8:
                    Node node7 = (Node) p1;
                    NodeProps.setValue(node7, new StringValue(this.value));
                    NodeProps.setKind(node7, 0);
                    return Unit.INSTANCE;
                case 9:
                    NodeProps.setText((Node) p1, this.value);
                    return Unit.INSTANCE;
                case 10:
                    File file = (File) p1;
                    // Resolves the stored path against the argument, so directory /base and value
                    // "a/../b" give the pair (/base, /base/b); an IOException from
                    // canonicalization passes out through the catch.
                    File canonicalFile = new File(file, this.value).getCanonicalFile();
                    return new Pair<>(file, canonicalFile);
                case 11:
                    Node node8 = (Node) p1;
                    NodeProps.setDescription(node8, this.value);
                    NodeProps.setKind(node8, 5);
                    return Unit.INSTANCE;
                case 12:
                    Node node9 = (Node) p1;
                    NodeProps.setDescription(node9, this.value);
                    NodeProps.setKind(node9, 5);
                    return Unit.INSTANCE;
                case 13:
                    NodeProps.setDescription((Node) p1, this.value);
                    return Unit.INSTANCE;
                case 14:
                    Node node10 = (Node) p1;
                    PropertyRef[] propertyRefs2 = NodeProps.propertyRefs;
                    node10.put(PropertyKeys.KEY, this.value);
                    return Unit.INSTANCE;
                case 15:
                    NodeProps.setDescription((Node) p1, this.value);
                    return Unit.INSTANCE;
                case 16:
                    NodeProps.setDescription((Node) p1, this.value);
                    return Unit.INSTANCE;
                case 17:
                    Node node11 = (Node) p1;
                    NodeProps.markFlag(node11);
                    NodeProps.setDescription(node11, this.value);
                    return Unit.INSTANCE;
                case 18:
                    Node node12 = (Node) p1;
                    // Unlike kinds 11 and 12, here the kind is set before the description.
                    NodeProps.setKind(node12, 3);
                    NodeProps.setDescription(node12, this.value);
                    return Unit.INSTANCE;
                default:
                    Node node13 = (Node) p1;
                    NodeProps.setMode(node13, 1);
                    NodeProps.setText(node13, this.value);
                    return Unit.INSTANCE;
            }
        } catch (Throwable t) {
            // sneakyThrow never returns; the throw keyword only ends this path for Java's
            // definite-return rule.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable (such as the IOException of getCanonicalFile) without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as is, without
        // wrapping.
        throw (T) thrown;
    }
}
