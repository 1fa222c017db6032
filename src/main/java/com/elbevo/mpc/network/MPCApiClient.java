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

/**
 * Blocking wrapper over MPCNetworkService that sends protocolVersion with every call. An HTTP
 * error status comes back as the normal response type parsed from the error body, so callers check
 * getCode() instead of catching. Only retrofit HttpException is converted; any other error from
 * blockingGet propagates.
 */
public class MPCApiClient {
    MPCNetworkService networkService;
    String protocolVersion;

    public MPCApiClient(String protocolVersion, MPCNetworkService networkService) {
        this.protocolVersion = protocolVersion;
        this.networkService = networkService;
    }

    /**
     * HttpException의 error body를 response 객체로 변환한다.
     *
     * @param type 변환할 response 객체 타입
     * @param e    HttpException
     * @param <T>  response 객체 타입
     * @return 변환된 response 객체
     */
    private <T> T ExceptionToObject(Class<T> type, HttpException e) {
        if (e instanceof HttpException) {
            try {
                // string() consumes the error body, so it can be read only once per exception.
                String json = e.response().errorBody().string();
                return CommonUtils.JsonToObject(type, json);
            } catch (HttpException exception) {
                exception.printStackTrace();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
        // If reading or parsing the error body throws IOException, the original HttpException is
        // rethrown instead.
        throw e;
    }

    /**
     * Login Api
     * @param loginParam
     * @return
     */
    public LoginResponse login(LoginParam loginParam) {
        try {
            return networkService.login(protocolVersion, loginParam).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(LoginResponse.class, e);
        }
    }

    /**
     * 로그인
     *
     * @param memberId 멤버 ID
     * @param password 비밀번호
     * @return LoginResponse
     */
    public LoginResponse login(String memberId, String password) {
        try {
            return networkService.login(protocolVersion, memberId, password).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(LoginResponse.class, e);
        }
    }

    /**
     * 멤버 등록
     *
     * @param registerParam 멤버 등록에 필요한 파라메터
     * @return NormalResponse
     */
    public NormalResponse registerMember(RegisterParam registerParam) {
        try {
            return networkService.registerMember(protocolVersion, registerParam).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(NormalResponse.class, e);
        }
    }

    /**
     * 멤버 정보 가져오기
     *
     * @param accessToken Server에서 제공하는 멤버 Access Token.
     * @return MemberResponse
     */
    public MemberResponse currentMember(String accessToken) {
        try {
            return networkService.currentMember(protocolVersion, accessToken).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(MemberResponse.class, e);
        }
    }

    /**
     * 멤버 정보 업데이트
     *
     * @param accessToken  Server에서 제공하는 멤버 Access Token.
     * @param memberParam 업데이트 하고자하는 정보
     * @return NormalResponse
     */
    public NormalResponse member(String accessToken, MemberParam memberParam) {
        try {
            return networkService.member(protocolVersion, accessToken, memberParam).blockingGet();

        } catch (HttpException e) {
            return ExceptionToObject(NormalResponse.class, e);
        }
    }

    /**
     * 멤버 제거
     *
     * @param accessToken Server에서 제공하는 멤버 Access Token.
     * @param memberId    멤에버 ID
     * @return NormalResponse
     */
    public NormalResponse deleteMember(String accessToken, String memberId) {
        try {
            return networkService.deleteMember(protocolVersion, accessToken, memberId).blockingGet();

        } catch (HttpException e) {
            return ExceptionToObject(NormalResponse.class, e);
        }
    }

    /**
     * 멤버 비활성화
     *
     * @param accessToken Server에서 제공하는 멤버 Access Token.
     * @param memberId    멤에버 ID
     * @return NormalResponse
     */
    public NormalResponse unregisterMember(String accessToken, String memberId) {
        try {
            return networkService.unregisterMember(protocolVersion, accessToken, memberId).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(NormalResponse.class, e);
        }
    }

    /**
     * 참여코드로 멤버 검색
     *
     * @param accessToken    Server에서 제공하는 멤버 Access Token.
     * @param participantCode 참여코드
     * @return MemberResponse
     */
    public MemberResponse findMember(String accessToken, String participantCode) {
        return findMember(accessToken, participantCode, false);
    }

    /**
     * 참여코드로 멤버 검색
     *
     * @param accessToken    Server에서 제공하는 멤버 Access Token.
     * @param participantCode 참여코드
     * @param isAllMember     all_member_success 기능 실행여부
     * @return MemberResponse
     */
    public MemberResponse findMember(String accessToken, String participantCode, boolean isAllMember) {
        try {
            // The server takes the flag as the literal strings TRUE or FALSE.
            return networkService.findMember(protocolVersion, accessToken, participantCode, (isAllMember) ? "TRUE" : "FALSE").blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(MemberResponse.class, e);
        }
    }

    /**
     * 모든 멤버 검색
     *
     * @param accessToken Server에서 제공하는 멤버 Access Token.
     * @return MembersResponse
     */
    public MembersResponse getMembers(String accessToken) {
        return getMembers(accessToken, false);
    }

    /**
     * 모든 멤버 검색
     *
     * @param accessToken Server에서 제공하는 멤버 Access Token.
     * @param isAllMember   all_member_success 기능 실행여부
     * @return MembersResponse
     */
    public MembersResponse getMembers(String accessToken, boolean isAllMember) {
        try {
            // Same TRUE or FALSE literal as findMember.
            return networkService.getMembers(protocolVersion, accessToken, (isAllMember) ? "TRUE" : "FALSE").blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(MembersResponse.class, e);
        }
    }


    /**
     * 멤버 토큰 만료 연장
     *
     * @param accessToken Server에서 제공하는 멤버 Access Token.
     * @return NormalResponse
     */
    public NormalResponse updateToken(String accessToken) {
        try {
            return networkService.updateToken(protocolVersion, accessToken).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(NormalResponse.class, e);
        }
    }

    /**
     * MPC 그룹 생성하기
     *
     * @param accessToken  Server에서 제공하는 멤버 Access Token.
     * @param keygenParam 그룹 생성에 필요한 파라메터
     * @return MPCSuccessResponse
     */
    public MPCSuccessResponse createGroup(String accessToken, KeygenParam keygenParam) {
        try {
            return networkService.createGroup(protocolVersion, accessToken, keygenParam).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(MPCSuccessResponse.class, e);
        }
    }

    /**
     * MPC로 블록체인에 서명을 하고 블록체인으로 전달하는 트랜잭션 raw data 생성하거나 message를 서명하기
     *
     * @param accessToken   Server에서 제공하는 멤버 Access Token.
     * @param mpcGroupId   MPC 그룹 ID.
     * @param signingParam 서명에 필요한 파라메터
     * @return MPCSuccessResponse
     * @throws MPCException 필수 정보 누락시 발생
     */
    public MPCSuccessResponse mpcSigning(String accessToken, String mpcGroupId, SigningParam signingParam) throws MPCException {
        try {
            // Validation runs before any request, so a missing message or a threshold such as 1
            // never reaches the server.
            if (null == signingParam) throw new MPCException("SigningParam is null!");
            if (StringUtils.isEmpty(signingParam.getMessage())) throw new MPCException("message is empty!");
            if (signingParam.getThreshold() < 2) throw new MPCException("Threshold must be greater than or equal to 2.");
            return networkService.mpcSigning(protocolVersion, accessToken, mpcGroupId, signingParam).blockingGet();

        } catch (HttpException e) {
            return ExceptionToObject(MPCSuccessResponse.class, e);
        } catch (MPCException e) {
            // Only the validation errors above reach this catch; they are logged and rethrown.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Share data 요청 전 사용자 확인 하기
     *
     * @param accessToken Server에서 제공하는 멤버 Access Token.
     * @param sessionId   API 요청 데이터에 맞는 세션 ID.
     * @param mpcConfirm 요청 전 확인하고자하는 서명 상태 정보
     * @return NormalResponse
     */
    public NormalResponse sessionConfirm(String accessToken, String sessionId, MPCConfirm mpcConfirm) {
        try {
            // The confirm state is sent as mpcConfirm.toString(); a null mpcConfirm throws
            // NullPointerException before any request.
            return networkService.sessionConfirm(protocolVersion, accessToken, sessionId, mpcConfirm.toString()).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(NormalResponse.class, e);
        }
    }

    /**
     * 서버에서 Share data 가져오기
     *
     * @param accessToken Server에서 제공하는 멤버 Access Token.
     * @param sessionId   API 요청 데이터에 맞는 세션 ID.
     * @return ProcessResponse
     */
    public ProcessResponse getShareData(String accessToken, String sessionId) {
        try {
            return networkService.getShareData(protocolVersion, accessToken, sessionId).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(ProcessResponse.class, e);
        }
    }

    /**
     * 서버에 Share data 전달하기
     *
     * @param accessToken Server에서 제공하는 멤버 Access Token.
     * @param sessionId   API 요청 데이터에 맞는 세션 ID.
     * @param shareDatas   API 요청 데이터에 맞는 Share data 값
     * @return NormalResponse
     * @throws IOException Json parsing fail 시 발생
     */
    public NormalResponse putShareData(String accessToken, String sessionId, String shareDatas) throws IOException {
        try {
            // shareDatas must be JSON object text; it is sent as a map, and if parsing fails no
            // request is made.
            Map<String, Object> data = CommonUtils.JsonToMap(shareDatas);
            return networkService.putShareData(protocolVersion, accessToken, sessionId, data).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(NormalResponse.class, e);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * MPC Sign 요청 취소하기
     *
     * @param accessToken Server에서 제공하는 멤버 Access Token.
     * @param sessionId   서버에서 제공하는 MPC 그룹 API 요청 데이터에 맞는 세션 ID.
     * @param uuid   요청중인 사용자 uuid
     * @param status   전달할 최종 상태
     * @return FinalProcessResponse
     */
    public FinalProcessResponse cancel(String accessToken, String sessionId, String uuid, FinalParam.FinalStatus status) {
        try {
            // Used for every final status, not only cancellation: PentaMPCProc also reports
            // SUCCESS and FAIL through it. uuid is sent as the member ID.
            FinalParam finalParam = new FinalParam();
            finalParam.setMemberId(uuid);
            finalParam.setStatus(status);
            return networkService.cancel(protocolVersion, accessToken, sessionId, finalParam).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(FinalProcessResponse.class, e);
        }
    }

    /**
     * MPC 그룹 정보 검색하기
     *
     * @param accessToken  Server에서 제공하는 멤버 Access Token.
     * @param mpcGroupId MPC 그룹 ID
     * @return MPCGroupResponse
     */
    public MPCGroupResponse getMPCGroup(String accessToken, String mpcGroupId) {
        try {
            return networkService.getMPCGroup(protocolVersion, accessToken, mpcGroupId).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(MPCGroupResponse.class, e);
        }
    }

    /**
     * MPC 그룹 리스트 검색하기
     *
     * @param accessToken  Server에서 제공하는 멤버 Access Token.
     * @param groupStatus MPC 그룹 삭제 여부
     * @return MPCGroupsResponse
     */
    public MPCGroupsResponse selectAllMPCGroups(String accessToken, MPCGroupsResponse.Mode groupStatus) {
        try {
            // The Mode value is converted to the server's query value by MPCGroupsResponse.mode.
            return networkService.selectAllMPCGroups(protocolVersion, accessToken, MPCGroupsResponse.mode(groupStatus)).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(MPCGroupsResponse.class, e);
        }
    }

    /**
     * MPC 그룹 리스트 검색하기
     *
     * @param accessToken  Server에서 제공하는 멤버 Access Token.
     * @return MPCGroupsResponse
     */
    public MPCGroupsResponse selectAllMPCGroups(String accessToken) {
        // Defaults to groups in ENABLE state.
        return selectAllMPCGroups(accessToken,MPCGroupsResponse.Mode.ENABLE);
    }

    /**
     * 특정 멤버의 MPC 그룹 리스트 검색하기
     *
     * @param accessToken Server에서 제공하는 멤버 Access Token.
     * @param memberId 그룹에 속한 멤버 ID
     * @param groupStatus MPC 그룹 삭제 여부
     * @return MPCGroupsResponse
     */
    public MPCGroupsResponse selectMPCGroups(String accessToken, String memberId, MPCGroupsResponse.Mode groupStatus) {
        try {
            return networkService.selectMPCGroups(protocolVersion, accessToken, memberId, MPCGroupsResponse.mode(groupStatus)).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(MPCGroupsResponse.class, e);
        }
    }

    /**
     * 특정 멤버의 MPC 그룹 리스트 검색하기
     * @param accessToken  Server에서 제공하는 멤버 Access Token.
     * @param memberId 그룹에 속한 멤버 ID
     * @return MPCGroupsResponse
     */
    public MPCGroupsResponse selectMPCGroups(String accessToken, String memberId) {
        // Defaults to groups in ENABLE state.
        return selectMPCGroups(accessToken, memberId, MPCGroupsResponse.Mode.ENABLE);
    }

    /**
     * MPC에서 사용하는 session 정보 가져오기
     *
     * @param accessToken  Server에서 제공하는 멤버 Access Token.
     * @param sessionId 세션 ID
     * @return MPCGroupSessionResponse
     * @throws MPCException sessionId가 없을 경우 발생
     */
    public MPCGroupSessionResponse getSessionInfo(String accessToken, String sessionId) throws MPCException {

        try {
            // An empty or null sessionId is rejected before any request.
            if (StringUtils.isEmpty(sessionId)) throw new MPCException("sessionId is null!");
            return networkService.getSessionInfo(protocolVersion, accessToken, sessionId).blockingGet();
        } catch (HttpException e) {
            return ExceptionToObject(MPCGroupSessionResponse.class, e);
        } catch (MPCException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
