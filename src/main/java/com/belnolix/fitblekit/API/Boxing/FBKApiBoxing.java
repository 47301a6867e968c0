/*
 * Boxing tracker API. The constructor swaps in FBKProtocolBoxing bound to this object, and
 * analyticalBleData passes its punch results on to realTimeBoxing.
 */
package com.belnolix.fitblekit.API.Boxing;

import android.content.Context;

import com.belnolix.fitblekit.API.Base.FBKApiBsaeMethod;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBase;
import com.belnolix.fitblekit.Protocol.Boxing.FBKProtocolBoxing;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;

/**
 * One boxing tracker: the link of FBKApiBsaeMethod with the boxing protocol, each punch handed to
 * realTimeBoxing.
 */
public class FBKApiBoxing extends FBKApiBsaeMethod {

    private final static String TAG = "FBKApiBoxing";

    private FBKApiBoxingCallBack m_apiBoxingCallBack;

    public FBKApiBoxing(Context context, FBKApiBoxingCallBack apiBoxingCallBack) {
        super(context, apiBoxingCallBack);
        m_apiBoxingCallBack = apiBoxingCallBack;
        // Replaces the base handler set by the field initializer; without this line, notifications
        // would reach the base handler, which does nothing.
        m_protocolBase      = new FBKProtocolBoxing(this);
    }

    @Override
    public void analyticalBleData(Object object, int resultType, FBKProtocolBase protocolBase) {
        // Compared by ordinal, as the handler sends it; other result types are ignored.
        if (resultType == FBKResultType.BoxingResultRealTime.ordinal()) {
            m_apiBoxingCallBack.realTimeBoxing(object, this);
        }
    }
}
