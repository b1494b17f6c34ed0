/*
 * It has only setters for the carrier, OS name and OS version; nothing here reads the values back.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager.model;

/**
 * Device data gathered by DeviceManager.obtainDeviceData.
 */
public class DeviceClientModel {

    private String carrierInfo;
    private String osName;
    private String osVersion;

    public void setCarrierInfo(String carrierInfo) {
        this.carrierInfo = carrierInfo;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
