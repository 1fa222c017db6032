/*
 * Runs the threaded and polling member clients against an in-process HTTP server, so keygen and
 * signing go through the real API client end to end. Each test starts from a fresh server with
 * three logged-in members and a 2-of-3 ecdsa_256k1 keygen session created by member 0. Callbacks
 * turn thread results into CompletableFutures that the tests await with a timeout, while the
 * polling test drives the members round by round itself.
 */
package com.elbevo.mpc;

import com.elbevo.mpc.network.MPCApiClient;
import com.elbevo.mpc.network.MPCApiClientTest;
import com.elbevo.mpc.network.NetworkService;
import com.elbevo.mpc.request.FinalParam;
import com.elbevo.mpc.request.KeygenParam;
import com.elbevo.mpc.request.SigningParam;
import com.elbevo.mpc.stub.MPCStubServer;
import com.sun.net.httpserver.HttpServer;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class PentaMPCTest {
    private HttpServer server;
    private MPCApiClient client;
    private String[] tokens;
    private String keygen;

    @BeforeEach
    void keygenSessionOfThree() throws Exception {
        server = MPCStubServer.start(0, null, null);
        // The base URL uses whatever port the started server reports.
        client = new NetworkService().baseUrl("http://localhost:" + server.getAddress().getPort() + "/").getApiClient();
        tokens = MPCApiClientTest.members(client, "m0", "m1", "m2");
        // Member 0 creates the group; each test reuses this session ID for keygen and, through its
        // group ID, for signing.
        keygen = client.createGroup(tokens[0], new KeygenParam(2, EnumDefined.Algorithm.ecdsa_256k1, List.of("m0", "m1", "m2"))).getSessionId();
    }

    @AfterEach
    void stop() {
        // Stopping with delay 0 frees the server at once between tests.
        server.stop(0);
    }

    /** A callback that completes the future with the key or the signature, or else with the status. */
    static PentaMPC.MPCCallBack callback(CompletableFuture<Object> result) {
        // Any status other than SUCCESS completes the future with the status itself, so a test can
        // tell a key or signature from CANCEL or FAIL by its type.
        return new PentaMPC.MPCCallBack() {
            public void CreateGroupCallBack(String sessionId, MPCMode mode, FinalParam.FinalStatus status, MPCKey mpcKey) {
                result.complete(FinalParam.FinalStatus.SUCCESS == status ? mpcKey : status);
            }

            public void SigningCallBack(String sessionId, MPCMode mode, FinalParam.FinalStatus status, MPCSign mpcSign) {
                result.complete(FinalParam.FinalStatus.SUCCESS == status ? mpcSign : status);
            }
        };
    }

    static CompletableFuture<Object> run(PentaMPC mpc, String token, String sessionId) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        mpc.setCallBack(callback(result));
        mpc.addMPCProc(token, sessionId, true);
        return result;
    }

    static Object await(CompletableFuture<Object> result) throws Exception {
        // Waits at most 120 seconds, so a run that never calls back fails with TimeoutException
        // instead of hanging the build.
        return result.get(120, TimeUnit.SECONDS);
    }

    /** A signing session of the group of the keygen session, confirmed by the given members. */
    String signing(byte[] hash, int... confirming) throws Exception {
        // Signing needs the group ID from the keygen session info and the hash as 0x-prefixed hex,
        // the only form SigningParam accepts.
        String groupId = client.getSessionInfo(tokens[0], keygen).getMPCGroupSession().getMpcGroupId();
        String signing = client.mpcSigning(tokens[0], groupId, new SigningParam("0x" + Hex.toHexString(hash), 2)).getSessionId();
        // Only the listed members approve, and each test then runs exactly those members.
        for (int member : confirming)
            client.sessionConfirm(tokens[member], signing, MPCConfirm.APPROVE);
        return signing;
    }

    @Test
    void keygenAndSigningRunInThreadsToTheirCallbacks() throws Exception {
        List<CompletableFuture<Object>> results = new ArrayList<>();
        // The three runs share one client, but each has its own instance.
        for (int i = 0; i < 3; i++)
            results.add(run(new PentaMPC(client), tokens[i], keygen));
        MPCKey[] keys = new MPCKey[3];
        for (int i = 0; i < 3; i++)
            keys[i] = assertInstanceOf(MPCKey.class, await(results.get(i)));
        assertEquals(keys[0].getMasterPubKey(), keys[1].getMasterPubKey());
        assertEquals(keys[0].getMasterPubKey(), keys[2].getMasterPubKey());

        byte[] hash = MessageDigest.getInstance("SHA-256").digest("threads".getBytes());
        String signing = signing(hash, 0, 2);
        // Members 0 and 2 approved, and each signs with its own keygen key.
        CompletableFuture<Object> first = run(new PentaMPC(client, keys[0]), tokens[0], signing);
        CompletableFuture<Object> second = run(new PentaMPC(client, keys[2]), tokens[2], signing);
        // Both signers must receive a valid signature, not just the first to finish.
        for (CompletableFuture<Object> result : List.of(first, second)) {
            MPCSign sign = assertInstanceOf(MPCSign.class, await(result));
            assertEquals(keys[0].getMasterPubKey(), sign.getMasterPub());
            assertTrue(MPCCalculatorTest.verifies(EnumDefined.Algorithm.ecdsa_256k1, sign, hash));
        }
        // After both runs end, the session's process state reads SUCCESS.
        assertEquals("SUCCESS", client.getSessionInfo(tokens[0], signing).getMPCGroupSession().getProcess());
    }

    @Test
    void cancelEndsTheThreadWithCancel() throws Exception {
        PentaMPC mpc = new PentaMPC(client);
        CompletableFuture<Object> result = run(mpc, tokens[0], keygen);
        // Polls every 50 ms, up to 200 times (10 s), until the run's server step is 1, so the
        // cancel hits a session that has started.
        for (int i = 0; i < 200 && 1 != mpc.getMPCProc(keygen).serverStep; i++)
            Thread.sleep(50);
        // Cancel has to complete the callback with CANCEL and remove the session from the
        // instance's list.
        mpc.cancel(keygen);
        assertEquals(FinalParam.FinalStatus.CANCEL, await(result));
        assertEquals(0, mpc.getMPCProcSessionIds().length);
    }

    @Test
    void pollingEndsWithTheKeyAndTheSignatureOrTheServersError() throws Exception {
        CreateGroup[] members = { new CreateGroup(client), new CreateGroup(client), new CreateGroup(client) };
        // each member polls once a round (& does not short-cut) until all are complete
        for (int round = 0; round < 20 && !(members[0].update(tokens[0], keygen) & members[1].update(tokens[1], keygen)
                & members[2].update(tokens[2], keygen)); round++);
        // The loop body is empty, and the 20-round cap ends it if a member never completes; the
        // check here then catches that.
        assertEquals(members[0].getMPCKey().getMasterPubKey(), members[2].getMPCKey().getMasterPubKey());

        byte[] hash = MessageDigest.getInstance("SHA-256").digest("polling".getBytes());
        String signing = signing(hash, 1, 2);
        MPCSigning[] signers = { new MPCSigning(members[1].getMPCKey(), client), new MPCSigning(members[2].getMPCKey(), client) };
        // Signing uses the same round scheme with members 1 and 2, who approved.
        for (int round = 0; round < 20 && !(signers[0].update(tokens[1], signing) & signers[1].update(tokens[2], signing)); round++);
        assertTrue(MPCCalculatorTest.verifies(EnumDefined.Algorithm.ecdsa_256k1, signers[0].getMPCSign(), hash));

        // Member 0 did not approve this session, so its update ends at once with true and the
        // server's error code 1011 instead of a signature.
        MPCSigning outsider = new MPCSigning(members[0].getMPCKey(), client);
        assertTrue(outsider.update(tokens[0], signing));
        assertEquals(1011, outsider.getErrorCode());
    }
}
