/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
