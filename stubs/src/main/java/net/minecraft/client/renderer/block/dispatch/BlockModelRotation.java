// Stands in for the game's block model rotation, about Y.
package net.minecraft.client.renderer.block.dispatch;

public record BlockModelRotation(int rotationY) {
    public static final BlockModelRotation IDENTITY = new BlockModelRotation(0);

    public static BlockModelRotation get(int rotationY) {
        return new BlockModelRotation(rotationY);
    }
}
