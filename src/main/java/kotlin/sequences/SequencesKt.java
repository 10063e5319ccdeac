/*
 * Wraps a sequence in ConstrainedOnceSequence and drains a sequence into a list whose type depends
 * on how many elements it yields.
 */
package kotlin.sequences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.io.ByteStreamsKt;

public abstract class SequencesKt extends SequencesKt__SequencesJVMKt {
    public static Sequence constrainOnce(Sequence sequence) {
        Sequence constrainedOnceSequence;
        // An already wrapped sequence is returned as is, so repeated calls never nest wrappers.
        if (sequence instanceof ConstrainedOnceSequence) {
            constrainedOnceSequence = sequence;
        } else {
            constrainedOnceSequence = new ConstrainedOnceSequence(sequence);
        }
        return constrainedOnceSequence;
    }

    public static List toList(Sequence sequence) {
        Iterator it = sequence.iterator();
        // Empty input returns the shared EmptyList.INSTANCE instead of allocating.
        if (!it.hasNext()) {
            return EmptyList.INSTANCE;
        }
        Object next = it.next();
        // Exactly one element goes to ByteStreamsKt.listOf. Two or more, such as a, b, c, are
        // collected into a new ArrayList in iteration order.
        if (!it.hasNext()) {
            return ByteStreamsKt.listOf(next);
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(next);
        while (it.hasNext()) {
            arrayList.add(it.next());
        }
        return arrayList;
    }
}
