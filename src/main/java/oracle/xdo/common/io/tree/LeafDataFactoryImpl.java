package oracle.xdo.common.io.tree;

import java.util.HashMap;

import oracle.xdo.XDOIOException;

/**
 * The default factory: it keeps the class of each registered data type and
 * creates the data through its constructor without arguments.
 */
public class LeafDataFactoryImpl implements LeafDataFactory {

  private HashMap<Integer,Class<? extends LeafData>> mClasses =
    new HashMap<Integer,Class<? extends LeafData>>( 17 );

  public void registerLeafData( LeafData data ) {
    mClasses.put( Integer.valueOf( data.getDataType() ), data.getClass() );
  }

  public LeafData createLeafData( int type ) throws XDOIOException {
    Class<? extends LeafData> cls = mClasses.get( Integer.valueOf( type ) );
    if( cls == null )
      throw new XDOIOException( "Leaf data type " + type + " is not registered." );
    try {
      return cls.getDeclaredConstructor().newInstance();
    } catch( Exception e ) {
      throw new XDOIOException( e );
    }
  }
}
