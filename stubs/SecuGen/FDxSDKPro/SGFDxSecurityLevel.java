// Stand-in for the SecuGen FDx SDK Pro (fingerprint scanner SDK, not served by any registry): only what MarkAttendanceSecugen calls.
package SecuGen.FDxSDKPro;

public class SGFDxSecurityLevel {
    public static final long SL_NORMAL = 5;
}
