package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

/**
 * Asks for the item shop list (reply 644 ItemCatalogReply): category, sort order
 * and the player name. Opcode 643 (reply - 1) and the layout are guesses modelled
 * on the list query CharacterCreateRequest (539): 24:i32 category · 28:s32 player ·
 * 60:i32 sort.
 */
public final class ShopListRequest
extends Packet3 {

    int category;
    int sort;
    byte[] player;

    public ShopListRequest() {
        opcode = 643;
    }

    public void setQuery(int category, int sort, String player) {
        this.category = category;
        this.sort = sort;
        this.player = BinaryUtils.stringToBytes(player);
    }

    public boolean decode(byte[] data) {
        return false;
    }

    /**
     * Bytes 16..23 are not written, so they keep whatever out already holds. sort at 60 plus 4
     * gives 64.
     */
    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        BinaryUtils.writeIntLE(category, out, 24);
        // The player name is cut to 32 bytes so it cannot overrun sort at 60.
        System.arraycopy(player, 0, out, 28, Math.min(player.length, 32));
        BinaryUtils.writeIntLE(sort, out, 60);
        return 64;
    }
}
