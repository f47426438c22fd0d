// Stand-in for the game's servers (login server, game server, WAP gateway): one area of jobs.
// StandIn holds one of each area (AccountArea, CafeArea, HallArea, ShopArea) and registers it.
package stubs;

public interface Area {
    /** Registers the area's handlers: s.on(group, opcode, handler), s.onHttp(pathSuffix, handler). */
    void register(StandIn s);
}
