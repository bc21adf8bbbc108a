// Stands in for the mod loader: builds the client mod that META-INF/neoforge.mods.toml names and posts its start-up events.
package net.neoforged.fml;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;

public final class ModLoader {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static void load(String modClassName) throws ReflectiveOperationException, IOException {
        Matcher toml = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(
                ModLoader.class.getClassLoader().getResourceAsStream("META-INF/neoforge.mods.toml").readAllBytes(), StandardCharsets.UTF_8));
        // Only the first modId in the toml counts.
        String modId = toml.find() ? toml.group(1) : "";
        Class<?> modClass = Class.forName(modClassName);
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null || !mod.value().equals(modId) || !Arrays.asList(mod.dist()).contains(Dist.CLIENT)) {
            throw new IllegalStateException(modClassName + " is not the client mod " + modId);
        }
        IEventBus modBus = BusBuilder.builder().build();
        modClass.getConstructor(IEventBus.class).newInstance(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());

        Map<StandaloneModelKey<?>, Object> standaloneModels = new HashMap<>();
        modBus.post(new ModelEvent.RegisterStandalone()).models().forEach((key, model) -> {
            try {
                standaloneModels.put(key, model.bake());
            } catch (IOException exception) {
                // A model that fails to bake is logged and left out of the result.
                LOGGER.error("Model {} failed to bake", key, exception);
            }
        });
        Map<BlockState, BlockStateModel> blockModels = new HashMap<>();
        BlockStateModelPart jukebox = new BlockStateModelPart(Identifier.parse("minecraft:block/jukebox"), 0);
        for (BlockState state : Blocks.JUKEBOX.getStateDefinition().getPossibleStates()) {
            // Each jukebox state gets one unrotated jukebox part, and no other block gets a model.
            blockModels.put(state, (level, pos, blockState, random, parts) -> parts.add(jukebox));
        }
        modBus.post(new ModelEvent.ModifyBakingResult(new ModelEvent.BakingResult(standaloneModels, blockModels)));
        Minecraft.getInstance().blockModels = blockModels;
    }
}
