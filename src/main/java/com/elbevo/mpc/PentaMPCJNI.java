/*
 * Declares native MPC routines from the Penta_MPC library; InitMPC returns an int handle that the
 * status, share-data and UnInitMPC calls take to address the same native session.
 */
package com.elbevo.mpc;

import com.elbevo.mpc.exceptions.GetStatusException;
import com.elbevo.mpc.exceptions.InitMPCException;
import com.elbevo.mpc.exceptions.MPCException;
import com.elbevo.mpc.exceptions.SetShareDataException;
import com.elbevo.mpc.exceptions.UnInitMPCException;

public class PentaMPCJNI
{
    /**
     * Runs once when the class is initialized; if the library cannot be found, it fails here with
     * UnsatisfiedLinkError.
     */
    static
    {
        System.loadLibrary("Penta_MPC");
    }

    public native int InitMPC(String init) throws InitMPCException;
    public native String GetSatus(int handle) throws GetStatusException;
    public native String GetShareData(int handle ) throws MPCException;
    public native int SetShareData ( int handle, String data) throws SetShareDataException;
    public native int UnInitMPC ( int handle ) throws UnInitMPCException;

    public native String SelfTest(int handle);
}
