// Stand-in for the game's servers (login server, game server, WAP gateway): one area of jobs.
// Every public class named *Area in package stubs that implements this is found and registered by StandIn.
package stubs;

public interface Area {
    /** Registers the area's handlers: s.on(group, opcode, handler), s.onHttp(pathSuffix, handler). */
    void register(StandIn s);
}
