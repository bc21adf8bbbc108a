// Stands in for the game's screen that asks before opening a link.
package net.minecraft.client.gui.screens;

import java.net.URI;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class ConfirmLinkScreen extends Screen {
    private ConfirmLinkScreen(URI link) {
        super(Component.literal("Open link? " + link));
    }

    public static void confirmLinkNow(Screen lastScreen, URI link) {
        Minecraft.getInstance().gui.setScreen(new ConfirmLinkScreen(link));
    }
}
