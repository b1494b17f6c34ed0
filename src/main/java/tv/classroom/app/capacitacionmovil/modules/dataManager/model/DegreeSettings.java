/*
 * Serializable degree settings holding an isSence flag and a nested login and logout status, read
 * through getters that return 0 when the status object is absent.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager.model;

import java.io.Serializable;

public class DegreeSettings implements Serializable {

    private boolean isSence;
    private SenceStatus senceStatus;

    public boolean isSence() {
        return isSence;
    }

    /**
     * 0 is returned both for a missing status and for a stored 0.
     */
    public int getSenceLogin() {
        if(senceStatus == null) return 0;

        return senceStatus.login;
    }


    public int getSenceLogout() {
        if(senceStatus == null) return 0;

        return senceStatus.logout;
    }


    private class SenceStatus implements Serializable {
        protected int login;
        protected int logout;
    }
}
