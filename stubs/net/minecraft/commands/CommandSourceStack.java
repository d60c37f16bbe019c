// Stand-in for Minecraft's command source: the console or a player, with a permission level.
// Replies go to the player, or to the server console; broadcast ones also reach the other ops.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final int permissionLevel;
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, int permissionLevel, ServerPlayer player) {
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.player = player;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public MinecraftServer getServer() { return server; }

    /**
     * Unlike Minecraft, there is no silent flag or feedback game rule in this stub, so a reply
     * always goes out, and a broadcast one always reaches every other player with level 2.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        Component text = message.get();
        send(text);
        if (!broadcast) return;
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer op : level.players()) {
                if (op != player && op.hasPermissions(2)) {
                    op.sendSystemMessage(Component.literal("§7§o[" + (player != null ? player.name : "Server") + ": " + text.getString() + "]"));
                }
            }
        }
    }

    public void sendFailure(Component message) { send(Component.literal("§c" + message.getString())); }

    private void send(Component text) {
        if (player != null) player.sendSystemMessage(text);
        else server.print(text.getString());
    }
}
