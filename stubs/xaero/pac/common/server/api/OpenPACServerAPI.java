// Stand-in for Open Parties and Claims' server API: one claims manager and party manager a server.
package xaero.pac.common.server.api;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;

import xaero.pac.common.server.claims.api.IServerClaimsManagerAPI;
import xaero.pac.common.server.parties.party.api.IServerPartyManagerAPI;

/**
 * Gives each server empty in-memory managers on first get; the mod loads saved claims.
 */
public class OpenPACServerAPI {
    private static final Map<MinecraftServer, OpenPACServerAPI> APIS = new WeakHashMap<>();

    private final IServerClaimsManagerAPI claims = new IServerClaimsManagerAPI();
    private final IServerPartyManagerAPI parties = new IServerPartyManagerAPI();

    public static synchronized OpenPACServerAPI get(MinecraftServer server) {
        return APIS.computeIfAbsent(server, s -> new OpenPACServerAPI());
    }

    public IServerClaimsManagerAPI getServerClaimsManager() { return claims; }
    public IServerPartyManagerAPI getPartyManager() { return parties; }
}
