/*
 * Plain stand-in for the project's string decoder. The code hides some of its strings behind it,
 * and the encoded data are not in the project: every array handed to it is empty. It decodes
 * nothing: empty data give the empty string, and any other data are refused.
 */
package app.platform;

public final class StringDecoder {
    public static String decode(StringDecoder decoder, int[] data) {
        if (data.length != 0) {
            throw new UnsupportedOperationException("encoded strings are not decoded here");
        }
        return "";
    }
}
