package ru.zalmetra.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.nuclearteam.createnuclear.RadiationCapability;

/** One server a test JVM, started as the program starts it: the mod constructed by the loader first. */
public final class Harness {
    public static final File CONFIG = new File("config/mdcore.properties");
    public static final MinecraftServer SERVER;
    /** The settings file as the first start wrote it. */
    public static final String FIRST_CONFIG;

    static {
        CONFIG.delete();
        try {
            ModLoader.constructMod(ModLoader.MOD_CLASS);
            FIRST_CONFIG = Files.readString(CONFIG.toPath());
        } catch (ReflectiveOperationException | IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        NeoForge.EVENT_BUS.register(RadiationCapability.class);
        SERVER = new MinecraftServer();
        SERVER.start();
    }

    private Harness() {}

    /** A player of the given op level, logged in to the level. */
    public static ServerPlayer player(ServerLevel level, int opLevel) {
        ServerPlayer player = new ServerPlayer(SERVER, level, "p" + opLevel);
        player.opLevel = opLevel;
        SERVER.placeNewPlayer(player);
        return player;
    }

    /** Runs the command as the player and returns the chat lines it was sent. */
    public static List<String> run(ServerPlayer player, String command) {
        player.chat.clear();
        SERVER.runCommand(player.createCommandSourceStack(), command);
        return player.chat.stream().map(Component::getString).toList();
    }
}
