/*
 * The ordinal plus one is the command id byte. For example, ErgometerSetFrequency, ordinal 4, maps
 * to 0x05, which matches setSamplingFrequency.
 */
package com.belnolix.fitblekit.Protocol.ERG;

/**
 * Ergometer commands. Callers pass the ordinal, and the order follows the reply ids 0x01 to 0x06,
 * so reordering or inserting constants changes which command runs.
 */
public enum FBKErgCmdId {
    /**
     * Ordinal 0, id 0x01; its reply is ErgResultEnterZero.
     */
    ErgometerEnterZero,                                                             ///<Enter zero mode (0x01)
    ErgometerZeroInfo,                                                              ///<Get zero info (0x02)
    ErgometerEnterCalibration,                                                      ///<Enter calibration mode (0x03)
    ErgometerCalibrationInfo,                                                       ///<Get calibration info (0x04)
    /**
     * The only command with a parameter, the 16-bit frequency built by setSamplingFrequency.
     */
    ErgometerSetFrequency,                                                          ///<Set sampling frequency (0x05)
    ErgometerGetFrequency                                                           ///<Get sampling frequency (0x06)
}
