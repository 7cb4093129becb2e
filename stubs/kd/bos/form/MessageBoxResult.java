/* Stand-in of the host platform (kd.bos): a plain replacement so the plug-ins can run here. */
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No
}
