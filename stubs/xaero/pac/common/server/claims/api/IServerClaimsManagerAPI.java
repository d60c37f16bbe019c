// Stand-in for Open Parties and Claims' server claims manager: claim info by player, in memory.
package xaero.pac.common.server.claims.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import xaero.pac.common.server.claims.player.api.IServerPlayerClaimInfoAPI;

public class IServerClaimsManagerAPI {
    private final Map<UUID, IServerPlayerClaimInfoAPI> players = new HashMap<>();

    public boolean hasPlayerInfo(UUID player) { return players.containsKey(player); }
    public IServerPlayerClaimInfoAPI getPlayerInfo(UUID player) { return players.get(player); }

    public IServerPlayerClaimInfoAPI getOrCreatePlayerInfo(UUID player) {
        return players.computeIfAbsent(player, p -> new IServerPlayerClaimInfoAPI());
    }
}
