/*
 * Declares the custom permission name string used for cloud-to-device messages.
 */
package com.dravivio.horizonqms.qmsmobile;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dravivio.horizonqms.qmsmobile.permission.C2D_MESSAGE";
    }
}
