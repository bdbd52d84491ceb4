/*
 * Stores a growing sequence of objects in fixed chunks of 8192 slots that a top-level chunk table
 * points to, so growth copies only chunk references and never element data. add appends at index
 * mSize, setValue writes at any index and creates missing chunks up to it, and get turns an index
 * into a chunk and an offset with a shift and a mask. compact copies the live elements into one
 * flat array and drops the chunks; from then on get reads that array while add and setValue throw,
 * until clear restores the empty chunked state. Static helpers and two test methods build random
 * strings and print timing and memory figures for ten million inserts.
 */
package oracle.xdo.common.xml.table.util;

import java.util.ArrayList;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.xml.table.XTConstants;

public 
final
class DataArray
{
  // Data is kept in chunks of ARRAY_SIZE elements; mArray holds the chunks.
  private final int ARRAY_SIZE_SHIFT_LEFT     = 13;
  private final int ARRAY_SIZE                = 1<<ARRAY_SIZE_SHIFT_LEFT; // 8192
  private final int ARRAY_SIZE_MASK           = ARRAY_SIZE-1;
  /**
   * Counts chunk slots, not elements: 4096 chunks of 8192 hold 33,554,432 elements before the
   * table first doubles.
   */
  private final int INIT_SIZE                 = 4096; 
  /**
   * Logical length, one past the highest index written; get checks bounds against this, not
   * against allocated capacity.
   */
  private int mSize                           = 0;
  private Object[] mArray                     = new Object[INIT_SIZE];
  /**
   * Number of chunks allocated; entries of mArray from 0 up to this count are non-null until
   * compact runs.
   */
  private int mArrayCnt                       = 0;
  private XTConstants.DTYPE mType             = null;
  /**
   * Non-null only after compact, at which point mArray is null.
   */
  private Object[] mCompactArray              = null;

  public DataArray(XTConstants.DTYPE type) {
    this.mType = type;
  }

  public void add(Object data) {
    if(mArray == null) {
      throw new XDORuntimeException("mArray is null, compact has been called before add.");
    }
    // Because add always writes at mSize, a new chunk is needed only when chunk has reached
    // mArrayCnt.
    int chunk   = mSize >>> ARRAY_SIZE_SHIFT_LEFT;
    int offset  = mSize & ARRAY_SIZE_MASK;
    Object[] subArr = null;
    if(chunk >= mArrayCnt) {  
      // need to expand the mArray object.
      if(mArrayCnt == mArray.length) { // resize
        // Doubling the table copies chunk references only; the element chunks themselves stay in
        // place.
        int size     = mArray.length;
        int newSize  = size*2;
        Object[] newArray = new Object[newSize];
        System.arraycopy(mArray, 0, newArray, 0, size);
        mArray = newArray;
      }
      mArrayCnt++;
      mArray[chunk] = subArr = new Object[ARRAY_SIZE];
    }else {
      subArr = (Object[])mArray[chunk];
    }
    subArr[offset] = data;
    mSize++;
  }

  // setValue is used if we know the index and position to set data.
  // If the array has not populated reaches that offset, it will attempt
  // to populate until that offset.
  // DO NOT call this method if the array will be compacted.  This method
  // has never been tested with compacted array.
  public void setValue(int idx, Object data) { // row num
    if(mArray == null) {
      throw new XDORuntimeException("mArray is null, compact has been called before add.");
    }
    // Same chunk/offset split as add, but driven by the caller's index instead of mSize.
    int chunk   = idx >>> ARRAY_SIZE_SHIFT_LEFT;
    int offset  = idx & ARRAY_SIZE_MASK;
    Object[] subArr = null;
    if(chunk >= mArrayCnt) {  
      // need to expand the mArray object.
      while(chunk >= mArrayCnt) {
        if(mArrayCnt == mArray.length) { // resize
          int size     = mArray.length;
          int newSize  = size*2;
          Object[] newArray = new Object[newSize];
          System.arraycopy(mArray, 0, newArray, 0, size);
          mArray = newArray;
        }
        mArray[mArrayCnt++] = subArr = new Object[ARRAY_SIZE];
      }//end while
    }else {
      subArr = (Object[])mArray[chunk];
    }
    subArr[offset] = data;
    // mSize grows to idx+1 only when writing at or past the end, so skipped slots read back as
    // null and earlier writes leave the size unchanged.
    idx++;
    if(idx >= mSize) {
      this.mSize    = idx;
    }
  }

  public Object get(int idx) {
    if(idx < 0 || idx >= mSize) {
      throw new XDORuntimeException("Array index ("+String.valueOf(idx)+") out of bound . Expected between 0 to "+String.valueOf(mSize-1)+".");
    }
    // In the compacted state the flat array is indexed directly with no chunk arithmetic.
    if(mCompactArray != null) {
      return mCompactArray[idx];
    }
    int chunk   = idx >>> ARRAY_SIZE_SHIFT_LEFT;
    int offset  = idx & ARRAY_SIZE_MASK;
    Object[] subArr = (Object[])mArray[chunk];
    return subArr[offset];
  }
  
  public boolean isCompacted() {
    return (mCompactArray != null);
  }
  /**
   * Repeated calls do nothing once the flat array exists.
   */
  public void compact() {
      if(mCompactArray == null) {
        // change to compact state.
        mCompactArray = new Object[mSize];
        // cIdx is the flat start offset of each chunk; only the last chunk is copied partially, so
        // mSize 10000 copies 8192 and then 1808.
        for(int chunk = 0, cIdx = 0; chunk < mArrayCnt && cIdx < mSize; chunk++,cIdx+=ARRAY_SIZE) {
          int size = mSize - cIdx;
          if(size > ARRAY_SIZE) {
            size = ARRAY_SIZE;
          }
          System.arraycopy(this.mArray[chunk], 0, mCompactArray, cIdx, size);
          // Each chunk is released as soon as it is copied, so the chunked and flat copies are not
          // both fully held at the end.
          mArray[chunk] = null;
        }//end for
        mArray = null;
      }//end if(mCompactArray == null)
  }

  /**
   * Returns a value from 0 to n inclusive; the clamp keeps the rounded result from passing n.
   */
  private static int genInt(int n) {
    int v = (int)Math.round(Math.random()*n);
    if(v > n) {
      v = n;
    }
    return v;
  }
  /**
   * Builds up to 256 characters of words that start with 'A'..'Z' (65 plus 0..25) and continue in
   * lowercase, with a space after a letter in about one case out of ten.
   */
  private static String genString() {
    int size = genInt(256);
    StringBuffer sb = new StringBuffer(size+4);
    boolean cap = true;
    for(int i = 0; i < size; i++) {
      if(!cap && genInt(10) == 5) {
        sb.append(' ');
        cap = true;
      }else {
        int newCh = 0;
        if(cap) {
          newCh = 65+genInt(25);
        }else {
          newCh = 97+genInt(25);
        }
        sb.append((char)newCh);
        cap = false;
      }
    }
    return sb.toString();
  }// end genString()
  
  public int size() {
    return mSize;
  }
  
  /**
   * Resets to a fresh chunked state, so add works again even after compact.
   */
  public void clear() {
    this.mSize     = 0;
    this.mArray    = new Object[INIT_SIZE];
    this.mArrayCnt = 0;
    this.mCompactArray = null;
  }//end of clear method
  
  /**
   * Picks a random entry; passing length-1 keeps genInt's inclusive bound inside the array.
   */
  private static String getText(String[] data) {
    return data[genInt(data.length-1)];
  }

  /**
   * Adds ten million random picks from a pool of 1000 strings, then compacts, printing elapsed
   * time and heap figures after each stage.
   */
  public void test1() {
    Runtime rt = Runtime.getRuntime();
    String str = null;
    String[] data = new String[1000];
    for(int i = 0; i < data.length; i++) {
      data[i] = genString();
    }
    // Repeated gc and yield calls let the heap settle before memory is read.
    rt.gc();
    Thread.yield();
    rt.gc();
    Thread.yield();
    System.out.println("Before Memory: max="+rt.maxMemory()/(1024l*1024l)+"MB, total="+rt.totalMemory()/(1024l*1024l)+"MB, free="+rt.freeMemory()/(1024l*1024l)+"MB, used="+(rt.totalMemory()-rt.freeMemory())/(1024l*1024l)+"MB.");
    long t1 = System.currentTimeMillis();
    for(int i = 0; i < 10000000; i++) {
      str = getText(data);
      add(str);
    }
    System.out.println("Time1 "+String.valueOf((System.currentTimeMillis()-t1)/1000d)+"Secs");
    rt.gc();
    Thread.yield();
    rt.gc();
    Thread.yield();
    rt.gc();
    Thread.yield();
    rt.gc();
    Thread.yield();
    System.out.println("After insert: Memory: max="+rt.maxMemory()/(1024l*1024l)+"MB, total="+rt.totalMemory()/(1024l*1024l)+"MB, free="+rt.freeMemory()/(1024l*1024l)+"MB, used="+(rt.totalMemory()-rt.freeMemory())/(1024l*1024l)+"MB.");
    
    long t2 = System.currentTimeMillis();
    compact();
    System.out.println("Time2 "+String.valueOf((System.currentTimeMillis()-t2)/1000d)+"Secs");
    rt.gc();
    Thread.yield();
    rt.gc();
    Thread.yield();
    System.out.println("After compact: Memory: max="+rt.maxMemory()/(1024l*1024l)+"MB, total="+rt.totalMemory()/(1024l*1024l)+"MB, free="+rt.freeMemory()/(1024l*1024l)+"MB, used="+(rt.totalMemory()-rt.freeMemory())/(1024l*1024l)+"MB.");
  }
  
  
  /**
   * Runs the same insert workload on an ArrayList for comparison; its Time2 step only prints the
   * list size.
   */
  public void test2() {
    Runtime rt = Runtime.getRuntime();
    String str = null;
    String[] data = new String[1000];
    for(int i = 0; i < data.length; i++) {
      data[i] = genString();
    }
    rt.gc();
    Thread.yield();
    rt.gc();
    Thread.yield();
    System.out.println("Before Memory: max="+rt.maxMemory()/(1024l*1024l)+"MB, total="+rt.totalMemory()/(1024l*1024l)+"MB, free="+rt.freeMemory()/(1024l*1024l)+"MB, used="+(rt.totalMemory()-rt.freeMemory())/(1024l*1024l)+"MB.");
    long t1 = System.currentTimeMillis();
    ArrayList<String> arrlst = new ArrayList<String>(1024);
    InternString interner = new InternString(1024+3);
    for(int i = 0; i < 10000000; i++) {
      str = getText(data);
      arrlst.add(str);
    }
    System.out.println("Time1 "+String.valueOf((System.currentTimeMillis()-t1)/1000d)+"Secs");
    rt.gc();
    Thread.yield();
    rt.gc();
    Thread.yield();
    System.out.println("After insert: Memory: max="+rt.maxMemory()/(1024l*1024l)+"MB, total="+rt.totalMemory()/(1024l*1024l)+"MB, free="+rt.freeMemory()/(1024l*1024l)+"MB, used="+(rt.totalMemory()-rt.freeMemory())/(1024l*1024l)+"MB.");
    
    long t2 = System.currentTimeMillis();
    System.out.println("arrlst.size="+arrlst.size());
    System.out.println("Time2 "+String.valueOf((System.currentTimeMillis()-t2)/1000d)+"Secs");
    rt.gc();
    Thread.yield();
    rt.gc();
    Thread.yield();
    System.out.println("After compact: Memory: max="+rt.maxMemory()/(1024l*1024l)+"MB, total="+rt.totalMemory()/(1024l*1024l)+"MB, free="+rt.freeMemory()/(1024l*1024l)+"MB, used="+(rt.totalMemory()-rt.freeMemory())/(1024l*1024l)+"MB.");
  }

  /**
   * Runs only the chunked-array benchmark on a STRING-typed instance.
   */
  public static void main(String[] args) {
    DataArray da = new DataArray(XTConstants.DTYPE.STRING);
    da.test1();
  }//end of main method

}//end of DataArray class
