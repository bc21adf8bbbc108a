/*
 * Draws a jukebox that holds a radio as one of four rotated radio models. registerStandaloneModels
 * asks for block/radio to be baked once per RadioFacing with a matching Y rotation.
 * wrapBakedModels then replaces every baked jukebox state model with a wrapper. For each position,
 * the wrapper asks RadioManager for a facing and uses the matching rotated model, or falls back to
 * the original jukebox model. Both steps look models up through the same key map filled in the
 * static block.
 */
package com.fg.extraradio.client;

import com.fg.extraradio.shared.RadioFacing;
import com.mojang.logging.LogUtils;
import com.mojang.math.Quadrant;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.DelegateBlockStateModel;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.slf4j.Logger;

final class RadioModels {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * One key per facing, named after the enum constant, for example NORTH gives
     * extraradio:block/radio_NORTH.
     */
    private static final Map<RadioFacing, StandaloneModelKey<BlockStateModel>> facingModelKeys = new EnumMap<>(RadioFacing.class);

    static {
        for (RadioFacing facing : RadioFacing.values()) {
            facingModelKeys.put(
                    facing,
                    new StandaloneModelKey<>(() -> "extraradio:block/radio_" + facing.name())
            );
        }
    }

    private RadioModels() {
    }

    static void registerStandaloneModels(ModelEvent.RegisterStandalone event) {
        Identifier modelId = Identifier.fromNamespaceAndPath(ExtraRadio.MOD_ID, "block/radio");
        for (RadioFacing facing : RadioFacing.values()) {
            // NORTH is unrotated, and each following facing adds another quarter turn around Y:
            // EAST 90, SOUTH 180, WEST 270. As a switch expression over the enum, it must cover
            // every constant to compile.
            var rotation = switch (facing) {
                case NORTH -> BlockModelRotation.IDENTITY;
                case EAST -> BlockModelRotation.get(Quadrant.R90.rotationY);
                case SOUTH -> BlockModelRotation.get(Quadrant.R180.rotationY);
                case WEST -> BlockModelRotation.get(Quadrant.R270.rotationY);
            };
            event.register(facingModelKeys.get(facing),
                    SimpleUnbakedStandaloneModel.blockStateModel(modelId, rotation));
        }
    }

    static void wrapBakedModels(ModelEvent.ModifyBakingResult event) {
        Map<RadioFacing, BlockStateModel> facingModels = new EnumMap<>(RadioFacing.class);
        for (RadioFacing facing : RadioFacing.values()) {
            // If the model for any one facing is missing, the method returns before wrapping
            // anything. Jukeboxes then keep their own models rather than getting a partial set.
            BlockStateModel facingModel = (BlockStateModel) event.getBakingResult().standaloneModels().get(facingModelKeys.get(facing));
            if (facingModel == null) {
                LOGGER.error("Radio model extraradio:block/radio for {} was not baked", facing);
                return;
            }
            facingModels.put(facing, facingModel);
        }
        // Every wrapper shares this one unmodifiable map.
        facingModels = Map.copyOf(facingModels);
        Map<BlockState, BlockStateModel> bakedModels = event.getBakingResult().blockStateModels();
        int wrappedStates = 0;
        // Every jukebox block state is wrapped. States with no baked model are skipped and left
        // out of the logged count.
        for (BlockState state : Blocks.JUKEBOX.getStateDefinition().getPossibleStates()) {
            BlockStateModel originalModel = bakedModels.get(state);
            if (originalModel == null) {
                continue;
            }
            bakedModels.put(state, new RadioBlockStateModel(originalModel, facingModels));
            wrappedStates++;
        }
        LOGGER.info("Radio model loaded; wrapped {} jukebox states", wrappedStates);
    }

    private static final class RadioBlockStateModel extends DelegateBlockStateModel {
        private final Map<RadioFacing, BlockStateModel> facingModels;

        private RadioBlockStateModel(BlockStateModel original, Map<RadioFacing, BlockStateModel> facingModels) {
            super(original);
            this.facingModels = facingModels;
        }

        /**
         * A position with no facing keeps the jukebox model. Because facingModels holds a model
         * for every facing, a radio position always finds one.
         */
        private BlockStateModel selectModel(BlockPos pos) {
            RadioFacing facing = RadioManager.getFacing(pos);
            return facing == null ? delegate : facingModels.get(facing);
        }

        @Override
        public void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, List<BlockStateModelPart> parts) {
            selectModel(pos).collectParts(level, pos, state, random, parts);
        }

        // Radio geometry depends on the position, so it gets no shared key.
        @Override
        public Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
            // The facing is looked up again, so the key follows the same map that selectModel
            // reads.
            return RadioManager.getFacing(pos) == null
                    ? delegate.createGeometryKey(level, pos, state, random)
                    : null;
        }

        @Override
        public Material.Baked particleMaterial(BlockAndTintGetter level, BlockPos pos, BlockState state) {
            // Particles and material flags come from the same model choice, so they match the
            // drawn model.
            return selectModel(pos).particleMaterial(level, pos, state);
        }

        @Override
        public int materialFlags(BlockAndTintGetter level, BlockPos pos, BlockState state) {
            return selectModel(pos).materialFlags(level, pos, state);
        }
    }
}
