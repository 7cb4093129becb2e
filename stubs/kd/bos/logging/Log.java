/* Stand-in of the host platform (kd.bos): a plain replacement so the plug-ins can run here. */
package kd.bos.logging;

public interface Log {
    void error(String message);

    void error(Throwable error);
}
