/*
 * Key-generation form of the MPC calculator: it fixes the mode to KeyGen and exposes the key,
 * which stays null until the last keygen step has been processed.
 */
package com.elbevo.mpc;

import com.elbevo.cryptowallet.logging.Log;
import com.elbevo.cryptowallet.logging.LogFactory;
import com.elbevo.mpc.exceptions.MPCException;
import com.elbevo.mpc.network.MPCApiClient;

public class CreateGroup extends MPCCalculator{

    private static Log log = LogFactory.getLog(CreateGroup.class);

    public CreateGroup(MPCApiClient apiService) throws MPCException {
        super(MPCMode.KeyGen, apiService);
    }

    /**
     * With no client, update dereferences null, so this form suits callers that drive ShareData
     * themselves.
     */
    public CreateGroup() throws MPCException {
        super(MPCMode.KeyGen, null);
    }

    public MPCKey getMPCKey() {
        return mpcKey;
    }
}
