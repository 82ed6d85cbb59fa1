package com.calteto.sportradiolive;

import java.security.Permission;

/**
 * Runs an action that ends the app with System.exit, keeping the test JVM alive; returns the exit
 * status, or -1 when the action did not exit.
 */
@SuppressWarnings("removal")
public final class ExitTrap extends SecurityManager {

    static final class Exited extends RuntimeException {
        final int status;

        Exited(int status) {
            this.status = status;
        }
    }

    @Override
    public void checkExit(int status) {
        throw new Exited(status);
    }

    @Override
    public void checkPermission(Permission perm) {
    }

    public static int run(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new ExitTrap());
        try {
            action.run();
            return -1;
        } catch (Exited e) {
            return e.status;
        } finally {
            System.setSecurityManager(before);
        }
    }
}
