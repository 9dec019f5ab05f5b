/*
 * Each request ends in at most one call, to either granted or deny.
 */
package com.evtanix.znkflib.support.lifecycle.permission;

/**
 * Answer to PermissionManager.requestPrivacyPermission.
 */
public interface IPermissionResult {

    void granted();

    /**
     * @param forever true when the user chose not to be asked again, so only the app settings can
     *                grant the permission now
     */
    void deny(boolean forever);
}
