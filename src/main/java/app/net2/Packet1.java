/*
 * Abstract packet base whose constructor sets the inherited type to 0x01.
 */
package app.net2;

public abstract class Packet1 extends Packet
{
  public Packet1()
  {
    type = 0x01;
  }
}
