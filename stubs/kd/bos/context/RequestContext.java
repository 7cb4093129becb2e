/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.context;

/** Who is working and in which org; the host sets both. */
public class RequestContext {
    private static final RequestContext CONTEXT = new RequestContext();
    private long currUserId;
    private long orgId;

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }
}
