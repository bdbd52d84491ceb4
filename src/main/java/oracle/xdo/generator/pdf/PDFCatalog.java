/*
 * Gathers references to the document's other PDF objects (page tree, outline, named destinations,
 * name tree, collection, metadata stream, output intents) plus viewer settings, then writes them
 * out as the /Catalog dictionary. The setters only store references. Later, output() prints each
 * one as an indirect "id R" reference, so those objects must already have their numbers. output()
 * builds the text through print/printL, then writes the buffered bytes to the stream and returns
 * how many it wrote.
 */
package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PDFCatalog extends PDFObject
{
  private PDFPages          mPages;
  private PDFOutline        mOutline;
  private Hashtable         mLinkDest;
  private PDFObject         mNames;
  private PDFObject         mCollection;
  private PDFStream         mMetadata;
  private Vector<PDFOutputIntent>         mOutputIntents;
  private PDFProperties     mProps = null;
  private String            mPageMode = null;
  private String            mExtensions;

  public PDFCatalog(int objNo, int genNo)
  {
    mObjNo = objNo;
    mGenNo = genNo;
  }

  public void  addPages(PDFPages pages)
  {
    mPages = pages;
  }

  public void  addOutline(PDFOutline outline)
  {
    mOutline = outline;
  }

  public void  addLinkDest(PDFLinkDest linkdest)
  {
    // The table is created on first use. The first destination registered for an ID wins; later
    // duplicates and destinations with a null ID are dropped.
    if (mLinkDest == null)
      mLinkDest = new Hashtable();

    String id = linkdest.getLinkID();
    if ((id != null) && (!mLinkDest.containsKey(id)))
    {
      mLinkDest.put(id, linkdest);
    }
  }

  public void addOutputIntent(PDFOutputIntent outIntent)
  {
  	// The vector is created on first add, so when it is non-null it holds at least one intent.
  	// Insertion order becomes the order of the /OutputIntents array.
  	if(mOutputIntents == null)
			mOutputIntents = new Vector<PDFOutputIntent>();
  	mOutputIntents.add(outIntent);	
  }
  
  public void  setViewerPreferences(PDFProperties props)
  {
    mProps = props;
  }

  public void  setPageMode(String pageMode)
  {
    mPageMode = pageMode;
  }

  public void setNames(PDFObject names)
  {
    mNames = names;
  }

  public void setCollection(PDFObject collections)
  {
    mCollection = collections;
  }
  
  public void setExtensions(String extensions)
  {
    this.mExtensions = extensions;  
  }
  
  public void setMetadata(PDFStream metadata)
  {
    this.mMetadata = metadata;  
  }

  private void printViewerPreferences()
  {
    // mPrintScaling and mDuplex are compared without null checks, so they must be non-null
    // whenever mProps is set. Only non-default values are added, and if none are, no
    // /ViewerPreferences entry is written at all.
    if (mProps == null)
    {
      return;
    }

    StringBuffer buf = new StringBuffer();

    if (mProps.mHideToolbar)
      buf.append("/HideToolbar true ");

    if (mProps.mHideMenubar)
      buf.append("/HideMenubar true ");

    if (0 == (mProps.mPrintScaling.compareTo("None")))
    {
      buf.append("/PrintScaling /None ");
    }

    if (0 == (mProps.mDuplex.compareTo("Simplex")))
      buf.append("/Duplex /Simplex ");
    if (0 == (mProps.mDuplex.compareTo("DuplexFlipShortEdge")))
      buf.append("/Duplex /DuplexFlipShortEdge ");
    if (0 == (mProps.mDuplex.compareTo("DuplexFlipLongEdge")))
      buf.append("/Duplex /DuplexFlipLongEdge ");

    // A copy count of 1 or less writes nothing; for example, 3 writes "/NumCopies 3".
    if (mProps.mNumCopies > 1)
    {
      buf.append("/NumCopies " + mProps.mNumCopies + " ");
    }

    if (buf.length() > 0)
    {
      print("/ViewerPreferences << ");
      print(buf.toString());
      printL(">>");
    }
  }

  private String boolString(boolean b)
  {
    return (b) ? "true" : "false";
  }

  public long output(OutputStream out) throws IOException
  {
    printL(getIDString() + "obj");
    printL("<<");
    printL("/Type /Catalog");
    // mPages is dereferenced without a check, so addPages must be called before output.
    printL("/Pages " + mPages.getIDString() + "R");

    printViewerPreferences();
    
    // resolveRelations() runs here as a side effect of output. The outline is referenced only if
    // it reports more than zero entries, and in that case an explicit page mode overrides the
    // UseOutlines default.
    if (mOutline != null && (mOutline.resolveRelations() > 0))
    {

        if (mPageMode != null)
        {
          printL("/PageMode /" + mPageMode);
        }
        else
        {
          printL("/PageMode /UseOutlines");
        }
      printL("/Outlines " + mOutline.getIDString() + "R");
    }
    else
    {
      // Without an outline, UseNone is left out.
      if (mPageMode != null && !mPageMode.equals("UseNone"))
      {
        printL("/PageMode /" + mPageMode);
      }
    }

    if ((mLinkDest != null) && (mLinkDest.size() > 0))
    {
      printL("/Dests <<");
      // Hashtable enumeration order is unspecified, so the order of /Dests entries can vary. Each
      // named-destination string is printed verbatim, and nulls are skipped.
      Enumeration e = mLinkDest.elements();
      while (e.hasMoreElements())
      {
        PDFLinkDest ld = (PDFLinkDest)(e.nextElement());
        String nd = ld.getNamedDestination();
        if (nd != null)
          printL(nd);
      }
      printL(">>");
    }
    
    if((mExtensions != null)) {
      // The extensions string is inserted verbatim between the dictionary delimiters, so it must
      // already be valid dictionary content.
      this.printL("/Extensions <<" + this.mExtensions + ">>");
    }
    
    if(mNames != null) {
      printL("/Names " + mNames.getIDString() + "R");
    }
    
    if(mCollection != null) {
      printL("/Collection " + mCollection.getIDString() + "R");
    }
    if(mMetadata != null) {
      printL("/Metadata " + mMetadata.getIDString() + "R");
    }
  
    if(mOutputIntents != null) {
    	print("/OutputIntents [ ");
      for(int i=0; i<mOutputIntents.size(); i++) 
      	print(mOutputIntents.elementAt(i).getIDString() + "R ");
      printL("]");
    }
    
    printL(">>");
    printL("endobj");
    
    // write the buffered object out
    byte b[] = getBytes();
    // The return value is the byte count of this object, which the caller can use to track
    // offsets.
    out.write(b);
    return b.length;
  }
}
