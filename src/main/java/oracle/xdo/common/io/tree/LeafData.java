package oracle.xdo.common.io.tree;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The data held by a {@link LeafNode} of a {@link NavigableTree}.  A subclass
 * gives its type number, writes itself to the tree's file and reads itself
 * back.  It needs a public constructor without arguments so that the
 * {@link LeafDataFactory} can create it when its node is loaded.
 */
public abstract class LeafData {

  // The node that holds this data
  protected LeafNode mNode;

  /**
   * Set the node that holds this data
   */
  public void setNode( LeafNode node ) {
    mNode = node;
  }

  /**
   * Get the type of the data.  The type must be greater than
   * {@link LeafNode#ROOT_TYPE} and the same for all the data of a class.
   */
  public abstract int getDataType();

  /**
   * Write the data to the tree's file
   */
  public abstract void writeData( DataOutput out ) throws IOException;

  /**
   * Read the data written by {@link #writeData(DataOutput)}
   */
  public abstract void readData( DataInput in ) throws IOException;
}
