package app.net;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

import app.net.packet.IndexResponse;
import app.net.packet.StatusReply;
import app.net.packet.UpdateProfileRequest;
import app.net2.Packet;
import app.net3.SocketClient;
import app.packet.message.AckPacket;
import app.packet.message.ServerListPacket;

/**
 * The message layer as the game uses it: requests are encoded into GameCanvas's zeroed
 * 1024-byte send buffer, replies arrive as SocketClient frames (u32 seq | u32 len | body)
 * and the body goes to the reply class's decode. Expected bytes are laid out here with
 * ByteBuffer (little-endian, strings UTF-16LE zero-padded), independent of BinaryUtils.
 */
public class MessageLayerTest {

    /** Body header: group @0, zeros @4..11, opcode @12; payload from @16. */
    private static ByteBuffer body(int size, int group, int opcode) {
        // allocate() zero-fills, so bytes 4..11 and every payload byte not set stay zero. Absolute
        // puts leave the position at 0, so array() is the whole body.
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0, group).putInt(12, opcode);
        return b;
    }

    private static void putString(ByteBuffer b, int at, String s) {
        // UTF-16LE has no byte-order mark and 2 bytes per char, so "nick" fills @32..39. The rest
        // of its field stays zero from allocate(). The length is not checked against the field
        // width.
        byte[] chars = s.getBytes(StandardCharsets.UTF_16LE);
        for (int i = 0; i < chars.length; i++) b.put(at + i, chars[i]);
    }

    /** Encodes as GameCanvas's send loop does and checks every sent byte plus the length. */
    private static void assertSends(Packet request, ByteBuffer expected) {
        // A fresh zeroed buffer, as in GameCanvas. The trailing-zero check below only means
        // something because of that.
        byte[] buffer = new byte[1024];
        int length = request.encode(buffer);
        assertEquals(request.getClass().getSimpleName() + " length", expected.capacity(), length);
        assertArrayEquals(request.getClass().getSimpleName() + " bytes",
                expected.array(), Arrays.copyOf(buffer, length));
        // The copy comparison stops at the returned length. A write past it would go unseen
        // without this loop.
        for (int i = length; i < buffer.length; i++) {
            assertEquals(request.getClass().getSimpleName() + " writes past its length @" + i, 0, buffer[i]);
        }
    }

    /** Frames bodies the way the server sends them and returns what SocketClient hands the dispatcher. */
    private static byte[][] receive(byte[]... bodies) {
        SocketClient socket = new SocketClient();
        for (int seq = 0; seq < bodies.length; seq++) {
            // The frame header is u32 seq then u32 body length, both little-endian, with the body
            // right after.
            ByteBuffer frame = ByteBuffer.allocate(8 + bodies[seq].length).order(ByteOrder.LITTLE_ENDIAN);
            frame.putInt(seq).putInt(bodies[seq].length).put(bodies[seq]);
            // Every frame is appended before any is extracted, so SocketClient has to split frames
            // that sit back to back in one buffer.
            assertTrue(socket.appendToBuffer(frame.array(), frame.capacity()));
        }
        byte[][] out = new byte[bodies.length][];
        for (int i = 0; i < bodies.length; i++) {
            // Each extract takes exactly one body, in sending order.
            out[i] = socket.extractPacket(socket.peekPacketLength());
        }
        // Nothing may be left over once every frame is taken out.
        assertEquals(0, socket.getBufferLength());
        return out;
    }

    @Test
    public void requestPutsGroupOpcodeAndFieldsAtTheirOffsets() {
        // group 3 modify profile: five strings from @32, the int after the last string (@144), not in the header
        UpdateProfileRequest profile = new UpdateProfileRequest();
        profile.setProfile("nick", "pw", "v4", "v5", "v3", 1);
        // The strings go in argument order. @96..111 stays zero, and the last string's field runs
        // to 143, so the int sits at 144 and the body is 148.
        ByteBuffer expected = body(148, 3, 657);
        putString(expected, 32, "nick");
        putString(expected, 48, "pw");
        putString(expected, 64, "v4");
        putString(expected, 80, "v5");
        putString(expected, 112, "v3");
        expected.putInt(144, 1);
        assertSends(profile, expected);
    }

    @Test
    public void repliesDecodeFromServerFramesAndRejectWrongSizes() {
        // 24 = 16-byte header + result @16 + room id @20.
        ByteBuffer enter = body(24, 3, 626).putInt(16, 0).putInt(20, 42);   // enter room: result, room id
        // Only @16 is set. @20..23 stay zero.
        ByteBuffer ack = body(24, 1, 72).putInt(16, 3);                     // login result, 4 bytes reserved
        byte[][] got = receive(enter.array(), ack.array());

        StatusReply status = new StatusReply();
        assertTrue("626 rejected", status.decode(got[0]));
        assertEquals(0, status.result);
        assertEquals(42, status.roomId);

        AckPacket login = new AckPacket();
        assertTrue("72 rejected", login.decode(got[1]));
        assertEquals(3, login.value);

        // a body one int short or one int long is not the message: decode refuses it
        assertFalse("626 body of 20", new StatusReply().decode(Arrays.copyOf(enter.array(), 20)));
        assertFalse("626 body of 28", new StatusReply().decode(Arrays.copyOf(enter.array(), 28)));
        assertFalse("72 body of 20", new AckPacket().decode(Arrays.copyOf(ack.array(), 20)));
    }

    @Test
    public void shortRoomListAndEmptyServerListDecode() {
        // room list (518) with 2 of 10 rooms: {state, room index, flag, size, offset, s16 name} x36 from @24; page trailer fixed @384/@388
        ByteBuffer rooms = body(392, 3, 518).putInt(20, 2);
        for (int k = 0; k < 2; k++) {
            // Entry k starts at 24 + 36k: 24, then 60. Its name field is the last 16 bytes
            // (at+20..at+35).
            int at = 24 + 36 * k;
            rooms.putInt(at, 10 + k).putInt(at + 4, 100 + k).putInt(at + 8, k).putInt(at + 12, 4).putInt(at + 16, 0);
            putString(rooms, at + 20, "room" + k);
        }
        // The trailer sits @384/@388 whatever the count, not right after the last filled entry.
        rooms.putInt(384, 7).putInt(388, 9);
        IndexResponse list = new IndexResponse();
        // This goes through receive() so the framing is exercised too.
        assertTrue("518 with 2 rooms rejected", list.decode(receive(rooms.array())[0]));
        assertEquals(2, list.entryCount);
        assertArrayEquals(new int[] {10, 11}, list.states);
        assertArrayEquals(new int[] {100, 101}, list.roomIndexes);
        assertArrayEquals(new String[] {"room0", "room1"}, list.names);
        assertEquals("current page", 7, list.currentPage);
        assertEquals("page count", 9, list.pageCount);

        // server list (80) with no servers: accepted, so GameCanvas can say none is available
        ServerListPacket servers = new ServerListPacket();
        // A 260-byte body whose count @16 is 0 has to decode as true.
        assertTrue("empty server list rejected", servers.decode(body(260, 1, 80).putInt(16, 0).array()));
        assertEquals(0, servers.count);
    }
}
