package com.soltevik.app.adsid;

/**
 * Les constantes de configuration pour l'identification publicitaire
 */
@SuppressWarnings("WeakerAccess")
public class IdServiceConstants {
  /**
   * Assigned in the static block, so NONE is not a compile-time constant and each read goes
   * through class initialization.
   */
  public static final int NONE;

  static {
    NONE = 0;
    IdServiceConstants.class.getClassLoader();
  }

  private IdServiceConstants() {

  }
}
