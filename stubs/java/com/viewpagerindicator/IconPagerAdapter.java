// Stand-in for ViewPagerIndicator's IconPagerAdapter (com.viewpagerindicator), written from the
// calls this project makes; no registry serves that library.
package com.viewpagerindicator;

/**
 * A pager adapter that gives IconPageIndicator one icon per page, and another icon for the page
 * shown.
 */
public interface IconPagerAdapter {
    int getIconResId(int index);

    int getActiveIconResId(int index);

    int getCount();
}
