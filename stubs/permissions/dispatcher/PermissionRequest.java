/*
 * A small stand-in written for this project. It replaces the PermissionRequest interface of
 * PermissionsDispatcher 2.x (permissions.dispatcher), which no package registry serves.
 */
package permissions.dispatcher;

/**
 * Handed to a rationale UI: proceed() asks for the permissions, cancel() gives up.
 */
public interface PermissionRequest {

    void proceed();

    void cancel();
}
