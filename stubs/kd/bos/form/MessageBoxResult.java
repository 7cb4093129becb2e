/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No
}
