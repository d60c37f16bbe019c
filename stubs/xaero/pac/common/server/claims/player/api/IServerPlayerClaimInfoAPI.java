// Stand-in for Open Parties and Claims' claim info of one player, per dimension.
package xaero.pac.common.server.claims.player.api;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import xaero.pac.common.claims.player.api.IPlayerDimensionClaimsAPI;

/**
 * claimsIn, which creates empty dimension claims on first use, is stub-only.
 */
public class IServerPlayerClaimInfoAPI {
    private final Map<ResourceLocation, IPlayerDimensionClaimsAPI> dimensions = new HashMap<>();

    public IPlayerDimensionClaimsAPI getDimension(ResourceLocation dimension) { return dimensions.get(dimension); }

    public IPlayerDimensionClaimsAPI claimsIn(ResourceLocation dimension) {
        return dimensions.computeIfAbsent(dimension, d -> new IPlayerDimensionClaimsAPI());
    }
}
