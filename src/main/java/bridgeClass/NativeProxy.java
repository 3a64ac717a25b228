/*
 * Loads native-lib on class load; GetChaose ignores its argument and returns Chaose().
 */
package bridgeClass;

public class NativeProxy {
    static {
        System.loadLibrary("native-lib");
    }

    public static String GetChaose(String str) {
        return Chaose();
    }

    public static native String Chaose();
}
