/*
 * Abstract packet base whose constructor sets the inherited type to 0x05.
 */
package app.net2;

public abstract class Packet5 extends Packet
{
  public Packet5()
  {
    type = 0x05;
  }
}
