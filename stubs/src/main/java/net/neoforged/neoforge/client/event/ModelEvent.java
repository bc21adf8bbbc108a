// Stands in for NeoForge's model events: standalone models to bake, and the baking result to change.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

public abstract class ModelEvent extends Event {
    public static final class RegisterStandalone extends ModelEvent {
        private final Map<StandaloneModelKey<?>, SimpleUnbakedStandaloneModel<?>> models = new LinkedHashMap<>();

        public <T> void register(StandaloneModelKey<T> key, SimpleUnbakedStandaloneModel<T> model) {
            models.put(key, model);
        }

        public Map<StandaloneModelKey<?>, SimpleUnbakedStandaloneModel<?>> models() {
            return models;
        }
    }

    public static final class ModifyBakingResult extends ModelEvent {
        private final BakingResult bakingResult;

        public ModifyBakingResult(BakingResult bakingResult) {
            this.bakingResult = bakingResult;
        }

        public BakingResult getBakingResult() {
            return bakingResult;
        }
    }

    /**
     * This record holds only standalone and block state models, while the game's baking result
     * also carries item models.
     */
    public record BakingResult(Map<StandaloneModelKey<?>, Object> standaloneModels, Map<BlockState, BlockStateModel> blockStateModels) {
    }
}
