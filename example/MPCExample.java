/*
 * Runs one complete client session against the MPC server: it registers and logs in three members,
 * has each run keygen for a 2-of-3 group, then has two of them approve and sign a hash. Each
 * member's run reports through a callback that completes a CompletableFuture. main blocks on those
 * futures to move from keygen to signing. The token, member and key arrays share one index, so
 * position i refers to the same member throughout.
 */
package com.elbevo.mpc.example;

import com.elbevo.mpc.EnumDefined;
import com.elbevo.mpc.MPCConfirm;
import com.elbevo.mpc.MPCKey;
import com.elbevo.mpc.MPCMode;
import com.elbevo.mpc.MPCSign;
import com.elbevo.mpc.PentaMPC;
import com.elbevo.mpc.network.MPCApiClient;
import com.elbevo.mpc.network.NetworkService;
import com.elbevo.mpc.request.FinalParam;
import com.elbevo.mpc.request.KeygenParam;
import com.elbevo.mpc.request.RegisterParam;
import com.elbevo.mpc.request.SigningParam;

import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * 예제: 세 멤버가 2-of-3 그룹 키를 만들고 (keygen), 두 멤버가 해시에 서명한다 (signing).
 * 서버 주소는 -Dmpc.url (기본 http://localhost:8080/), 인자는 서명할 해시 (0x hex).
 */
public class MPCExample {

    public static void main(String[] args) throws Exception {
        // With no argument, the hash is "0x" plus the hex of the SHA-256 of a fixed text: 32 bytes
        // give 64 hex digits.
        String hash = args.length > 0 ? args[0]
                : "0x" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("Hello, MPC".getBytes()));
        MPCApiClient apiClient = new NetworkService().baseUrl(System.getProperty("mpc.url", "http://localhost:8080/")).getApiClient();

        // 멤버 등록, 로그인
        List<String> memberIds = List.of("alice", "bob", "carol");
        // tokens[i] belongs to memberIds.get(i), and the later loops pick a member's token and key
        // by this same index.
        String[] tokens = new String[memberIds.size()];
        for (int i = 0; i < tokens.length; i++) {
            apiClient.registerMember(new RegisterParam(memberIds.get(i), "password-" + i));
            tokens[i] = apiClient.login(memberIds.get(i), "password-" + i).getAuthToken();
        }

        // 2-of-3 그룹 생성, 멤버별 keygen
        String keygenSessionId = apiClient.createGroup(tokens[0], new KeygenParam(2, EnumDefined.Algorithm.ecdsa_256k1, memberIds)).getSessionId();
        // There is one future per member, and the get calls below block with no timeout until
        // every keygen callback has fired.
        List<CompletableFuture<MPCKey>> keys = List.of(new CompletableFuture<>(), new CompletableFuture<>(), new CompletableFuture<>());
        for (int i = 0; i < tokens.length; i++) {
            // Each member gets its own instance, and its callback is set before its process is
            // added.
            PentaMPC pentaMPC = new PentaMPC(apiClient);
            pentaMPC.setCallBack(callBack(keys.get(i), null));
            pentaMPC.addMPCProc(tokens[i], keygenSessionId, true);
        }
        MPCKey[] mpcKeys = { keys.get(0).get(), keys.get(1).get(), keys.get(2).get() };

        // 서명 요청, alice 와 carol 이 승인하고 서명
        String mpcGroupId = apiClient.getSessionInfo(tokens[0], keygenSessionId).getMPCGroupSession().getMpcGroupId();
        String signingSessionId = apiClient.mpcSigning(tokens[0], mpcGroupId, new SigningParam(hash, 2)).getSessionId();
        // Both signers share this future: the first callback completes it, and the second complete
        // call has no effect.
        CompletableFuture<MPCSign> sign = new CompletableFuture<>();
        for (int i : new int[] { 0, 2 }) {
            apiClient.sessionConfirm(tokens[i], signingSessionId, MPCConfirm.APPROVE);
            // Unlike in keygen, signing instances are built with the member's own key from keygen.
            PentaMPC pentaMPC = new PentaMPC(apiClient, mpcKeys[i]);
            pentaMPC.setCallBack(callBack(null, sign));
            pentaMPC.addMPCProc(tokens[i], signingSessionId, true);
        }
        MPCSign mpcSign = sign.get();

        System.out.println("master public key: " + mpcKeys[0].getMasterPubKey());
        System.out.println("message hash:      " + hash);
        System.out.println("signature r:       " + mpcSign.getSigr());
        System.out.println("signature s:       " + mpcSign.getSigs());
        System.out.println("recovery id:       " + mpcSign.getSigrecovery());
    }

    /**
     * Keygen runs pass null for the sign future and signing runs pass null for the key future, so
     * each run relies on its matching method being the one called; the status is not checked.
     */
    private static PentaMPC.MPCCallBack callBack(CompletableFuture<MPCKey> key, CompletableFuture<MPCSign> sign) {
        return new PentaMPC.MPCCallBack() {
            @Override
            public void CreateGroupCallBack(String sessionId, MPCMode mode, FinalParam.FinalStatus status, MPCKey mpcKey) {
                key.complete(mpcKey);
            }

            @Override
            public void SigningCallBack(String sessionId, MPCMode mode, FinalParam.FinalStatus status, MPCSign mpcSign) {
                sign.complete(mpcSign);
            }
        };
    }
}
