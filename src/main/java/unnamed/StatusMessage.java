/*
 * Defines a protobuf-lite style message holding an int state and a name, with one default instance
 * registered with LiteMessage when the class loads. dynamicMethod answers the runtime's numbered
 * requests, and getStateNumber turns the stored state into a 1-based number.
 */
package unnamed;

public final class StatusMessage extends LiteMessage implements LiteMessageView {
    private static final StatusMessage defaultInstance = new StatusMessage();
    private int bitField0_;
    private int state_;
    private String name_ = "";

    static {
        LiteMessage.registerDefaultInstance(StatusMessage.class, defaultInstance);
    }

    public static StatusMessage getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public final Object dynamicMethod(int _method, LiteMessage another) {
        // Requests are numbered from 1: request 1 gives the byte 1, 3 gives the field layout, 4 a
        // new empty message, 5 a builder, 6 the default instance, and 2 or any other number gives
        // null.
        switch (_method - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                return new MessageLayout(defaultInstance, "", new Object[]{"", "", StateValues.VERIFIER, ""});
            case 3:
                return new StatusMessage();
            case 4:
                return new LiteBuilder(11, defaultInstance);
            case 5:
                return defaultInstance;
        }
    }

    public final String getName() {
        return this.name_;
    }

    public final int getStateNumber() {
        int _state = this.state_;
        // Raw states 0–4 map to 1–5 and anything else to 0. For example, state 2 gives 3, and
        // state 7 gives 0, which the next line turns into 1.
        int number = _state != 0 ? _state != 1 ? _state != 2 ? _state != 3 ? _state != 4 ? 0 : 5 : 4 : 3 : 2 : 1;
        // Unknown values fall back to the first state
        return number == 0 ? 1 : number;
    }
}
