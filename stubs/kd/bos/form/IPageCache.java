/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.form;

/** Strings kept for one open form. */
public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
