// Stands in for the game's text style: its colour.
package net.minecraft.network.chat;

public record Style(int color) {
    public static final Style EMPTY = new Style(0xFFFFFFFF);

    public Style withColor(int color) {
        return new Style(color);
    }
}
