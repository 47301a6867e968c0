package com.belnolix.fitblekit.API.Base;

/**
 * A device's base information, as deviceBaseInfo names it. Nothing reads it yet.
 */
public class FBKBleBaseInfo {
}
