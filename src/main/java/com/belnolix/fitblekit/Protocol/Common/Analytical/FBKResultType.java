/*
 * Result kinds for the ERG, power meter and boxing handlers. FBKProtocolBoxing sends ordinal 14
 * for BoxingResultRealTime and FBKApiBoxing compares ordinals, while FBKPowerAnaly passes the
 * constant itself.
 */
package com.belnolix.fitblekit.Protocol.Common.Analytical;

/**
 * Every result the kit reports. Handlers send the ordinal, so the order is part of the callback
 * contract: add new results at the end.
 */
public enum FBKResultType {
    ErgResultRealTimeData,                                                          ///<ERG pull data
    ErgResultEnterZero,                                                             ///<ERG enter zero mode reply
    ErgResultZeroInfo,                                                              ///<ERG zero info
    ErgResultEnterCalibration,                                                      ///<ERG enter calibration reply
    ErgResultCalibrationInfo,                                                       ///<ERG calibration info
    ErgResultSetFrequency,                                                          ///<ERG set sampling frequency reply
    ErgResultGetFrequency,                                                          ///<ERG sampling frequency
    ErgResultInvalidCmd,                                                            ///<ERG invalid command
    /**
     * Carries the map built by receiveRealTimeData, every value a string. It always has power, and
     * it has balance, accumulatedTorque, wheelRevolutions, crankRevolutions, cadence and
     * accumulatedEnergy only when flagged.
     */
    PowerResultRealTimeData,                                                        ///<Power meter real-time data
    PowerResultCalibration,                                                         ///<Power meter calibration reply
    PowerResultSetCrankLength,                                                      ///<Set crank length reply
    /**
     * Carries the raw uint16 in half millimetres, so 345 means 172.5 mm.
     */
    PowerResultGetCrankLength,                                                      ///<Crank length
    PowerResultShipMode,                                                            ///<Ship mode reply
    /**
     * Carries the map with isDataValid and zeroOffset as decimal strings.
     */
    PowerResultCalibrationData,                                                     ///<Power meter calibration data
    /**
     * Ordinal 14: eight ERG and six power results come before it.
     */
    BoxingResultRealTime                                                            ///<Boxing punch
}
