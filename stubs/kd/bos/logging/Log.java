/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.logging;

public interface Log {
    void error(String message);

    void error(Throwable error);
}
