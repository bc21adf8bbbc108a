// Stands in for the game client's entry point: loads the mod, joins the server stand-in, ticks 20 times a second and runs one command a tick.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

public final class Main {
    private static final String USAGE = "commands: join leave dimension tick move place use remove guide refuse offline click type clipboard volume shot quit";

    private static final Minecraft minecraft = Minecraft.getInstance();
    private static MinecraftServer server;
    private static Screen shownScreen;
    private static String shownText = "";

    public static void main(String[] args) throws Exception {
        // args[0] names the mod class to load, where the game's entry point parses launcher
        // options instead.
        ModLoader.load(args[0]);
        join(true);
        BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        // Commands come from standard input, which the game's client never reads, and end of input
        // queues quit.
        Thread reader = new Thread(() -> {
            try (BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = input.readLine()) != null; ) {
                    commands.add(line);
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            } finally {
                commands.add("quit");
            }
        });
        reader.setDaemon(true);
        reader.start();

        int waitTicks = 0;
        while (true) {
            // A command runs only when waitTicks is zero. Most commands return 0, which is raised
            // to 1, so the next command waits one tick. "tick 5" holds later commands for five
            // ticks, and a failed command leaves waitTicks at zero, so the next command runs in
            // the same pass.
            for (String line; waitTicks == 0 && (line = commands.poll()) != null; ) {
                String[] words = line.trim().split("\\s+", 2);
                if (words[0].equals("quit")) {
                    minecraft.leave();
                    return;
                }
                try {
                    waitTicks = Math.max(1, run(words[0], words.length > 1 ? words[1] : ""));
                } catch (RuntimeException | IOException exception) {
                    System.out.println("cannot run '" + line + "': " + exception.getMessage() + "\n" + USAGE);
                }
                report();
            }
            minecraft.tick();
            waitTicks = Math.max(0, waitTicks - 1);
            report();
            Thread.sleep(50);
        }
    }

    private static int run(String command, String rest) throws IOException {
        String[] words = rest.split("\\s+");
        switch (command) {
            case "join" -> join(!rest.equals("noplugin"));
            case "leave" -> minecraft.leave();
            case "dimension" -> minecraft.setLevel(rest);
            case "tick" -> {
                return Integer.parseInt(rest);
            }
            case "move" -> {
                minecraft.player.position = new Vec3(Double.parseDouble(words[0]), Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                minecraft.player.yaw = Float.parseFloat(words[3]);
            }
            case "place" -> server.place(dimension(), pos(words), words.length > 3 ? words[3] : null, minecraft.player.yaw);
            case "use" -> server.use(dimension(), pos(words));
            case "remove" -> server.remove(dimension(), pos(words));
            case "guide" -> server.guide(rest);
            case "refuse" -> server.refusal = rest;
            case "offline" -> server.offline = rest.equals("on");
            case "click" -> minecraft.gui.screen().mouseClicked(Double.parseDouble(words[0]), Double.parseDouble(words[1]));
            case "type" -> minecraft.gui.screen().charTyped(rest);
            case "clipboard" -> minecraft.keyboardHandler.setClipboard(rest);
            case "volume" -> minecraft.options.recordsVolume = Float.parseFloat(rest);
            case "shot" -> draw(minecraft.gui.screen()).write(Path.of(rest));
            default -> System.out.println(USAGE);
        }
        return 0;
    }

    private static void join(boolean plugin) {
        if (minecraft.level != null) {
            minecraft.leave();
        }
        server = new MinecraftServer(plugin);
        minecraft.join(server);
    }

    private static String dimension() {
        return minecraft.level.dimension().identifier().toString();
    }

    private static BlockPos pos(String[] words) {
        return new BlockPos(Integer.parseInt(words[0]), Integer.parseInt(words[1]), Integer.parseInt(words[2]));
    }

    private static GuiGraphicsExtractor draw(Screen screen) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);
        screen.extractRenderState(graphics, -1, -1, 0.0F);
        return graphics;
    }

    /**
     * Prints what was re-meshed and what the screen shows, where it changed.
     */
    private static void report() {
        if (minecraft.level != null) {
            minecraft.level.remesh().forEach((packed, parts) -> {
                BlockPos pos = BlockPos.of(packed);
                System.out.println("jukebox " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " renders " + parts);
            });
        }
        Screen screen = minecraft.gui.screen();
        String text = screen == null ? "" : String.join(" | ", draw(screen).texts());
        if (screen != shownScreen || !text.equals(shownText)) {
            System.out.println(screen == null ? "screen closed" : "screen " + screen.getClass().getSimpleName() + ": " + text);
            shownScreen = screen;
            shownText = text;
        }
    }
}
