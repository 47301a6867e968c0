package com.belnolix.fitblekit.API.Base;

/**
 * A device's base information, as deviceBaseInfo names it. No job reads it yet.
 */
public class FBKBleBaseInfo {
}
