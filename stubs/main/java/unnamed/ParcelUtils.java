// Stand-in (stubs/) for the ad and measurement SDK, which is not rebuilt here: called members only.
package unnamed;

public final class ParcelUtils {
    public static Object wrap(Object value) {
        return value;
    }
}
