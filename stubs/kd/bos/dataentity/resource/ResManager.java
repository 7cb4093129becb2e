/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.dataentity.resource;

/** Returns the given text; this stand-in has no other languages. */
public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
