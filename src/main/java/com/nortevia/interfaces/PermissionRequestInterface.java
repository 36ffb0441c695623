package com.nortevia.interfaces;

/**
 * Told once every requested runtime permission is held.
 */
public interface PermissionRequestInterface {
    void requestGranted();
}
