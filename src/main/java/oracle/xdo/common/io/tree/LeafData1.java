/*
 * Leaf data of type 1 that holds a name and an int; writeData writes the name with writeUTF and
 * then the int, and readData reads them back in the same order.
 */
package oracle.xdo.common.io.tree;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Test data: a name and an integer value.
 */
public class LeafData1 extends LeafData {

  private String mName;
  private int mValInt;

  /**
   * The factory creates an object with this constructor before readData fills it.
   */
  public LeafData1() {
  }

  public LeafData1( String name, int valInt ) {
    mName = name;
    mValInt = valInt;
  }

  public int getValInt() {
    return mValInt;
  }

  public void setValInt( int valInt ) {
    mValInt = valInt;
  }

  /**
   * The type must differ from that of other registered classes, because the factory keeps one
   * class per type.
   */
  public int getDataType() {
    return 1;
  }

  public void writeData( DataOutput out ) throws IOException {
    out.writeUTF( mName );
    out.writeInt( mValInt );
  }

  public void readData( DataInput in ) throws IOException {
    mName = in.readUTF();
    mValInt = in.readInt();
  }

  public String toString() {
    return mName + "=" + mValInt;
  }
}
