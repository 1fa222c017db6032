/*
 * Selects key generation or signing; MPCCalculator's constructor accepts only these two modes.
 */
package com.elbevo.mpc;

public enum MPCMode { KeyGen, Signing }
