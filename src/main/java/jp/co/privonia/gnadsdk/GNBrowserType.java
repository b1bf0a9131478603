/*
 * Maps the server's browser_type id to how a tapped ad URL is opened; fromId falls back to
 * EXTERNAL for any unknown id.
 */
package jp.co.privonia.gnadsdk;

public enum GNBrowserType {
    EXTERNAL(2),
    INTERNAL(1);

    private int id;

    GNBrowserType(int id) {
        this.id = id;
    }

    protected static GNBrowserType fromId(int id) {
        for (GNBrowserType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return EXTERNAL;
    }
}
