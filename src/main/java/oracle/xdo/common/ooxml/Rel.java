package oracle.xdo.common.ooxml;

/**
 * One relationship of a relationships part.
 */
public class Rel {
    public String mId;
    public String mType;
    public String mTarget;
    public String mTargetMode; //null unless given, e.g. "External"
}
