/*
 * Abstract packet base whose constructor sets the inherited type to 0x04.
 */
package app.net2;

public abstract class Packet4 extends Packet
{
  public Packet4()
  {
    type = 0x04;
  }
}
