package oracle.xdo.common.util;

import java.util.Hashtable;

/**
 * Interface which provide cache Context
 *
 */
public interface ContextProvider{
	Hashtable getContext();
}
