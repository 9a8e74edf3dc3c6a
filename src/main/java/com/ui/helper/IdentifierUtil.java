/*
 * Finds an integer constant by field name through reflection, either in a given class or in the
 * nested R class named by className under two packages tried in turn, and returns -1 when nothing
 * matches.
 */
package com.ui.helper;

import java.lang.reflect.Field;

public class IdentifierUtil {
	
	public static int getResId(String variableName,Class<?> c){
		try {
            Field idField = c.getDeclaredField(variableName);
            // For a static field the object argument is ignored; a field that can't be read as an
            // int throws and yields -1.
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
	}
	
	public static int getResId(String variableName, String className) {
        Class<?> r;
        String[] packs={"com.elight.ixvizo","com.ui.commonui"};
        // The first package that has both the class and the field wins; each failure is printed
        // and the next package is tried.
        for(int i=0;i<packs.length;i++){
        	try {
                r = Class.forName(packs[i] + ".R$" + className);

                try {
                    Field idField = r.getDeclaredField(variableName);
                    return idField.getInt(idField);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException e) {
            	e.printStackTrace();
            }
        }

        return -1;
    }
}
