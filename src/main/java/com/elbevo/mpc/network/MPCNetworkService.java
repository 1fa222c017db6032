/*
 * Declares the server's REST endpoints as Retrofit calls, each returning an RxJava Single that
 * emits the parsed response. Every path begins with a {version} segment supplied by the caller, so
 * one interface serves any API version. Every call except the two logins and registration takes
 * the access token as a header parameter. Request bodies are serialized from the param objects,
 * and responses are read into the matching response types.
 */
package com.elbevo.mpc.network;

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

import java.util.Map;

import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * MPC 서버 API (Retrofit)
 * 액세스 토큰은 Authorization 헤더가 아닌 TOKEN 헤더로 전달한다. (Authorization 은 basic auth 용)
 */
public interface MPCNetworkService {
    /**
     * Every token-taking parameter is bound to this header name, so changing it changes the header
     * on all of them at once.
     */
    String TOKEN = "X-Auth-Token";

    /**
     * Sends the credentials as a JSON body; the overload below posts to the same path with form
     * fields instead.
     */
    @POST("{version}/login")
    Single<LoginResponse> login(@Path("version") String version, @Body LoginParam loginParam);

    @FormUrlEncoded
    @POST("{version}/login")
    Single<LoginResponse> login(@Path("version") String version, @Field("memberid") String memberId, @Field("password") String password);

    @POST("{version}/member")
    Single<NormalResponse> registerMember(@Path("version") String version, @Body RegisterParam registerParam);

    /**
     * Identifies the member by the token alone: no member ID appears in the path.
     */
    @GET("{version}/member")
    Single<MemberResponse> currentMember(@Path("version") String version, @Header(TOKEN) String accessToken);

    /**
     * Same path as currentMember, but sent as a PUT with a MemberParam body.
     */
    @PUT("{version}/member")
    Single<NormalResponse> member(@Path("version") String version, @Header(TOKEN) String accessToken, @Body MemberParam memberParam);

    @DELETE("{version}/member/{memberId}")
    Single<NormalResponse> deleteMember(@Path("version") String version, @Header(TOKEN) String accessToken, @Path("memberId") String memberId);

    @PUT("{version}/member/{memberId}/unregister")
    Single<NormalResponse> unregisterMember(@Path("version") String version, @Header(TOKEN) String accessToken, @Path("memberId") String memberId);

    /**
     * Both query values are strings; Retrofit leaves a query parameter out when its value is null.
     */
    @GET("{version}/member/find")
    Single<MemberResponse> findMember(@Path("version") String version, @Header(TOKEN) String accessToken, @Query("code") String participantCode, @Query("all") String isAllMember);

    @GET("{version}/members")
    Single<MembersResponse> getMembers(@Path("version") String version, @Header(TOKEN) String accessToken, @Query("all") String isAllMember);

    @PUT("{version}/token")
    Single<NormalResponse> updateToken(@Path("version") String version, @Header(TOKEN) String accessToken);

    @POST("{version}/group")
    Single<MPCSuccessResponse> createGroup(@Path("version") String version, @Header(TOKEN) String accessToken, @Body KeygenParam keygenParam);

    @GET("{version}/group/{mpcGroupId}")
    Single<MPCGroupResponse> getMPCGroup(@Path("version") String version, @Header(TOKEN) String accessToken, @Path("mpcGroupId") String mpcGroupId);

    /**
     * Lists groups with no member in the path, filtered by the status query; the next call adds a
     * memberId path segment to the same filter.
     */
    @GET("{version}/groups")
    Single<MPCGroupsResponse> selectAllMPCGroups(@Path("version") String version, @Header(TOKEN) String accessToken, @Query("status") String groupStatus);

    @GET("{version}/member/{memberId}/groups")
    Single<MPCGroupsResponse> selectMPCGroups(@Path("version") String version, @Header(TOKEN) String accessToken, @Path("memberId") String memberId, @Query("status") String groupStatus);

    /**
     * createGroup and mpcSigning both answer with MPCSuccessResponse; the example reads a session
     * ID from each through the API client.
     */
    @POST("{version}/group/{mpcGroupId}/signing")
    Single<MPCSuccessResponse> mpcSigning(@Path("version") String version, @Header(TOKEN) String accessToken, @Path("mpcGroupId") String mpcGroupId, @Body SigningParam signingParam);

    @GET("{version}/session/{sessionId}")
    Single<MPCGroupSessionResponse> getSessionInfo(@Path("version") String version, @Header(TOKEN) String accessToken, @Path("sessionId") String sessionId);

    /**
     * The decision travels as the confirm query string, not in a body.
     */
    @PUT("{version}/session/{sessionId}/confirm")
    Single<NormalResponse> sessionConfirm(@Path("version") String version, @Header(TOKEN) String accessToken, @Path("sessionId") String sessionId, @Query("confirm") String mpcConfirm);

    /**
     * GET returns a ProcessResponse for the session.
     */
    @GET("{version}/session/{sessionId}/sharedata")
    Single<ProcessResponse> getShareData(@Path("version") String version, @Header(TOKEN) String accessToken, @Path("sessionId") String sessionId);

    /**
     * The paired PUT sends a free-form map as the JSON body, so its keys are not checked at
     * compile time.
     */
    @PUT("{version}/session/{sessionId}/sharedata")
    Single<NormalResponse> putShareData(@Path("version") String version, @Header(TOKEN) String accessToken, @Path("sessionId") String sessionId, @Body Map<String, Object> shareData);

    /** 멤버의 최종 상태 (SUCCESS, FAIL, CANCEL) 전달 */
    @PUT("{version}/session/{sessionId}/final")
    Single<FinalProcessResponse> cancel(@Path("version") String version, @Header(TOKEN) String accessToken, @Path("sessionId") String sessionId, @Body FinalParam finalParam);
}
