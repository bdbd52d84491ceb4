package oracle.xdo.common.io.tree;

import oracle.xdo.XDOIOException;

/**
 * Creates the {@link LeafData} of a node loaded from the tree's file.
 */
public interface LeafDataFactory {

  /**
   * Register the class of the data under its type
   */
  public void registerLeafData( LeafData data );

  /**
   * Create empty data of a registered type
   */
  public LeafData createLeafData( int type ) throws XDOIOException;
}
