// Stand-in for the SecuGen FDx SDK Pro (fingerprint scanner SDK, not served by any registry): only what MarkAttendanceSecugen calls.
package SecuGen.FDxSDKPro;

public class SGFDxDeviceName {
    public static final long SG_DEV_AUTO = 0;
}
