package com.elbevo.mpc.network;

/**
 * MPC 구현 대상 아님.
 */
public class MPCNetwork {}
