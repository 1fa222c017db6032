/*
 * Algorithm names allowed in share data, matched exactly by valueOf.
 */
package com.elbevo.mpc;

public class EnumDefined {
    public enum Algorithm
    {
        ecdsa_256k1,
        ecdsa_p256,
        ed25519
    }
}
