/*
 * Tests the member-side MPC engine offline, with an in-process MPCServer turning each round's
 * outputs into the next round's inputs. The parameterized test runs keygen and then signing for
 * every algorithm in EnumDefined.Algorithm, and checks the result with Bouncy Castle's own
 * verifiers. The other tests check how bad input is reported: an unknown algorithm, an algorithm
 * changed mid-session, and an error raised inside the engine.
 */
package com.elbevo.mpc;

import com.elbevo.mpc.exceptions.MPCException;
import com.elbevo.mpc.exceptions.SetShareDataException;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.signers.Ed25519Signer;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.junit.jupiter.api.Test;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class MPCCalculatorTest {

    /** Relays rounds between the members as a server would, until they are complete. */
    static void relay(MPCServer server, String[] inputs, MPCCalculator... members) throws Exception {
        // The loop allows at most 10 rounds, so a session needing more ends in fail instead of
        // looping forever.
        for (int round = 0; round < 10; round++) {
            String[] outputs = new String[members.length];
            // Every member computes from its own input before any output is relayed, so each round
            // is one synchronous step across all members.
            for (int i = 0; i < members.length; i++)
                outputs[i] = members[i].ShareData(inputs[i]);
            // Only member 0's completion is checked, and the last round's outputs are never passed
            // to the server.
            if (members[0].isComplete())
                return;
            inputs = server.ShareData(outputs);
        }
        fail("the session did not end");
    }

    /** True when sign verifies over message under the key, and for ECDSA the recovery id gives the key back. */
    static boolean verifies(EnumDefined.Algorithm algorithm, MPCSign sign, byte[] message) {
        // For ECDSA, pub has to be the compressed encoding to pass the final comparison with
        // getEncoded(true); for ed25519 it is the raw public key.
        byte[] pub = Hex.decode(sign.getMasterPub());
        if (EnumDefined.Algorithm.ed25519 == algorithm) {
            Ed25519Signer signer = new Ed25519Signer();
            signer.init(false, new Ed25519PublicKeyParameters(pub));
            signer.update(message, 0, message.length);
            return signer.verifySignature(Hex.decode(sign.getSig()));
        }
        // Any algorithm other than ed25519 and ecdsa_p256 is checked on secp256k1.
        X9ECParameters curve = CustomNamedCurves.getByName(EnumDefined.Algorithm.ecdsa_p256 == algorithm ? "secp256r1" : "secp256k1");
        ECDomainParameters domain = new ECDomainParameters(curve);
        BigInteger r = new BigInteger(sign.getSigr(), 16);
        BigInteger s = new BigInteger(sign.getSigs(), 16);
        ECDSASigner signer = new ECDSASigner();
        signer.init(false, new ECPublicKeyParameters(curve.getCurve().decodePoint(pub), domain));

        // Bit 1 of the recovery id means r overflowed the order n, so the x coordinate is r + n;
        // bit 0 picks the y parity through the 02 or 03 prefix. For example, id 3 gives x = r + n
        // with prefix 03.
        int recovery = Integer.parseInt(sign.getSigrecovery());
        BigInteger x = r.add(recovery >= 2 ? curve.getN() : BigInteger.ZERO);
        ECPoint point = curve.getCurve().decodePoint(
                org.bouncycastle.util.Arrays.prepend(BigIntegers.asUnsignedByteArray(32, x), (byte) (2 + (recovery & 1))));
        // The message bytes are read as an unsigned integer with no truncation to the curve size,
        // which matches ECDSA for hashes of at most 32 bytes, as in these tests.
        BigInteger e = new BigInteger(1, message);
        // This is public key recovery, Q = r⁻¹(sR − eG); comparing Q with pub checks the recovery
        // id as well as the signature.
        ECPoint recovered = point.multiply(s).subtract(curve.getG().multiply(e)).multiply(r.modInverse(curve.getN()));
        return signer.verifySignature(message, r, s) && Arrays.equals(pub, recovered.getEncoded(true));
    }

    @ParameterizedTest
    @EnumSource(EnumDefined.Algorithm.class)
    void keygenTwoOfThreeThenMembersZeroAndTwoSign(EnumDefined.Algorithm algorithm) throws Exception {
        MPCServer keygenServer = new MPCServer(MPCMode.KeyGen);
        CreateGroup[] members = { new CreateGroup(), new CreateGroup(), new CreateGroup() };
        // KeyGenInit(2, 3, algorithm) gives one start input per member of a 3-member group with
        // threshold 2.
        relay(keygenServer, keygenServer.KeyGenInit(2, 3, algorithm), members);
        String masterPub = members[0].getMPCKey().getMasterPubKey();
        assertEquals(masterPub, members[1].getMPCKey().getMasterPubKey());
        assertEquals(masterPub, members[2].getMPCKey().getMasterPubKey());

        // ed25519 signs the message itself, while the ECDSA variants sign its SHA-256 digest,
        // matching what verifies expects.
        byte[] message = EnumDefined.Algorithm.ed25519 == algorithm ? "pay 1 coin".getBytes()
                : MessageDigest.getInstance("SHA-256").digest("pay 1 coin".getBytes());
        MPCServer signingServer = new MPCServer(MPCMode.Signing);
        // Members 0 and 2 sign, so the combining shares are not consecutive, and member 1's key is
        // never used.
        MPCSigning[] signers = { new MPCSigning(members[0].getMPCKey()), new MPCSigning(members[2].getMPCKey()) };
        relay(signingServer, signingServer.SigningInit(2, 3, "0x" + Hex.toHexString(message), algorithm), signers);

        // The second signer's result is the one checked; the first signer's is not examined here.
        MPCSign sign = signers[1].getMPCSign();
        assertEquals(masterPub, sign.getMasterPub());
        assertTrue(verifies(algorithm, sign, message));
    }

    @Test
    void unknownOrSwitchedAlgorithmIsInvalidInput() throws Exception {
        // The four-argument overload returns a single input string, which the test then edits as
        // text.
        String ecdsa = new MPCServer(MPCMode.KeyGen).KeyGenInit(0, 2, 2, EnumDefined.Algorithm.ecdsa_256k1);
        String ed25519 = new MPCServer(MPCMode.KeyGen).KeyGenInit(0, 2, 2, EnumDefined.Algorithm.ed25519);
        // Replacing the algorithm name in the JSON text gives an input naming an algorithm the
        // engine does not accept.
        String rsa = ecdsa.replace("ecdsa_256k1", "rsa");

        MPCException unknown = assertThrows(MPCException.class, () -> new CreateGroup().ShareData(rsa));
        assertEquals("Invalid input data", unknown.getMessage());
        // A member that has taken an ecdsa input then rejects an ed25519 one with the same message
        // as in the unknown case.
        CreateGroup member = new CreateGroup();
        member.ShareData(ecdsa);
        MPCException switched = assertThrows(MPCException.class, () -> member.ShareData(ed25519));
        assertEquals("Invalid input data", switched.getMessage());
    }

    @Test
    void engineErrorReachesTheCallerAsSetShareDataException() throws Exception {
        // This keygen input carries no threshold in its data, so the engine's
        // IllegalArgumentException comes back as the cause of a SetShareDataException.
        String noThreshold = new MPCBuilder("keygen").addParam("step", "0").addParam("algorithm", "ecdsa_p256")
                .addData("memberidx", "0").build();
        CreateGroup member = new CreateGroup();
        SetShareDataException e = assertThrows(SetShareDataException.class, () -> member.ShareData(noThreshold));
        assertInstanceOf(IllegalArgumentException.class, e.getCause());
        // After the failure the member reports complete, so a caller polling isComplete stops
        // instead of waiting.
        assertTrue(member.isComplete());
    }
}
