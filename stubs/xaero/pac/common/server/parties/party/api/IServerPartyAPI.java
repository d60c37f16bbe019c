// Stand-in for Open Parties and Claims' party: its owner.
package xaero.pac.common.server.parties.party.api;

import java.util.UUID;

public class IServerPartyAPI {
    public record Member(UUID getUUID) {}

    private final Member owner;

    public IServerPartyAPI(UUID owner) { this.owner = new Member(owner); }

    public Member getOwner() { return owner; }
}
