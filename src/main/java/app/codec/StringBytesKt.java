/*
 * Converts between strings and byte arrays using UTF-8 in both directions, throwing on a null
 * argument.
 */
package app.codec;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public abstract class StringBytesKt {
    public static final byte[] toByteArray(String value) {
        Intrinsics.checkNotNullParameter(value, "<this>");
        return value.getBytes(Charsets.UTF_8);
    }

    public static final String toUtf8String(byte[] bytes) {
        Intrinsics.checkNotNullParameter(bytes, "<this>");
        return new String(bytes, Charsets.UTF_8);
    }
}
