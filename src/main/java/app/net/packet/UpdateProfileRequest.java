package app.net.packet;

import app.media.BinaryUtils;
import app.net2.Packet3;

public final class UpdateProfileRequest
extends Packet3 {

    byte[] nickname;
    byte[] avatarId;
    byte[] gender;
    byte[] bio;
    byte[] birthday;
    int age;

    public UpdateProfileRequest() {
        opcode = 657;
    }

    public void setProfile(String nickname, String avatarId, String gender, String bio, String birthday, int age) {
        this.nickname = BinaryUtils.stringToBytes(nickname);
        this.avatarId = BinaryUtils.stringToBytes(avatarId);
        this.gender = BinaryUtils.stringToBytes(gender);
        this.bio = BinaryUtils.stringToBytes(bio);
        this.birthday = BinaryUtils.stringToBytes(birthday);
        this.age = age;
    }

    public boolean decode(byte[] data) {
        return false;
    }

    public int encode(byte[] out) {
        BinaryUtils.writeIntLE(type, out, 0);
        BinaryUtils.writeIntLE(opcode, out, 12);
        int offset = 32;
        System.arraycopy(nickname, 0, out, offset, nickname.length);
        System.arraycopy(avatarId, 0, out, offset += 16, avatarId.length);
        System.arraycopy(gender, 0, out, offset += 16, gender.length);
        System.arraycopy(bio, 0, out, offset += 16, bio.length);
        System.arraycopy(birthday, 0, out, offset += 32, birthday.length);
        BinaryUtils.writeIntLE(age, out, 144);
        return 148;
    }
}
