// Stands in for the game's namespaced identifier.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    /**
     * Unlike the game, invalid characters are not rejected.
     */
    public static Identifier parse(String value) {
        int colon = value.indexOf(':');
        return colon < 0 ? new Identifier("minecraft", value) : new Identifier(value.substring(0, colon), value.substring(colon + 1));
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
