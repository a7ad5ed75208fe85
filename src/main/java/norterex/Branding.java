/*
 * Gives the product name shown to users as a fixed string.
 */
package norterex;

public final class Branding {
    private Branding() {
    }

    public static String productName() {
        return "NorteRex";
    }
}
