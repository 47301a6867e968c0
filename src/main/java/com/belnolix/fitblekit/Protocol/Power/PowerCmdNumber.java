/*
 * Lists the power-meter API commands. FBKProtocolPower looks each one up by ordinal, so the order
 * here maps caller ints to commands; reordering or inserting a constant changes what existing ints
 * select.
 */
package com.belnolix.fitblekit.Protocol.Power;

public enum  PowerCmdNumber {
    PowerCalibration,                                                               ///<功率计校准命令
    PowerEncryption ,                                                               ///<设置实时数据是否加密
    GetCalibrationData,                                                             ///<获取功率计校准信息
    SetCrankLength,                                                                 ///<设置曲柄长度
    GetCrankLength,                                                                 ///<获取曲柄长度
    ClearPowerModel,                                                                ///<清除协议内部数据模型
    PowerShipMode                                                                   ///<设置进入shipping mode模式
}
