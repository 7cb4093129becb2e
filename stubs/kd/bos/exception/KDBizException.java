/* Stand-in of the host platform (kd.bos): a plain replacement so the plug-ins can run here. */
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }
}
