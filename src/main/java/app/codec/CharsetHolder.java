package app.codec;

/**
 * Turns the alphabets that Base64 is built from into their UTF-8 bytes.
 */
public final class CharsetHolder {
    public static final Encoder encoder = new Encoder();

    public static final class Encoder {
        public Encoded of(String value) {
            return () -> StringBytesKt.toByteArray(value);
        }
    }

    public interface Encoded {
        byte[] toBytes();
    }
}
