package com.elbevo.mpc.exceptions;

public class SetShareData extends MPCException{
    public SetShareData(String message) {
        super(message, 1001);
    }
    public SetShareData(Throwable cause) {
        super(cause, 1001);
    }

}
