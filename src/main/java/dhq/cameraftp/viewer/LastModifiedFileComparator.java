/*
 * Orders File objects in ascending order of the number before the first underscore in each name;
 * names without an underscore count as 0.
 */
package dhq.cameraftp.viewer;

import java.io.File;
import java.util.Comparator;

public class LastModifiedFileComparator implements Comparator<Object> {

    @Override
    public int compare(Object o1, Object o2) {
    	File file1 = (File)o1;
    	File file2 = (File)o2;
    	long time1 = getModifyTimeByName(file1.getName());
    	long time2 = getModifyTimeByName(file2.getName());
    	
        // Returns only -1, 0 or 1, taken from the sign of the long difference, instead of
        // narrowing it to int.
        long diff = time1 - time2;
        if (diff < 0)
        	return -1;
        if (diff > 0)
        	return 1;
        return 0;
    }

    public static long getModifyTimeByName(String name) {
    	if(name == null)
    		return 0L;
    	int position = name.indexOf("_");
    	if(position == -1)
    		return 0L;
    	// "1700_a.jpg" gives 1700; an empty or non-numeric prefix such as "_a" makes parseLong
    	// throw NumberFormatException.
    	String strTime = name.substring(0, position);
    	return Long.parseLong(strTime);
    }
}
