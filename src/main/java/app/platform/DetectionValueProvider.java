/*
 * Initializer of DeviceSecurityHandler's lazy detection values: 0 the root file paths, 1 the hook
 * keywords, 2 the root build tag. Like the handler's constants they come through StringDecoder,
 * and their encoded data are not in the project, so the lists are empty and the tag is "".
 */
package app.platform;

import kotlin.jvm.functions.Function0;

public final class DetectionValueProvider implements Function0<Object> {
    public final int kind;

    public DetectionValueProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
            case 1:
                return decodeAll(new int[][]{});
            default:
                return StringDecoder.decode(DeviceSecurityHandler.DECODER, new int[]{});
        }
    }

    private static String[] decodeAll(int[][] encoded) {
        String[] values = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            values[i] = StringDecoder.decode(DeviceSecurityHandler.DECODER, encoded[i]);
        }
        return values;
    }
}
