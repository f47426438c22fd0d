/*
 * Abstract packet base whose constructor sets the inherited type to 0x03.
 */
package app.net2;

public abstract class Packet3 extends Packet
{
  public Packet3()
  {
    type = 0x03;
  }
}
