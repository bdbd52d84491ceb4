package oracle.xdo.common.xml.flatten;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.HashTable;
import oracle.xdo.common.util.LimitedCache;
import oracle.xdo.common.util.XDOVector;

/**
 * This class represents XML element item in the DataModel.
 *
 * DataModel is a tree structure that holds element structure of XML data. This
 * class represents a single element item (usually a leaf node but not
 * necessarily so).
 *
 * The corresponding value can be set by setElementValue() method. Each
 * ElementModel keeps that data in memory until a request to write it onto a
 * disk comes in (through commitChages() or startElement()).
 */

public class ElementModel implements Comparable {
    /**
     * Flattening modes
     */

    /** initialize usage cycle */
    public static final int FLAT_MOVE_INIT = 0;

    /** move to the next element model */
    public static final int FLAT_MOVE_NEXT = 1;

    /** move to the first element model child */
    public static final int FLAT_MOVE_FIRST = 2;

    /** in FLAT_MOVE_NEXT, Idle state is reached when moving to children */
    public static final int FLAT_MOVE_IDLE = 3;

    /** 2 bytes for modelID placed into the beginning of each record */
    protected static final long DATA_SIZE = 2;

    private String mQualifiedName;
    private String mNsUri;
    private String mQName;
    private String mLocalName;
    private String mXPath;
    private HashTable mChildren = new HashTable();
    private int mUsageCount = 0;
    private ElementModel mParent;

    // parent count is needed for speed
    private int mParentCount = 0;
    private int mMaxValLng = -1;
    private String mSoleValue = null;
    protected int mUniqueID;

    /** Children that have data and no children, plus this model itself if it has data */
    private ElementModel[] mLeafChildren;

    /** Children that have children of their own */
    private ElementModel[] mBranchChildren;

    /** Element value of this model */
    private ElementValue mElementValue = null;

    /**
     * This is for ElementModel to store initial/default value.
     */
    private ElementValue mElementValueInit = null;

    /** index of data column this element is stored in */
    private int mColumnIdx = -1;

    /** for caching ElementValue objects */
    private LimitedCache mElementValueCache;


    public ElementModel(String nsUri, String localName, String qName,
                        ElementModel parent, int uniqueID) {

        mUniqueID = uniqueID;
        mParent = parent;
        mQualifiedName = Utils.getQualifiedName(nsUri, localName);

        if (nsUri == null || nsUri.length() <= 0) {
            mNsUri = null;
        } else {
            mNsUri = nsUri;
        }

        mLocalName = localName;
        mQName = qName;

        mXPath = getXPath(parent, qName);

        if (parent != null) {
            mParentCount = parent.mParentCount + 1;
        }
    }

/**
 * Get ID of this node
 */
    public int getID() {
        return mUniqueID;
    }

    /** Determines if this is root element */
    public boolean isRoot() {
        return mParent == null;
    }

/**
 * Add child to this node. If child already exists it won't be added
 * @param item child element model
 */
    public void addChild(ElementModel item) {

        if (mChildren.get(item.mQName) == null) {
            mChildren.put(item.mQName, item);
        }
    }

    public int countParent() {
        return mParentCount;
    }

/**
 * Set value for model as seen by DataModel and inference
 */
    public void setValueInModel(StringBuffer sBuf) {

        if (sBuf.length() > mMaxValLng) {
            mMaxValLng = sBuf.length();
        }

        if (mUsageCount <= 1) {
            mSoleValue = sBuf.toString();
        }
    }

    /**
     * @return >=0 Max length of value for this element across whole dataset.
     * @see hasValue
     */
    public int getMaxValueLng() {
        return (mMaxValLng > 0) ? mMaxValLng : 0;
    }

    /**
     * If Model Element has one usage it returns associated value
     */
    public String getSoleValue() {
        return mSoleValue;
    }

    /**
     * Check whether a value has been seen for this model
     * @return true if at least one value (possibly empty) was set for this model
     */
    public boolean hasValue() {
        return mMaxValLng >= 0;
    }
    public boolean hasNonEmptyValue() {
        return mMaxValLng > 0;
    }
    /**
     * Get relative path for one node using other node as reference
     */
    public String getRelativePath(ElementModel context, boolean allowAncestor,
                                  int[] info) {

        if (context.isRoot()) {
            return getXPath();
        }

        if (info != null) {
            info[1] = -1;
            info[0] = -1;
        }

        // same object
        if (this == context) {
            return ".";
        }

        String contextXPath = context.getXPath();

        // new model is derived
        if (mXPath.startsWith(contextXPath + "/")) {
            return "." + mXPath.substring(contextXPath.length());
        }

        if (!allowAncestor || info == null) {
            return null;
        }

        int contextPCount = context.countParent();
        int mePCount = countParent();

        int minPCount = (contextPCount > mePCount) ? mePCount : contextPCount;

        ElementModel ctxP = context.getParent(minPCount);
        ElementModel meP = this.getParent(minPCount);

        while (ctxP != null && meP != null && ctxP != meP) {
            ctxP = ctxP.getParent();
            meP = meP.getParent();
            minPCount--;
        }

        if (ctxP == meP && ctxP != null) {
            String prefix = "";

            int backByCount = contextPCount - minPCount;

            if (info != null) {
                // back by how many
                info[0] = backByCount;
            }

            for (int i = 0; i < backByCount; i++) {
                prefix += "../";
            }

            if (ctxP == this) {
                // this model is an ancestor of the context: back up to it only
                return prefix.substring(0, prefix.length() - 1);
            }

            String ss = mXPath.substring(ctxP.getXPath().length() + 1);

            if (info != null) {
                // descends down how many
                info[1] = countChar(ss, '/');
            }

            return prefix + ss;
        } else {
            return null;
        }
    }

    private static int countChar(String s, char ch) {
        int count = 0;

        if (s != null) {
            int foundAt = 0;
            int fromIndex = 0;

            while ((foundAt = s.indexOf(ch, fromIndex)) >= 0) {
                count++;
                fromIndex = foundAt + 1;
            }
        }

        return count;
    }

    public ElementModel getChild(String qName) {
        return (ElementModel)mChildren.get(qName);
    }

    public ElementModel[] getChildren() {
        ElementModel[] arr = new ElementModel[mChildren.size()];

        int i = 0;

        Enumeration enm = mChildren.values();

        while (enm.hasMoreElements()) {
            arr[i++] = (ElementModel)enm.nextElement();
        }

        return arr;
    }

/**
 * Retrieves children of this model with name QName
 * @param qName name of retrieved children
 * @param deep depth of search could be one level down or whole subtree
 * @param arr array were found elements are being put
 */
    public void search(String qName, boolean deep, XDOVector arr) {

        ElementModel item = (ElementModel)mChildren.get(qName);

        if (item != null) {
            arr.addElement(item);
        }

        if (deep) {

            Enumeration enm = mChildren.values();

            while (enm.hasMoreElements()) {

                ElementModel child = (ElementModel)enm.nextElement();

                child.search(qName, deep, arr);
            }
        }
    }

    /**
     * Creates search index and separates children into edge(leaf) and branch(containers) nodes
     *
     * @param indexArray collection to be indexed by this method
     */
    public void buildIndexAndLeafChildren(ElementModel[] indexArray) {

        indexArray[this.getID()] = this;

        if (mChildren.size() > 0) {
            Enumeration enm = mChildren.values();

            ArrayList arrLeafs = new ArrayList(mChildren.size());
            ArrayList arrBranch = new ArrayList(mChildren.size());

            if (this.hasNonEmptyValue()) {
                arrLeafs.add(this);
            }

            while (enm.hasMoreElements()) {
                ElementModel child = (ElementModel)enm.nextElement();
                child.buildIndexAndLeafChildren(indexArray);

                if ((child.hasNonEmptyValue()) && (child.mChildren.size() <= 0)) {
                    arrLeafs.add(child);
                } else if (child.mChildren.size() > 0) {
                    arrBranch.add(child);
                }
            }

            if (arrBranch.size() >= 0) {
                mBranchChildren =
                        (ElementModel[])(arrBranch.toArray(new ElementModel[arrBranch.size()]));
                Arrays.sort(mBranchChildren, new ElementModelIDComparator());
            }

            if ((arrLeafs.size() > 0) || (mChildren.size() > 0)) {
                mLeafChildren =
                        (ElementModel[])(arrLeafs.toArray(new ElementModel[arrLeafs.size()]));
                Arrays.sort(mLeafChildren, new ElementModelIDComparator());
            }
        }
    }

    public ElementModel[] getLeafChildren() {
        return mLeafChildren;
    }

    public ElementModel[] getBranchChildren() {
        return mBranchChildren;
    }

    public int searchLeafChildIndex(ElementModel elm) {
        return Arrays.binarySearch(mLeafChildren, elm,
                                   new ElementModelIDComparator());
    }

    public int searchBranchChildIndex(ElementModel elm) {
        return Arrays.binarySearch(mBranchChildren, elm,
                                   new ElementModelIDComparator());
    }

/**
 * Get all descendants of this model
 * @param includeNonLeaf determines if containers that is an element having both value and child elements
 */
    public void getAllChildren(XDOVector arr, boolean includeNonLeaf) {
        Enumeration enm = mChildren.values();

        while (enm.hasMoreElements()) {
            ElementModel child = (ElementModel)enm.nextElement();

            if (includeNonLeaf || (child.hasNonEmptyValue()) ||
                (child.mChildren.size() <= 0)) {
                arr.addElement(child);
            }

            child.getAllChildren(arr, includeNonLeaf);
        }
    }

/**
 * Build columns based on all known edge(leaf) nodes. Each element being stored 
 * column is assigned an index to be used in flat model data
 *
 * @param arr Array being filled with edge children
 */
    public void buildColumns(XDOVector arr) {

        Enumeration enmEM = mChildren.values();

        ElementModel[] emArray = new ElementModel[mChildren.size()];
        int i = 0;

        while (enmEM.hasMoreElements()) {
            emArray[i++] = (ElementModel)enmEM.nextElement();
        }

        // we sort to add new columns in the same const document order
        Arrays.sort(emArray, new ElementModelIDComparator());

        for (i = 0; i < emArray.length; i++) {
            ElementModel child = emArray[i];

            if ((child.hasNonEmptyValue()) || (child.mChildren.size() <= 0)) {
                arr.addElement(child);
                child.mColumnIdx = arr.size() - 1;
            }

            child.buildColumns(arr);
        }
    }

    public ElementModel getParent() {
        return mParent;
    }

    public ElementModel getParent(int cnt) {
        ElementModel p = this;

        while (p != null && p.mParentCount > cnt) {
            p = p.getParent();
        }

        return p;
    }

    public String getLocalName() {
        return mLocalName;
    }

/**
 * Get qualified name built from namespace URI and local name.
 */
    public String getQualifiedName() {
        return mQualifiedName;
    }

    public String getNamespaceURI() {
        return mNsUri;
    }

     /**
     * Increment usage count which is the total number of times
     * this element occurs across all the instances of data
     */
    public int incUsageCount() {
        if (mUsageCount > 0) {
            mSoleValue = null;
        }

        return mUsageCount++;
    }

    public int getUsageCount() {
        return mUsageCount;
    }

    public String getXPath() {
        return mXPath;
    }

    /**
    * Generates xpath. Used in many places and should be fast.
    */
    public static String getXPath(ElementModel parent, String qName) {
        String xPath = null;

        if ((parent == null) || parent.isRoot()) {
            xPath = "/" + qName;
        } else {
            xPath = parent.getXPath() + "/" + qName;
        }

        return xPath;
    }

    public int compareTo(Object arg0) {
        try {
            return mXPath.compareTo(((ElementModel)arg0).mXPath);
        } catch (ClassCastException ex) {
            return -1;
        }
    }

    public String getQName() {
        return mQName;
    }

    private void initElementValue() {
        if (mElementValue == null) {
            if (mLeafChildren != null) {
                mElementValue = new ElementValue(this);
            } else {
                mElementValue = ElementValue.NULL;
            }
        }
    }

/**
 * Set element value. The value will be stored locally
 * commitChages() or startElement() writes data into a disk
 */

    public void setElementValue(String val) throws IOException {

        initElementValue();

        if (mElementValue != ElementValue.NULL) // can hold value
        {

            int childIdx = searchLeafChildIndex(this);

            if (childIdx < 0) // no value. But it allowed long as one's values is empty string
            {
                if (val.length() > 0) {
                    throw new IOException("No leaf entry for '" + mXPath +
                                          "' value '" + val + "'");
                }

            } else {
                mElementValue.setValue(childIdx, val);
            }
        } else { // means we need to set child value of upper object

            // that doesn't check for multiple child
            mParent.setChildElementValue(this, val);
        }

    }

    private void setChildElementValue(ElementModel child,
                                      String val) throws IOException {

        initElementValue();

        if (mElementValue != ElementValue.NULL) // can hold value
        {

            int childIdx = searchLeafChildIndex(child);

            if (childIdx < 0) // no value. But it allowed long as one's values is empty string
            {
                if (val.length() > 0) {
                    throw new IOException("No leaf entry for '" +
                                          child.mXPath + "' value '" + val +
                                          "'");
                }

            } else {
                mElementValue.setValue(childIdx, val);
            }
        }
    }

/**
 * Load element value from specified position and uses caching if it is requested several times
 * @param pos Position of the record's modelID
 */
    public void loadElementValueWithCache(RandomAccessFile raf,
                                          long pos) throws IOException {

        Long key = new Long(pos);

        // cache size follows the usage count, capped at 1000
        if (mElementValueCache == null) {
            int count = this.getUsageCount();

            if (count > 1000) {
                count = 1000;
            }

            mElementValueCache = new LimitedCache(count);
        }

        ElementValue cVal = (ElementValue)mElementValueCache.get(key);

        if (cVal == null) {

            raf.seek(pos);
            short modelID = raf.readShort();

            if (modelID != mUniqueID) {
                String errMsg =
                    "ModelID=" + modelID + " is not matching " + mUniqueID +
                    " at pos=" + pos;
                Logger.log(this, errMsg, Logger.ERROR);
                throw new IOException(errMsg);
            }

            loadFromFile(raf);
            mElementValueCache.add(key, mElementValue.makeCopy());
        } else {
            mElementValue.copyFrom(cVal);
        }
    }

/**
 * Load element value from the current file position, which lies past the modelID
 */
    public void loadFromFile(RandomAccessFile file) throws IOException {

        initElementValue();

        if (mElementValue != ElementValue.NULL) {
            mElementValue.loadFromFile(file);
        }
    }

/**
 * Get internal ElementValue object
 * @return null if ElementValue does not exists for this model
 */
    public ElementValue getElementValueObject() {
        initElementValue();

        if (mElementValue != ElementValue.NULL) {
            return mElementValue;
        } else {
            return null;
        }
    }

/**
 * Get file position of this model's element value
 * @return -2 for the root or a model without element value
 */

    public long getElementValuePos() throws IOException {
        initElementValue();

        if (mElementValue != ElementValue.NULL) {

            long pPos = mElementValue.getPosition();

            if (pPos == -1 && mParent != null) {
                throw new IOException("Undefined ElementValue position for " +
                                      mXPath);
            } else if (mParent == null) {
                return -2;
            } else {
                return pPos;
            }
        }

        return -2;
    }

    /**
    * Mark the element value as holding data.
    * <b>Called</b> from startElement
    */
    public void setHasData() {
        initElementValue();

        if (mElementValue != ElementValue.NULL) {
            mElementValue.setHasData();
        }
    }

    public void reset() {
        initElementValue();

        if (mElementValue != ElementValue.NULL) {
            mElementValue.reset();
        }
    }

    /**
     * Get column index.
     * @return -1 if container, otherwise data column index
     */
    protected int getColumnIdx() {
        return mColumnIdx;
    }

    private boolean isUnwritten() {
        initElementValue();

        if ((mElementValue != ElementValue.NULL) && (mElementValue.hasData())) {
            return mElementValue.isUnwritten();
        }

        return false;
    }

/**
 * Writes element value in the file
 *
 * @param appendPos position to append the record at when it has not been written yet
 * @param reset flag which is passed to element value written. Indicate to reset appropriate value
 * @return new filepointer
 */
    private long writeToFile(RandomAccessFile raf, long appendPos,
                             boolean reset) throws IOException {
        initElementValue();

        if (mElementValue != ElementValue.NULL) {

            if (!mElementValue.hasData()) {
                return appendPos;
            }

            long pPos = (mParent == null) ? -2 : mParent.getElementValuePos();

            if (mElementValue.isUnwritten()) {

                raf.seek(appendPos);

                // write unique Model ID
                // and shift appendPos accordingly
                raf.writeShort(mUniqueID);

                appendPos = raf.getFilePointer();

                // set pos
                mElementValue.setParentPos(pPos);

                // report that there is children here (and need parentPos from this object)
                if (mParent != null) {
                    mParent.updateChildPos(this, appendPos);
                }
            }

            appendPos = mElementValue.writeToFile(raf, appendPos, reset);
        }

        return appendPos;
    }

    /**
     * Record the position of a branch child's value. The position lies just
     * past the child's modelID.
     */
    private void updateChildPos(ElementModel child, long childPos) {
        if (mParent != null && mElementValue != ElementValue.NULL) {
            int childIdx = searchBranchChildIndex(child);
            mElementValue.setChildFirstPos(childIdx, childPos);
        }
    }

/**
 * Get first child position.
 * @return -1 if this model has no parent or no element value
 */
    private long getChildFirstPos(ElementModel child) {

        if (mParent != null && mElementValue != ElementValue.NULL) {
            int childIdx = searchBranchChildIndex(child);
            return mElementValue.getChildFirstPos(childIdx);
        } else {
            return -1;
        }
    }

    /**
     * Starts reading new data while saving previous data
     */
    public void startElement(RandomAccessFile raf) throws IOException {

        // we have to write data so we can get seek position
        if (mParent != null) {
            mParent.writeToFile(raf, raf.length(), false);
        }

        // then multiple children may be later
        this.writeToFile(raf, raf.length(), true);

        // set after writeToFile
        setHasData();

        Enumeration children = mChildren.values();

        while (children.hasMoreElements()) {
            ElementModel em = (ElementModel)children.nextElement();
            em.reset();
        }
    }

/**
 * Writes this model's value if still unwritten, then the values of all children
 */
    public void endElement(RandomAccessFile raf) throws IOException {
        if (this.isUnwritten()) {
            this.writeToFile(raf, raf.length(), false);
        }

        Enumeration children = mChildren.values();

        while (children.hasMoreElements()) {
            ElementModel em = (ElementModel)children.nextElement();
            em.writeToFile(raf, -1, true);
        }
    }

/**
 * Save all the changes in ElementModel data cache
 */
    public void commitChages(RandomAccessFile raf) throws IOException {


        Enumeration children = mChildren.values();

        while (children.hasMoreElements()) {
            ElementModel em = (ElementModel)children.nextElement();
            em.commitChages(raf);
        }

        this.writeToFile(raf, -1, true);

    }

    /**
     * Set element value to use for initializing the ElementValue with
     * Once set no other change of value will happen
     *
     */
    protected void setInitialElementValue(ElementValue val) {
        if (mElementValueInit == null) {
            mElementValueInit = val.makeCopy();
        }
    }

/**
 * Gets all data for this model and it's children
 *
 * @param dm DataModel
 * @param values values array data are going to be filled in
 * @param flattenMove Flattening move
 * @param raf RandomAccessFile to read data from
 * @return false if there is no more data for this model
 */
    protected boolean flattenGetData(DataModel dm, String[] values,
                                     int flattenMove,
                                     RandomAccessFile raf) throws IOException {

        boolean result = true;
        int mode = flattenMove;

        boolean moved = false;

        if (mElementValue != ElementValue.NULL) {

            switch (flattenMove) {
            case FLAT_MOVE_INIT:

                mElementValue.copyFrom(mElementValueInit);

                if ((mParent == null) || (mParent.mParent == null) ||
                    (dm.getFlatRootElement() == this) ||
                    mElementValue.getParentPos() ==
                    mParent.mElementValue.getPosition()) {
                    mElementValue.fetchColumnValues(values);

                    for (int i = 0; i < mBranchChildren.length; i++) {
                        mBranchChildren[i].flattenGetData(dm, values,
                                                          flattenMove, raf);
                    }
                } else {
                    mElementValue.clearColumnValues(values);
                }

                break;

            case FLAT_MOVE_NEXT:

                moved = false;

                for (int i = 0; i < mBranchChildren.length; i++) {

                    moved =
                            mBranchChildren[i].flattenGetData(dm, values, mode, raf);

                    // the first child that moves stops the traversal
                    if (moved && mode == FLAT_MOVE_NEXT) {
                        mode = FLAT_MOVE_IDLE;

                        // rewind the preceding children to their first values
                        for (int j = 0; j < i; j++) {
                            mBranchChildren[j].flattenGetData(dm, values,
                                                              FLAT_MOVE_FIRST, raf);
                        }

                        break;
                    }

                }


                if (!moved) {


                    if (mElementValue.getNextPos() > 0) {
                        long pos = mElementValue.getNextPos() - DATA_SIZE;

                        // read model ID and data from RAF
                        loadElementValueWithCache(raf, pos);

                        if (mParent != null && dm.getFlatRootElement() != this &&
                            mElementValue.getParentPos() !=
                            mParent.mElementValue.getPosition()) {
                            result = false;
                            mElementValue.clearColumnValues(values);
                        } else {
                            mElementValue.fetchColumnValues(values);

                            for (int i = 0; i < mBranchChildren.length; i++) {
                                moved =
                                        mBranchChildren[i].flattenGetData(dm, values,
                                                                          FLAT_MOVE_FIRST,
                                                                          raf);
                            }
                        }

                    }

                    // no more
                    else {
                        result = false;
                    }
                }

                break;


            case FLAT_MOVE_FIRST:

                // simply go and get first
                long pos = mParent.getChildFirstPos(this) - DATA_SIZE;

                // negative means there is not any
                if (pos >= 0) {

                    // read model ID and data from RAF
                    loadElementValueWithCache(raf, pos);
                    mElementValue.fetchColumnValues(values);

                    // children start from their first values too
                    for (int i = 0; i < mBranchChildren.length; i++) {
                        mBranchChildren[i].flattenGetData(dm, values,
                                                          FLAT_MOVE_FIRST, raf);
                    }
                } else {
                    mElementValue.clearColumnValues(values);
                }

                break;

            case FLAT_MOVE_IDLE:
                break;
            }
        }

        return result;
    }

}
