package com.elbevo.mpc;

import com.elbevo.cryptowallet.logging.Log;
import com.elbevo.cryptowallet.logging.LogFactory;
import com.elbevo.cryptowallet.utils.PcwfUtils;
import com.elbevo.cryptowallet.utils.StringUtils;
import com.elbevo.mpc.exceptions.GetShareDataException;
import com.elbevo.mpc.exceptions.JsonProcessingException;
import com.elbevo.mpc.exceptions.KeyGenInitException;
import com.elbevo.mpc.exceptions.MPCException;
import com.elbevo.mpc.exceptions.SigningInitException;
import com.elbevo.mpc.utils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 오프라인처리를 위한 클래스
 *
 */
public class MPCServer
{
    private static Log log = LogFactory.getLog(MPCServer.class);		// 로그 관리 객체
    /**
     * Only ever "keygen" or "signing"; ShareData accepts only inputs whose name equals this value.
     */
    private String name = null;			// 처리 모드 이름 ( keygen or signing )
    /**
     * Null until the first KeyGenInit or SigningInit call sets it. Later calls with another
     * algorithm throw, and GetShareData dereferences it, so an init call must come first on this
     * instance.
     */
    private EnumDefined.Algorithm algorithm = null;		// 알고리즘

    /**
     *  MPCServer 생성자
     *
     * @param mode      MPC 처리 메소드 ( keygen or signing )
     * @throws MPCException
     */
    public  MPCServer(MPCMode mode) throws MPCException
    {
        // mode must not be null; any mode other than KeyGen or Signing is rejected.
        if ( mode.equals ( MPCMode.KeyGen ) )
            name = "keygen";
        else if ( mode.equals ( MPCMode.Signing ) )
            name = "signing";
        else
            throw new MPCException ( "mode can only be Mode.KeyGen or Mode.Signing" );
    }

    /**
     *  KeyGen 모드의 Json 리스트 생성(솔루션 제공방식 )
     *
     * @param threshold     서명 가능 최소 그룹 멤버 수 m
     * @param mpcgroupSize  복구 그룹(멤버) 수 n
     * @param algorithm     사용할 서명 알고리즘 (secp256k1, ed25519)
     * @return JSON 리스트    복구 그룹 멤버 리스트(JSON 포멧, n 개)
     * @throws MPCException
     * @throws IOException
     */
    public String[] KeyGenInit ( int threshold, int mpcgroupSize, EnumDefined.Algorithm algorithm ) throws MPCException, IOException
    {
        // Requires 1 <= m <= n. For example, m=2, n=3 passes and m=4, n=3 throws.
        if ( 1 > threshold || 1 > mpcgroupSize || threshold > mpcgroupSize )
        {
            throw new KeyGenInitException(String.format("m and n must be greater then 0 and m cannot be greater then n : m(%d), n(%d)",threshold,mpcgroupSize));
        }

        log.trace ( String.format ( "[KeyGenInit] IN threshold:%d  mpcgroupsize:%d algorithm:%s", threshold, mpcgroupSize, algorithm ) );

        //컬렉션 메모리생성
        ArrayList<String> al = new ArrayList<String>();

        //멤버 json 생성
        for ( int i=0; i < mpcgroupSize; i++ )
        {
            // Member i gets index i, so the result has n entries in member order; the first call
            // also fixes this.algorithm.
            String json = KeyGenInit ( i, threshold, mpcgroupSize, algorithm );
            al.add ( json );
        }

        //json 배열반환
        return al.toArray(new String[al.size()]);
    }

    /**
     *  KeyGen 모드의 Json 생성
     *
     * @param memberIdx     복구 멤버의 인덱스
     * @param threshold     서명 가능 최소 그룹 멤버 수 m
     * @param mpcgroupSize  복구 그룹(멤버) 수 n
     * @param algorithm     사용할 서명 알고리즘 (secp256k1, ed25519)
     * @return json         멤버 json 반환
     * @throws MPCException
     * @throws IOException
     */
    public String KeyGenInit ( int memberIdx, int threshold, int mpcgroupSize, EnumDefined.Algorithm algorithm ) throws MPCException, IOException
    {
        if ( 1 > threshold || 1 > mpcgroupSize || threshold > mpcgroupSize )
        {
            throw new KeyGenInitException(String.format("m and n must be greater then 0 and m cannot be greater then n : m(%d), n(%d)",threshold,mpcgroupSize));
        }

        if ( null == algorithm )
            throw new KeyGenInitException("algorithm is null");

        // All members of one session must share the algorithm set by the first call; a mismatch
        // throws before anything is built.
        if ( null != this.algorithm && false == this.algorithm.equals ( algorithm ) )
            throw new KeyGenInitException( String.format ("The algorithm of the Session members should be the same.  %s != %s", this.algorithm, algorithm ) );

        if ( null == this.algorithm )
            this.algorithm = algorithm;

        log.trace ( String.format ( "[KeyGenInit] IN threshold:%d  mpcgroupSize:%d", threshold, mpcgroupSize ) );

        //멤버 json 생성
        MPCBuilder builder = new MPCBuilder ( "keygen" );
        // Step 0 marks the opening message; GetShareData later reads step from each member's JSON
        // to pick the fields it forwards.
        builder.addParam( "step", String.valueOf ( 0 ) );
        builder.addParam("algorithm", String.valueOf(algorithm));

        // Numbers are stored as decimal strings; GetShareData parses mpcgroupsize and threshold
        // back with radix 10.
        builder.addData ( "mpcgroupsize", String.valueOf ( mpcgroupSize ) );
        builder.addData ( "threshold", String.valueOf ( threshold ) );
        builder.addData ( "memberidx", String.valueOf ( memberIdx ) );

        String memberJson = null;
        try
        {
            memberJson = builder.build();
        } catch (JsonProcessingException e) {
            // Builder failures are rethrown wrapped in a new JsonProcessingException.
            throw new JsonProcessingException ( e );
        }
        log.trace( String.format ( "[KeyGenInit] OUT memberIdx:%d  memberJson:[ %s ]", memberIdx, memberJson ) );

        //json 반환
        return memberJson;
    }

    /**
     *  Signing initialize 함수 만 Json 리스트 생성(솔루션 제공방식 )
     *
     *
     * @param threshold      m 인원 수      m
     * @param mpcgroupSize   n 인원 수 n
     * @param message        서명 대상 메시지
     * @param algorithm     사용할 서명 알고리즘 (secp256k1, ed25519)
     * @return JSON 리스트   m 인원 리스트(JSON 포멧, m 개)
     * @throws MPCException
     * @throws IOException
     */
    public  String[] SigningInit ( int threshold, int mpcgroupSize, String message , EnumDefined.Algorithm algorithm) throws MPCException, IOException
    {
        // Signing needs at least two parties: m=1 or n=1 is rejected here, though the per-signer
        // overload accepts them.
        if ( 2 > threshold || 2 > mpcgroupSize || threshold > mpcgroupSize )
        {
            throw new SigningInitException(String.format("m and n must be greater then 0 and m cannot be greater then n : m(%d), n(%d)",threshold,mpcgroupSize));
        }

        log.trace ( String.format ( "[SigningInit] IN threshold:%d  mpcgroupSize:%d  message:[%s]", threshold, mpcgroupSize,message) );

        //컬렉션 메모리생성
        ArrayList<String> al = new ArrayList<String>();

        //멤버 json 생성
        for ( int i=0; i < threshold; i++ )
        {
            // Only m signer messages are made, with signer indices 0..m-1, so the array has m
            // entries, not n.
            String json = SigningInit ( i, threshold, mpcgroupSize, message, algorithm);
            al.add ( json );
        }

        //json 배열반환
        return al.toArray(new String[al.size()]);
    }

    /**
     *  Signing을 위한 멤버 Json 배열생성
     *
     * @param signerIdx         사인 멤버 인덱스
     * @param threshold         m 인원 수 m
     * @param mpcgroupSize      n 인원 수 n
     * @param message           서명 대상 메시지  - Ed25519 의 경우 평문, 이외는 해쉬값
     * @param algorithm     사용할 서명 알고리즘 (secp256k1, ed25519)
     * @return JSON             JSON 포멧
     * @throws MPCException
     */
    public String SigningInit ( int signerIdx, int threshold, int mpcgroupSize, String message , EnumDefined.Algorithm algorithm) throws MPCException
    {
        // The lower bound is 1 here, unlike the array form, so a single signer message can still
        // be built.
        if ( 1 > threshold || 1 > mpcgroupSize || threshold > mpcgroupSize )
        {
            throw new SigningInitException(String.format("m and n must be greater then 0 and m cannot be greater then n : m(%d), n(%d)",threshold,mpcgroupSize));
        }

        log.trace( String.format ( "[SigningInit] IN threshold:%d  mpcgroupSize:%d  messageHash:[%s]", threshold, mpcgroupSize, message) );

        if ( null == algorithm )
            throw new SigningInitException("algorithm is null");

        if ( null != this.algorithm && false == this.algorithm.equals ( algorithm ) )
            throw new SigningInitException(String.format("The algorithm of the Session members should be the same.  %s != %s", this.algorithm, algorithm ) );

        if ( null == this.algorithm )
            this.algorithm = algorithm;

        //멤버 json 생성
        MPCBuilder builder = new MPCBuilder();
        // ShareData accepts this JSON only on a server constructed in Signing mode, since name
        // must match.
        builder.addParam ( "name", "signing" );
        builder.addParam( "step", "0" );
        builder.addParam("algorithm", String.valueOf(algorithm));

        builder.addData("mpcgroupsize", String.valueOf(mpcgroupSize));

        // Per the parameter doc, ed25519 takes the plain message under signorimsg; other
        // algorithms take the hash under signmsghash.
        if ( algorithm.equals(EnumDefined.Algorithm.ed25519))
            builder.addData("signorimsg", message);
        else
            builder.addData("signmsghash", message);

        builder.addData( "threshold", String.valueOf(threshold));
        builder.addData( "signeridx", String.valueOf(signerIdx));

        String memberJson = builder.build();
        log.trace( String.format ( "[SigningInit] OUT signerIdx:%d  memberJson:[ %s ]", signerIdx, memberJson ) );
        //json 반환
        return memberJson;
    }

    /**
     *  배열로 들어온값을 loop 번호 별로처리
     *
     * @param arrJson   JSON 포맷 배열
     * @return arrVSign 반환 데아터 배열
     * @throws MPCException
     * @throws IOException
     */
    public String[] ShareData( String[] arrJson ) throws MPCException, IOException
    {
        // Null or empty input is rejected before the mode check.
        if( null == arrJson || 0 == arrJson.length )
        {
            throw new GetShareDataException( String.format( "json is empty or null" ) );
        }

        if( StringUtils.isEmpty( name ) || ( false == name.equals ( "keygen") && false == name.equals ( "signing") ) )
        {
            throw new GetShareDataException( String.format( "name is null or not keygen or not signing " ) );
        }

        // Keyed by array position, not by any index inside the JSON; GetShareData looks up member
        // data by that position, so arrJson[i] must belong to member i.
        Map<Integer, Object> map = new HashMap<Integer, Object>();

        //JSON 전체 검증 및 파라미터 검증
        log.trace( String.format("[ShareData] IN arrJson size:%d", arrJson.length ) );
        for ( int i=0; i < arrJson.length; i++ )
        {
            if ( StringUtils.isEmpty(arrJson[i]) )
                throw new GetShareDataException(String.format("Idx[%d] json is empty or null",i));

            //user 처리
            try
            {
                log.trace( String.format("[ShareData] IN Idx:%d  userJson:[ %s ]", i, arrJson[i]) );
                Map<String, Object> userMap = CommonUtils.JsonToMap( arrJson[i] );
                String jsonInName = (String)userMap.get("name");
                // Every entry must carry this server's mode as name; a keygen message sent to a
                // signing server throws.
                if ( StringUtils.isEmpty ( jsonInName ) || false == jsonInName.equals( name ) )
                    throw new GetShareDataException(String.format("userData name is not equals %s   [%s]", name, jsonInName ) );
                map.put(i, CommonUtils.JsonToMap( arrJson[i] ));
            }
            catch (IOException e)
            {
                throw new GetShareDataException(String.format("Idx[%d] json error: %s",i,arrJson[i]));
            }
        }

        //전처리 수행 및 반환값 설정
        ArrayList<String> al = new ArrayList<String>();
        // Output is built only after every input has passed validation, so one bad entry yields no
        // output; result i is the message for input i.
        for ( int i=0; i < arrJson.length; i++ )
        {
            al.add ( GetShareData( map , i ) );
        }

        return al.toArray(new String[al.size()]);
    }

    /**
     *  멤버별로 다음 단계에 전달할 데이터를 전처리
     *
     * @param map         입력받은 JSON 값을 memberidx에 따라 저장한 Map 객체
     * @param memberIdx   MPC 알고리즘에 필요한 데이터를 전처리할 멤버 memberidx
     * @return json       전처리후 반환할 JSON 값
     * @throws MPCException
     * @throws IOException
     */
    private String GetShareData ( Map<Integer,Object> map, int memberIdx ) throws MPCException, IOException
    {
        // Holds this member's own entry. step, mpcgroupsize and threshold come from it and must be
        // decimal strings, otherwise parseInt throws.
        Map<String, Object> mapUser = (Map<String, Object>) map.get( memberIdx );

        //전체 반환값 설정
        String algorithm = String.valueOf( this.algorithm );

        //step 설정
        int step = Integer.parseInt( (String) mapUser.get( "step" ), 10);

        //groupSize, threshold 설정
        int mpcgroupSize = Integer.parseInt(((String)PcwfUtils.MapValue("data.mpcgroupsize", mapUser)),10);
        int threshold = Integer.parseInt(((String)PcwfUtils.MapValue("data.threshold", mapUser)),10);

        //name 설정
        String name = (String) PcwfUtils.MapValue( "name", mapUser);

        // The step is echoed unchanged, and algorithm comes from this instance, not from the input
        // JSON.
        MPCBuilder builder = new MPCBuilder ( );
        builder.addParam ( "name", name );
        builder.addParam ( "step", String.valueOf ( step) );
        builder.addParam ( "algorithm", algorithm );

        //groupSize, threshold 설정
        builder.addData("mpcgroupsize", String.valueOf(mpcgroupSize));
        builder.addData("threshold", String.valueOf(threshold));

        // Throws if no init call has set this.algorithm on this instance.
        boolean isEd25519 = this.algorithm.equals ( EnumDefined.Algorithm.ed25519 );

        //keygen 값 처리
        if ( name.equals("keygen") )
        {
            builder.addData( "memberidx", String.valueOf(memberIdx) );

            // Keygen steps 1 to 4 add step-specific fields; any other step sends only the header,
            // the sizes and memberidx.
            switch (step)
            {
                //n, commit 값을 처리
                case 1:
                    // ed25519 forwards only commit; other algorithms also forward n.
                    String arrData[];
                    if ( isEd25519 )
                        arrData = new String[] { "commit" };
                    else
                        arrData = new String[] { "n" , "commit" };

                    builder.addParmsFromMap(arrData, map);
                    break;

                //scheme, share 값을 처리
                case 2:{
                    // scheme gathers each member's full list; share takes from each member j the
                    // entry at this member's index. For example, with n=3 and memberIdx=1, share =
                    // [m0.share[1], m1.share[1], m2.share[1]]. Entries 0..n-1 must be present in
                    // map.
                    List<List<String>> scheme = new ArrayList<List<String>>();
                    List<String> share = new ArrayList<String>();
                    for ( int i=0; i < mpcgroupSize; i++ )
                    {
                        Map<String, Object>  memberMap = (Map<String, Object>) map.get( i );
                        scheme.add( (List<String>) PcwfUtils.MapValue("data.scheme", memberMap) );

                        List<String> list = (List<String>) PcwfUtils.MapValue("data.share", memberMap);
                        share.add( list.get(memberIdx) );
                    }

                    builder.addData ( "scheme", scheme );
                    builder.addData ( "share", share );
                }
                break;

                //rho, sigma, challenge, respons 처리
                case 3:
                    if ( isEd25519 )
                        arrData =  new String[] { "challenge", "response" };
                    else
                        arrData =  new String[] { "rho", "sigma", "challenge", "response" };

                    builder.addParmsFromMap(arrData, map);
                    break;

                //끝을 설정하고 status값 할당
                case 4:
                    // The final keygen step only reports success.
                    builder.addData("status", "Success" );
                    break;
            }
        }
        else //signing 값을 처리
        {
            // signeridx goes through String.valueOf, but memberidx is cast, so memberidx must
            // already be a string in the JSON.
            String signerIdx = String.valueOf(PcwfUtils.MapValue("data.signeridx", mapUser));

            // memberidx을 처리
            builder.addData("memberidx", (String) PcwfUtils.MapValue("data.memberidx", mapUser));
            builder.addData("signeridx", signerIdx);

            List<Object> list = builder.findObject("memberidx", map);
            builder.addData("signersidx", list);

            String[] arrData;
            // Signing steps 1 to 6; other steps send only the header and index fields.
            switch (step)
            {
                case 1:
                    if ( isEd25519 )
                        arrData = new String[] {  "commit" };
                    else
                        arrData = new String[] {  "n", "enck" };

                    for ( String data: arrData )
                    {
                        list = builder.findObject(data, map);
                        builder.addData(data, list);
                    }
                    break;

                //alpha, mu 처리
                case 2:
                    if ( isEd25519 )
                    {
                        arrData = new String[] {  "commit" };
                        builder.addParmsFromMap( arrData, map );
                    }
                    else
                    {
                        arrData = new String[] { "alpha", "mu" };
                        for ( String data: arrData )
                        {
                            //mu, alpha 처리
                            List<String> values = new ArrayList<String>();
                            // Positions without an entry are skipped, since only m signers may
                            // have sent input. This member's slot holds an empty string, so with
                            // three entries and memberIdx 0, alpha = ["", m1.alpha[0],
                            // m2.alpha[0]].
                            for ( int i = 0; i < mpcgroupSize; i++)
                            {
                                Map<String, Object>  memberMap = (Map<String, Object>) map.get( i );
                                if ( null == memberMap )
                                    continue;

                                if ( memberIdx == i )
                                    values.add( "" );
                                else
                                {
                                    List<String> tmp = (List<String>) PcwfUtils.MapValue("data." + data, memberMap);
                                    values.add(tmp.get(memberIdx));
                                }
                            }

                            builder.addData ( data, values );
                        }
                    }

                    break;

                //scheme, share 처리
                case 3:
                    if ( isEd25519 )
                    {
                        builder.addDataFromMap( "scheme", map );
                        arrData = new String [] { "share" };

                        List<String> share = new ArrayList<String>();
                        // Unlike alpha and mu, this member's own share is kept; each present
                        // member contributes its share at this member's index.
                        for ( int i = 0; i < mpcgroupSize; i++)
                        {
                            Map<String, Object>  memberMap = (Map<String, Object>) map.get( i );
                            if ( null == memberMap )
                                continue;

                            List<String> tmp = (List<String>) PcwfUtils.MapValue("data.share", memberMap);
                            share.add(tmp.get(memberIdx));
                        }
                        builder.addData("share", share);
                    }
                    else
                    {
                        arrData = new String [] { "delta", "commit", "challenge", "response" };
                        builder.addParmsFromMap( arrData, map );
                    }
                    break;

                //s, commit 처리
                case 4:
                    if ( isEd25519 )
                    {
                        arrData = new String[] { "challenge", "response" };
                    }
                    else
                    {
                        arrData = new String[] { "s", "commit", "challenge", "response", "zchallenge", "zt", "zu" };
                    }
                    builder.addParmsFromMap( arrData, map);
                    break;

                case 5:
                    if (isEd25519)
                        arrData = new String[] {"s"};
                    else
                        arrData = new String[] {"commit"};
                    builder.addParmsFromMap( arrData, map );
                    break;

                //끝을 설정
                case 6:
                    // The final signing step only reports success.
                    builder.addData("status", "Success" );
                    break;
            }
        }

        return builder.build();
    }

}
