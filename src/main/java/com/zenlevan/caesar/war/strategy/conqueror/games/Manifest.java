/*
 * Publishes a single permission name as a constant string.
 */
package com.zenlevan.caesar.war.strategy.conqueror.games;

public final class Manifest {
  public static final class permission {
    /**
     * Compile-time constant, so callers copy this literal into their own code.
     */
    public static final java.lang.String C2D_MESSAGE = "com.zenlevan.caesar.war.strategy.conqueror.games.permission.C2D_MESSAGE";
  }
}
