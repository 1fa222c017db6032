package com.elbevo.mpc.network;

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

import java.io.IOException;

/**
 * Mirrors the public methods of MPCApiClient, which does not implement this interface.
 */
public interface MPCApiClient2 {
    /**
     * 로그인
     * @param loginParam 로그인에 필요한 파라메터
     * @return LoginResponse
     */
    LoginResponse login(LoginParam loginParam);

    /**
     * Logs in with a member ID and password instead of a LoginParam.
     */
    LoginResponse login(String memberId, String password);
    /**
     * 멤버 등록
     * @param registerParam 멤버 등록에 필요한 파라메터
     * @return NormalResponse
     */
    NormalResponse registerMember(RegisterParam registerParam);
    /**
     * 멤버 정보 가져오기
     * @param accessToken
     * @return MemberResponse
     */
    MemberResponse currentMember(String accessToken);
    /**
     * 멤버 정보 업데이트
     * @param accessToken
     * @param memberParam 업데이트 하고자하는 정보
     * @return NormalResponse
     */
    NormalResponse member(String accessToken, MemberParam memberParam);
    /**
     * 멤버 제거
     * @param accessToken
     * @param memberId 멤에버 ID
     * @return NormalResponse
     */
    NormalResponse deleteMember(String accessToken, String memberId);
    /**
     * 멤버 비활성화
     * @param accessToken
     * @param memberId 멤에버 ID
     * @return NormalResponse
     */
    NormalResponse unregisterMember(String accessToken, String memberId);

    /**
     * 참여코드로 멤버 검색
     *
     * @param accessToken    Server에서 제공하는 멤버 Access Token.
     * @param participantCode 참여코드
     * @return MemberResponse
     */
    MemberResponse findMember(String accessToken, String participantCode);
    /**
     * isAllMember turns on the all_member_success feature; MPCApiClient's two-argument form passes
     * false.
     */
    MemberResponse findMember(String accessToken, String participantCode, boolean isAllMember);
    /**
     * 모든 멤버 검색
     * @param accessToken
     * @return MembersResponse
     */
    MembersResponse getMembers(String accessToken);
    /**
     * isAllMember turns on the all_member_success feature; MPCApiClient's one-argument form passes
     * false.
     */
    MembersResponse getMembers(String accessToken, boolean isAllMember);
    /**
     * 멤버 토큰 만료 연장
     * @param accessToken
     * @return NormalResponse
     */
    NormalResponse updateToken(String accessToken);
    /**
     * MPC 그룹 생성하기
     * @param accessToken
     * @param keygenParam 그룹 생성에 필요한 파라메터
     * @return MPCSuccessResponse
     */
    MPCSuccessResponse createGroup(String accessToken, KeygenParam keygenParam);
    /**
     * MPC로 블록체인에 서명을 하고 블록체인으로 전달하는 트랜잭션 raw data 생성하거나 message를 서명하기
     * @param accessToken
     * @param mpcGroupId MPC 그룹 ID.
     * @param signingParam 서명에 필요한 파라메터
     * @return MPCSuccessResponse
     */
    MPCSuccessResponse mpcSigning(String accessToken, String mpcGroupId, SigningParam signingParam) throws MPCException;
    /**
     * Share data 요청 전 사용자 확인 하기
     * @param accessToken
     * @param sessionId 서명에 사용할 세션 ID
     * @param confirm 서명 상태 정보
     * @return NormalResponse
     */
    NormalResponse sessionConfirm(String accessToken, String sessionId, MPCConfirm confirm);

    /**
     * 서버에서 Share data 가져오기
     * @param accessToken
     * @param sessionId 서명에 사용할 세션 ID
     * @return ProcessResponse
     */
    ProcessResponse getShareData(String accessToken, String sessionId);
    /**
     * 서버에 Share data 전달하기
     * @param accessToken
     * @param sessionId 서명에 사용할 세션 ID
     * @param shareDatas 서명에 사용할 Share data 값
     * @return NormalResponse
     * @throws IOException Json parsing fail 시 발생
     */
    NormalResponse putShareData(String accessToken, String sessionId, String shareDatas) throws IOException;
    /**
     * MPC Sign 취소하기
     * @param accessToken
     * @param sessionId 서명에 사용할 세션 ID
     * @return FinalProcessResponse
     */
    FinalProcessResponse cancel(String accessToken, String sessionId,String uuid, FinalParam.FinalStatus status);

    /**
     * groupStatus selects groups by deletion state.
     */
    MPCGroupsResponse selectAllMPCGroups(String accessToken, MPCGroupsResponse.Mode groupStatus);

    /**
     * MPCApiClient uses Mode.ENABLE for this form.
     */
    MPCGroupsResponse selectAllMPCGroups(String accessToken);

    /**
     * Lists one member's groups filtered by deletion state.
     */
    MPCGroupsResponse selectMPCGroups(String accessToken, String memberId, MPCGroupsResponse.Mode groupStatus);
    /**
     * MPCApiClient uses Mode.ENABLE for this form.
     */
    MPCGroupsResponse selectMPCGroups(String accessToken, String memberId);
    /**
     * Fetches a single MPC group by ID.
     */
    MPCGroupResponse getMPCGroup(String accessToken, String mpcGroupId);

    /**
     * MPCApiClient throws MPCException for an empty sessionId before any request.
     */
    MPCGroupSessionResponse getSessionInfo(String accessToken, String sessionId) throws MPCException;
}
