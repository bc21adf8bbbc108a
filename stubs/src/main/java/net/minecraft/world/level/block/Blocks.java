// Stands in for the game's blocks.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block(1);
    // A jukebox with and without a record.
    public static final Block JUKEBOX = new Block(2);
}
