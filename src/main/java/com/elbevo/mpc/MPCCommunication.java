/*
 * Runs a key-generation or signing calculator, one server poll per execute call. init picks the
 * calculator: a CreateGroup when no key is given, otherwise an MPCSigning built from the key.
 * execute fetches the current share data and passes newer steps to that calculator. It keeps the
 * key once keygen completes, then hands the raw server response to the get callback if one is set.
 */
package com.elbevo.mpc;

import com.elbevo.cryptowallet.utils.PcwfUtils;
import com.elbevo.mpc.exceptions.MPCException;
import com.elbevo.mpc.model.MPCProcess;
import com.elbevo.mpc.network.MPCApiClient;
import com.elbevo.mpc.response.ProcessResponse;
import com.elbevo.mpc.utils.CommonUtils;

import java.io.IOException;
import java.util.Map;

public class MPCCommunication {

    private MPCApiClient apiService;
    private String accessToken;
    private String sessionId;
    private GetCallBack getCallBack;
    private PutCallBack putCallBack;
    private CompleteCallBack completeCallBack;

    private CreateGroup createGroupUser;
    private MPCSigning mpcSigningUser;
    private MPCKey mpcKey;
    /**
     * Highest step handed to a calculator; starting at -1 lets step 0 through on the first call.
     */
    private int step = -1;


    /**
     * The constructors are private, so instances can be made only from inside this class.
     */
    private MPCCommunication(MPCApiClient apiService, String accessToken, String sessionId)
            throws IOException, MPCException {
        init(apiService, accessToken, sessionId, null);
    }

    private MPCCommunication(MPCApiClient apiService, String accessToken, String sessionId, MPCKey mpcKey)
            throws IOException, MPCException {
        init(apiService, accessToken, sessionId, mpcKey);
    }

    /**
     * Clears all three callbacks. The calculator chosen depends only on whether mpcKey is null,
     * and a later call does not clear a calculator made by an earlier one.
     */
    public void init(MPCApiClient apiService, String accessToken, String sessionId, MPCKey mpcKey)
            throws IOException, MPCException {
        this.getCallBack = null;
        this.putCallBack = null;
        this.completeCallBack = null;

        this.apiService = apiService;
        this.accessToken = accessToken;
        this.sessionId = sessionId;
        if ( null == mpcKey) {
            createGroupUser = new CreateGroup(apiService);
            mpcKey = null;
        } else {
            mpcSigningUser = new MPCSigning(mpcKey, apiService);
        }
    }

    public void setGetCallBack(GetCallBack callback) {
        this.getCallBack = callback;
    }
    public void setPutCallBack(PutCallBack callback) {
        this.putCallBack = callback;
    }
    public void setCompleteCallBack(CompleteCallBack callback) {
        this.completeCallBack = callback;
    }
    public void execute() throws Exception {
        ProcessResponse processResponse = this.apiService.getShareData(this.accessToken, this.sessionId);
        // Only an OK response is parsed, but the get callback still runs for any code.
        if(ErrorCode.E_OK == processResponse.getCode()) {
            Map<String, Object> map = CommonUtils.JsonToMap(processResponse.getMPCProcess().getShareData());
            // The step is read from inside the share-data JSON as a decimal string, not from
            // MPCProcess.getStep.
            int processStep = Integer.parseInt((String)PcwfUtils.MapValue("step", map), 10);
            // The comparison is strictly greater, so a repeated or older step is skipped: with
            // last step 2 and server step 2, nothing happens.
            if( processStep > this.step) {
                // CreateGroup takes priority whenever it is set. The reply that ShareData returns
                // is discarded here and not posted to the server.
                MPCProcess mpcProcess = processResponse.getMPCProcess();
                (null != createGroupUser ? createGroupUser : mpcSigningUser).ShareData(mpcProcess.getShareData());
                this.step = processStep;
                // The key is copied only after keygen completes; signing leaves this.mpcKey
                // untouched.
                if(null != createGroupUser && createGroupUser.isComplete()) {
                    if (null != createGroupUser.getMPCKey()) {
                        this.mpcKey = createGroupUser.getMPCKey();
                    }
                }
            }
        }

        if(null != this.getCallBack) {
            this.getCallBack.getShareData(processResponse);
        }
    }

    public interface GetCallBack { public void getShareData(ProcessResponse response); }
    public interface PutCallBack { public void putShareData(ProcessResponse response); }
    public interface CompleteCallBack { public void complete(ProcessResponse response); }
}
