/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.jallerel.dlmf;

/**
 * Wrapper class for AndroidManifest.xml
 */
public final class Manifest {
    public final static class  permission {
        public final static String C2D_MESSAGE = "com.jallerel.dlmf.permission.C2D_MESSAGE";
    }
}
