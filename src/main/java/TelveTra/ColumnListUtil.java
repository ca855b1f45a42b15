/*
 * Utility methods for flat lists in which each even index holds a property name and the next odd
 * index holds its value. Merging, lookup and name extraction walk such lists two slots at a time
 * and match names case-insensitively, with lookup also retrying under an "OTHER:" prefix.
 * Separately, seven column booleans are packed into one byte and ColumnInfo2 arrays are turned
 * into ColumnDescriptor arrays.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

// 列属性名值对列表的工具方法
public class ColumnListUtil {
    private static String[] EMPTY_ARRAY = new String[0];

    /**
     * Merges two sets of name & value pairs by adding all values in toMerge to list. If list
     * is null, this method may allocate a new list. Caller should continue to call this method
     * as follows: list = ColumnListUtil.mergeNameValues(list, toMerge)
     */
    public static List<String> mergeNameValues(List<String> list, Hashtable toMerge) {
        // Taken before any allocation: when the incoming list is null or empty, keys are appended
        // without searching, since Hashtable keys are already distinct.
        boolean hasList = (null != list && list.size() > 0);

        if (toMerge != null && toMerge.size() > 0) {
            if (list == null) {
                // Two slots per entry, one for the name and one for the value.
                list = new ArrayList<String>(toMerge.size() * 2);
            }
            String key, value;
            int i;
            for (Enumeration enumeration = toMerge.keys(); enumeration.hasMoreElements(); ) {
                key = (String) enumeration.nextElement();
                value = (String) toMerge.get(key);
                if (hasList) {
                    // A name already present, in any letter case, keeps its slot and only its
                    // value at i+1 is replaced; this search does not try the "OTHER:" prefix.
                    if ((i = indexOfName(list, key, false)) > -1) {
                        list.set(i+1, value);
                    } else {
                        list.add(key);
                        list.add(value);
                    }
                } else {
                    list.add(key);
                    list.add(value);
                }
            }
        }

        return list;
    }

    public static String getNameValue(List<String> nameValuePairs, String name) {
        if (nameValuePairs == null) {
            return null;
        }
        // Example: for ["OTHER:Label", "x"] and name "Label", no slot matches directly, so the
        // retry with "OTHER:Label" finds index 0 and "x" is returned.
        int index = indexOfName(nameValuePairs, name, true);
        if(index > -1) {
            return nameValuePairs.get(index+1);
        } else {
            return null;
        }
    }

    public static List<String> getPropertyList(ColumnInfo2 column) {
        if(column == null) {
            return null;
        }
        return column.getProperties();
    }

    public static String[] toStringArray(List<String> nameValuePairs) {
        String[] names = null;
        if(nameValuePairs != null) {
            // Integer division drops a trailing name that has no value: a list of size 5 gives an
            // array of 2, and the loop stops at i = 4.
            names = new String[nameValuePairs.size()/2];
            for(int i = 0; i + 1 < nameValuePairs.size(); i += 2) {
                names[i/2] = nameValuePairs.get(i);
            }
        }
        // A null list yields the shared empty array rather than null.
        return (names==null) ? EMPTY_ARRAY : names;
    }

    /**
     * Builds the same name/value layout that getNameValue and mergeNameValues read.
     */
    public static List<String> toNameValueList(ColumnInfo2 column) {
        String[] names;
        names = column.getPropertyNames();
        List<String> properties = new ArrayList<String>(names.length * 2);
        for (String name : names) {
            properties.add(name);
            properties.add(column.getPropertyValue(name));
        }
        return properties;
    }

    /**
     * Bits are assigned caseSensitive 1, nullable 2, caseIgnored 4, writeable 8, firstColumn 16,
     * searchable 32, isExpression 64, which is not the parameter order; nullable plus searchable
     * gives 34, and all seven give 127, which still fits a signed byte.
     */
    public static byte packFlags(boolean searchable, boolean isExpression,
                                 boolean caseSensitive, boolean nullable,
                                 boolean caseIgnored, boolean writeable,
                                 boolean firstColumn) {
        byte bitflags = 0;
        if (caseSensitive) {
            bitflags = (byte) (bitflags | 1);
        }
        if (nullable) {
            bitflags = (byte) (bitflags | 2);
        }
        if (caseIgnored) {
            bitflags = (byte) (bitflags | 4);
        }
        if (writeable) {
            bitflags = (byte) (bitflags | 8);
        }
        if (firstColumn) {
            bitflags = (byte) (bitflags | 16);
        }
        if (searchable) {
            bitflags = (byte) (bitflags | 32);
        }
        if (isExpression) {
            bitflags = (byte) (bitflags | 64);
        }
        return bitflags;
    }

    public static ColumnDescriptor[] toColumnDescs(ColumnInfo2[] columnInfos) {
        if(columnInfos == null) {
            return new ColumnDescriptor[0];
        }
        ColumnDescriptor[] descs = new ColumnDescriptor[columnInfos.length];
        for(int i = 0; i < columnInfos.length; i++) {
            // Instances that already are descriptors are reused as they are; others are built by
            // passing the type twice and the name twice.
            if(columnInfos[i] instanceof ColumnDescriptor) {
                descs[i] = (ColumnDescriptor)columnInfos[i];
            } else {
                descs[i] = ColumnDescriptor.create(columnInfos[i].getLabel(), columnInfos[i].getType(),
                        columnInfos[i].getType(), columnInfos[i].getName(),
                        columnInfos[i].getName(), columnInfos[i]);
            }
        }
        return descs;
    }

    private static int indexOfName(List<String> nameValuePairs, String name, boolean checkNamespaces) {
        if (nameValuePairs != null && name != null) {
            int size = nameValuePairs.size();
            for (int i = 0; i + 1 < size; i += 2) {
                if (name.equalsIgnoreCase(nameValuePairs.get(i))) {
                    return i;
                }
            }
            // The recursive call passes false, so at most one prefixed retry happens, and names
            // that already carry the prefix skip it.
            if (checkNamespaces && !hasNamespacePrefix(name, "OTHER:")) {
                return indexOfName(nameValuePairs, "OTHER:" + name, false);
            }
        }
        return -1;
    }

    private static boolean hasNamespacePrefix(String name, String namespace) {
        // The name must contain a colon and be strictly longer than the namespace, so "OTHER:" on
        // its own does not count as prefixed.
        if (name == null || namespace == null || name.length() <= namespace.length() ||
                name.indexOf(":") == -1) {
            return false;
        }
        return name.regionMatches(true, 0, namespace, 0, namespace.length());
    }
}
