// Stands in for NeoForge's standalone block model; baking reads assets/<ns>/models/<path>.json.
package net.neoforged.neoforge.client.model.standalone;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.resources.Identifier;

public record SimpleUnbakedStandaloneModel<T>(Identifier model, BlockModelRotation rotation) {
    public static SimpleUnbakedStandaloneModel<BlockStateModel> blockStateModel(Identifier model, BlockModelRotation rotation) {
        return new SimpleUnbakedStandaloneModel<>(model, rotation);
    }

    /**
     * Unlike NeoForge, which bakes the geometry through the game's model baker, this only checks
     * that the JSON exists on the classpath and never parses it.
     */
    public BlockStateModel bake() throws IOException {
        String path = "assets/" + model.namespace() + "/models/" + model.path() + ".json";
        try (InputStream input = SimpleUnbakedStandaloneModel.class.getClassLoader().getResourceAsStream(path)) {
            if (input == null) {
                throw new FileNotFoundException(path);
            }
        }
        BlockStateModelPart part = new BlockStateModelPart(model, rotation.rotationY());
        return (level, pos, state, random, parts) -> parts.add(part);
    }
}
