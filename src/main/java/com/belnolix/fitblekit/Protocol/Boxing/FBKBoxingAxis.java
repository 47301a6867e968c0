package com.belnolix.fitblekit.Protocol.Boxing;

/**
 * One axis sample, as realtimeAxis names it. Nothing reads it yet.
 */
public class FBKBoxingAxis {
}
