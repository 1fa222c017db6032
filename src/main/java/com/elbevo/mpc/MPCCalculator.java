/*
 * Drives one party's side of a multi-step key-generation or signing exchange, relaying JSON
 * messages between a server and a native MPC library. update polls the server, hands a message to
 * ShareData when the server step has changed, and posts the reply back. ShareData opens a native
 * handle on first use, feeds each message in and reads the reply, and adds the stored key shares
 * at signing step 0. It also lifts the finished key or signature out of the native reply before
 * that reply leaves. Results are held aside and published only when the server reaches the next
 * step.
 */
package com.elbevo.mpc;

import com.elbevo.cryptowallet.logging.Log;
import com.elbevo.cryptowallet.logging.LogFactory;
import com.elbevo.cryptowallet.utils.PcwfUtils;
import com.elbevo.cryptowallet.utils.StringUtils;
import com.elbevo.mpc.exceptions.GetShareDataException;
import com.elbevo.mpc.exceptions.MPCException;
import com.elbevo.mpc.exceptions.SetShareDataException;
import com.elbevo.mpc.exceptions.UnInitMPCException;
import com.elbevo.mpc.network.MPCApiClient;
import com.elbevo.mpc.response.NormalResponse;
import com.elbevo.mpc.response.ProcessResponse;
import com.elbevo.mpc.utils.CommonUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class MPCCalculator {

    private static Log log = LogFactory.getLog(MPCCalculator.class);

    /**
     * Set once ShareData has opened the native handle; from then on, every message must carry the
     * same algorithm.
     */
    protected boolean isInit = false;
    protected MPCApiClient apiClient;
    protected PentaMPCJNI mpcJni = new PentaMPCJNI();
    /**
     * -1 until InitMPC returns a handle, and again after UnInitMPC.
     */
    protected int mpcHandle = -1;
    protected boolean isComplete = false;
    /**
     * Server step last handled by update; -1 means none yet, so the first message carrying any
     * other step is processed.
     */
    protected int step = -1;
    protected String json;
    protected int errorCode = ErrorCode.E_OK;
    protected String errorMessage;

    protected MPCKey mpcKey = null;
    /**
     * Key found at keygen step 3, held here until a step 4 message moves it to mpcKey.
     */
    private MPCKey mpcKeyTemp = null;
    protected MPCSign mpcSign = null;
    /**
     * Signature found at signing step 5, moved to mpcSign when a step 6 message arrives.
     */
    private MPCSign mpcSignTemp = null;    
    protected MPCMode mpcMode;
    protected EnumDefined.Algorithm enumAlgorithm = null;

    protected MPCCalculator(MPCMode mode, MPCApiClient apiService) throws MPCException {
        // Only KeyGen and Signing return; any other mode falls through to the throw.
        switch (mode) {
            case KeyGen:
            case Signing:
                mpcMode = mode;
                apiClient = apiService;
                return;
        }
        throw new MPCException("MPC mode can only be keygen or signing");
    }

    protected MPCMode getMPCMode() {
        return mpcMode;
    }

    protected int getHandle() {
        return mpcHandle;
    }

    /**
     * Fields are reset before the native call, so the object counts as uninitialized even if
     * UnInitMPC throws.
     */
    protected int UnInitMPC(int handle) throws UnInitMPCException {
        this.isInit = false;
        this.mpcHandle = -1;
        this.enumAlgorithm = null;
        return mpcJni.UnInitMPC(handle);
    }

    protected int UnInitMPC() throws UnInitMPCException {
        return this.UnInitMPC(mpcHandle);
    }

    protected void setError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Returns the reply to send back, or null for empty input, which also marks the run complete.
     * The parameter json shadows the field, so assigning json below changes the message passed to
     * the native side, not the stored reply.
     */
    protected String ShareData(String json) throws MPCException, IOException {
        if (StringUtils.isEmpty(json)) {
            this.isComplete = true;
            return null;
        }

        Map<String, Object> map = CommonUtils.JsonToMap(json);

        String name = (String) PcwfUtils.MapValue("name", map);
        String algorithm = (String) PcwfUtils.MapValue("algorithm", map);
        // step arrives as a decimal string, for example "3" becomes 3; a non-numeric value throws
        // NumberFormatException.
        int step = Integer.parseInt((String)PcwfUtils.MapValue("step", map), 10);

        EnumDefined.Algorithm inputAlgorithm = null;
        // An unknown name leaves inputAlgorithm null, and the check below rejects it.
        try {
            inputAlgorithm = EnumDefined.Algorithm.valueOf(algorithm);
        } catch (IllegalArgumentException ex) {
            ;
        }

        boolean isEd25519 = EnumDefined.Algorithm.ed25519.equals(inputAlgorithm);
        if (null == name || null == inputAlgorithm) {
            throw new MPCException("Invalid input data");
        }

        // The native session is opened with only name and algorithm, and its handle serves every
        // later step.
        if (false == this.isInit) {
            MPCBuilder builder = new MPCBuilder();
            builder.addParam("name", name);
            builder.addParam("algorithm", algorithm);
            mpcHandle = mpcJni.InitMPC(builder.build());

            isInit = true;
            enumAlgorithm = inputAlgorithm;
        } else if(false == enumAlgorithm.equals(inputAlgorithm)) {
            throw new MPCException("Invalid input data");
        }

        if (name.equals("signing")) {
            // The native side receives this party's stored key shares only in the first signing
            // message, so mpcKey must be non-null here.
            if(0 == step) {
                MPCBuilder builder = new MPCBuilder(map);
                builder.addData("masterpub", mpcKey.getMasterPubKey());
                builder.addData("memberpri", mpcKey.getMemberPriKey());
                builder.addData("memberpub", mpcKey.getMemberPubKey());
                builder.addData("memberx", mpcKey.getMemberSecret());
                builder.addData("memberidx", mpcKey.getMemberIdx());
                if (isEd25519)
                {
                    // ed25519 also needs the scheme-sum list.
                    builder.addData("schemesum", mpcKey.getSchemeSum());
                }
                json = builder.build();
            }

            // At step 6 the staged signature is published and a fixed success message is returned,
            // with no native call.
            if (6 == step) {
                this.mpcSign = mpcSignTemp;
                this.isComplete = true;
                return "{ \"step\": \"6\", \"name\":\"signing\", \"algorithm\":\"" + enumAlgorithm +"\", \"data\":\"Success\" }";
            }
        }
        else {
            // Any name other than "signing" takes this branch; keygen finishes at step 4, and its
            // success reply carries step 5.
            if (4 == step) {
                this.mpcKey = mpcKeyTemp;
                this.isComplete = true;
                return "{ \"step\": \"5\", \"name\":\"keygen\", \"algorithm\":\"" + enumAlgorithm +"\", \"data\":\"Success\" }";
            }
        }

        String resultJson = null;
        // Native calls happen only while keygen is below step 4 or signing is below step 6.
        if((name.equals("keygen") && 4 > step)
                || (name.equals("signing") && 6 > step)) {
            try {
                mpcJni.SetShareData(this.mpcHandle, json);
            } catch (Throwable e) {
                // A native failure ends the run, so the next update returns true without calling
                // ShareData again.
                this.isComplete = true;
                throw new SetShareDataException(e);
            }

            try {
                resultJson = mpcJni.GetShareData(this.mpcHandle);
            } catch (Exception e) {
                this.isComplete = true;
                throw new GetShareDataException(e);
            }
        }
        if (name.equals("keygen")) {
            if (3 == step) {
                // At step 3 the native reply carries the finished key share.
                map = CommonUtils.JsonToMap(resultJson);

                String masterpub = (String) PcwfUtils.MapValue("data.masterpub", map);
                String memberpri = (String) PcwfUtils.MapValue("data.memberpri", map);
                String memberpub = (String) PcwfUtils.MapValue("data.memberpub", map);
                String memberx = (String) PcwfUtils.MapValue("data.memberx", map);
                String memberidx = (String) PcwfUtils.MapValue("data.memberidx", map);
                String[] sum = null;
                if (isEd25519)
                {
                    int threshold = Integer.parseInt((String)PcwfUtils.MapValue("data.threshold", map), 10);
                    List<String> tempsum = (List<String>)PcwfUtils.MapValue("data.schemesum", map);
                    // ed25519 needs at least threshold scheme sums; with threshold 2, a single sum
                    // fails.
                    if (null == tempsum || tempsum.size() < threshold)
                    {
                        throw new GetShareDataException("Keygen fail..");
                    }

                    sum = new String[tempsum.size()];
                    sum = tempsum.toArray(sum);
                }

                // A key is staged only when all four parts are present; otherwise the reply is
                // forwarded unchanged and no key is staged.
                if (true != StringUtils.isEmpty(memberpri)
                        && true != StringUtils.isEmpty(memberpub)
                        && true != StringUtils.isEmpty(masterpub)
                        && true != StringUtils.isEmpty(memberx)) {
                    // The key parts are removed from the data entry before the reply is serialized
                    // for the server, while memberidx is left in place.
                    Map<String, Object> data = (Map<String, Object>) PcwfUtils.MapValue("data", map);
                    data.remove("masterpub");
                    data.remove("memberpri");
                    data.remove("memberpub");
                    data.remove("memberx");

                    if(isEd25519)
                    {
                        data.remove("schemesum");

                        mpcKeyTemp = new MPCKey(memberidx, masterpub, memberpri, memberpub, memberx, sum);
                    }
                    else
                    {
                        mpcKeyTemp = new MPCKey(memberidx, masterpub, memberpri, memberpub, memberx);
                    }
                    // The reply is relabelled step 4, the step at which a later ShareData call
                    // publishes the staged key.
                    map.put("step", "4");
                    resultJson = CommonUtils.ObjectToJson(map);
                }
            }
        }
        else {
            // The step 5 reply carries the signature: ed25519 gives one sig value, while the other
            // algorithms give r, s and a recovery value.
            if (5 == step) {
                map = CommonUtils.JsonToMap(resultJson);

                String masterpub = (String) PcwfUtils.MapValue("data.masterpub", map);
                if (isEd25519)
                {
                    String sig = (String) PcwfUtils.MapValue("data.sig", map);
                    if (true != StringUtils.isEmpty(sig)
                            && true != StringUtils.isEmpty(masterpub)) {
                        mpcSignTemp = new MPCSign(sig, masterpub);
                        Map<String, Object> data = (Map<String, Object>) PcwfUtils.MapValue("data", map);
                        data.remove("sig");
                        data.remove("masterpub");
                    }
                }
                else
                {
                    String sigr = (String) PcwfUtils.MapValue("data.sigr", map);
                    String sigs = (String) PcwfUtils.MapValue("data.sigs", map);
                    String sigrecovery = (String) PcwfUtils.MapValue("data.sigrecovery", map);
                    if (   true != StringUtils.isEmpty(sigr)
                            && true != StringUtils.isEmpty(sigs)
                            && true != StringUtils.isEmpty(sigrecovery)
                            && true != StringUtils.isEmpty(masterpub)) {
                        mpcSignTemp = new MPCSign(sigr, sigs, sigrecovery, masterpub);
                        Map<String, Object> data = (Map<String, Object>) PcwfUtils.MapValue("data", map);
                        data.remove("sigr");
                        data.remove("sigs");
                        data.remove("sigrecovery");
                        data.remove("masterpub");
                    }
                }

                // The reply is relabelled step 6 whether or not a signature was found; at step 6,
                // mpcSign takes whatever mpcSignTemp holds.
                map.put("step", "6");
                resultJson = CommonUtils.ObjectToJson(map);
            }
        }

        this.json = resultJson;
        return this.json;
    }

    /**
     * Returns true when the run has ended, by success or by a listed server error, and false when
     * the caller should poll again. A message is handled only when the server step differs from
     * the last handled one, so repeated polls at the same step do nothing.
     */
    public boolean update(String accessToken, String sessionId) throws MPCException, IOException {
        if (this.isComplete())
            return true;

        ProcessResponse resGetData = this.apiClient.getShareData(accessToken, sessionId);
        if (ErrorCode.E_OK == resGetData.getCode()
                && null != resGetData.getMPCProcess()) {
            String shareData = StringUtils.defaultString(resGetData.getMPCProcess().getShareData());
            int serverstep = resGetData.getMPCProcess().getStep();

            if (!StringUtils.isEmpty(shareData)) {
                if (serverstep != step ) {
                    String ret;
                    try {
                        ret = ShareData(shareData);
                        // A null reply is not posted, and polling continues.
                        if(null == ret) {
                            return false;
                        }
                    } catch (MPCException ex) {
                        this.setError(ex.getCode(), ex.getMessage());
                        return false;
                    }

                    // The final success reply is not posted to the server.
                    if(this.isComplete()) {
                        this.setError(ErrorCode.E_OK, null);
                        return true;
                    }

                    NormalResponse res = this.apiClient.putShareData(accessToken, sessionId, ret);
                    // A failed post is recorded, but the step still advances, so this message is
                    // not sent again.
                    if(ErrorCode.E_OK != res.getCode()) {
                        setError(res.getCode(), String.format("%s  [%d]", res.getMsg(), res.getCode()));
                    }

                    this.step = serverstep;
                    return false;
                }
            }
        } else {
            // The listed codes end the process and keep the server's message. Any other failure,
            // or an OK response with no process, means poll again.
            switch(resGetData.getCode()) {
                // server errors that end the process
                case 1000:
                case 1002:
                case 1003:
                case 1004:
                case 1009:
                case 1011:
                case 1012:
                case 1014:
                case 1016:
                case 1017:
                case 1018:
                case 1019:
                case 1020:
                    setError(resGetData.getCode(), String.format("%s  [%d]", resGetData.getMsg(), resGetData.getCode()));
                    return true;
                default:
                    return false;
            }
        }

        return false;
    }

    public int getStep() {
        return this.step;
    }

    /**
     * True only once a key is published; signing results go to mpcSign and do not change this.
     */
    public boolean isSuccess() {
        return null != this.mpcKey;
    }

    public boolean isComplete() {
        return this.isComplete;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
