/* Stand-in of the host platform (kd.bos): a plain replacement so the plug-ins can run here. */
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
