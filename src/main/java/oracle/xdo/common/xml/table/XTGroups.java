package oracle.xdo.common.xml.table;

/**
 * The groups made by XTTable.createGroups.
 */
public interface XTGroups {
}
