package com.belnolix.fitblekit.Protocol.Boxing;

/**
 * One axis sample, as realtimeAxis names it. No job reads it yet.
 */
public class FBKBoxingAxis {
}
