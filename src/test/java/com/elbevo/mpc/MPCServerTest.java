/*
 * Tests the server-side relay on its own. It covers how KeyGenInit and SigningInit validate their
 * arguments and build one JSON input per participant, how ShareData rejects bad outputs and routes
 * each share to its recipient, and how SigningParam validates the message. Results are checked by
 * parsing the JSON into a map and reading dotted paths.
 */
package com.elbevo.mpc;

import com.elbevo.cryptowallet.utils.PcwfUtils;
import com.elbevo.mpc.exceptions.GetShareDataException;
import com.elbevo.mpc.exceptions.KeyGenInitException;
import com.elbevo.mpc.exceptions.SigningInitException;
import com.elbevo.mpc.request.SigningParam;
import com.elbevo.mpc.utils.CommonUtils;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static com.elbevo.mpc.EnumDefined.Algorithm.ecdsa_256k1;
import static com.elbevo.mpc.EnumDefined.Algorithm.ed25519;
import static org.junit.jupiter.api.Assertions.*;

class MPCServerTest {

    /**
     * Reads a dotted path such as data.memberidx; the numbers compare as strings because the
     * inputs carry them as JSON strings.
     */
    private static Object value(String json, String path) throws Exception {
        return PcwfUtils.MapValue(path, CommonUtils.JsonToMap(json));
    }

    @Test
    void keyGenInitChecksThresholdGroupSizeAndAlgorithm() throws Exception {
        MPCServer server = new MPCServer(MPCMode.KeyGen);
        // A threshold above the group size, a threshold of 0 and a null algorithm are each
        // rejected.
        assertThrows(KeyGenInitException.class, () -> server.KeyGenInit(3, 2, ecdsa_256k1));
        assertThrows(KeyGenInitException.class, () -> server.KeyGenInit(0, 2, ecdsa_256k1));
        assertThrows(KeyGenInitException.class, () -> server.KeyGenInit(2, 3, null));

        String[] inputs = server.KeyGenInit(2, 3, ecdsa_256k1);
        assertEquals(3, inputs.length);
        assertEquals("2", value(inputs[2], "data.memberidx"));
        assertEquals("0", value(inputs[2], "step"));
        // A second KeyGenInit on the same server throws, here with a different algorithm.
        assertThrows(KeyGenInitException.class, () -> server.KeyGenInit(2, 3, ed25519));
    }

    @Test
    void signingInitNeedsTwoSignersAndPicksTheMessageField() throws Exception {
        // A signer count of 1 is refused; with 2 there is one input per signer, not one per group
        // member, so 2 inputs for a 3-member group.
        assertThrows(SigningInitException.class, () -> new MPCServer(MPCMode.Signing).SigningInit(1, 3, "0x01", ecdsa_256k1));

        String[] ecdsa = new MPCServer(MPCMode.Signing).SigningInit(2, 3, "0x01", ecdsa_256k1);
        assertEquals(2, ecdsa.length);
        assertEquals("1", value(ecdsa[1], "data.signeridx"));
        assertEquals("0x01", value(ecdsa[1], "data.signmsghash"));
        String[] eddsa = new MPCServer(MPCMode.Signing).SigningInit(2, 3, "0x01", ed25519);
        // ed25519 carries the message as signorimsg and ECDSA as signmsghash, in line with ed25519
        // signing the message itself.
        assertEquals("0x01", value(eddsa[0], "data.signorimsg"));
    }

    @Test
    void shareDataRefusesEmptyInputAndAnotherModesOutput() throws Exception {
        MPCServer server = new MPCServer(MPCMode.KeyGen);
        server.KeyGenInit(2, 2, ecdsa_256k1);
        // A keygen server rejects both an empty output array and an output built in signing mode.
        assertThrows(GetShareDataException.class, () -> server.ShareData(new String[0]));
        String signing = new MPCBuilder("signing").addParam("step", "1").build();
        assertThrows(GetShareDataException.class, () -> server.ShareData(new String[] { signing }));
    }

    @Test
    void keygenSchemeAndShareAreRelayedToEachMember() throws Exception {
        MPCServer server = new MPCServer(MPCMode.KeyGen);
        server.KeyGenInit(2, 3, ecdsa_256k1);
        String[] outputs = new String[3];
        // Member i sends the scheme [Ai, Bi] and a share list whose j-th entry, i->j, is addressed
        // to member j.
        for (int i = 0; i < 3; i++) {
            outputs[i] = new MPCBuilder("keygen").addParam("step", "2").addParam("algorithm", "ecdsa_256k1")
                    .addData("mpcgroupsize", "3").addData("threshold", "2")
                    .addData("scheme", List.of("A" + i, "B" + i))
                    .addData("share", List.of(i + "->0", i + "->1", i + "->2")).build();
        }

        // ShareData transposes the shares: member 1 gets every member's entry at index 1 (0->1,
        // 1->1, 2->1), plus all schemes indexed by sender, so scheme 2 is [A2, B2].
        String[] inputs = server.ShareData(outputs);
        assertEquals("2", value(inputs[1], "step"));
        assertEquals("1", value(inputs[1], "data.memberidx"));
        assertEquals(List.of("0->1", "1->1", "2->1"), value(inputs[1], "data.share"));
        assertEquals(List.of("A2", "B2"), ((List<?>) value(inputs[1], "data.scheme")).get(2));
    }

    @Test
    void signingParamTakesOnlyHex() throws Exception {
        // Only 0x-prefixed hex is accepted; unprefixed and empty messages throw
        // SigningInitException.
        assertEquals("0x1f", new SigningParam("0x1f", 2).getMessage());
        assertThrows(SigningInitException.class, () -> new SigningParam("1f", 2));
        assertThrows(SigningInitException.class, () -> new SigningParam("", 2));
    }
}
