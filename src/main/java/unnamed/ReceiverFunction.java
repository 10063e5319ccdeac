/*
 * An ac4 function object whose six-argument l() unpacks and casts every argument. It then calls l1
 * on the receiver, cast to kt2 for kind 0 and to x45 otherwise, with the first float, the boolean
 * and the sixth argument. It returns that sixth argument.
 */
package unnamed;

public final class ReceiverFunction extends ac4 implements jb4 {

    public final int kind;

    public ReceiverFunction(int arity, Object receiver, Class owner, String name, String sig, int flags, int kind) {
        // ac4 takes flags second and the receiver fourth, unlike this constructor's order.
        super(arity, flags, owner, receiver, name, sig);
        this.kind = kind;
    }

    @Override
    public final Object l(Object a, Object b, Object c, Object d, Object e, Object f) {
       switch(this.kind) {
           case 0: {
               float g = ((Number) a).floatValue();
               float h = ((Number) b).floatValue();
               float i = ((Number) c).floatValue();
               long j = ((rp9) d).a;
               boolean k = ((Boolean) e).booleanValue();
               cj l = (cj) f;
               ((kt2) super.receiver).l1(g, k, l);
               return l;
           }
           default: {
               float g = ((Number) a).floatValue();
               float h = ((Number) b).floatValue();
               float i = ((Number) c).floatValue();
               long j = ((rp9) d).a;
               boolean k = ((Boolean) e).booleanValue();
               cj l = (cj) f;
               ((x45) super.receiver).l1(g, k, l);
               return l;
           }
       }
    }
}
