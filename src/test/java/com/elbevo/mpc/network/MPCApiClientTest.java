/*
 * Runs MPCApiClient against an in-process MPCStubServer bound to a free loopback port, checking
 * that each call reaches the server and that the server's error codes come back to the caller.
 * Each test starts its own server through start, which keeps it in the server field so that the
 * @AfterEach hook can stop it. The members helper registers and logs in accounts with the password
 * "pw-" plus the id and answers their tokens in the order of the ids. The expected codes are the
 * stub's: 1010 wrong password, 1011 not in session, 1012 bad token or missing basic auth, 1013
 * duplicate, 1014 not found, 1015 cancelled.
 */
package com.elbevo.mpc.network;

import com.elbevo.cryptowallet.utils.PcwfUtils;
import com.elbevo.mpc.EnumDefined;
import com.elbevo.mpc.MPCConfirm;
import com.elbevo.mpc.exceptions.InvalidAddressException;
import com.elbevo.mpc.exceptions.MPCException;
import com.elbevo.mpc.model.MPCProcess;
import com.elbevo.mpc.request.FinalParam;
import com.elbevo.mpc.request.KeygenParam;
import com.elbevo.mpc.request.LoginParam;
import com.elbevo.mpc.request.MemberParam;
import com.elbevo.mpc.request.RegisterParam;
import com.elbevo.mpc.request.SigningParam;
import com.elbevo.mpc.response.FinalProcess;
import com.elbevo.mpc.response.MPCGroupsResponse;
import com.elbevo.mpc.stub.MPCStubServer;
import com.elbevo.mpc.utils.CommonUtils;
import com.sun.net.httpserver.HttpServer;
import okhttp3.Credentials;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

public class MPCApiClientTest {
    /**
     * A 0x-prefixed value of 32 bytes (64 hex digits), used as the message of every signing
     * request.
     */
    static final String HASH = "0x" + "ab".repeat(32);

    private HttpServer server;

    /** Starts the stand-in server on a free loopback port and answers its URL. */
    String start(String user, String password) throws Exception {
        // Port 0 lets the operating system choose a free port, so the URL has to be built from the
        // bound address afterwards; null credentials start the server without a basic auth check.
        server = MPCStubServer.start(0, user, password);
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @AfterEach
    void stop() {
        // Stops at once (delay 0), so the next test starts a fresh server with empty member, group
        // and session state.
        server.stop(0);
    }

    /** Registers and logs in the members, answering their access tokens. */
    public static String[] members(MPCApiClient client, String... ids) {
        String[] tokens = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Registration must answer 0, so an id given twice to one server fails the test here
            // rather than at login.
            assertEquals(0, client.registerMember(new RegisterParam(ids[i], "pw-" + ids[i])).getCode());
            tokens[i] = client.login(ids[i], "pw-" + ids[i]).getAuthToken();
        }
        return tokens;
    }

    @Test
    void memberAccounts() throws Exception {
        MPCApiClient client = new NetworkService().baseUrl(start(null, null)).getApiClient();
        String alice = members(client, "alice")[0];
        assertEquals(0, client.registerMember(new RegisterParam("bob", "pw-bob")).getCode());
        // A second registration under an existing id is refused with 1013, whatever the password.
        assertEquals(1013, client.registerMember(new RegisterParam("bob", "other")).getCode());
        String bob = client.login(new LoginParam("bob", "pw-bob")).getAuthToken();
        // A wrong password comes back as code 1010 in the response rather than as an exception.
        assertEquals(1010, client.login("alice", "wrong").getCode());
        assertEquals(1012, client.currentMember("no-such-token").getCode());

        MemberParam param = new MemberParam();
        param.setName("Alice");
        assertEquals(0, client.member(alice, param).getCode());
        assertEquals("Alice", client.currentMember(alice).getData().getName());
        // Participant codes are random per member, so bob's is read back before alice searches for
        // it.
        String bobCode = client.currentMember(bob).getData().getParticipantCode();
        assertEquals("bob", client.findMember(alice, bobCode).getData().getMemberId());
        assertEquals(0, client.updateToken(alice).getCode());

        // Unregistering only marks bob inactive: his login now fails with 1010 and a plain search
        // misses him (1014), while the variants given true still see him.
        assertEquals(0, client.unregisterMember(alice, "bob").getCode());
        assertEquals(1010, client.login("bob", "pw-bob").getCode());
        assertEquals(1014, client.findMember(alice, bobCode).getCode());
        assertEquals("bob", client.findMember(alice, bobCode, true).getData().getMemberId());
        // Only alice is still active, so the default list holds 1 member and the list that
        // includes inactive ones holds 2.
        assertEquals(1, client.getMembers(alice).getMembers().size());
        assertEquals(2, client.getMembers(alice, true).getMembers().size());
        // Deleting removes bob outright, so even the inclusive list drops to 1.
        assertEquals(0, client.deleteMember(alice, "bob").getCode());
        assertEquals(1, client.getMembers(alice, true).getMembers().size());
    }

    @Test
    void groupsAndSessions() throws Exception {
        MPCApiClient client = new NetworkService().baseUrl(start(null, null)).getApiClient();
        String[] tokens = members(client, "m0", "m1", "m2");
        // A group with threshold 2 over three members starts a keygen session at once; the call
        // answers that session's id, and the group id is read from the session info next.
        String keygen = client.createGroup(tokens[0], new KeygenParam(2, EnumDefined.Algorithm.ecdsa_256k1, List.of("m0", "m1", "m2"))).getSessionId();
        String groupId = client.getSessionInfo(tokens[0], keygen).getMPCGroupSession().getMpcGroupId();
        assertEquals(groupId, client.selectMPCGroups(tokens[1], "m1").getMPCGroups().get(0).getMpcGroupId());
        assertEquals(2, client.getMPCGroup(tokens[1], groupId).getMPCGroup().getThreshold());
        MPCProcess process = client.getShareData(tokens[1], keygen).getMPCProcess();
        assertEquals(1, process.getStep());
        // m1 is second in the group's member list, and its step-1 share data is expected to carry
        // memberidx 1.
        assertEquals("1", PcwfUtils.MapValue("data.memberidx", CommonUtils.JsonToMap(process.getShareData())));

        // A signing session starts in REQUEST with no participants until members approve, so m2's
        // read before approving is refused with 1011.
        String signing = client.mpcSigning(tokens[0], groupId, new SigningParam(HASH, 2)).getSessionId();
        assertEquals(1011, client.getShareData(tokens[2], signing).getCode());
        // The first approval leaves the status REQUEST; the second makes the count reach the
        // requested 2 signers and switches it to PROCESSING.
        assertEquals("REQUEST", client.sessionConfirm(tokens[2], signing, MPCConfirm.APPROVE).getData());
        assertEquals("PROCESSING", client.sessionConfirm(tokens[0], signing, MPCConfirm.APPROVE).getData());
        // m0 approved second and is expected at signeridx 1.
        assertEquals("1", PcwfUtils.MapValue("data.signeridx", CommonUtils.JsonToMap(client.getShareData(tokens[0], signing).getMPCProcess().getShareData())));
        // m1 never approved, so it is not a participant of the signing session.
        assertEquals(1011, client.getShareData(tokens[1], signing).getCode());
        // A final status other than SUCCESS becomes the session's status, so after CANCEL even the
        // participant m2 gets 1015.
        FinalProcess cancelled = client.cancel(tokens[0], signing, "m0", FinalParam.FinalStatus.CANCEL).getFinalProcess();
        assertEquals("CANCEL", cancelled.getProcess());
        assertEquals(groupId, cancelled.getMpcGroupId());
        assertEquals(1015, client.getShareData(tokens[2], signing).getCode());

        // Failing the keygen session disables its group, so the default listing comes back empty
        // while asking for DISABLE finds the one group.
        client.cancel(tokens[1], keygen, "m1", FinalParam.FinalStatus.FAIL);
        assertTrue(client.selectAllMPCGroups(tokens[0]).getMPCGroups().isEmpty());
        assertEquals(1, client.selectAllMPCGroups(tokens[0], MPCGroupsResponse.Mode.DISABLE).getMPCGroups().size());

        // No session has an empty id: the share-data read answers 1014 as a code, whereas
        // getSessionInfo with the same id is expected to throw.
        assertEquals(1014, client.getShareData(tokens[0], "").getCode());
        assertThrows(MPCException.class, () -> client.getSessionInfo(tokens[0], ""));
        // A signing threshold of 1 is expected to raise MPCException rather than answer a code.
        assertThrows(MPCException.class, () -> client.mpcSigning(tokens[0], groupId, new SigningParam(HASH, 1)));
    }

    @Test
    void basicAuthAndHeadersReachTheServer() throws Exception {
        // With credentials set, the server refuses any request whose Authorization header differs
        // from the basic auth value, answering 1012.
        String url = start("user", "secret");
        assertEquals(1012, new NetworkService().baseUrl(url).getApiClient().registerMember(new RegisterParam("a", "pw")).getCode());
        assertEquals(0, new NetworkService().baseUrl(url).basicAuth("user", "secret").getApiClient()
                .registerMember(new RegisterParam("a", "pw")).getCode());
        // A hand-built Authorization header carrying the same credentials is accepted as well,
        // here together with version v2.
        assertEquals(0, new NetworkService().baseUrl(url).addHeader("Authorization", Credentials.basic("user", "secret"))
                .version("v2").getApiClient().login("a", "pw").getCode());
        // An empty base URL is refused when the client is built, before any request is sent.
        assertThrows(InvalidAddressException.class, () -> new NetworkService().baseUrl("").getApiClient());
    }

    @Test
    void legacyClientAnswersThroughTheSameServer() throws Exception {
        // The legacy client reuses the network service of a current client, so both reach the one
        // server started here.
        MPCApiClient2 legacy = new LegacyMPCApiClient("v1", new NetworkService().baseUrl(start(null, null)).getApiClient().networkService);
        assertEquals(0, legacy.registerMember(new RegisterParam("a", "pw")).getCode());
        assertEquals(1010, legacy.login("a", "wrong").getCode());
        String token = legacy.login(new LoginParam("a", "pw")).getAuthToken();
        // The token from the legacy login identifies member a on the server.
        assertEquals("a", legacy.currentMember(token).getData().getMemberId());
    }
}
