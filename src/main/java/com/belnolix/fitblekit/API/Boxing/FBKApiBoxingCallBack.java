/*
 * Boxing results delivered on top of the base callbacks, each with the FBKApiBoxing that produced
 * it.
 */
package com.belnolix.fitblekit.API.Boxing;

import com.belnolix.fitblekit.API.Base.FBKApiBaseCallBack;
import com.belnolix.fitblekit.Protocol.Boxing.FBKBoxingAxis;

import java.util.List;

public interface FBKApiBoxingCallBack extends FBKApiBaseCallBack {

    void boxingRecord(Object recordObject, FBKApiBoxing apiBoxing);

    void boxingAxisSwitchResult(boolean isSucceed, FBKApiBoxing apiBoxing);

    /**
     * punchObject is the map of fist* keys to decimal strings.
     */
    void realTimeBoxing(Object punchObject, FBKApiBoxing apiBoxing);

    void realtimeAxis(List<FBKBoxingAxis> axisList, int sortNumber, int frequency, FBKApiBoxing apiBoxing);
}
