/*
 * Holds a value, a display title and a selected flag for one choice in a list. It also converts
 * arbitrary objects into such options by calling named getter methods through reflection.
 */
package lt.telnolor.daldatro.general;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class SelectOption implements Serializable {

	private static final long serialVersionUID = 1096848121514082266L;
	protected String value;
	protected String title;
	private boolean selected = false;

    public SelectOption(String value, String title, boolean selected) {
        this.value = value;
        this.title = title;
        this.selected = selected;
    }

    public SelectOption(String value, String title){
        this(value, title, false);
    }
	public String getValue() {
		return value;
	}
	public String getTitle() {
		return title;
	}
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Each object becomes an option by invoking the no-argument methods named by value and title,
     * and an option is marked when its value equals selected. For example, with "getId" and
     * "getName", an object whose getId returns "7" becomes an option with value "7", its name as
     * title and selected true when selected is "7".
     */
    public static ArrayList<SelectOption> getSelectOptionsList(ArrayList<?> list, String value, String title, String selected) {
        ArrayList<SelectOption> newList = new ArrayList<SelectOption>();
        if (list.size()==0) return newList;
        Object o = list.get(0);
        try {
            // Both methods are looked up once, on the first element's class, and must be declared
            // on that class itself, so every element must share that class.
            Method methodValue = o.getClass().getDeclaredMethod(value);
            Method methodTitle = o.getClass().getDeclaredMethod(title);
            for (Object obj : list){


                String tmpValue = "";
                String tmpTitle = "";



                tmpValue = (String) methodValue.invoke(obj);
                tmpTitle = (String) methodTitle.invoke(obj);

                boolean sels = (tmpValue.equals(selected));
                newList.add(new SelectOption(tmpValue, tmpTitle, sels));
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return newList;
    }

}
