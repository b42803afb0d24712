/*
 * Orders FileItem objects by a key fixed at construction, in ascending order: lastModified
 * compares timestamps, sizeBytes compares sizes, and any other key compares names ignoring case.
 */
package app.view;

import app.model.FileItem;

import java.util.Comparator;
import java.util.Date;

public class ItemComparator implements Comparator

{
    public String sortKey;

    @Override
    public int compare(Object obj, Object obj1)
    {
        // Any argument that is not a FileItem makes these casts throw ClassCastException.
        FileItem fileitem = (FileItem)obj;
        FileItem fileitem1 = (FileItem)obj1;
        if(sortKey.equals("lastModified")){
            return new Date(fileitem.lastModified).compareTo(new Date(fileitem1.lastModified));
        }
        else if(sortKey.equals("sizeBytes")){
            return Long.valueOf(fileitem.sizeBytes).compareTo(Long.valueOf(fileitem1.sizeBytes));
        }
        // A null name becomes the string "null" here, so it sorts among names starting with n.
        return String.valueOf(fileitem.name).compareToIgnoreCase(String.valueOf(fileitem1.name));
    }

    public ItemComparator(String sortKey) {
        this.sortKey= sortKey;
    }
}
