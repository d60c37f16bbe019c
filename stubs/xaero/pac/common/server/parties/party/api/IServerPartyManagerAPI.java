// Stand-in for Open Parties and Claims' party manager: parties by member, in memory.
package xaero.pac.common.server.parties.party.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IServerPartyManagerAPI {
    private final Map<UUID, IServerPartyAPI> byMember = new HashMap<>();

    public IServerPartyAPI getPartyByMember(UUID member) { return byMember.get(member); }

    public IServerPartyAPI createParty(UUID owner, UUID... members) {
        IServerPartyAPI party = new IServerPartyAPI(owner);
        byMember.put(owner, party);
        for (UUID m : members) byMember.put(m, party);
        return party;
    }
}
