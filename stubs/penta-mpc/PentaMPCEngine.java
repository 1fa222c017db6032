/*
 * Stand-in for the maker's native threshold-signature engine libPenta_MPC, which can't be had:
 * not the real engine. penta_mpc.c forwards PentaMPCJNI's natives to the static methods here.
 *
 * Keygen is real Shamir sharing: each member draws a polynomial of degree threshold-1, hands
 * member j its value at j+1 and publishes its coefficients times the base point (scheme); a
 * member's share is the sum of what it gets, the master public key the sum of the constant-term
 * points. The key it gives: memberpri = the share, memberpub = share times the base point,
 * memberx = the member's point on the polynomials (memberidx+1).
 *
 * Signing reveals to the other signers what the real engine keeps secret: each signer hands
 * every other one its Lagrange-weighted share and a random nonce share (ECDSA: alpha and mu,
 * Ed25519: share and scheme), so each rebuilds the key and the nonce and makes the same
 * standard signature. Rounds it has no use for carry the step on.
 */
import com.fasterxml.jackson.databind.ObjectMapper;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PentaMPCEngine {
    private static final ObjectMapper mapper = new ObjectMapper();
    private static final SecureRandom random = new SecureRandom();
    private static final AtomicInteger handles = new AtomicInteger();
    private static final Map<Integer, Member> members = new ConcurrentHashMap<>();

    public static int InitMPC(String init) throws IOException {
        Map<String, Object> map = mapper.readValue(init, Map.class);
        Member member = new Member(str(map, "name"), str(map, "algorithm"));
        int handle = handles.incrementAndGet();
        members.put(handle, member);
        return handle;
    }

    public static int SetShareData(int handle, String json) throws IOException, NoSuchAlgorithmException {
        member(handle).round(mapper.readValue(json, Map.class));
        return 0;
    }

    public static String GetShareData(int handle) {
        return member(handle).output;
    }

    public static int UnInitMPC(int handle) {
        return null == members.remove(handle) ? -1 : 0;
    }

    private static Member member(int handle) {
        Member member = members.get(handle);
        if (null == member)
            throw new IllegalArgumentException("unknown handle " + handle);
        return member;
    }

    private static String str(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (!(value instanceof String))
            throw new IllegalArgumentException("missing field " + key);
        return (String) value;
    }

    private static List<String> list(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (!(value instanceof List))
            throw new IllegalArgumentException("missing list " + key);
        return (List<String>) value;
    }

    private static BigInteger scalar(String hex) {
        return new BigInteger(strip0x(hex), 16);
    }

    private static String strip0x(String hex) {
        return hex.startsWith("0x") ? hex.substring(2) : hex;
    }

    private static String hex(BigInteger value) {
        return value.toString(16);
    }

    /** Points travel as hex of their standard encoding (SEC1 compressed, RFC 8032). */
    interface Curve {
        BigInteger order();
        byte[] mulG(BigInteger k);
        byte[] add(byte[] p, byte[] q);
    }

    static class Weierstrass implements Curve {
        private final X9ECParameters params;

        Weierstrass(String name) {
            params = CustomNamedCurves.getByName(name);
        }

        public BigInteger order() {
            return params.getN();
        }

        public byte[] mulG(BigInteger k) {
            return params.getG().multiply(k).getEncoded(true);
        }

        public byte[] add(byte[] p, byte[] q) {
            return params.getCurve().decodePoint(p).add(params.getCurve().decodePoint(q)).getEncoded(true);
        }
    }

    /** Ed25519's twisted Edwards curve -x^2 + y^2 = 1 + d x^2 y^2, in affine coordinates. */
    static class Edwards implements Curve {
        static final BigInteger P = BigInteger.TWO.pow(255).subtract(BigInteger.valueOf(19));
        static final BigInteger L = BigInteger.TWO.pow(252).add(new BigInteger("27742317777372353535851937790883648493"));
        static final BigInteger D = BigInteger.valueOf(-121665).multiply(BigInteger.valueOf(121666).modInverse(P)).mod(P);
        static final BigInteger[] B = { new BigInteger("15112221349535400772501151409588531511454012693041857206046113283949847762202"),
                BigInteger.valueOf(4).multiply(BigInteger.valueOf(5).modInverse(P)).mod(P) };

        public BigInteger order() {
            return L;
        }

        public byte[] mulG(BigInteger k) {
            BigInteger[] result = { BigInteger.ZERO, BigInteger.ONE };
            for (int i = k.bitLength() - 1; i >= 0; i--) {
                result = sum(result, result);
                if (k.testBit(i))
                    result = sum(result, B);
            }
            return encode(result);
        }

        public byte[] add(byte[] p, byte[] q) {
            return encode(sum(decode(p), decode(q)));
        }

        static BigInteger[] sum(BigInteger[] p, BigInteger[] q) {
            BigInteger t = D.multiply(p[0]).multiply(q[0]).multiply(p[1]).multiply(q[1]).mod(P);
            BigInteger x = p[0].multiply(q[1]).add(q[0].multiply(p[1])).multiply(BigInteger.ONE.add(t).modInverse(P));
            BigInteger y = p[1].multiply(q[1]).add(p[0].multiply(q[0])).multiply(BigInteger.ONE.subtract(t).modInverse(P));
            return new BigInteger[] { x.mod(P), y.mod(P) };
        }

        static byte[] encode(BigInteger[] point) {
            byte[] bytes = le(point[1]);
            bytes[31] |= (byte) (point[0].testBit(0) ? 0x80 : 0);
            return bytes;
        }

        static BigInteger[] decode(byte[] bytes) {
            boolean odd = 0 != (bytes[31] & 0x80);
            byte[] copy = Arrays.clone(bytes);
            copy[31] &= 0x7f;
            BigInteger y = le(copy);
            BigInteger xx = y.pow(2).subtract(BigInteger.ONE).multiply(D.multiply(y.pow(2)).add(BigInteger.ONE).modInverse(P)).mod(P);
            BigInteger x = xx.modPow(P.add(BigInteger.valueOf(3)).shiftRight(3), P);
            if (!x.pow(2).mod(P).equals(xx))
                x = x.multiply(BigInteger.TWO.modPow(P.subtract(BigInteger.ONE).shiftRight(2), P)).mod(P);
            if (!x.pow(2).mod(P).equals(xx))
                throw new IllegalArgumentException("not a point of Ed25519");
            return new BigInteger[] { x.testBit(0) == odd ? x : P.subtract(x), y };
        }
    }

    /** Little-endian, 32 bytes, as RFC 8032 writes numbers. */
    static byte[] le(BigInteger value) {
        return Arrays.reverse(BigIntegers.asUnsignedByteArray(32, value));
    }

    static BigInteger le(byte[] bytes) {
        return new BigInteger(1, Arrays.reverse(bytes));
    }

    static class Member {
        final String name;
        final String algorithm;
        final Curve curve;
        final boolean ed25519;
        String output;

        List<BigInteger> coefficients = new ArrayList<>();
        List<List<String>> schemes;
        int memberIdx;
        BigInteger share;
        BigInteger memberX;
        String masterPub;
        byte[] message;
        BigInteger weighted;
        BigInteger nonce;
        Map<String, Object> signature;

        Member(String name, String algorithm) {
            if (!"keygen".equals(name) && !"signing".equals(name))
                throw new IllegalArgumentException("unknown name " + name);
            this.name = name;
            this.algorithm = algorithm;
            this.ed25519 = "ed25519".equals(algorithm);
            switch (algorithm) {
                case "ecdsa_256k1": curve = new Weierstrass("secp256k1"); break;
                case "ecdsa_p256": curve = new Weierstrass("secp256r1"); break;
                case "ed25519": curve = new Edwards(); break;
                default: throw new IllegalArgumentException("unknown algorithm " + algorithm);
            }
        }

        void round(Map<String, Object> input) throws IOException, NoSuchAlgorithmException {
            int step = Integer.parseInt(str(input, "step"));
            Map<String, Object> data = (Map<String, Object>) input.get("data");
            if (null == data)
                throw new IllegalArgumentException("missing field data");
            Map<String, Object> out = new LinkedHashMap<>();
            for (String key : new String[] { "mpcgroupsize", "threshold", "memberidx", "signeridx" })
                if (data.containsKey(key))
                    out.put(key, data.get(key));

            if ("keygen".equals(name))
                keygen(step, data, out);
            else
                signing(step, data, out);

            Map<String, Object> result = new LinkedHashMap<>();
            result.put("name", name);
            result.put("step", String.valueOf(step + 1));
            result.put("algorithm", algorithm);
            result.put("data", out);
            output = mapper.writeValueAsString(result);
        }

        BigInteger randomScalar() {
            return new BigInteger(curve.order().bitLength() + 64, random).mod(curve.order());
        }

        String point(BigInteger k) {
            return Hex.toHexString(curve.mulG(k));
        }

        String sumPoints(List<String> points) {
            byte[] sum = Hex.decode(points.get(0));
            for (String point : points.subList(1, points.size()))
                sum = curve.add(sum, Hex.decode(point));
            return Hex.toHexString(sum);
        }

        /** The sum of the values that the other signers sent, "" standing for the own one. */
        BigInteger sumScalars(List<String> values, BigInteger own) {
            BigInteger sum = BigInteger.ZERO;
            for (String value : values)
                sum = sum.add(value.isEmpty() ? own : scalar(value));
            return sum.mod(curve.order());
        }

        void keygen(int step, Map<String, Object> data, Map<String, Object> out) {
            BigInteger q = curve.order();
            switch (step) {
                case 0:
                    memberIdx = Integer.parseInt(str(data, "memberidx"));
                    for (int k = 0; k < Integer.parseInt(str(data, "threshold")); k++)
                        coefficients.add(randomScalar());
                    break;
                case 1: {
                    List<String> scheme = new ArrayList<>();
                    for (BigInteger coefficient : coefficients)
                        scheme.add(point(coefficient));
                    List<String> shares = new ArrayList<>();
                    for (int j = 1; j <= Integer.parseInt(str(data, "mpcgroupsize")); j++) {
                        BigInteger value = BigInteger.ZERO;
                        for (int k = coefficients.size() - 1; k >= 0; k--)
                            value = value.multiply(BigInteger.valueOf(j)).add(coefficients.get(k)).mod(q);
                        shares.add(hex(value));
                    }
                    out.put("scheme", scheme);
                    out.put("share", shares);
                    break;
                }
                case 2:
                    schemes = (List<List<String>>) (Object) list(data, "scheme");
                    share = sumScalars(list(data, "share"), null);
                    break;
                case 3: {
                    List<String> constants = new ArrayList<>();
                    List<String> schemesum = new ArrayList<>();
                    for (List<String> scheme : schemes)
                        constants.add(scheme.get(0));
                    for (int k = 0; k < schemes.get(0).size(); k++) {
                        List<String> column = new ArrayList<>();
                        for (List<String> scheme : schemes)
                            column.add(scheme.get(k));
                        schemesum.add(sumPoints(column));
                    }
                    out.put("masterpub", sumPoints(constants));
                    out.put("memberpri", hex(share));
                    out.put("memberpub", point(share));
                    out.put("memberx", hex(BigInteger.valueOf(memberIdx + 1)));
                    if (ed25519)
                        out.put("schemesum", schemesum);
                    break;
                }
                default:
                    throw new IllegalArgumentException("no keygen step " + step);
            }
        }

        void signing(int step, Map<String, Object> data, Map<String, Object> out) throws NoSuchAlgorithmException {
            BigInteger q = curve.order();
            switch (step) {
                case 0:
                    message = Hex.decode(strip0x(str(data, ed25519 ? "signorimsg" : "signmsghash")));
                    masterPub = str(data, "masterpub");
                    share = scalar(str(data, "memberpri"));
                    memberX = scalar(str(data, "memberx"));
                    break;
                case 1: {
                    BigInteger lagrange = BigInteger.ONE;
                    for (String idx : list(data, "signersidx")) {
                        BigInteger x = BigInteger.valueOf(Integer.parseInt(idx) + 1);
                        if (!x.equals(memberX))
                            lagrange = lagrange.multiply(x).multiply(x.subtract(memberX).modInverse(q)).mod(q);
                    }
                    weighted = lagrange.multiply(share).mod(q);
                    nonce = randomScalar();
                    int signers = list(data, "signersidx").size();
                    if (!ed25519) {
                        out.put("alpha", Collections.nCopies(signers, hex(weighted)));
                        out.put("mu", Collections.nCopies(signers, hex(nonce)));
                    }
                    break;
                }
                case 2:
                    if (ed25519) {
                        out.put("share", Collections.nCopies(list(data, "signersidx").size(), hex(weighted)));
                        out.put("scheme", hex(nonce));
                    } else {
                        sign(sumScalars(list(data, "alpha"), weighted), sumScalars(list(data, "mu"), nonce));
                    }
                    break;
                case 3:
                    if (ed25519)
                        sign(sumScalars(list(data, "share"), weighted), sumScalars(list(data, "scheme"), nonce));
                    break;
                case 4:
                    break;
                case 5:
                    out.putAll(signature);
                    break;
                default:
                    throw new IllegalArgumentException("no signing step " + step);
            }
        }

        void sign(BigInteger key, BigInteger k) throws NoSuchAlgorithmException {
            if (!point(key).equals(masterPub))
                throw new IllegalStateException("the signers' shares don't give the master key");
            BigInteger q = curve.order();
            byte[] r = curve.mulG(k);
            signature = new LinkedHashMap<>();
            signature.put("masterpub", masterPub);
            if (ed25519) {
                MessageDigest sha512 = MessageDigest.getInstance("SHA-512");
                sha512.update(r);
                sha512.update(Hex.decode(masterPub));
                BigInteger h = le(sha512.digest(message)).mod(q);
                signature.put("sig", Hex.toHexString(Arrays.concatenate(r, le(k.add(h.multiply(key)).mod(q)))));
            } else {
                BigInteger x = new BigInteger(1, Arrays.copyOfRange(r, 1, r.length));
                BigInteger sigr = x.mod(q);
                BigInteger sigs = k.modInverse(q).multiply(new BigInteger(1, message).add(sigr.multiply(key))).mod(q);
                int recovery = (3 == r[0] ? 1 : 0) + (x.compareTo(q) >= 0 ? 2 : 0);
                signature.put("sigr", hex(sigr));
                signature.put("sigs", hex(sigs));
                signature.put("sigrecovery", String.valueOf(recovery));
            }
        }
    }
}
