package oracle.xdo.common.io.tree;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import oracle.xdo.XDOIOException;
import oracle.xdo.common.io.BufferedRandomAccessFile;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.LimitedCache;
import oracle.xdo.common.util.LimitedCacheReleaseHandler;

/**
 * A class to provide a manageable navigable tree.  The nodes of the tree are
 * kept in a temporary file and only a limited number of them are cached
 * in memory.  The application can utilize {@link LeafData} object to fill the
 * node.
 * Caller should call {@link #close()} when it is not used.  Otherwise
 * the temporary file will not be deleted.
 */
public class NavigableTree implements LimitedCacheReleaseHandler {

  /** cache data in a global space */
  public static final int CACHE_GLOBAL = 0;
  /** cache data by the tree level */
  public static final int CACHE_BY_LEVEL = 1;
  /** cache data by the type of the data's parent node(LeafData.getDataType() of the
   parent node */
  public static final int CACHE_BY_PARENT_TYPE = 2;
  /** cache data by the type of the type of the node (LeafData.getDataType() of the node */
  public static final int CACHE_BY_TYPE = 3;


  /*
   * Member variables
   */
  // The temporary file to hold the navigation tree nodes.
  private java.io.File mFile;
  // Used to reduce the memory fragmentation in writing the node
  private ByteArrayOutputStream mByteArrayOS = new ByteArrayOutputStream( 2048 );
  // The file that we use to write the file.
  private RandomAccessFile mRAF;
  // The errors from processing
  private ArrayList<String> mError = new ArrayList<String>( 8 );

  // The factory to create data for the node
  private LeafDataFactory mLDataFactory;

  // The root node of the tree
  private LeafNode mRoot;

  // Caches keyed according to mCacheBy.
  // The elements are LimitedCache 
  private HashMap<Integer,LimitedCache> mCache = new HashMap<Integer,LimitedCache>( 17 );
  // Information by the type of data
  private HashMap<Integer,TypeData> mTypeData = new HashMap<Integer,TypeData>( 17 );

  // Caching method (one of CACHE_*)
  private int mCacheBy = CACHE_GLOBAL;
  // Default cache size per each LimitedCache object
  private int mCacheSize = 101;
  

  
  /**
   * Constructor
   */
  public NavigableTree( LeafDataFactory ldf, int cacheBy, int cacheSize ) {
    if( ldf == null ) mLDataFactory = new LeafDataFactoryImpl();
    else              mLDataFactory = ldf;

    mCacheBy = cacheBy;
    if( cacheSize >= 50 && cacheSize < 10000 )
      mCacheSize = cacheSize;
  }
  /**
   * Get the error message 
   */
  public String[] getErrors() {
    if( mError.size() > 0 )
      return mError.toArray( new String[mError.size()] );
    return null;
  }
  
  /**
   * Open the temporary file.  Caller should call {@link #close()}
   * to delete the file.
   * @param file File to work with.
   */
  public void open( java.io.File file ) {
    try {
      clear();
      mFile = file;
      mRAF = new BufferedRandomAccessFile( file, "rw", 4096 );
      mRoot = this.createNode( null, null );
    } catch( Exception e ) {
      if( file != null )
        mError.add( "Failed to open file '" + file.toString() +
                    "' for read/write mode." );
      else
        mError.add( "Failed to open a null file." );
      Logger.log( this, e );
    }
  }

  private void clear() {
    mRoot = null;
    mError.clear();
    mCache.clear();
    mTypeData.clear();
  }
  
  /**
   * Flush all cached elements
   */
  private void flush() {
    // flush the root
    releaseCacheItem( mRoot );
    Iterator<LimitedCache> iter = mCache.values().iterator();
    LimitedCache lcache;
    while( iter.hasNext() ) {
      lcache = iter.next();
      Object[] arr = lcache.getAllCacheValues(); 
      for( int i = 0; i < arr.length; i++ )
        releaseCacheItem( arr[i] );
    }
  }
  
  /** 
   * Get the root node of the tree.  This node does not
   * represent a real node and is only used as a root.
   */
  public LeafNode getRoot() {
    return mRoot;
  }

  /**
   * Create a child node under the parent and add the
   * data associated to the node.
   * The node and data must be in the same navigation tree since
   * the LeafData object keeps some information of the LeafNode
   * object.
   * @param parent The parent node.  Use null to indicate that the
   * node is a child of the root node.
   * @param data The data to assign to the node.
   * @return The newly created LeafNode
   */
  public LeafNode createNode( LeafNode parent, LeafData data ) throws XDOIOException {
    LeafNode result = null;
    // if parent is not specified and data is
    // not specified, then it is newly created
    // temporary file.
    if( parent == null && data == null && mRoot == null ) {
      result = new LeafNode( null, null );
      result.writeNode( mRAF, 0, false, mByteArrayOS, mLDataFactory );
      mRoot = result;
    } else {
      LeafNode myParent = parent;
      mLDataFactory.registerLeafData( data );
      if( myParent == null ) myParent = mRoot;
      // Make sure the parent node is in the cache.
      updateCache( myParent );

      // Create new node now
      result = new LeafNode( myParent, data );
      data.setNode( result );
      long pos;
      try {
        pos = mRAF.length();
      } catch( IOException e ) {
        mError.add( e.getMessage() );
        throw new XDOIOException( e );
      }
      // Append the new node at the end of the file
      result.writeNode( mRAF, pos, false, mByteArrayOS, mLDataFactory );
    }
    updateTypeData( result );
    updateCache( result );
    return result;
  }

  public LeafNode validateLNode( LeafNode node ) {
    long mypos = node.getMyPos();
    LeafNode parent = node.getParent();
    LeafNode result = node;
    if( parent != null ) {
      result = searchCacheOrLoad( parent, mypos, node.getDataType() );
    }
    return result;
  }

  public LeafNode getParent( LeafNode node ) {
    LeafNode parent = node.getParent();
    LeafNode result = parent;
    if( parent != null ) {
      result = validateLNode( parent );
      if( result != parent )
        node.setParent( result );
    }
    return result;
  }
  
  public LeafNode getNext( LeafNode node ) {
    LeafNode parent = node.getParent();
    long pos = node.getNextPos();
    return searchCacheOrLoad( parent, pos, -1 );
  }
  public LeafNode getNextByType( LeafNode node ) {
    LeafNode parent = node.getParent();
    int typeNo = node.getDataType();
    
    long pos = node.getNextPos();
    LeafNode result = searchCacheOrLoad( parent, pos, typeNo );
    while( result != null && result.getDataType() != typeNo ) {
      pos = result.getNextPos();
      result = searchCacheOrLoad( parent, pos, typeNo );
    }
    return result;
  }
  
  public LeafNode getPrev( LeafNode node ) {
    LeafNode parent = node.getParent();
    long pos = node.getPrevPos();
    return searchCacheOrLoad( parent, pos, -1 );
  }
  public LeafNode getPrevByType( LeafNode node ) {
    LeafNode parent = node.getParent();
    int typeNo = node.getDataType();
    
    long pos = node.getPrevPos();
    LeafNode result = searchCacheOrLoad( parent, pos, typeNo );
    while( result != null && result.getDataType() != typeNo ) {
      pos = result.getPrevPos();
      result = searchCacheOrLoad( parent, pos, typeNo );
    }
    return result;
  }
  
  public LeafNode getFirstChild( LeafNode parent ) {
    long pos = parent.getFirstChildPos();
    LeafNode fChild = searchCacheOrLoad( parent, pos, -1 );
    parent.setCurrentChild( fChild );
    return fChild;
  }
  public LeafNode getFirstChildByType( LeafNode parent, int typeNo ) {
    long pos = parent.getFirstChildPos();
    LeafNode result = searchCacheOrLoad( parent, pos, typeNo );
    while( result != null && result.getDataType() != typeNo ) {
      pos = result.getNextPos();
      result = searchCacheOrLoad( parent, pos, typeNo );
    }
    parent.setCurrentChild( result );
    return result;
  }
  
  public LeafNode getNextChild( LeafNode parent ) {
    LeafNode curChild = parent.getCurrentChild();
    if( curChild == null ) return null;
    long pos = curChild.getNextPos();
    LeafNode nChild = searchCacheOrLoad( parent, pos, -1 );
    parent.setCurrentChild( nChild );
    return nChild;
  }
  public LeafNode getNextChildByType( LeafNode parent, int typeNo ) {
    LeafNode curChild = parent.getCurrentChild();
    if( curChild == null ) return null;
    long pos = curChild.getNextPos();
    LeafNode result = searchCacheOrLoad( parent, pos, typeNo );
    while( result != null && result.getDataType() != typeNo ) {
      pos = result.getNextPos();
      result = searchCacheOrLoad( parent, pos, typeNo );
    }
    parent.setCurrentChild( result );
    return result;
  }

  public LeafNode getPrevChild( LeafNode parent ) {
    LeafNode curChild = parent.getCurrentChild();
    if( curChild == null ) return null;
    long pos = curChild.getPrevPos();
    LeafNode pChild = searchCacheOrLoad( parent, pos, -1 );
    parent.setCurrentChild( pChild );
    return pChild;
  }
  public LeafNode getPrevChildByType( LeafNode parent, int typeNo ) {
    LeafNode curChild = parent.getCurrentChild();
    if( curChild == null ) return null;
    long pos = curChild.getPrevPos();
    LeafNode result = searchCacheOrLoad( parent, pos, typeNo );
    while( result != null && result.getDataType() != typeNo ) {
      pos = result.getPrevPos();
      result = searchCacheOrLoad( parent, pos, typeNo );
    }
    parent.setCurrentChild( result );
    return result;
  }
  
  /**
   * Close the temporary files.
   */
  public void close() {
    try {
      clear();
      if( mRAF != null )
        mRAF.close();
    } catch( Exception e ) {
      Logger.log( this, e );
    }
    try {
      if( mFile != null )
        mFile.delete();
    } catch( Exception e ) {
      Logger.log( this, e );
    }
    mRAF = null;
    mFile = null;
  }

  /**
   * Indicate if this tree has opened file or not
   */
  public boolean isOpened() {
    return (mRAF != null);
  }

  /**
   * Return the cache key according to the caching method.  The global
   * cache uses the data type of the root node.  For CACHE_BY_TYPE the
   * object type (LeafData.getDataType()) should be given, otherwise the
   * type of the parent is used.
   */
  private Integer makeCacheKey( LeafNode parent, int typeNo ) {
    Integer cacheKey = null;
    switch( mCacheBy ) {
    case CACHE_BY_LEVEL:
      cacheKey = new Integer( parent.getLevel() ); break;
    case CACHE_BY_PARENT_TYPE:
      cacheKey = new Integer( parent.getDataType() ); break;
    case CACHE_BY_TYPE:
      if( typeNo < 0 ) {
        typeNo = parent.getDataType();
        Logger.log( this, "CACHE_BY_TYPE is used without specifying type",
                    Logger.ERROR );
      }
      cacheKey = new Integer( typeNo );
      break;
    default:
      cacheKey = new Integer( mRoot.getDataType() );
    }
    return cacheKey;
  }

  /**
   * Add the node to the cache if no node is cached at its position.
   */
  private void updateCache( LeafNode node ) {
    LeafNode parent = node.getParent();
    if( parent == null ) return;
    
    Integer cacheKey = makeCacheKey( parent, node.getDataType() );
    Long posKey = new Long( node.getMyPos() ); 
    
    LimitedCache lcache = mCache.get( cacheKey );
    if( lcache == null ) {
      lcache = new LimitedCache( mCacheSize );
      lcache.setReleaseHandler( this );
      mCache.put( cacheKey, lcache );
      lcache.add( posKey, node );
    } else {
      LeafNode testNode = (LeafNode)lcache.get( posKey ); 
      if( testNode == null ) {
        lcache.add( posKey, node );
      } else if( testNode != node ){
        System.err.println( "Cached object is different" );
        System.err.println( "Cached:" + testNode.toString() );
        System.err.println( "NewNod:" + node.toString() );
      }
    }
  }

  /**
   * Search the node from the cache.  If not found,
   * load it from the file and put it into the cache.
   */
  private LeafNode searchCacheOrLoad( LeafNode parent, long pos, int typeNo ) {
    LeafNode result = null; 
    if( pos < 0 || parent == null ) return result;
    Integer cacheKey = makeCacheKey( parent, typeNo );
    if( cacheKey == null ) return result;

    LeafNode newLeafNode = null;
    Long posKey = new Long( pos ); 
    
    LimitedCache lcache = mCache.get( cacheKey );
    if( lcache != null )
      result = (LeafNode)lcache.get( posKey );
    // By type a node is cached under its own type, which the caller may not know
    if( result == null && mCacheBy == CACHE_BY_TYPE ) {
      Iterator<LimitedCache> iter = mCache.values().iterator();
      while( result == null && iter.hasNext() )
        result = (LeafNode)iter.next().get( posKey );
    }
    
    if( result == null ) {
      newLeafNode = new LeafNode( parent, null );
      try {
        newLeafNode.readNode( mRAF, pos, mLDataFactory );
      } catch( XDOIOException e ) {
        newLeafNode = null;
        Logger.log( this, e );
        mError.add( "Failed in reading pos=" + pos + ".  Exception=" +
                    e.getMessage() );
      }
    }
    if( result == null && newLeafNode != null ) {
      // put into cache, by type under the type of the node read
      cacheKey = makeCacheKey( parent, newLeafNode.getDataType() );
      lcache = mCache.get( cacheKey );
      if( lcache == null ) {
        lcache = new LimitedCache( mCacheSize );
        lcache.setReleaseHandler( this );
        mCache.put( cacheKey, lcache );
      }
      lcache.add( posKey, newLeafNode );
      result = newLeafNode;
    }
    return result;
  }

  /**
   * Release the cache item after writing
   */
  public void releaseCacheItem( Object obj ) {
    LeafNode node = (LeafNode)obj;
    try {
      // We passed -1 to signify that it is suppose to go to the end.
      node.writeNode( mRAF, -1, true, mByteArrayOS, mLDataFactory );
    } catch( XDOIOException e ) {
      Logger.log( this, e );
      mError.add( "Failed to release cache item '" + obj.toString() +
                  ".  Exception=" + e.getMessage() );
    }
  }
  
  /**
   * Update type data
   */
  private void updateTypeData( LeafNode node ) {
    Integer key = new Integer( node.getDataType() );
    TypeData tData = mTypeData.get( key );

    if( tData == null ) {
      tData = new TypeData();
      tData.mFirstNode = node;
      tData.mCurNode   = node;      
      mTypeData.put( key, tData );
    } else {
      tData.mCurNode = node;
    }
  }

  /**
   * Get the most recently created node of the type.
   * @param typeNo type of the node
   * @return the current node of the type if a node of the type has been
   * created.  Otherwise null
   */
  private LeafNode getCurrentFromTypeData( int typeNo ) {
    Integer key = new Integer( typeNo );
    TypeData tData = mTypeData.get( key );
    
    if( tData != null )
      return tData.mCurNode;
    return null;
  }
  
  /**
   * Get the first node by type.
   */
  private LeafNode getFirstFromTypeData( int typeNo ) {
    Integer key = new Integer( typeNo );
    TypeData tData = mTypeData.get( key );
    
    if( tData != null )
      return tData.mFirstNode;
    return null;
  }
  
  /**
   * The first and the current node created for a data type.
   */
  static class TypeData {
    /** first node */
    LeafNode mFirstNode;
    /** current node */
    LeafNode mCurNode;
  }

  /**
   * Print the entire tree
   */
  public void printNode( java.io.PrintStream out, LeafNode node ) {
    int level = node.getLevel();
    for( int i = 0; i < level; i++ ) out.append( ' ' );
    out.println( node.toString() );

    LeafNode child = getFirstChild( node );
    while( child != null ) {
      printNode( out, child );
      child = getNextChild( node );
    }
  }
  public void printData( java.io.PrintStream out, LeafNode node ) {
    int level = node.getLevel();
    for( int i = 0; i < level; i++ ) out.append( ' ' );

    LeafData data = node.getData();
    if( data == null ) out.println( "Root" );
    else               out.println( data.toString() );

    LeafNode child = getFirstChild( node );
    while( child != null ) {
      printData( out, child );
      child = getNextChild( node );
    }
  }

  /**
   * Operations on Test data 
   */
  public void testSumDown( LeafNode node, int s ) {
    LeafData1 data = (LeafData1)node.getData();
    if( data != null ) {
      s += data.getValInt();
      data.setValInt( s );
    }
    LeafNode child = getFirstChild( node );
    while( child != null ) {
      testSumDown( child, s );
      child = getNextChild( node );
    }
  }
  public int testSumUp( LeafNode node ) {
    int sum = 0;
    LeafData1 data = (LeafData1)node.getData();
    if( data != null )
      sum = data.getValInt();
      
    LeafNode child = getFirstChild( node );
    while( child != null ) {
      sum += testSumUp( child );
      child = getNextChild( node );
    }
    if( data != null )
      data.setValInt( sum );
    return sum;
  }
  
  /**
   * Test method for a tree with the nodes Animal (dog, cat, mice)
   * and Toy (Lego, Monopoly) under the root.
   * @throws Exception
   */
  private void test1() throws Exception {
    LeafData1 ani = new LeafData1( "Animal", 10 );
    LeafData1 toy = new LeafData1( "Toy", 1 );
    LeafNode animalNode = createNode( null, ani );
    LeafNode toyNode = createNode( null, toy );
    
    ani = new LeafData1( "dog", 4 );
    createNode( animalNode, ani );
    ani = new LeafData1( "cat", 3 );
    createNode( animalNode, ani );
    
    ani = new LeafData1( "Lego", 60 );
    createNode( toyNode, ani );
    ani = new LeafData1( "mice", 5 );
    createNode( animalNode, ani );
    
    ani = new LeafData1( "Monopoly", 70 );
    createNode( toyNode, ani );
    
    flush();
    
    System.out.println("Initial tree");
    printNode( System.out, mRoot );
    System.out.println();
    System.out.println("Sum-down tree");
    testSumDown( mRoot, 0 );
    flush();
    printNode( System.out, mRoot );
    System.out.println();
    System.out.println("Sum-up tree");
    testSumUp( mRoot );
    flush();
    printNode( System.out, mRoot );
  }

  // Test routines
  public static void main( String[] args ) {
    NavigableTree ntree = new NavigableTree( null, CACHE_GLOBAL, -1 );
    File file = null;
    try {
      file = File.createTempFile( "navigationtree", ".dat" );
      ntree.open( file );
      ntree.test1();
      ntree.close();
      file.delete();
    } catch( Exception e ) {
      e.printStackTrace();
    }
  }
}
