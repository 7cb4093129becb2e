/* Stand-in of the host platform (kd.bos): a plain replacement so the plug-ins can run here. */
package kd.bos.entity.datamodel;

import java.util.ArrayList;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
}
