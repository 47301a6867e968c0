/*
 * Default protocol handler whose hooks do nothing, so it drops commands and data until a subclass
 * overrides them.
 */
package com.belnolix.fitblekit.Protocol.Base;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Base of every protocol handler. The owner hands API commands to receiveApiCmd, notified
 * characteristics to receiveBleData and a lost link to bleErrorReconnect; a handler overrides the
 * hooks it needs and reports through m_protocolBaseCallBack.
 */
public class FBKProtocolBase {

    /**
     * Left null by this constructor; each subclass constructor must set it before data arrives.
     */
    protected FBKProtocolBaseCallBack m_protocolBaseCallBack;

    public FBKProtocolBase(){
    }

    public void receiveApiCmd(int cmdId, Object object){
    }

    public void receiveBleData(BluetoothGattCharacteristic characteristic){
    }

    public void bleErrorReconnect(){
    }
}
