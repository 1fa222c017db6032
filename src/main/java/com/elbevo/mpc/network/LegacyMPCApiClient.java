/*
 * Adapts MPCApiClient2 onto MPCNetworkService. Each method forwards its arguments, plus the
 * protocol version fixed at construction, to the matching service call. It then blocks on the
 * result with blockingGet, so the calling thread waits until the server answers. When the server
 * replies with an HTTP error, ExceptionToObject decodes the error body into the same response
 * type, so callers usually get an error-shaped response object instead of an exception. A few
 * methods check their arguments first and throw MPCException before any request is sent.
 */
package com.elbevo.mpc.network;

import com.elbevo.cryptowallet.utils.StringUtils;
import com.elbevo.mpc.MPCConfirm;
import com.elbevo.mpc.exceptions.MPCException;
import com.elbevo.mpc.request.FinalParam;
import com.elbevo.mpc.request.KeygenParam;
import com.elbevo.mpc.request.LoginParam;
import com.elbevo.mpc.request.MemberParam;
import com.elbevo.mpc.request.RegisterParam;
import com.elbevo.mpc.request.SigningParam;
import com.elbevo.mpc.response.FinalProcessResponse;
import com.elbevo.mpc.response.LoginResponse;
import com.elbevo.mpc.response.MPCGroupResponse;
import com.elbevo.mpc.response.MPCGroupSessionResponse;
import com.elbevo.mpc.response.MPCGroupsResponse;
import com.elbevo.mpc.response.MPCSuccessResponse;
import com.elbevo.mpc.response.MemberResponse;
import com.elbevo.mpc.response.MembersResponse;
import com.elbevo.mpc.response.NormalResponse;
import com.elbevo.mpc.response.ProcessResponse;
import com.elbevo.mpc.utils.CommonUtils;

import java.io.IOException;
import java.util.Map;

import retrofit2.HttpException;

public class LegacyMPCApiClient implements MPCApiClient2 {

    /**
     * Passed as the first argument of every networkService call. It is set once in the constructor
     * and shared by all methods, so one client instance always speaks a single protocol version.
     */
    String protocolVersion;
    MPCNetworkService networkService;

    public LegacyMPCApiClient(String protocolVersion, MPCNetworkService networkService) {
        this.protocolVersion = protocolVersion;
        this.networkService = networkService;
    }

    // Parses the HTTP error body into the expected response type; rethrows if that fails.
    public <T> T ExceptionToObject(Class<T> clazzOfT, HttpException e) {
        if (e instanceof HttpException) {
            try {
                // The error body is read as a string and decoded as clazzOfT. A 4xx or 5xx reply
                // whose JSON matches the response type is then returned like a normal result.
                String errorBody = e.response().errorBody().string();
                return CommonUtils.JsonToObject(clazzOfT, errorBody);
            } catch (HttpException | IOException ex) {
                ex.printStackTrace();
            }
        }
        // Reached only when the body could not be read. The caller receives the original
        // HttpException, not the read failure, so the HTTP status stays available to them.
        throw e;
    }

    @Override
    public LoginResponse login(LoginParam loginParam) {
        try {
            // Every wrapper below follows this pattern: one blocking service call, with only
            // HttpException turned into a response object. Any other runtime exception from
            // blockingGet goes to the caller unchanged.
            return networkService.login(protocolVersion, loginParam).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(LoginResponse.class, e);
        }
    }

    @Override
    public LoginResponse login(String memberId, String password) {
        try {
            return networkService.login(protocolVersion, memberId, password).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(LoginResponse.class, e);
        }
    }

    @Override
    public NormalResponse registerMember(RegisterParam registerParam) {
        try {
            return networkService.registerMember(protocolVersion, registerParam).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(NormalResponse.class, e);
        }
    }

    @Override
    public MemberResponse currentMember(String token) {
        try {
            return networkService.currentMember(protocolVersion, token).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(MemberResponse.class, e);
        }
    }

    @Override
    public NormalResponse member(String token, MemberParam memberParam) {
        try {
            return networkService.member(protocolVersion, token, memberParam).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(NormalResponse.class, e);
        }
    }

    @Override
    public NormalResponse deleteMember(String token, String memberId) {
        try {
            return networkService.deleteMember(protocolVersion, token, memberId).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(NormalResponse.class, e);
        }
    }

    @Override
    public NormalResponse unregisterMember(String token, String memberId) {
        try {
            return networkService.unregisterMember(protocolVersion, token, memberId).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(NormalResponse.class, e);
        }
    }

    @Override
    public MemberResponse findMember(String token, String memberId) {
        // Defaults isActiveMember to false, which is sent as "FALSE".
        return findMember(token, memberId, false);
    }

    @Override
    public MemberResponse findMember(String token, String memberId, boolean isActiveMember) {
        try {
            // The flag travels as the literal strings "TRUE" or "FALSE" rather than a boolean. For
            // example, findMember(t, id, true) sends "TRUE".
            return networkService.findMember(protocolVersion, token, memberId, isActiveMember ? "TRUE" : "FALSE").blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(MemberResponse.class, e);
        }
    }

    @Override
    public MembersResponse getMembers(String token) {
        // Defaults isActiveMember to false, as findMember does.
        return getMembers(token, false);
    }

    @Override
    public MembersResponse getMembers(String token, boolean isActiveMember) {
        try {
            // The same "TRUE"/"FALSE" string encoding is used here for the member list query.
            return networkService.getMembers(protocolVersion, token, isActiveMember ? "TRUE" : "FALSE").blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(MembersResponse.class, e);
        }
    }

    @Override
    public NormalResponse updateToken(String token) {
        try {
            return networkService.updateToken(protocolVersion, token).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(NormalResponse.class, e);
        }
    }

    @Override
    public MPCSuccessResponse createGroup(String token, KeygenParam keygenParam) {
        try {
            return networkService.createGroup(protocolVersion, token, keygenParam).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(MPCSuccessResponse.class, e);
        }
    }

    @Override
    public MPCSuccessResponse mpcSigning(String token, String mpcGroupId, SigningParam signingParam) throws MPCException {
        try {
            // The checks run in order: a null param, then an empty message, then a threshold below
            // 2. The first one that fails decides the message. A threshold of 1 is rejected, while
            // 2 passes. None of these cases sends a request.
            if (null == signingParam) {
                throw new MPCException("SigningParam is null!");
            } else if (StringUtils.isEmpty(signingParam.getMessage())) {
                throw new MPCException("message is empty!");
            } else if (signingParam.getThreshold() < 2) {
                throw new MPCException("Threshold must be greater than or equal to 2.");
            }

            // Only reached after all three checks pass. mpcGroupId and token are forwarded without
            // local checks.
            return networkService.mpcSigning(protocolVersion, token, mpcGroupId, signingParam).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(MPCSuccessResponse.class, e);
        } catch (MPCException e) {
            // The validation exception is printed and then rethrown unchanged. Callers must still
            // handle MPCException, because it is not turned into a response object the way
            // HttpException is.
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public NormalResponse sessionConfirm(String token, String sessionId, MPCConfirm confirm) {
        try {
            // The confirmation goes to the service as its toString text, so the server receives
            // whatever form MPCConfirm renders.
            return networkService.sessionConfirm(protocolVersion, token, sessionId, confirm.toString()).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(NormalResponse.class, e);
        }
    }

    @Override
    public ProcessResponse getShareData(String token, String sessionId) {
        try {
            return networkService.getShareData(protocolVersion, token, sessionId).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(ProcessResponse.class, e);
        }
    }

    @Override
    public NormalResponse putShareData(String token, String sessionId, String shareData) throws IOException {
        try {
            // The JSON text is turned into a map before sending, so the service gets structured
            // fields rather than one opaque string.
            Map<String, Object> mapRequest = CommonUtils.JsonToMap(shareData);
            return networkService.putShareData(protocolVersion, token, sessionId, mapRequest).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(NormalResponse.class, e);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public FinalProcessResponse cancel(String token, String sessionId, String memberId, FinalParam.FinalStatus status) {
        try {
            // A FinalParam is built fresh on every call from memberId and status and sent as the
            // request body. The method name says cancel, but the outcome sent is whatever status
            // the caller passes.
            FinalParam finalParam = new FinalParam();
            finalParam.setMemberId(memberId);
            finalParam.setStatus(status);
            return networkService.cancel(protocolVersion, token, sessionId, finalParam).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(FinalProcessResponse.class, e);
        }
    }

    @Override
    public MPCGroupsResponse selectAllMPCGroups(String token, MPCGroupsResponse.Mode mode) {
        try {
            // The enum goes through MPCGroupsResponse.mode before sending, so the service receives
            // that method's representation rather than the enum itself.
            return networkService.selectAllMPCGroups(protocolVersion, token, MPCGroupsResponse.mode(mode)).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(MPCGroupsResponse.class, e);
        }
    }

    @Override
    public MPCGroupsResponse selectAllMPCGroups(String token) {
        // Defaults the mode to ENABLE.
        return selectAllMPCGroups(token, MPCGroupsResponse.Mode.ENABLE);
    }

    @Override
    public MPCGroupResponse getMPCGroup(String token, String mpcGroupId) {
        try {
            return networkService.getMPCGroup(protocolVersion, token, mpcGroupId).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(MPCGroupResponse.class, e);
        }
    }

    @Override
    public MPCGroupsResponse selectMPCGroups(String token, String memberId, MPCGroupsResponse.Mode mode) {
        try {
            // The same mode conversion is used here, but this query is limited to the groups of
            // one memberId.
            return networkService.selectMPCGroups(protocolVersion, token, memberId, MPCGroupsResponse.mode(mode)).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(MPCGroupsResponse.class, e);
        }
    }

    @Override
    public MPCGroupsResponse selectMPCGroups(String token, String memberId) {
        // Defaults the mode to ENABLE, matching selectAllMPCGroups(token).
        return selectMPCGroups(token, memberId, MPCGroupsResponse.Mode.ENABLE);
    }

    @Override
    public MPCGroupSessionResponse getSessionInfo(String token, String sessionId) throws MPCException {
        try {
            // An empty sessionId is rejected here, before any request is made. The MPCException is
            // then printed and rethrown by the handler below.
            if (StringUtils.isEmpty(sessionId)) {
                throw new MPCException("sessionId is null!");
            }
            // Any remaining validation of token and sessionId is left to the server. An error
            // reply from it comes back as an MPCGroupSessionResponse.
            return networkService.getSessionInfo(protocolVersion, token, sessionId).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(MPCGroupSessionResponse.class, e);
        } catch (MPCException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
