package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class CredentialsRequest
extends Packet3 {

    byte[] username;
    byte[] password;
    byte[] code;

    public CredentialsRequest() {
        opcode = 558;
    }

    public void setCredentials(String username, String password, String code) {
        this.username = BinaryUtils.stringToBytes(username);
        this.password = BinaryUtils.stringToBytes(password);
        this.code = BinaryUtils.stringToBytes(code);
    }

    public boolean decode(byte[] data) {
        return false;
    }

    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        System.arraycopy(username, 0, out, 24, username.length > 64 ? 64 : username.length);
        System.arraycopy(password, 0, out, 88, password.length > 16 ? 16 : password.length);
        System.arraycopy(code, 0, out, 104, code.length > 16 ? 16 : code.length);
        return 120;
    }
}
