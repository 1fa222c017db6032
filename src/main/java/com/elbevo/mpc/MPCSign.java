/*
 * Holds a signing result as strings in one of two shapes: separate r, s and recovery parts, or a
 * single combined signature, each stored with the master public key.
 */
package com.elbevo.mpc;

public class MPCSign {

    private String sig;
    private String sigr;
    private String sigs;
    private String sigrecovery;
    private String masterPub;

    /**
     * Fills the three-part shape; sig stays null unless setSig is called later.
     */
    public MPCSign(String sigr, String sigs, String sigrecovery,
                   String masterPub) {
        this.sigr = sigr;
        this.sigs = sigs;
        this.sigrecovery = sigrecovery;
        this.masterPub = masterPub;
    }

    /**
     * Fills the single-signature shape, leaving sigr, sigs and sigrecovery null.
     */
    public MPCSign(String sig, String masterPub) {
        this.sig = sig;
        this.masterPub = masterPub;
    }

    public String getSigr() {
        return sigr;
    }
    private void setSigr(String sigr) {
        this.sigr = sigr;
    }
    public String getSigs() {
        return sigs;
    }
    private void setSigs(String sigs) {
        this.sigs = sigs;
    }
    public String getSigrecovery() {
        return sigrecovery;
    }
    private void setSigrecovery(String sigrecovery) {
        this.sigrecovery = sigrecovery;
    }
    public String getMasterPub() {
        return masterPub;
    }
    private void setMasterPub(String masterPub) {
        this.masterPub = masterPub;
    }
    public String getSig() {
        return sig;
    }
    /**
     * The only public setter; every other field can only be set through a constructor.
     */
    public void setSig(String sig) {
        this.sig = sig;
    }

}
