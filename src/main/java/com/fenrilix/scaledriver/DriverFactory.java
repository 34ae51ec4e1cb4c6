package com.fenrilix.scaledriver;

import com.fenrilix.driface.DrifaceFile;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Factory class to create instances of Scale Drivers. This class is the entry point for external code to access driver
 * functionality. All drivers should be created by a call to DriverFactory.createDriver(). This ensures that any driver
 * initialisation which needs to occur has been done.
 */
public class DriverFactory {
    protected static final Logger mLogger = Logger.getLogger(DriverFactory.class.getName());

    /**
     * Creates an instance of the requested scale driver. createDriver() returns IScaleDriver, you should hold the
     * created driver in a reference to IScaleDriver so that driver specific functions cannot be called by mistake.
     * @param hostname hostname or ip address of the scale
     * @param port TCP/IP port number for the driver to connect to the host on.
     * @param machineType scale machine type. See the MachineType enum for list of supported scale types. This value
     *                    should always come from reading the MachineType of a config object or a call to
     *                    GetScaleInfo. Unsupported values are rejected with a UnsupportedScaleException.
     * @param driverType scale driver type. See the DriverType enum for a list of supported scale types
     * @return instance of an IScaleDriver for the requested scale type
     * @throws UnsupportedScaleException Thrown if Factory does not support requested combination of scale and driver
     */
    public static IScaleDriver createDriver(String hostname, String port, MachineType machineType, DriverType driverType) throws UnsupportedScaleException {
        IScaleDriver driver = null;
        String scaleType = getMachineTypeName(machineType);
        int portNumber = Integer.parseInt(port);
        switch (machineType) {
            case XT:
            case XTB:
            case XM:
                switch (driverType) {
                    case Data:
                        driver = new XtraDataPort(hostname, scaleType, null);
                        break;
                    default:
                        String message = "unsupported driver type (" + driverType + ") in createDriver";
                        mLogger.error(message);
                        throw new UnsupportedScaleException(message);
                }
                break;
            case M:
            case M2:
            case IM:
                switch (driverType) {
                    case ServicePort:
                        driver = new MSeriesServicePort(hostname, scaleType, null);
                        break;
                    case Data:
                        driver = new MSeriesDataPort(hostname, scaleType, null);
                        break;
                    default:
                        String message = "unsupported driver type (" + driverType + ") in createDriver";
                        mLogger.error(message);
                        throw new UnsupportedScaleException(message);
                }
                break;
            case XS:
                switch (driverType) {
                    case ServicePort:
                        driver = new XsServicePort(hostname, portNumber, scaleType, null);
                        break;
                    case Data:
                        driver = new MSeriesDataPort(hostname, scaleType, null);
                        break;
                    default:
                        String message = "unsupported driver type (" + driverType + ") in createDriver";
                        mLogger.error(message);
                        throw new UnsupportedScaleException(message);
                }
                break;
            default:
                String message = "unsupported machine type (" + machineType + ") in createDriver";
                mLogger.error(message);
                throw new UnsupportedScaleException(message);

        }
        return driver;
    }

    /**
     * Initializes global functionality used by IScaleDriver instances.
     * This method must be called before the first driver instance is created.
     * @param drifaceFilePath - path to driface configuration files (*.dri)
     * @param tftpReadPath - path to directory to store and retrieve config files (.chs or .dnl) for Tftp Put or Get.
     * @param tftpWritePath - path to directory for receiving uploaded data files from the network
     */
    public static void init(String drifaceFilePath, String tftpReadPath, String tftpWritePath) {
        mLogger.info("Initialising driface files path=" + drifaceFilePath);
        DrifaceFile.registerDrifaces(new File(drifaceFilePath), false);
        mLogger.info("Initialising TFTP Server readPath=" + tftpReadPath + " writePath=" + tftpWritePath);
        TFTPServer.init(new File(tftpReadPath), new File(tftpWritePath));
    }

    /**
     * shutdown shared static resources used by drivers before application exit
     */
    public static void shutdown() {
        TFTPServer.shutdown();
    }

    /**
     * converts the textual representation of scale type into a MachineType enum value
     * @param machineType text name of scale type
     * @return MachineType enum value corresponding to textual name of scale
     * @throws UnsupportedScaleException thrown is no enum value corresponds to textual name of scale
     */
    public static MachineType getMachineType(String machineType) throws UnsupportedScaleException {
        MachineType machineTypeEnum = MachineType.unknown;
        if ("XT Series".equals(machineType)) machineTypeEnum = MachineType.XT;
        else if ("XTB Series".equals(machineType)) machineTypeEnum = MachineType.XTB;
        else if ("XM Series".equals(machineType)) machineTypeEnum = MachineType.XM;
        else if ("M Series".equals(machineType)) machineTypeEnum = MachineType.M;
        else if ("M2 Series".equals(machineType)) machineTypeEnum = MachineType.M2;
        else if ("IM Series".equals(machineType)) machineTypeEnum = MachineType.IM;
        else if ("XS Series".equals(machineType)) machineTypeEnum = MachineType.XS;
        else {
            String message = "unsupported machine type (" + machineType + ") in getMachineType";
            mLogger.error(message);
            throw new UnsupportedScaleException(message);
        }
        return machineTypeEnum;
    }

    /**
     * Converts a MachineType Enum value into the corresponding textual machine type.
     * @param machineType a MachineType Enum value
     * @return string containing the default textual name of the specified machine type
     * @throws UnsupportedScaleException thrown if the system does not support this machine type
     */
    public static String getMachineTypeName(MachineType machineType) throws UnsupportedScaleException {
        String scaleType = null;
        switch(machineType) {
            case XT: scaleType = "XT Series"; break;
            case XTB: scaleType = "XTB Series"; break;
            case XM: scaleType = "XM Series"; break;
            case M: scaleType = "M Series"; break;
            case M2: scaleType = "M2 Series"; break;
            case IM: scaleType = "IM Series"; break;
            case XS: scaleType = "XS Series"; break;
            default:
                String message = "unsupported machine type (" + machineType + ") in getMachineTypeName";
                mLogger.error(message);
                throw new UnsupportedScaleException(message);
        }
        return scaleType;
    }

}
