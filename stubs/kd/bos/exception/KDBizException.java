/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }
}
