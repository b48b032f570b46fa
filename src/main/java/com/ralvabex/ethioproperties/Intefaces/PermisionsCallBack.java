/*
 * Callback that reports which of three outcomes a permission request reached.
 */
package com.ralvabex.ethioproperties.Intefaces;

public interface PermisionsCallBack {
    void allPermissionsAlreadyGranted();
    void allPermissionsGranted();
    void allPermissionsNotGranted();
}
