// Stand-in for Minecraft's dedicated server: the Overworld, the Nether and the End, the command
// dispatcher, the 20-ticks-a-second loop with its measured tick times, and console commands
// handed over from another thread.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Queue<String> consoleLines = new ConcurrentLinkedQueue<>();
    /** Durations of the last 100 ticks. */
    public final long[] tickTimesNanos = new long[100];
    private int tickCount;
    private volatile boolean running = true;

    public MinecraftServer() {
        for (ResourceKey<Level> key : new ResourceKey[] {Level.OVERWORLD, Level.NETHER, Level.END}) {
            levels.put(key, new ServerLevel(this, key));
        }
    }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, 4, null); }

    public long getAverageTickTimeNanos() {
        long sum = 0;
        for (long t : tickTimesNanos) sum += t;
        // Always divides by all 100 slots, so before the 100th tick the unfilled zeros pull the
        // average down; Minecraft divides by the ticks run so far, capped at 100.
        return sum / tickTimesNanos.length;
    }

    /** Lets mods register their commands, then tells them the server has started. */
    public void start() {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public void placeNewPlayer(ServerPlayer player) {
        player.level().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void runCommand(CommandSourceStack source, String line) {
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    /** Prints a console line without its colour codes. */
    public void print(String text) { System.out.println(text.replaceAll("§.", "")); }

    /** Queues a console line for the tick thread; "stop" ends the loop. */
    public void queueConsoleLine(String line) { consoleLines.add(line); }

    public void tickServer() {
        long start = System.nanoTime();
        for (String line; (line = consoleLines.poll()) != null; ) {
            // A "stop" line ends the loop here without running any command, whereas in Minecraft
            // stop is a registered command that halts the server.
            if (line.trim().equals("stop")) running = false;
            else if (!line.isBlank()) runCommand(createCommandSourceStack(), line);
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : levels.values()) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        tickTimesNanos[tickCount++ % tickTimesNanos.length] = System.nanoTime() - start;
    }

    public void runServer() throws InterruptedException {
        while (running) {
            long start = System.nanoTime();
            tickServer();
            long left = 50_000_000L - (System.nanoTime() - start);
            if (running && left > 0) Thread.sleep(left / 1_000_000L, (int) (left % 1_000_000L));
        }
    }
}
