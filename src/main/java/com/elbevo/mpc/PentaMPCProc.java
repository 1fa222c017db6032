/*
 * Drives one member's part in a single MPC session on its own thread, polling the server for share
 * data, passing it to a key-generation or signing engine, and posting the engine's output back.
 * run calls Step every five seconds while isLoop is true, and stops when isLoop is cleared or Step
 * throws. Step picks the mode and engine from the first share data it gets. On the final step it
 * stores the resulting key or signature and reports the final status to the server. After the
 * loop, run reports the outcome through the callback: CANCEL when isStop was set, FAIL otherwise.
 */
package com.elbevo.mpc;

import com.elbevo.cryptowallet.logging.Log;
import com.elbevo.cryptowallet.logging.LogFactory;
import com.elbevo.cryptowallet.utils.PcwfUtils;
import com.elbevo.cryptowallet.utils.StringUtils;
import com.elbevo.mpc.exceptions.MPCException;
import com.elbevo.mpc.exceptions.SessionMemberNotfoundException;
import com.elbevo.mpc.network.MPCApiClient;
import com.elbevo.mpc.request.FinalParam;
import com.elbevo.mpc.response.NormalResponse;
import com.elbevo.mpc.response.ProcessResponse;
import com.elbevo.mpc.utils.CommonUtils;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

public class PentaMPCProc extends Thread {
    private static Log log = LogFactory.getLog(PentaMPCProc.class);
    /// thread loop yes/no
    public boolean isLoop;
    public String accessToken;
    public String sessionId;
    /**
     * Empty until the first E_OK response; while it is empty, Step treats the response as the
     * first one and sets up the mode and engine from it.
     */
    public String memberId;
    /**
     * mpc 작업 성공인지 여부
     */
    public boolean isSuccess = false;

    /**
     * 서버에서 현재 진행된 step
     */
    public int serverStep = 0;
    /// KeyGen, Signing
    public MPCMode mode;

    public Date date;
    // 최종 완료 후 콜백
    private PentaMPC.MPCCallBack mpcCallBack;

    private MPCApiClient mpcApiClient;
    /**
     * Set once the engine reports completion and never reset; isLoop is cleared in the same call,
     * so the final branch runs only once.
     */
    private boolean isFinal = false;

    /**
     * Only one engine is created, on the first response, according to mode; the other stays null,
     * which the completion check in Step relies on.
     */
    MPCSigning mpcSigning = null;
    CreateGroup createGroup = null;
    /**
     * 클라이언트 CreateResponse Data
     */
    String output;

    // keygen의 마지막 step에 생성된 mpcKey
    MPCKey mpcKey;
    // mpc sign 정보
    MPCSign mpcSign;

    /**
     * Set by stopThread or by server code 1015; run uses it to report CANCEL instead of FAIL when
     * the session did not succeed.
     */
    boolean isStop = false;

    /**
     * Without a key only key generation can run; Step throws if the session turns out to be a
     * signing session.
     */
    public PentaMPCProc(String accessToken, String sessionId, MPCApiClient mpcApiClient, boolean isLoop) throws IOException, MPCException {
        init(accessToken, sessionId, mpcApiClient, isLoop, null);
    }

    public PentaMPCProc(String accessToken, String sessionId, MPCApiClient mpcApiClient, boolean isLoop, MPCKey mpcKey) throws IOException, MPCException {
        init(accessToken, sessionId, mpcApiClient, isLoop, mpcKey);
    }

    private void init(String accessToken, String sessionId, MPCApiClient mpcApiClient, boolean isLoop, MPCKey mpcKey) throws IOException, MPCException {
        this.accessToken = accessToken;
        this.sessionId = sessionId;
        this.mpcApiClient = mpcApiClient;
        this.isLoop = isLoop;
        this.date = new Date();
        this.mpcKey = mpcKey;
    }

    /**
     * Takes effect at the next loop check in run, so a Step in progress and its five-second sleep
     * finish first.
     */
    public void stopThread() {
        isStop = true;
        isLoop = false;
    }

    public boolean isLoop() {
        return isLoop;
    }

    /**
     * mpc 작업 성공인지 여부
     */
    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * MPC Key 정보
     */
    public MPCKey getMPCKey() {
        return mpcKey;
    }

    /**
     * keygen mode인 경우는 null
     */
    public MPCSign getMPCSign() {
        return mpcSign;
    }

    /**
     * 서버에서 share data를 가져와 한 step을 처리하고 결과를 서버에 전달한다.
     */
    public void Step(FinalParam.FinalStatus success) throws IOException, MPCException, SessionMemberNotfoundException {
        ProcessResponse processResponse = mpcApiClient.getShareData(accessToken, sessionId);
        // A null response is treated as nothing to do this round, and run polls again.
        if (null == processResponse) return;
        switch (processResponse.getCode()) {
            case ErrorCode.E_OK:
            {
                // 중도에 참여한 경우에는 mode를 직접 정해야 한다.
                if (StringUtils.isEmpty(memberId)) {
                    memberId = processResponse.getMPCProcess().getMemberID();

                    String s = processResponse.getMPCProcess().getShareData();
                    // The share data JSON carries a name field; a name other than keygen or
                    // signing leaves mode unset, so neither engine is created.
                    Map<String, Object> map = CommonUtils.JsonToMap(s);
                    String name = (String) PcwfUtils.MapValue("name", map);
                    if (name.equals("keygen")) {
                        mode = MPCMode.KeyGen;
                    } else if (name.equals("signing")) {
                        mode = MPCMode.Signing;
                    }

                    if (mode == MPCMode.KeyGen) {
                        createGroup = new CreateGroup(mpcApiClient);
                    }

                    if (mode == MPCMode.Signing) {
                        if (null == mpcKey)
                            throw new MPCException("MPCKey is null. :" + sessionId);

                        mpcSigning = new MPCSigning(mpcKey, mpcApiClient);
                    }
                }

                // code 가 0 이지만 이미 완료(SUCCESS, CANCEL, FAIL) 상태인 경우는 에러처리 하도록 한다.
                if ("SUCCESS".equals(processResponse.getMPCProcess().getStatus())
                        || "CANCEL".equals(processResponse.getMPCProcess().getStatus())
                        || "FAIL".equals(processResponse.getMPCProcess().getStatus())) {
                    // The server returns code 0 even for a finished session, so status is checked
                    // here and turned into an error that also ends the loop.
                    isLoop = false;
                    throw new MPCException("already been completed. SessionID:" + sessionId);
                }

                int serverStep = processResponse.getMPCProcess().getStep();

                // Only a step newer than the last one answered is handled: with this.serverStep at
                // 2, a response at step 2 is ignored, while step 3 is processed and then recorded
                // as 3.
                if (this.serverStep < serverStep) {
                    // The engine is fed only when no output is pending; output is cleared only
                    // after a successful putShareData.
                    if (StringUtils.isEmpty(output)) {
                        try {
                            if (mode == MPCMode.KeyGen) {
                                output = createGroup.ShareData(processResponse.getMPCProcess().getShareData());
                            } else {
                                output = mpcSigning.ShareData(processResponse.getMPCProcess().getShareData());
                            }
                        } catch (Exception e) {
                            isLoop = false;
                            e.printStackTrace();
                            // An engine failure is reported to the server as FAIL for this member
                            // before the exception is rethrown.
                            mpcApiClient.cancel(accessToken, sessionId, memberId, FinalParam.FinalStatus.FAIL);
                            throw new MPCException(String.format("[MPC Core Fail] fail :  %s", e.getMessage()));
                        }
                    }

                    // Once the engine reports completion, that step's output is not posted; the
                    // session is finalised instead.
                    if ((null != createGroup && createGroup.isComplete())
                            || (null != mpcSigning && mpcSigning.isComplete())) {
                        isFinal = true;
                    } else {
                        NormalResponse normalResponse = mpcApiClient.putShareData(accessToken, sessionId, output);
                        if (ErrorCode.E_OK != normalResponse.getCode())
                            throw new MPCException(String.format("[putShareData] fail :  %s", normalResponse.getMsg()));

                        output = null;
                        // The step is recorded only after the post succeeds, so a failed post
                        // leaves this step eligible on a later call.
                        this.serverStep = serverStep;
                    }

                    if (isFinal) {
                        isLoop = false;
                        if (mode == MPCMode.KeyGen)
                            mpcKey = createGroup.getMPCKey();
                        else
                            mpcSign = mpcSigning.getMPCSign();
                        // Key generation needs only the key; signing needs both the key given at
                        // construction and the produced signature. The server gets the caller's
                        // status on success, FAIL otherwise.
                        isSuccess = null != mpcKey && (mode == MPCMode.KeyGen || null != mpcSign);
                        mpcApiClient.cancel(accessToken, sessionId, memberId, isSuccess ? success : FinalParam.FinalStatus.FAIL);
                    }
                }
            }
            break;
            // Ends the loop without an exception; with isSuccess and isStop both false, run
            // reports FAIL.
            case 1016:
                isLoop = false;
                break;
            case 1011:
                isLoop = false;
                // SessionMemberNotfoundException extends MPCException, so run's MPCException
                // handler catches it.
                throw new SessionMemberNotfoundException(String.format("[getShareData] fail :  %s", processResponse.getMsg()));
            case 1015:
                // Counts as a stop, so run reports CANCEL unless the session had already
                // succeeded.
                isStop = true;
                isLoop = false;
                break;

            default:
                isLoop = false;
                throw new MPCException(String.format("[getShareData] fail :  %s", processResponse.getMsg()));
        }

    }

    /**
     * If this is never set, run finishes without reporting anything.
     */
    public void setCallBack(PentaMPC.MPCCallBack mpcCallBack) {
        this.mpcCallBack = mpcCallBack;
    }

    public interface MPCCallBack {
        void CallBack(String sessionid, MPCMode mode, FinalParam.FinalStatus status);
    }

    @Override
    public void run() {
        boolean isNotMember = false;
        while (isLoop) {
            try {
                // The status sent to the server when the session completes successfully.
                Step(FinalParam.FinalStatus.SUCCESS);
            } catch (IOException e) {
                // An IOException, for example from parsing share data JSON, ends the loop.
                isLoop = false;
                log.printStackTrace(1, e);
                break;
            } catch (MPCException e) {
                log.printStackTrace(1, e);
                // Leaves isLoop as Step set it; the callback below still runs.
                break;
            }

            try {
                // An interrupt only cuts this wait short; it is logged and the loop continues.
                Thread.sleep(5000);
            } catch (InterruptedException e) {

                log.printStackTrace(1, e);
            }
        }
        if (false == isNotMember && null != mpcCallBack) {

            // If no E_OK response ever arrived, mode is null and the outcome is reported through
            // SigningCallBack.
            if (mode == MPCMode.KeyGen) {
                if (isSuccess)
                    mpcCallBack.CreateGroupCallBack(sessionId, mode, FinalParam.FinalStatus.SUCCESS, mpcKey);
                else
                    mpcCallBack.CreateGroupCallBack(sessionId, mode, isStop ? FinalParam.FinalStatus.CANCEL : FinalParam.FinalStatus.FAIL, null);
            } else {
                if (isSuccess)
                    mpcCallBack.SigningCallBack(sessionId, mode, FinalParam.FinalStatus.SUCCESS, mpcSign);
                else
                    mpcCallBack.SigningCallBack(sessionId, mode, isStop ? FinalParam.FinalStatus.CANCEL : FinalParam.FinalStatus.FAIL, null);
            }
        }
    }
}
