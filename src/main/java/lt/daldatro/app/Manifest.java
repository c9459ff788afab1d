/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package lt.daldatro.app;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "lt.daldatro.app.permission.C2D_MESSAGE";
  }
}
