package app.codec;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64Test {
    @Test
    public void defaultEncodingIsStandardBase64() {
        // Lengths 0 to 3 cover two padding characters, one and none; the last input mixes high-bit
        // bytes with a zero.
        byte[][] inputs = {{}, {'f'}, {'f', 'o'}, {'f', 'o', 'o'}, {(byte) 0xFF, (byte) 0x80, 0x7F, (byte) 0xC3, 0}};
        for (byte[] input : inputs) {
            assertEquals(java.util.Base64.getEncoder().encodeToString(input), Base64.encodeDefault(input, null, 1, null));
        }
    }

    @Test
    public void encodeUsesTheGivenAlphabet() {
        byte[] urlSafe = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".getBytes();
        // These bytes split into the six-bit values 62, 63, 62, 63, the only two positions where
        // the URL-safe alphabet differs from the standard one.
        byte[] input = {(byte) 0xFB, (byte) 0xFF, (byte) 0xBF};
        assertEquals(java.util.Base64.getUrlEncoder().encodeToString(input), Base64.encode(input, urlSafe));
    }
}
