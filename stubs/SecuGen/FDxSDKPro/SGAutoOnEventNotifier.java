// Stand-in for the SecuGen FDx SDK Pro (fingerprint scanner SDK, not served by any registry): only what MarkAttendanceSecugen calls.
package SecuGen.FDxSDKPro;

/** Would call back when a finger is laid on the sensor; the stand-in's sensor is only read on capture. */
public class SGAutoOnEventNotifier {
    public SGAutoOnEventNotifier(JSGFPLib lib, SGFingerPresentEvent event) {
    }
}
