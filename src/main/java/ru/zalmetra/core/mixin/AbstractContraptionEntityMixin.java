/*
 * Adds two per-entity values to each Create contraption entity and exposes them through
 * IFastContraption, so other code can cast the entity to that interface to read or write them. The
 * accessors only store and return values, with no checks.
 */
package ru.zalmetra.core.mixin;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import ru.zalmetra.core.engine.IFastContraption;

/**
 * Хранит состояние быстрой физики контрапшена:
 *
 *   - physicsThrottle — счётчик для троттлинга физики
 *   - stationary — признак того, что контрапшен стоит на месте
 */
@Mixin(value = AbstractContraptionEntity.class, remap = false)
public abstract class AbstractContraptionEntityMixin implements IFastContraption {

    /**
     * Starts at 0 for each new entity, and the setter accepts any int, including negatives.
     */
    @Unique
    private int mdcore$physicsThrottle = 0;

    /**
     * Starts false, so a new contraption counts as moving until something sets the flag.
     */
    @Unique
    private boolean mdcore$stationary = false;

    @Override
    public int mdcore$getPhysicsThrottle() {
        return mdcore$physicsThrottle;
    }

    @Override
    public void mdcore$setPhysicsThrottle(int throttle) {
        this.mdcore$physicsThrottle = throttle;
    }

    @Override
    public boolean mdcore$isStationary() {
        return mdcore$stationary;
    }

    @Override
    public void mdcore$setStationary(boolean stationary) {
        this.mdcore$stationary = stationary;
    }
}
