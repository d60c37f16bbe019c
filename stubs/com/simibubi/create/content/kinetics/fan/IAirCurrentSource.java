// Stand-in for Create's air current source (fans).
package com.simibubi.create.content.kinetics.fan;

import net.minecraft.world.level.Level;

public interface IAirCurrentSource {
    Level getAirCurrentWorld();
}
