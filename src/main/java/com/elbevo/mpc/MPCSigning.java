/*
 * Sets up the inherited MPCCalculator in signing mode with the key for the session, and exposes
 * the signature result that the parent holds.
 */
package com.elbevo.mpc;

import com.elbevo.cryptowallet.logging.Log;
import com.elbevo.cryptowallet.logging.LogFactory;
import com.elbevo.mpc.exceptions.MPCException;
import com.elbevo.mpc.network.MPCApiClient;

public class MPCSigning extends MPCCalculator {


    private static Log log = LogFactory.getLog(MPCSigning.class);

    // create MPCSigning
    public MPCSigning ( MPCKey mpcKey, MPCApiClient apiClient) throws MPCException
    {
        super ( MPCMode.Signing, apiClient );

        this.mpcKey = mpcKey;			//복호화 키 설정
    }

    /**
     * Same as the other constructor, but hands the parent a null API client.
     */
    public MPCSigning (MPCKey mpcKey) throws MPCException
    {
        super ( MPCMode.Signing, null );

        this.mpcKey = mpcKey;			//복호화 키 설정
    }

    /**
     * Returns the inherited mpcSign field as it currently stands.
     */
    public MPCSign getMPCSign()
    {
        return mpcSign;
    }

}
