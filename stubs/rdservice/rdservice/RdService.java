// Stand-in for the fingerprint RD service app and its device: the DEVICE_INFO and PID_DATA answers it gives.
package rdservice;

import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RdService {
    private RdService() {
    }

    /** The INFO answer of the device named dpId (e.g. "MANTRA.MSIPL", "Morpho.SmartChip"). */
    public static String deviceInfo(String dpId) {
        return "<DeviceInfo dpId=\"" + dpId + "\" rdsId=\"" + dpId + ".001\" rdsVer=\"1.0.4\" mi=\"FP100\" mc=\""
                + b64("certificate of " + dpId) + "\" dc=\"" + Math.abs(dpId.hashCode()) + "\"><additional_info>"
                + "<Param name=\"srno\" value=\"" + (4100000 + Math.abs(dpId.hashCode() % 100000)) + "\"/></additional_info></DeviceInfo>";
    }

    /** The CAPTURE answer of the device dpId to the PidOptions asked: a good capture of the fingers and format asked. */
    public static String pidData(String dpId, String pidOptions) {
        String pid = "<Pid ts=\"" + System.currentTimeMillis() + "\" ver=\"" + opt(pidOptions, "pidVer") + "\"/>";
        return "<PidData><Resp errCode=\"0\" errInfo=\"Capture Success\" fCount=\"" + opt(pidOptions, "fCount") + "\" fType=\""
                + opt(pidOptions, "fType") + "\" iCount=\"" + opt(pidOptions, "iCount") + "\" pCount=\"" + opt(pidOptions, "pCount")
                + "\" nmPoints=\"38\" qScore=\"76\"/>" + deviceInfo(dpId) + "<Skey ci=\"20301231\">" + b64("session key " + pid)
                + "</Skey><Hmac>" + b64("hmac " + pid) + "</Hmac><Data type=\"" + ("1".equals(opt(pidOptions, "format")) ? "P" : "X")
                + "\">" + b64(pid) + "</Data></PidData>";
    }

    private static String opt(String xml, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes());
    }
}
