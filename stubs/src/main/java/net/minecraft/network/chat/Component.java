// Stands in for the game's text component.
package net.minecraft.network.chat;

public record Component(String getString, Style style) {
    public static Component literal(String text) {
        return new Component(text, Style.EMPTY);
    }

    public Component withStyle(Style style) {
        return new Component(getString, style);
    }
}
