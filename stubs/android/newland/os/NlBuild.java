// Stand-in for android.newland.os.NlBuild, the build identity of a Newland terminal's system: its hardware model and
// firmware version (like "V1.1.10"). The values are this stand-in terminal's; a test may set others.
package android.newland.os;

public class NlBuild {

    public static class VERSION {
        public static String NL_HARDWARE_ID = "N900";
        public static String NL_FIRMWARE = "V1.0.5";
    }
}
