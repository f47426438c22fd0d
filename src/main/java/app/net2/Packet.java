package app.net2;

/**
 * decode returns false to reject a buffer. encode returns the number of bytes written.
 */
public abstract class Packet
{
	public int type;
	public int opcode;

	/**
	 * @param inbuf <field position="0x00" length="0x04" value="type" />
	 * @param inbuf <field position="0x0C" length="0x04" value="opcode" />
	 */
	public abstract boolean decode(byte inbuf[]);
	public abstract int encode(byte outbuf[]);
}
