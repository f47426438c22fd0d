package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class RegisterRequest
extends Packet3 {

    byte[] username;
    byte[] password;

    public RegisterRequest() {
        opcode = 543;
    }

    public void setCredentials(String username, String password) {
        this.username = BinaryUtils.stringToBytes(username);
        this.password = BinaryUtils.stringToBytes(password);
    }

    public boolean decode(byte[] data) {
        return false;
    }

    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        System.arraycopy(username, 0, out, 16, username.length);
        System.arraycopy(password, 0, out, 80, password.length);
        return 96;
    }
}
