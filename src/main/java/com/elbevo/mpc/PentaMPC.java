package com.elbevo.mpc;

import com.elbevo.cryptowallet.logging.Log;
import com.elbevo.cryptowallet.logging.LogFactory;
import com.elbevo.mpc.exceptions.MPCException;
import com.elbevo.mpc.network.MPCApiClient;
import com.elbevo.mpc.request.FinalParam;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PentaMPC
{
    private static Log log = LogFactory.getLog(PentaMPC.class); // 로그 관리 객체
    /**
     * Keyed by session id; adding an id again replaces the previous entry without stopping it.
     */
    private Map<String, PentaMPCProc> threadMap = new HashMap<String, PentaMPCProc>();

    private MPCApiClient mpcApiClient;
    private MPCCallBack mpcCallBack = null;
    private MPCKey mpcKey = null;

    public PentaMPC ( MPCApiClient mpcApiClient )
    {
        this.mpcApiClient = mpcApiClient;
    }

    public PentaMPC ( MPCApiClient mpcApiClient, MPCKey mpcKey )
    {
        this.mpcApiClient = mpcApiClient;
        this.mpcKey = mpcKey;
    }

    /**
     * MPCCallBack 을 전체 thread에 전달한다
     * CreateGroupCallBack 및 SigningCallBack 기능 재정의
     *
     * @param mpcCallBack
     */
    public void setCallBack(MPCCallBack mpcCallBack)
    {
        // Only procs added after this call get the callback, because addMPCProc copies the current
        // value into each new proc.
        this.mpcCallBack = mpcCallBack;
    }

    /**
     * thread 생성
     *
     * @param accessToken   클라이언트 액세스 토큰
     * @param sessionId     MPC Session Id
     * @param isLoop        루프 모드
     * @return PentaMPCProc 생성된 쓰레드
     * @throws IOException  Cryptwallet 에러
     * @throws MPCException MPC 에러
     */
    public PentaMPCProc addMPCProc ( String accessToken, String sessionId, boolean isLoop) throws IOException, MPCException
    {
        PentaMPCProc mpcProc = new PentaMPCProc ( accessToken, sessionId, mpcApiClient, isLoop, mpcKey );
        mpcProc.setCallBack ( this.mpcCallBack );
        threadMap.put( sessionId, mpcProc );
        // Only loop mode starts the thread; otherwise the proc is returned unstarted.
        if ( isLoop )
            mpcProc.start();

        return mpcProc;
    }

    /**
     * PentaMPCProc Get
     * @param sessionId 세션 아이디
     * @return          생성된 쓰레드 반환
     */
    public PentaMPCProc getMPCProc ( String sessionId )
    {
        return threadMap.get( sessionId );
    }

    /**
     * MPC Session array Get
     * @return 생성된 쓰레드의 세션 아이디 배열
     */
    public String [] getMPCProcSessionIds ( )
    {
        // Returns a new array of the current keys; later adds or cancels do not change it.
        return threadMap.keySet().toArray ( new String[threadMap.size()] );
    }

    /**
     * MPC Session cancel
     * @param sessionId 세션아이디
     */
    public void cancel ( String sessionId )
    {
        PentaMPCProc mpcProc = threadMap.get( sessionId );
        if ( null != mpcProc )
        {
            // Unknown ids are ignored; a found proc is stopped before it is removed.
            mpcProc.stopThread();
            threadMap.remove( sessionId );
        }
    }

    /**
     * MPC CallBack
     *
     *
     */
    public interface MPCCallBack
    {
        void CreateGroupCallBack ( String sessionId, MPCMode mode, FinalParam.FinalStatus status, MPCKey mpcKey );
        void SigningCallBack ( String sessionId, MPCMode mode, FinalParam.FinalStatus status, MPCSign mpcSign );
    }

}
