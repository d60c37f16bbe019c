// Stand-in for Open Parties and Claims' claims of one player in one dimension: anchors and claim
// position lists.
package xaero.pac.common.claims.player.api;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.world.level.ChunkPos;

public class IPlayerDimensionClaimsAPI {
    private final Set<ChunkPos> anchors = new LinkedHashSet<>();
    private final List<IPlayerClaimPosListAPI> lists = new ArrayList<>();

    public Set<ChunkPos> getAnchors() { return anchors; }
    public Stream<IPlayerClaimPosListAPI> getStream() { return lists.stream(); }
    public void addClaims(List<ChunkPos> positions) { lists.add(new IPlayerClaimPosListAPI(positions)); }
}
