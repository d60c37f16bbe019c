package ru.zalmetra.core.mixin;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.simpleRelays.SimpleKineticBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.zalmetra.core.config.MdCoreConfig;
import ru.zalmetra.core.engine.ISleepingKinetic;
import ru.zalmetra.core.engine.KineticSleepEngine;

/**
 * KineticBlockEntity is a base for ALL kinetic blocks in Create.
 * This mixin lets KineticSleepEngine skip tick() of sleeping kinetics
 * and wakes the block up whenever its speed or network state changes.
 */
@Mixin(value = KineticBlockEntity.class, remap = false)
public abstract class KineticBlockEntityMixin implements ISleepingKinetic {

    /**
     * Sleep counter read and written by KineticSleepEngine through ISleepingKinetic. Every wake
     * hook sets it back to zero.
     */
    @Unique
    private int mdcore$sleepTicks = 0;

    @Unique
    private boolean mdcore$checkedRelay = false;

    @Unique
    private boolean mdcore$isRelay = false;

    // ─── ISleepingKinetic implementation ──────────────────────────────────

    @Override
    public int mdcore$getSleepTicks() {
        return mdcore$sleepTicks;
    }

    @Override
    public void mdcore$setSleepTicks(int ticks) {
        this.mdcore$sleepTicks = ticks;
    }

    @Override
    public void mdcore$wakeUp() {
        this.mdcore$sleepTicks = 0;
    }

    @Override
    public boolean mdcore$isRelay() {
        // Computed once per instance. An object's class never changes, so the cached instanceof
        // result stays exact.
        if (!mdcore$checkedRelay) {
            mdcore$checkedRelay = true;
            mdcore$isRelay = ((Object) this) instanceof SimpleKineticBlockEntity;
        }
        return mdcore$isRelay;
    }

    // ─── Tick injection: skip if sleeping ─────────────────────────────────

    /**
     * Called EVERY tick for EVERY kinetic block.
     * If this kinetic is sleeping, skip the entire tick() body.
     */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void mdcore$onTickHead(CallbackInfo ci) {
        // With sleep turned off in config, every kinetic ticks normally, but the wake hooks below
        // still reset counters.
        if (!MdCoreConfig.kineticSleepEnabled) return;

        // KineticSleepEngine owns the sleep decision and the counter updates. This hook only
        // cancels the tick.
        if (KineticSleepEngine.shouldSkipTick((KineticBlockEntity)(Object)this, this)) {
            ci.cancel();
        }
    }

    // ─── Wake-up triggers ─────────────────────────────────────────────────

    /**
     * Called when speed is explicitly set — wake up.
     */
    @Inject(method = "setSpeed", at = @At("RETURN"))
    private void mdcore$onSpeedSet(float speed, CallbackInfo ci) {
        // Wake hooks run at RETURN, after the new state is stored, so the next tick starts with a
        // zero counter and the updated values.
        mdcore$wakeUp();
    }

    /**
     * Called when speed change is detected — wake up.
     */
    @Inject(method = "onSpeedChanged", at = @At("RETURN"))
    private void mdcore$onSpeedChanged(float previousSpeed, CallbackInfo ci) {
        mdcore$wakeUp();
    }

    /**
     * When kinetics are attached — wake up.
     */
    @Inject(method = "attachKinetics", at = @At("RETURN"))
    private void mdcore$onAttachKinetics(CallbackInfo ci) {
        mdcore$wakeUp();
    }

    /**
     * When kinetics are detached — wake up.
     */
    @Inject(method = "detachKinetics", at = @At("RETURN"))
    private void mdcore$onDetachKinetics(CallbackInfo ci) {
        mdcore$wakeUp();
    }

    /**
     * When speed source is removed — wake up.
     */
    @Inject(method = "removeSource", at = @At("RETURN"))
    private void mdcore$onRemoveSource(CallbackInfo ci) {
        mdcore$wakeUp();
    }

    /**
     * clearKineticInformation = kinetic state cleared — wake up.
     */
    @Inject(method = "clearKineticInformation", at = @At("RETURN"))
    private void mdcore$onClearKineticInformation(CallbackInfo ci) {
        mdcore$wakeUp();
    }

    /**
     * updateFromNetwork = network state changed — wake up.
     */
    @Inject(method = "updateFromNetwork", at = @At("RETURN"))
    private void mdcore$onUpdateFromNetwork(float maxStress, float currentStress, int members, CallbackInfo ci) {
        // Fires on every network update, whatever the stress numbers are, so any network refresh
        // resets the counter.
        mdcore$wakeUp();
    }

    /**
     * setNetwork = network assigned — wake up.
     */
    @Inject(method = "setNetwork", at = @At("RETURN"))
    private void mdcore$onSetNetwork(Long networkId, CallbackInfo ci) {
        mdcore$wakeUp();
    }

    /**
     * Block removal — wake up.
     */
    @Inject(method = "remove", at = @At("HEAD"))
    private void mdcore$onRemove(CallbackInfo ci) {
        // Runs at HEAD, so the counter is cleared before removal proceeds, even if the method
        // returns early.
        mdcore$wakeUp();
    }
}
