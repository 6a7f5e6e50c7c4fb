// Stand-in for the SecuGen FDx SDK Pro (fingerprint scanner SDK, not served by any registry): only what MarkAttendanceSecugen calls.
package SecuGen.FDxSDKPro;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

/**
 * The scanner is the first USB device that the UsbManager lists. The finger lying on the sensor is
 * a raw 8-bit grey image of 300x400 bytes, read from the file that the system property
 * "secugen.finger" names.
 */
public class JSGFPLib {
    public static final String FINGER_PROPERTY = "secugen.finger";
    private static final int IMAGE_WIDTH = 300;
    private static final int IMAGE_HEIGHT = 400;
    private static final int TEMPLATE_SIZE = 400;

    private final UsbManager usbManager;

    public JSGFPLib(UsbManager usbManager) {
        this.usbManager = usbManager;
    }

    public long Init(long deviceName) {
        return SGFDxErrorCode.SGFDX_ERROR_NONE;
    }

    public UsbDevice GetUsbDevice() {
        Iterator<UsbDevice> devices = usbManager.getDeviceList().values().iterator();
        return devices.hasNext() ? devices.next() : null;
    }

    public UsbManager GetUsbManager() {
        return usbManager;
    }

    public long OpenDevice(long devId) {
        return GetUsbDevice() != null ? SGFDxErrorCode.SGFDX_ERROR_NONE : SGFDxErrorCode.SGFDX_ERROR_DEVICE_NOT_FOUND;
    }

    public long GetDeviceInfo(SGDeviceInfoParam info) {
        info.imageWidth = IMAGE_WIDTH;
        info.imageHeight = IMAGE_HEIGHT;
        info.imageDPI = 500;
        return SGFDxErrorCode.SGFDX_ERROR_NONE;
    }

    public long SetLedOn(boolean on) {
        return SGFDxErrorCode.SGFDX_ERROR_NONE;
    }

    public long SetTemplateFormat(short format) {
        return SGFDxErrorCode.SGFDX_ERROR_NONE;
    }

    public long GetMaxTemplateSize(int[] size) {
        size[0] = TEMPLATE_SIZE;
        return SGFDxErrorCode.SGFDX_ERROR_NONE;
    }

    public long CloseDevice() {
        return SGFDxErrorCode.SGFDX_ERROR_NONE;
    }

    /** Copies the image of the finger on the sensor into buffer; no finger there is a time-out. */
    public long GetImageEx(byte[] buffer, long timeout, long quality) {
        if (GetUsbDevice() == null) {
            return SGFDxErrorCode.SGFDX_ERROR_DEVICE_NOT_FOUND;
        }
        String finger = System.getProperty(FINGER_PROPERTY);
        if (finger == null || !new File(finger).isFile()) {
            return SGFDxErrorCode.SGFDX_ERROR_TIME_OUT;
        }
        try {
            byte[] image = Files.readAllBytes(new File(finger).toPath());
            System.arraycopy(image, 0, buffer, 0, Math.min(image.length, buffer.length));
            return SGFDxErrorCode.SGFDX_ERROR_NONE;
        } catch (IOException e) {
            return SGFDxErrorCode.SGFDX_ERROR_TIME_OUT;
        }
    }

    /** The template is the image's SHA-256 digest repeated: one image always gives one template. */
    public long CreateTemplate(SGFingerInfo info, byte[] image, byte[] template) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(image);
            for (int i = 0; i < TEMPLATE_SIZE && i < template.length; i++) {
                template[i] = digest[i % digest.length];
            }
            return SGFDxErrorCode.SGFDX_ERROR_NONE;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * This stub ignores securityLevel and matches only byte-equal templates; the SDK scores
     * similarity against that level's threshold.
     */
    public long MatchTemplate(byte[] template1, byte[] template2, long securityLevel, boolean[] matched) {
        matched[0] = java.util.Arrays.equals(template1, template2);
        return SGFDxErrorCode.SGFDX_ERROR_NONE;
    }
}
