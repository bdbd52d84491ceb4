package oracle.xdo.common.io.tree;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import oracle.xdo.XDOIOException;

/**
 * A node of a {@link NavigableTree}.  In the tree's file a node is a header
 * (positions of the next and previous siblings and of the first and last
 * children, the data type, the position and space of the data) followed by
 * its data.  The positions are written to the file as soon as they change;
 * the data is written when the node is released from the cache and moves to
 * the end of the file when it no longer fits its space.
 */
public class LeafNode {

  /** The data type of the root node, which holds no data */
  public static final int ROOT_TYPE = 0;

  // Offsets in the header
  private static final int NEXT_OFF  = 0;
  private static final int FIRST_OFF = 16;
  private static final int DATA_OFF  = 36;
  private static final int HEADER_SIZE = 48;

  private LeafNode mParent;
  private LeafData mData;
  private int  mLevel;
  private long mMyPos = -1;
  private long mNextPos = -1;
  private long mPrevPos = -1;
  private long mFirstChildPos = -1;
  private long mLastChildPos = -1;
  private long mDataPos = -1;
  private int  mDataSpace = 0;
  // The child being walked
  private LeafNode mCurrentChild;
  // The copy of the last child that is walked (created or read last)
  private LeafNode mLastChild;

  /**
   * Constructor.  The parent is not changed until the node is written.
   * @param parent The parent node, null for the root.
   * @param data The data of the node, null for the root or a node to be read.
   */
  public LeafNode( LeafNode parent, LeafData data ) {
    mParent = parent;
    mData = data;
    mLevel = (parent == null) ? 0 : parent.mLevel + 1;
  }

  /**
   * Write the node.  A new node (release is false) is written at pos and
   * appended to the children of its parent.  A released node (pos -1)
   * rewrites its data, at the end of the file when it grew.
   */
  public void writeNode( RandomAccessFile raf, long pos, boolean release,
                         ByteArrayOutputStream bos, LeafDataFactory ldf )
    throws XDOIOException {
    try {
      bos.reset();
      if( mData != null ) mData.writeData( new DataOutputStream( bos ) );
      int size = bos.size();

      if( !release ) {
        mMyPos = pos;
        mDataPos = pos + HEADER_SIZE;
        mDataSpace = size;
        if( mParent != null ) {
          mPrevPos = mParent.mLastChildPos;
          if( mPrevPos < 0 ) {
            mParent.mFirstChildPos = pos;
          } else {
            raf.seek( mPrevPos + NEXT_OFF );
            raf.writeLong( pos );
            if( mParent.mLastChild != null && mParent.mLastChild.mMyPos == mPrevPos )
              mParent.mLastChild.mNextPos = pos;
          }
          mParent.mLastChildPos = pos;
          mParent.mLastChild = this;
          raf.seek( mParent.mMyPos + FIRST_OFF );
          raf.writeLong( mParent.mFirstChildPos );
          raf.writeLong( mParent.mLastChildPos );
        }
        raf.seek( pos );
        raf.writeLong( mNextPos );
        raf.writeLong( mPrevPos );
        raf.writeLong( mFirstChildPos );
        raf.writeLong( mLastChildPos );
        raf.writeInt( getDataType() );
      } else if( size > mDataSpace ) {
        mDataPos = raf.length();
        mDataSpace = size;
      }
      raf.seek( mMyPos + DATA_OFF );
      raf.writeLong( mDataPos );
      raf.writeInt( mDataSpace );
      raf.seek( mDataPos );
      raf.write( bos.toByteArray(), 0, size );
    } catch( IOException e ) {
      throw new XDOIOException( e );
    }
  }

  /**
   * Read the node at pos and its data.
   */
  public void readNode( RandomAccessFile raf, long pos, LeafDataFactory ldf )
    throws XDOIOException {
    try {
      raf.seek( pos );
      mMyPos = pos;
      mNextPos = raf.readLong();
      mPrevPos = raf.readLong();
      mFirstChildPos = raf.readLong();
      mLastChildPos = raf.readLong();
      int type = raf.readInt();
      mDataPos = raf.readLong();
      mDataSpace = raf.readInt();
      if( mParent != null && mParent.mLastChildPos == pos )
        mParent.mLastChild = this;
      if( type != ROOT_TYPE ) {
        mData = ldf.createLeafData( type );
        raf.seek( mDataPos );
        mData.readData( raf );
        mData.setNode( this );
      }
    } catch( IOException e ) {
      throw new XDOIOException( e );
    }
  }

  public long getMyPos() {
    return mMyPos;
  }

  public LeafNode getParent() {
    return mParent;
  }

  public void setParent( LeafNode parent ) {
    mParent = parent;
  }

  public long getNextPos() {
    return mNextPos;
  }

  public long getPrevPos() {
    return mPrevPos;
  }

  /**
   * @return the position of the first child, -1 if there is none
   */
  public long getFirstChildPos() {
    return mFirstChildPos;
  }

  public LeafNode getCurrentChild() {
    return mCurrentChild;
  }

  public void setCurrentChild( LeafNode child ) {
    mCurrentChild = child;
  }

  public int getLevel() {
    return mLevel;
  }

  /**
   * @return the type of the data, {@link #ROOT_TYPE} for the root
   */
  public int getDataType() {
    return (mData == null) ? ROOT_TYPE : mData.getDataType();
  }

  public LeafData getData() {
    return mData;
  }

  public String toString() {
    return "pos=" + mMyPos + " prev=" + mPrevPos + " next=" + mNextPos +
           " child=" + mFirstChildPos + " " + ((mData == null) ? "Root" : mData.toString());
  }
}
