/*
 * Cancels natural spawning for one chunk before any of it runs when
 * EntityOptimizer.shouldSkipChunkSpawn says the level should skip it. The decision is given only
 * the level, so the chunk, the spawn state and the friendly, monster and despawn flags play no
 * part in it.
 */
package ru.zalmetra.core.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.zalmetra.core.engine.EntityOptimizer;

/**
 * Gates natural spawning per chunk by server load and the dimension's mob count.
 */
@Mixin(NaturalSpawner.class)
public abstract class NaturalSpawnerMixin {

    @Inject(method = "spawnForChunk", at = @At("HEAD"), cancellable = true)
    private static void mdcore$gateChunkSpawn(ServerLevel level, LevelChunk chunk, NaturalSpawner.SpawnState spawnState,
            boolean spawnFriendlies, boolean spawnMonsters, boolean forcedDespawn, CallbackInfo ci) {
        if (EntityOptimizer.shouldSkipChunkSpawn(level)) {
            ci.cancel();
        }
    }
}
