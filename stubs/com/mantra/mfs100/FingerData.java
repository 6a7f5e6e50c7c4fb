// Stand-in for the Mantra MFS100 SDK's FingerData (device SDK, not served): MarkAttendanceSecugen only declares a field of this type.
package com.mantra.mfs100;

public class FingerData {
}
