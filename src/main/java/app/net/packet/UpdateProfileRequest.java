/*
 * Builds outbound opcode 657 packets from five strings and a gender int set by setProfile, which
 * must run before encode; encode lays them at fixed offsets in a 148-byte frame.
 */
package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class UpdateProfileRequest
extends Packet3 {

    byte[] nickname;
    byte[] password;
    byte[] region;
    byte[] signature;
    byte[] phone;
    int gender;

    public UpdateProfileRequest() {
        opcode = 657;
    }

    public void setProfile(String nickname, String password, String region, String signature, String phone, int gender) {
        this.nickname = BinaryUtils.stringToBytes(nickname);
        this.password = BinaryUtils.stringToBytes(password);
        this.region = BinaryUtils.stringToBytes(region);
        this.signature = BinaryUtils.stringToBytes(signature);
        this.phone = BinaryUtils.stringToBytes(phone);
        this.gender = gender;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        // Each offset += runs before its copy, giving nickname 32, password 48, region 64,
        // signature 80 and phone 112; signature and phone get 32 bytes, the others 16.
        int offset = 32;
        System.arraycopy(nickname, 0, out, offset, nickname.length);
        System.arraycopy(password, 0, out, offset += 16, password.length);
        System.arraycopy(region, 0, out, offset += 16, region.length);
        System.arraycopy(signature, 0, out, offset += 16, signature.length);
        System.arraycopy(phone, 0, out, offset += 32, phone.length);
        // gender uses a fixed offset, not the running one.
        BinaryUtils.writeIntLE(gender, out, 144);
        return 148;
    }
}
