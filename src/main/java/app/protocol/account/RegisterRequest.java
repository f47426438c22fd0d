package app.protocol.account;

import app.media.BinaryUtils;
import app.net2.Packet1;

/**
 * Web-login account binding: partner account id, chosen nickname and password
 * (reply 78 LoginResult). Also the message LoginForm mode 6 sends (formerly named
 * packet.message.SearchRequest). Opcode 77 and the layout are guesses modelled on
 * RegisterPacket (s16 names, trailing ints); the partner id gets 24 bytes, the 12 characters
 * of the partner login form.
 */
public final class RegisterRequest
extends Packet1 {

    byte[] user;
    byte[] nickname;
    byte[] password;
    int gender;
    int channelId;
    int productId;
    int clientVersion;

    public RegisterRequest() {
        opcode = 77;
    }

    public void setValues(String user, String nickname, String password, int gender, int channelId, int productId, int clientVersion) {
        this.user = BinaryUtils.stringToBytes(user);
        this.nickname = BinaryUtils.stringToBytes(nickname);
        this.password = BinaryUtils.stringToBytes(password);
        this.gender = gender;
        this.channelId = channelId;
        this.productId = productId;
        this.clientVersion = clientVersion;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    /**
     * Fields sit back to back: user 16..39, nickname 40..55, password 56..71, then four ints
     * 72..87, so the body is 88 bytes.
     */
    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        // Each string is cut to its field width; shorter ones leave the rest of the field as out
        // holds. setValues must run first.
        System.arraycopy(user, 0, out, 16, Math.min(user.length, 24));
        System.arraycopy(nickname, 0, out, 40, Math.min(nickname.length, 16));
        System.arraycopy(password, 0, out, 56, Math.min(password.length, 16));
        BinaryUtils.writeIntLE(gender, out, 72);
        BinaryUtils.writeIntLE(channelId, out, 76);
        BinaryUtils.writeIntLE(productId, out, 80);
        BinaryUtils.writeIntLE(clientVersion, out, 84);
        return 88;
    }
}
