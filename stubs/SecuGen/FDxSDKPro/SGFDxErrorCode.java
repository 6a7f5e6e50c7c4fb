// Stand-in for the SecuGen FDx SDK Pro (fingerprint scanner SDK, not served by any registry): only what MarkAttendanceSecugen calls.
package SecuGen.FDxSDKPro;

public class SGFDxErrorCode {
    public static final long SGFDX_ERROR_NONE = 0;
    public static final long SGFDX_ERROR_DEVICE_NOT_FOUND = 1;
    public static final long SGFDX_ERROR_TIME_OUT = 2;
}
