/*
 * Implementers get every parsed object, the FBKResultType telling how to read it, and the
 * FBKPowerAnaly that produced it.
 */
package com.belnolix.fitblekit.Protocol.Power.Analytical;

import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;

/**
 * Receives each result FBKPowerAnaly parses, with its type.
 */
public interface FBKPowerAnalyCallBack {

    void analyticalResult(Object object, FBKResultType resultType, FBKPowerAnaly powerAnaly);
}
