package calmeto.com.smartmeret.bean;

/**
 * An EventBus message: a name (with an optional value) or a numeric code.
 */
public class MessageEvent {
    private String message;
    private String data;
    private int code;

    /**
     * An event built from a name has code 0.
     */
    public MessageEvent(String message) {
        this.message = message;
    }

    public MessageEvent(String message, String data) {
        this.message = message;
        this.data = data;
    }

    public MessageEvent(int code) {
        this.code = code;
        // Code events also carry the code as decimal text, so string checks on getMessage match
        // them. For example, code 5 gives "5".
        this.message = String.valueOf(code);
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public int getCode() {
        return code;
    }
}
