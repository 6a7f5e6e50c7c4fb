// Stand-in for the SecuGen FDx SDK Pro (fingerprint scanner SDK, not served by any registry): only what MarkAttendanceSecugen calls.
package SecuGen.FDxSDKPro;

public interface SGFingerPresentEvent {
    void SGFingerPresentCallback();
}
