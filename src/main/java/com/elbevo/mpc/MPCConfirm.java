/*
 * Two-value choice: approve or reject, with no other state.
 */
package com.elbevo.mpc;

public enum MPCConfirm{
    APPROVE, REJECT
}
