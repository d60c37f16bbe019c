// Stand-in for Minecraft's server-side player: op level, respawn point, teleport between levels,
// and the chat and action-bar messages it was sent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public final String name;
    public int opLevel;
    public BlockPos respawnPosition;
    public ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    public final List<Component> chat = new ArrayList<>();
    public final List<Component> actionBar = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level);
        this.server = server;
        this.name = name;
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level; }
    public boolean hasPermissions(int level) { return opLevel >= level; }
    public BlockPos getRespawnPosition() { return respawnPosition; }
    public ResourceKey<Level> getRespawnDimension() { return respawnDimension; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(server, opLevel, this); }

    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    /**
     * Stores the message in chat or actionBar instead of sending it to a client.
     */
    public void sendSystemMessage(Component message, boolean overlay) { (overlay ? actionBar : chat).add(message); }

    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<?> relative, float yRot, float xRot) {
        // Changing level here just removes and re-adds the entity, with none of Minecraft's
        // dimension-change handling.
        if (target != level) {
            level.removeEntity(this);
            level = target;
            target.addFreshEntity(this);
        }
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
        return true;
    }
}
