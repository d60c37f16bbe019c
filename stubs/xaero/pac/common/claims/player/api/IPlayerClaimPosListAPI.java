// Stand-in for Open Parties and Claims' list of claimed chunk positions (one claim state).
package xaero.pac.common.claims.player.api;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.level.ChunkPos;

public class IPlayerClaimPosListAPI {
    private final List<ChunkPos> positions;

    public IPlayerClaimPosListAPI(List<ChunkPos> positions) { this.positions = positions; }

    public Stream<ChunkPos> getStream() { return positions.stream(); }
}
