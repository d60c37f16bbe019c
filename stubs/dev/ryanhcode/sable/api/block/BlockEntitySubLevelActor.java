// Stand-in for Sable's block entity that acts on the sub-level (ship) it stands on.
package dev.ryanhcode.sable.api.block;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

public interface BlockEntitySubLevelActor {
    void sable$tick(ServerSubLevel subLevel);
}
