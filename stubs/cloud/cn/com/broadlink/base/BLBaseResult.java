package cn.com.broadlink.base;

/**
 * Stand-in for the cloud SDK's cn.com.broadlink.base.BLBaseResult: the status and message every
 * cloud call answers with. Status 0 is success; the error code is the status.
 */
public class BLBaseResult {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * 错误码，与 status 相同（0 为成功）
     */
    public int getError() {
        return status;
    }

    public boolean succeed() {
        return status == 0;
    }

    /** The stand-in's answers: success, or the given error status and message. */
    public static <T extends BLBaseResult> T ok(T result) {
        result.setStatus(0);
        result.setMsg("ok");
        return result;
    }

    public static <T extends BLBaseResult> T fail(T result, int status, String msg) {
        result.setStatus(status);
        result.setMsg(msg);
        return result;
    }
}
