// Stands in for the client's level: the blocks that the server sent, loaded near the player, and the sections to re-mesh.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class ClientLevel implements BlockAndTintGetter {
    private static final int VIEW_DISTANCE_CHUNKS = 8;

    private final ResourceKey dimension;
    private final Map<Long, BlockState> blocks;
    private final Set<Long> dirtySections = new LinkedHashSet<>();

    public ClientLevel(ResourceKey dimension, Map<Long, BlockState> blocks) {
        this.dimension = dimension;
        this.blocks = blocks;
    }

    public ResourceKey dimension() {
        return dimension;
    }

    /**
     * A chunk counts as loaded when it lies within 8 chunks of the player's chunk on both X and Z,
     * a square, where the game's level asks its chunk cache instead.
     */
    public boolean hasChunkAt(BlockPos pos) {
        BlockPos player = BlockPos.containing(Minecraft.getInstance().player.position());
        return Math.abs((pos.getX() >> 4) - (player.getX() >> 4)) <= VIEW_DISTANCE_CHUNKS
                && Math.abs((pos.getZ() >> 4) - (player.getZ() >> 4)) <= VIEW_DISTANCE_CHUNKS;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos.asLong(), Blocks.AIR.defaultBlockState());
    }

    public void setSectionDirtyWithNeighbors(int sectionX, int sectionY, int sectionZ) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    dirtySections.add(BlockPos.asLong(sectionX + dx, sectionY + dy, sectionZ + dz));
                }
            }
        }
    }

    /**
     * Re-meshes the dirty sections: the model parts of each block in them, by packed position.
     */
    public Map<Long, List<BlockStateModelPart>> remesh() {
        Map<Long, List<BlockStateModelPart>> meshed = new TreeMap<>();
        blocks.forEach((packed, state) -> {
            BlockPos pos = BlockPos.of(packed);
            BlockStateModel model = Minecraft.getInstance().blockModels.get(state);
            if (model != null && dirtySections.contains(BlockPos.asLong(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4))) {
                List<BlockStateModelPart> parts = new ArrayList<>();
                model.collectParts(this, pos, state, null, parts);
                meshed.put(packed, parts);
            }
        });
        dirtySections.clear();
        return meshed;
    }
}
