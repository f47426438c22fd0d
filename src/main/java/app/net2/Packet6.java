/*
 * Abstract packet base whose constructor sets the inherited type to 0x06.
 */
package app.net2;

public abstract class Packet6 extends Packet
{
  public Packet6()
  {
    type = 0x06;
  }
}
