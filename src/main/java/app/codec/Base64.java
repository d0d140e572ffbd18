/*
 * Encodes bytes as Base64 text, turning each three input bytes into four characters from a
 * 64-entry alphabet and padding the last group with '=' characters. encodeDefault picks the
 * standard alphabet when bit 1 of mask is set and then defers to encode, which does all the work.
 */
package app.codec;

import kotlin.jvm.internal.Intrinsics;

public abstract class Base64 {
    private static final byte[] STANDARD_ALPHABET;
    private static final byte[] URL_SAFE_ALPHABET;

    static {
        CharsetHolder.Encoder encoder = CharsetHolder.encoder;
        STANDARD_ALPHABET = encoder.of("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").toBytes();
        URL_SAFE_ALPHABET = encoder.of("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_").toBytes();
    }

    public static String encodeDefault(byte[] source, byte[] map, int mask, Object marker) {
        if((mask & 1) != 0) {
            map = Base64.STANDARD_ALPHABET;
        }

        return Base64.encode(source, map);
    }

    public static String encode(byte[] source, byte[] map) {
        Intrinsics.checkNotNullParameter(source, "<this>");
        Intrinsics.checkNotNullParameter(map, "map");
        // Output length is always a multiple of four: for 4 input bytes it is (4+2)/3*4 = 8, and
        // an empty input gives an empty string.
        byte[] out = new byte[(source.length + 2) / 3 * 4];
        int fullLength = source.length - source.length % 3;
        int inIndex = 0;
        int outIndex = 0;
        while(inIndex < fullLength) {
            byte first = source[inIndex];
            byte second = source[inIndex + 1];
            inIndex += 3;
            byte third = source[inIndex - 1];
            // Each 24-bit group splits into four 6-bit indexes; for "Man" (77, 97, 110) these are
            // 19, 22, 5 and 46, giving "TWFu".
            out[outIndex] = map[(first & 255) >> 2];
            out[outIndex + 1] = map[(first & 3) << 4 | (second & 255) >> 4];
            out[outIndex + 2] = map[(second & 15) << 2 | (third & 255) >> 6];
            out[outIndex + 3] = map[third & 63];
            outIndex += 4;
        }

        // 61 is the '=' padding character
        int remainder = source.length - fullLength;
        // One leftover byte yields two characters plus two pads, so "M" becomes "TQ==". Two
        // leftover bytes yield three characters and one pad.
        switch(remainder) {
            case 1: {
                byte first = source[inIndex];
                out[outIndex] = map[(first & 255) >> 2];
                out[outIndex + 1] = map[(first & 3) << 4];
                out[outIndex + 2] = 61;
                out[outIndex + 3] = 61;
                break;
            }
            case 2: {
                byte first = source[inIndex];
                byte second = source[inIndex + 1];
                out[outIndex] = map[(first & 255) >> 2];
                out[outIndex + 1] = map[(first & 3) << 4 | (second & 255) >> 4];
                out[outIndex + 2] = map[(second & 15) << 2];
                out[outIndex + 3] = 61;
                break;
            }
        }

        return StringBytesKt.toUtf8String(out);
    }
}
