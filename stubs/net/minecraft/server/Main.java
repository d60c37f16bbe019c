// Stand-in for Minecraft's dedicated server start: builds the starting world, starts the server,
// and reads console lines from standard input until "stop" or the end of input.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws InterruptedException {
        MinecraftServer server = new MinecraftServer();
        ServerLevel overworld = server.overworld();
        // Chunk 0,0: three stacks of stone and two mobs; chunk 1,0: one stack and one mob.
        for (int[] p : new int[][] {{2, 3}, {5, 5}, {9, 12}, {20, 4}}) {
            overworld.addFreshEntity(new ItemEntity(overworld, p[0], 64, p[1], new ItemStack(Items.STONE, 8)));
        }
        for (int[] p : new int[][] {{4, 8}, {11, 2}, {24, 9}}) {
            Mob mob = new Mob(EntityType.ZOMBIE, overworld);
            mob.setPos(p[0], 64, p[1]);
            overworld.addFreshEntity(mob);
        }
        overworld.getChunk(0, 0);
        overworld.getChunk(1, 0);
        server.start();
        ServerPlayer steve = new ServerPlayer(server, server.getLevel(Level.NETHER), "Steve");
        steve.setPos(0, 70, 0);
        server.placeNewPlayer(steve);

        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) server.queueConsoleLine(line);
            } catch (IOException ignored) {
                // the end of input stops the server as well
            }
            server.queueConsoleLine("stop");
        }, "Server console handler");
        console.setDaemon(true);
        console.start();
        server.runServer();
    }
}
