package oracle.xdo.common.ooxml;

/**
 * Helpers for ooxml part names.
 */
public class OOXmlUtil {

    /**
     * get the name of the part a relationship target points to
     * @param srcPart name of the part holding the relationship, e.g. "/word/document.xml"
     * @param target the target, relative to the source part's directory or absolute
     * @return the part name, e.g. "/word/media/image1.png"
     */
    public static String getTargetPartName(String srcPart, String target) {
        if (target.startsWith("/")) {
            return target;
        }
        String dir = srcPart.substring(0, srcPart.lastIndexOf("/") + 1);
        while (target.startsWith("../") || target.startsWith("./")) {
            if (target.startsWith("./")) {
                target = target.substring(2);
            } else {
                int pos = dir.substring(0, dir.length() - 1).lastIndexOf("/");
                dir = dir.substring(0, pos + 1);
                target = target.substring(3);
            }
        }
        return dir + target;
    }
}
