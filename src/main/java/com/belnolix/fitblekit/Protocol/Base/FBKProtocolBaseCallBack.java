/*
 * Implemented by FBKApiBsaeMethod and its subclasses. They hand themselves to their handler's
 * constructor, so results flow back to the API object.
 */
package com.belnolix.fitblekit.Protocol.Base;

/**
 * What a protocol handler asks of its owner: deliver a parsed result, whose resultType is an
 * ordinal of FBKResultType, and write command bytes, either to the default write channel or to
 * the characteristic named by uuid.
 */
public interface FBKProtocolBaseCallBack {

    void analyticalBleData(Object object, int resultType, FBKProtocolBase protocolBase);

    void writeBleData(byte[] bytes, FBKProtocolBase protocolBase);

    void writeCmdData(byte[] bytes, String uuid, FBKProtocolBase protocolBase);
}
