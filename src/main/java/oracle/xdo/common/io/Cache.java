package oracle.xdo.common.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * This class is used to reduce memory usage on processing data by storing it to 
 * a temporary file and reading from there. Data is written through
 * CacheOutputStream and read back through CacheInputStream.
 */
public class Cache implements Cloneable, Serializable
{
  private static final long serialVersionUID = -4977613946773973258L;

  protected File file;

  /**
   * Reads the whole cache into a byte array.
   * Prefer reading through a CacheInputStream.
   * @return the cached data
   */
  @Deprecated
  public byte[] toByteArray(){
    long size = length();
    byte[] buffer = new byte[(int)size];

    InputStream is = null;
    try{
      is = new CacheInputStream(this);
      is.read(buffer);
    }catch (IOException ioex){
      throw new RuntimeException("Cache read error.",ioex);
    }finally{
      try{
        if (is!=null){is.close();}
      }catch (java.io.IOException ioex){
        /* ignore */
      }
    }

    return buffer;    
  }

  public Cache()
  {
    super();
    
    try{
      file = File.createTempFile(Cache.class.getCanonicalName(), null);
    }catch(IOException ioex){
      throw new RuntimeException("Temporary cache file could not be created.",ioex);
    }
  }

  //Remove the temporary file.
  @Override
  protected void finalize() throws Throwable{
    super.finalize();
    file.delete();
  }



  public String getName(){
    return file.getName();
  }
  
  public boolean canRead(){
    return file.canRead();
  }
  
  public boolean canWrite(){
    return file.canWrite();
  }

  public long lastModified(){
    return file.lastModified();
  }

  public long length(){
    return file.length();
  }

  public boolean setLastModified(long time){
    return file.setLastModified(time);
  }

  public boolean setReadable(boolean readable){
    return file.setReadable(readable);
  }
  
  public boolean setReadable(boolean readable, boolean ownerOnly){
    return file.setReadable(readable, ownerOnly);
  }

  public boolean setReadOnly(){
    return file.setReadOnly();
  }

  public boolean setWritable(boolean writable){
    return file.setWritable(writable);
  }
  
  public boolean setWritable(boolean writable, boolean ownerOnly){
    return file.setWritable(writable, ownerOnly);
  }

  /**
   * Do a deep copy of this cached stream.
   * @return a new Cache holding a copy of the data
   */
  @Override
  public Cache clone(){
    Cache copy = new Cache();
    
    InputStream is = null;
    OutputStream os = null;
    try{
      is = new CacheInputStream(this);
      os = new CacheOutputStream(copy);
      
      int bytes = 0;
      byte[] buffer = new byte[2048];
      
      while( (bytes=is.read(buffer,0,buffer.length))!=-1 ){
        os.write(buffer,0,bytes);
      }
      os.close();
      
    }catch (IOException ioex){
      throw new RuntimeException("Cache clone error.",ioex);
    }finally{
      try{
        if (is!=null){is.close();}
        if (os!=null){os.close();}
      }catch (java.io.IOException ioex){
        /* ignore */
      }
    }
    
    return copy;
  }

  private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException{
    ois.defaultReadObject();

    file = File.createTempFile(Cache.class.getCanonicalName(), null);
    file.createNewFile();
    file.deleteOnExit();
    
    OutputStream os = null;
    try{
      os = new CacheOutputStream(this);

      int bytes = 0;
      byte[] buffer = new byte[2048];
      while( (bytes = ois.read(buffer))!=-1 ){
        os.write(buffer,0,bytes);
      }
    }finally{
      if (os!=null){os.close();}
    }
    
  }

  private void writeObject(ObjectOutputStream oos) throws IOException{
    oos.defaultWriteObject();

    //Save this Cache temporary file.
    InputStream is = null;
    try{
      is = new CacheInputStream(this);

      int bytes = 0;
      byte[] buffer = new byte[2048];
      while( (bytes=is.read(buffer))!=-1 ){
        oos.write(buffer,0,bytes);
      }
    }finally{
      if (is!=null){is.close();}
    }
  }
}
