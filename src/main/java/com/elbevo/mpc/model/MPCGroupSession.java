package com.elbevo.mpc.model;

import com.elbevo.mpc.response.FinalProcess;

/**
 * MPC 세션 정보 (sessionId, mpcGroupId, mode, process: 세션 상태)
 */
public class MPCGroupSession extends FinalProcess {
}
