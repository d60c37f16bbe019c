package ru.zalmetra.core.mixin;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * On the server, inBounds(ChunkPos) additionally returns false when the
 * position has no plot or the plot has no chunk holder for it.
 *
 * A thread-local CHECKING flag is set at HEAD of newPopulatedChunk and reset
 * at RETURN; while it is set (or during our own nested call) the check is skipped.
 */
@Mixin(value = SubLevelContainer.class, remap = false)
public abstract class SubLevelContainerMixin {

    /**
     * Per thread, so a flag set on one thread never hides the check on another.
     */
    private static final ThreadLocal<Boolean> MDCORE$CHECKING = ThreadLocal.withInitial(() -> false);

    @Shadow
    public abstract LevelPlot getPlot(ChunkPos position);

    @Inject(method = "newPopulatedChunk", at = @At("HEAD"))
    private void mdcore$enterNewPopulatedChunk(ChunkPos position, LevelChunk chunk, CallbackInfo ci) {
        // inBounds checks stay off for the whole newPopulatedChunk call, including any nested
        // calls on this thread.
        MDCORE$CHECKING.set(true);
    }

    @Inject(method = "newPopulatedChunk", at = @At("RETURN"))
    private void mdcore$exitNewPopulatedChunk(ChunkPos position, LevelChunk chunk, CallbackInfo ci) {
        MDCORE$CHECKING.set(false);
    }

    /**
     * Can only narrow the answer: true may become false, and false is never changed.
     */
    @Inject(method = "inBounds(Lnet/minecraft/world/level/ChunkPos;)Z", at = @At("RETURN"), cancellable = true)
    private void mdcore$guardPlotHolder(ChunkPos position, CallbackInfoReturnable<Boolean> cir) {
        // Client-side containers keep the original result.
        if (!((Object) this instanceof ServerSubLevelContainer)) return;
        if (!cir.getReturnValueZ()) return; // already rejected
        // Returns early, before touching the flag, so the finally below never clears a flag set by
        // newPopulatedChunk.
        if (MDCORE$CHECKING.get()) return; // inside newPopulatedChunk or our own nested call

        // Set before the lookups, so any nested inBounds call on this thread keeps its original
        // result instead of re-entering this guard.
        MDCORE$CHECKING.set(true);
        // If a lookup throws, the original true result stands.
        try {
            LevelPlot plot = getPlot(position);
            if (plot == null) {
                cir.setReturnValue(false);
                return;
            }

            ChunkPos local = plot.toLocal(position);
            if (local == null) {
                cir.setReturnValue(false);
                return;
            }

            // no chunk holder for this position in the plot
            if (plot.getChunkHolder(local) == null) {
                cir.setReturnValue(false);
            }
        } catch (Throwable ignored) {
            // Never let the guard itself become a crash source.
        } finally {
            // Always cleared, also after an exception, so a failed check cannot leave the guard
            // off for later calls.
            MDCORE$CHECKING.set(false);
        }
    }
}
